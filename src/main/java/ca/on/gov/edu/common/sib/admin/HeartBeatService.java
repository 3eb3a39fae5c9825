/*
 * Builds and sends a heartbeat request listing the configured managed service modules, the
 * configured service name and this node's name. send builds the request through
 * createServiceHeartBeatRequest and passes it to the heartbeat delivery service, which must be set
 * before send is called.
 */
package ca.on.gov.edu.common.sib.admin;

import ca.on.gov.edu.common.service.parameter.admin.ManagedServiceModule;
import ca.on.gov.edu.common.service.parameter.admin.ServiceHeartBeatRequest;
import ca.on.gov.edu.common.sib.RequestDeliveryService;
import ca.on.gov.edu.common.util.EnvironmentUtil;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HeartBeatService {
	private static final Log log = LogFactory.getLog(HeartBeatService.class);

	private RequestDeliveryService requestDeliveryService4HeartBeat;
	private Collection<ManagedServiceModule> managedServiceModules;
	private String serviceName;

	public void send() {
		ServiceHeartBeatRequest serviceHeartBeatRequest = createServiceHeartBeatRequest();
		if(log.isDebugEnabled()) {
			// The null check matters only if an overriding createServiceHeartBeatRequest returns
			// null; the version here never does.
			log.debug("send heart beat at " + (serviceHeartBeatRequest == null ? null : serviceHeartBeatRequest.getRequestTime()));
		}
		
		requestDeliveryService4HeartBeat.send(serviceHeartBeatRequest);
	}
	
	protected ServiceHeartBeatRequest createServiceHeartBeatRequest() {
		ServiceHeartBeatRequest serviceHeartBeatRequest = new ServiceHeartBeatRequest();
		// The configured collection is handed to the request as it is, with no copy made here.
		serviceHeartBeatRequest.setFunctions(managedServiceModules);
		serviceHeartBeatRequest.setServiceName(serviceName);
		// The node name is read on each call rather than stored, so each heartbeat reports the
		// name at send time.
		serviceHeartBeatRequest.setNodeName(EnvironmentUtil.getNodeName());
		
		return serviceHeartBeatRequest;
	}

	public RequestDeliveryService getRequestDeliveryService4HeartBeat() {
		return requestDeliveryService4HeartBeat;
	}

	public void setRequestDeliveryService4HeartBeat(RequestDeliveryService requestDeliveryService4HeartBeat) {
		this.requestDeliveryService4HeartBeat = requestDeliveryService4HeartBeat;
	}

	public Collection<ManagedServiceModule> getManagedServiceModules() {
		return managedServiceModules;
	}

	public void setManagedServiceModules(Collection<ManagedServiceModule> managedServiceModules) {
		this.managedServiceModules = managedServiceModules;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
