/*
 * Listener container that wraps Spring MessageListenerAdapter listeners so that any Throwable
 * raised while handling a message is caught. The caught failure goes to an error-handler bean
 * found by a fixed id in the Spring context. When that bean is missing or of the wrong type, the
 * failure is only logged as warnings. Listeners that are not adapters are passed to the container
 * unchanged.
 */
package ca.on.gov.edu.common.sib;

import ca.on.gov.edu.common.util.SpringApplicationContext;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.jms.listener.adapter.MessageListenerAdapter;

/**
 * This class is to extend more features to DefaultMessageListenerContainer.
 * 
 * 1. Implement MessageListenerErrorHandler for some task when Exception thrown.
 * 
 * 2. Make it easier to adjust Listener adapter/convertor.
 */
public class OsapMessageListenerContainer extends DefaultMessageListenerContainer {

	private static Log log = LogFactory
			.getLog(OsapMessageListenerContainer.class);

	/**
	 * Looked up again on every failure and never cached.
	 */
	public static final String MESSAGE_LISTENER_ERROR_HANDLER_BEAN_ID = "osapMessageListenerErrorHandler";

	@Override
	public void setMessageListener(Object messageListener) {
		Object myMessageListener = messageListener;
		// Only adapters are wrapped. Any other listener keeps the container's own exception
		// handling.
		if (messageListener instanceof MessageListenerAdapter) {
			myMessageListener = convertToOsapListenerAdapter((MessageListenerAdapter) messageListener);
		}

		log.info("myMessageListener=" + myMessageListener);
		super.setMessageListener(myMessageListener);
	}


	/**
	 * Does not rethrow the caught failure. Only an exception thrown by the handler bean itself
	 * could reach the container.
	 */
	protected void handleException(Throwable e, Message message) {
		if (SpringApplicationContext.containsBean(MESSAGE_LISTENER_ERROR_HANDLER_BEAN_ID)) {
			Object bean = SpringApplicationContext.getBean(MESSAGE_LISTENER_ERROR_HANDLER_BEAN_ID);
			if (bean instanceof MessageListenerErrorHandler) {
				((MessageListenerErrorHandler)bean).handle(e, message);
			} else {
				log.warn(MESSAGE_LISTENER_ERROR_HANDLER_BEAN_ID+" is not an instanceof MessageListenerErrorHandler. -- "+bean);
				log.warn("fail to handle message - "+message, e);
			}
		} else {
			log.warn("No "+MESSAGE_LISTENER_ERROR_HANDLER_BEAN_ID+" in Spring context~!");
			log.warn("fail to handle message - "+message, e);
		}
	}
	
	protected MessageListener convertToOsapListenerAdapter(final MessageListenerAdapter adapter) {
		return new MessageListener() {

			public void onMessage(Message message) {
				try {
					// The adapter gets a null session, not the container's session. Any Throwable
					// it raises, including an Error, is routed to handleException.
					adapter.onMessage(message, null);
				} catch (Throwable e) {
					handleException(e, message);
				}
			}

			// Fixed text keeps the listener line logged by setMessageListener readable.
			public String toString() {
				return "OsapMessageListenerContainer.MessageListener";
			}
		};
	}

}
