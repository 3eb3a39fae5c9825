package ca.on.gov.edu.common.process;

import java.util.Collection;

/**
 * Source of application process requests that are still pending.
 */
public interface ProcessRecoveryLoader {

	/**
	 * define your logic here to retrieve pending requests.
	 */
	Collection<ApplicationProcessRequest> retrievePendingRequests();
}
