package ca.on.gov.edu.common.sib;

import javax.jms.Message;

public interface MessageListenerErrorHandler {

	/**
	 * Handles a failure raised while processing the given message.
	 */
	public void handle(Throwable e, Message message);
}
