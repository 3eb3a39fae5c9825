/*
 * Builds process requests and hands them to a RequestDeliveryService, together with a context map
 * holding the app name. The five-argument sendRequest fills an ApplicationProcessRequest and
 * passes it to the one-argument form. That form stamps the node name and then either sends at once
 * or, when transaction-synchronized sending is enabled and a transaction is active, registers a
 * TransactionSynchronizedSend with Spring's synchronization manager. The delivery service must be
 * set before any send.
 */
package ca.on.gov.edu.common.process;

import ca.on.gov.edu.common.sib.RequestDeliveryService;
import ca.on.gov.edu.common.sib.TransactionSynchronizedSend;
import ca.on.gov.edu.common.util.EnvironmentUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * deliverer.
 * 
 */
public class ProcessRequestDeliverer {
	private static Log log = LogFactory.getLog(ProcessRequestDeliverer.class);
	private RequestDeliveryService requestDeliveryService;
	/**
	 * Defaults to false, so by default every request is sent immediately, whether or not a
	 * transaction is running.
	 */
	private boolean isTransactionSynchronizedSend = false;

	/**
	 * set up request and send it.
	 * 
	 * @param individualId
	 * @param applicationId
	 * @param processPublishId
	 * @param processPublishTypeCode
	 * @param appName
	 */
	public void sendRequest(Long individualId, Long applicationId,
			Long processPublishId, String processPublishTypeCode, String appName) {
		ApplicationProcessRequest processRequest = new ApplicationProcessRequest();
		processRequest.setIndividualId(individualId);
		processRequest.setApplicationId(applicationId);
		processRequest.setProcessPublishId(processPublishId);
		processRequest.setProcessPublishTypeCode(processPublishTypeCode);
		processRequest.setAppName(appName);

		sendRequest(processRequest);
	}

	/**
	 * sends the request, after the current transaction commits if
	 * transaction-synchronized sending is enabled.
	 * 
	 * @param processRequest
	 */
	public void sendRequest(ProcessRequest processRequest) {
		// Every request passing through here, including those from the five-argument form, is
		// stamped with this node's name.
		processRequest.setNodeName(EnvironmentUtil.getNodeName());

		String appName = processRequest.getAppName();

		if (log.isDebugEnabled())
			log.debug("sending processRequest - "
					+ ToStringBuilder.reflectionToString(processRequest));

		// The context carries only appName, read from the request after the five-argument form has
		// set it.
		Map context = new HashMap();
		context.put("appName", appName);

		// Both conditions must hold to defer the send; with no active transaction the flag has no
		// effect and the request goes out at once.
		if (isTransactionSynchronizedSend
				&& TransactionSynchronizationManager
						.isActualTransactionActive()) {
			TransactionSynchronizationManager
					.registerSynchronization(new TransactionSynchronizedSend(
							requestDeliveryService, processRequest, context));
		} else {
			requestDeliveryService.send(processRequest, context);
		}
	}

	// *********** Setter & Getter ********/
	public RequestDeliveryService getRequestDeliveryService() {
		return requestDeliveryService;
	}

	public void setRequestDeliveryService(
			RequestDeliveryService requestDeliveryService) {
		this.requestDeliveryService = requestDeliveryService;
	}

	public boolean isTransactionSynchronizedSend() {
		return isTransactionSynchronizedSend;
	}

	public void setTransactionSynchronizedSend(
			boolean isTransactionSynchronizedSend) {
		this.isTransactionSynchronizedSend = isTransactionSynchronizedSend;
	}
}
