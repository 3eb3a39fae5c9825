/*
 * Server-side exporter for one-way invocations. Each call runs as in its parent, but instead of
 * writing a reply message this step clears the thread's run-as identity.
 */
package ca.on.gov.edu.common.sib;

import ca.on.gov.edu.common.util.UserCredentialHelper;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.remoting.support.RemoteInvocationResult;

public class AsyncJmsInvokerServiceExporter extends SibJmsInvokerServiceExporter{

	/**
	 * By default, we won't write reply message for asynchronous communication.
	 */
	protected void writeRemoteInvocationResult(Message requestMessage, Session session, RemoteInvocationResult result)
			throws JMSException {
		// Runs where a reply would be written, so this clearing happens even when
		// identityAssertionDisabled is set.
		UserCredentialHelper.removeRunAs();
	}

}
