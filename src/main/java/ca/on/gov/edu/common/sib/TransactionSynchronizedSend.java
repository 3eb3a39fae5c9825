/*
 * Defers a send through RequestDeliveryService until the surrounding Spring transaction commits,
 * so a rolled-back transaction sends nothing; the other callbacks do nothing.
 */
package ca.on.gov.edu.common.sib;

import java.io.Serializable;
import java.util.Map;

import org.springframework.core.Ordered;
import org.springframework.transaction.support.TransactionSynchronization;

public class TransactionSynchronizedSend implements TransactionSynchronization, Ordered {
	private RequestDeliveryService requestDeliveryService;
	private Serializable request;
	private Map<String, Object> parameters;

	public TransactionSynchronizedSend(RequestDeliveryService requestDeliveryService, 
				Serializable request, 
				Map<String, Object> parameters) {
		this.requestDeliveryService = requestDeliveryService;
		this.request = request;
		this.parameters = parameters;
	}

	public void afterCommit() {
		// A null map selects the single-argument send, so no message parameters are passed.
		if (parameters == null) {
			requestDeliveryService.send(request);
		} else {
			requestDeliveryService.send(request, parameters);
		}
	}

	public void afterCompletion(int status) {}

	public void beforeCommit(boolean readOnly) {}

	public void beforeCompletion() {}

	public void flush() {}

	public void resume() {}

	public void suspend() {}

	/**
	 * Under Spring's Ordered contract lower values run first, so this runs after synchronizations
	 * with smaller order values.
	 */
	public int getOrder() {
		return 1000;
	}
}
