/*
 * Carries out admin requests received from the messaging layer. execute first checks the request's
 * node name against this node. For each listed module it then looks up a Spring bean by id and
 * calls the named method reflectively with the module's arguments. For sync modules it sends the
 * result back through the configured response delivery service. Invocation and reply failures are
 * logged per module, so one failing module does not stop the others.
 */
package ca.on.gov.edu.common.sib.admin;

import ca.on.gov.edu.common.service.parameter.admin.AdminAgentServiceRequest;
import ca.on.gov.edu.common.service.parameter.admin.ManagedServiceModule;
import ca.on.gov.edu.common.sib.RequestDeliveryService;
import ca.on.gov.edu.common.sib.SibSenderMessageConverter;
import ca.on.gov.edu.common.util.EnvironmentUtil;
import ca.on.gov.edu.common.util.SpringApplicationContext;
import ca.on.gov.edu.common.util.StringUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminAgentService {
	private static final Log log = LogFactory.getLog(AdminAgentService.class);

	private RequestDeliveryService requestDeliveryService4AdminAgentResponse;

	public void execute(AdminAgentServiceRequest adminAgentServiceRequest) {
		if (log.isDebugEnabled()) {
			log.debug("run - " + adminAgentServiceRequest);
		}

		if (isMyRequest(adminAgentServiceRequest)) {
			Collection<ManagedServiceModule> managedServiceModules = adminAgentServiceRequest.getManagedServiceModules();
			if(managedServiceModules != null) {
				for (ManagedServiceModule managedServiceModule : managedServiceModules) {
					executeRequest(managedServiceModule);
				}
			} else {
				log.warn("managedServiceModules is null~!");
			}
		} else {
			if(log.isDebugEnabled()) {
				log.debug("request for " + adminAgentServiceRequest + ", ignoring ...");
			}
		}
	}

	protected boolean isMyRequest(AdminAgentServiceRequest adminAgentServiceRequest) {
		String nodeName = adminAgentServiceRequest.getNodeName();
		// null and empty means any node name
		if (StringUtil.isEmpty(nodeName)) {
			return true;
		}

		// "*" targets every node; any other value must equal this node's name exactly, including
		// case.
		if ("*".equals(nodeName)) {
			return true;
		}

		if (nodeName.equals(EnvironmentUtil.getNodeName())) {
			return true;
		}

		return false;
	}

	private void executeRequest(ManagedServiceModule managedServiceModule) {
		// log it
		if(managedServiceModule == null) {
			log.info("managedServiceModule is null, do nothing~!");
			return;
		} else if(log.isDebugEnabled()) {
			log.debug("executeRequest - " + managedServiceModule.getBeanId() + ":" + managedServiceModule.getMethodName());
		}
		
		String beanName = managedServiceModule.getBeanId();
		if (!SpringApplicationContext.containsBean(beanName)) {
			log.warn("cannot locate service - " + beanName);
			return;
		}
		Object object = SpringApplicationContext.getBean(beanName);

		String methodName = managedServiceModule.getMethodName();
		Object response = null;
		try {
			// invokeExactMethod needs parameter types that match the argument classes exactly; a
			// missing or non-matching method ends up in the catch block.
			response = MethodUtils.invokeExactMethod(object, methodName, managedServiceModule.getArgs());
		} catch (Exception e) {
			// On failure the stack trace string becomes the response, and since String is
			// Serializable, a sync module still gets a reply describing the error.
			response = StringUtil.stackToString(e);
			log.fatal("failed to invoke - " + methodName + " @ " + object, e);
		}

		try {
			// Nothing is sent back for a null or non-serializable result, or for modules that are
			// not sync.
			if(response instanceof Serializable && managedServiceModule.isSync()) {
				this.sendAdminAgentResponse((Serializable)response, managedServiceModule);
			}
		} catch (Exception e) {
			log.fatal("failed to send admin agent response - ", e);
		}
	}

	protected void sendAdminAgentResponse(Serializable response, ManagedServiceModule managedServiceModule) {
		if(requestDeliveryService4AdminAgentResponse == null) {
			log.warn("requestDeliveryService4AdminAgentResponse is null, please check applicationContext-adminagent.xml or related spring configuration file.");
			return;
		}

		String correlationId = managedServiceModule.getCorrelationId();
		// Without a correlation ID the response is sent with no parameters. Otherwise node "n1"
		// and ID "42" give "n1_42", passed under the key that SibSenderMessageConverter maps to
		// the JMS correlation ID header.
		if(StringUtil.isEmpty(correlationId)) {
			requestDeliveryService4AdminAgentResponse.send(response);
		} else {
			Map<String, Object> parameter = new HashMap<String, Object>();
			// using <node name> + _ + <correlation id> for correlation id
			// to avoid the duplicated transaction id from other nodes in the app cluster,
			// and guarantee the uniqueness.
			parameter.put(SibSenderMessageConverter.MESSAGE_CORRELATIONID, (EnvironmentUtil.getNodeName() + "_" + correlationId));
			requestDeliveryService4AdminAgentResponse.send(response, parameter);
		}
	}

	public RequestDeliveryService getRequestDeliveryService4AdminAgentResponse() {
		return requestDeliveryService4AdminAgentResponse;
	}

	public void setRequestDeliveryService4AdminAgentResponse(RequestDeliveryService requestDeliveryService4AdminAgentResponse) {
		this.requestDeliveryService4AdminAgentResponse = requestDeliveryService4AdminAgentResponse;
	}
}
