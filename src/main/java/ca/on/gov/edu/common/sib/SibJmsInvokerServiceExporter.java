/*
 * Spring JMS invoker exporter that reads a user name from a message property before running each
 * remote invocation. It makes the thread act as that user, then clears the run-as identity in a
 * finally block. Names that are empty or "UNAUTHENTICATED" in any case leave the identity
 * unchanged. Turning identity assertion off skips both the switch and the clearing.
 */
package ca.on.gov.edu.common.sib;

import ca.on.gov.edu.common.util.StringUtil;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.remoting.JmsInvokerServiceExporter;

public class SibJmsInvokerServiceExporter extends JmsInvokerServiceExporter {

	private static Log log = LogFactory
			.getLog(SibJmsInvokerServiceExporter.class);

	/**
	 * Property the sender sets to the caller's user name. If it is absent, getStringProperty
	 * returns null.
	 */
	public static final String MESSAGE_KEY_SECURITY = "seal_security_username";

	/**
	 * When true, the user name carried in the message header is not used to
	 * run the invocation as that user, and no run-as identity is cleared
	 * afterwards.
	 */
	private boolean identityAssertionDisabled = false;

	@Override
	public void onMessage(Message message, Session session)
			throws JMSException {
		try {
			if (!identityAssertionDisabled) {
				String caller = message.getStringProperty(MESSAGE_KEY_SECURITY);
				if (log.isDebugEnabled()) {
					log.debug("username from message head is " + caller);
				}
				if (!StringUtil.isEmpty(caller)
						&& !"UNAUTHENTICATED".equalsIgnoreCase(caller)) {
					UserCredentialHelper.runAs(caller);
				}
			}
			// Also runs when no name was asserted, under whatever identity the thread already has.
			super.onMessage(message, session);
		} catch (JMSException e) {
			log.fatal("onMessage - JMSException - ", e);
			throw e;
		} catch (RuntimeException e) {
			log.fatal("onMessage - RuntimeException - ", e);
			throw e;
		} finally {
			// Clears the identity for every message while assertion is on, even one that asserted
			// no name.
			if (!identityAssertionDisabled) {
				UserCredentialHelper.removeRunAs();
			}
		}
	}

	public boolean isIdentityAssertionDisabled() {
		return identityAssertionDisabled;
	}

	public void setIdentityAssertionDisabled(boolean identityAssertionDisabled) {
		this.identityAssertionDisabled = identityAssertionDisabled;
	}
}
