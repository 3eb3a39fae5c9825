/*
 * Receives admin requests over JMS and hands them to AdminAgentService. When identity assertion is
 * on, the username in the property set by SibSenderMessageConverter becomes the run-as identity
 * for the call. That identity is cleared in finally whether or not the call succeeds. The body is
 * read with a plain SimpleMessageConverter and must be an AdminAgentServiceRequest.
 */
package ca.on.gov.edu.common.sib.admin;

import ca.on.gov.edu.common.service.parameter.admin.AdminAgentServiceRequest;
import ca.on.gov.edu.common.sib.SibSenderMessageConverter;
import ca.on.gov.edu.common.util.StringUtil;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.listener.SessionAwareMessageListener;
import org.springframework.jms.support.converter.MessageConverter;
import org.springframework.jms.support.converter.SimpleMessageConverter;

/**
 * this listener is designed for the admin activity,<br>
 * it will receive the request and dispatch it to the specified services<br>
 * 
 * it more like a tunnel, it will send the request to the specified service, and get the response, then send the response back.
 * */
public class AdminAgentListener implements SessionAwareMessageListener<Message> {
	private static Log log = LogFactory.getLog(AdminAgentListener.class);

	private AdminAgentService adminAgentService;
	private boolean identityAssertionDisabled = false;

	public void onMessage(Message message, Session session) throws JMSException {
		try {
			if(!identityAssertionDisabled) {
				String username = message.getStringProperty(SibSenderMessageConverter.MESSAGE_KEY_SECURITY);
				if (log.isDebugEnabled()) {
					log.debug("username from message head is " + username);
				}
				// An empty name or "UNAUTHENTICATED" in any case leaves the identity unchanged,
				// yet removeRunAs still runs in finally.
				if (!StringUtil.isEmpty(username) && !"UNAUTHENTICATED".equalsIgnoreCase(username)) {
					UserCredentialHelper.runAs(username);
				}
			}
			
			// A body of any other type makes the cast throw ClassCastException, which the
			// RuntimeException handler logs and rethrows.
			AdminAgentServiceRequest adminAgentServiceRequest = (AdminAgentServiceRequest) this.extractMessage(message);
			adminAgentService.execute(adminAgentServiceRequest);
		} catch (JMSException e) {
			log.fatal("onMessage - JMSException - ", e);
			// Failures are logged and then rethrown, so the caller of onMessage still sees them.
			throw e;
		} catch (RuntimeException e) {
			log.fatal("onMessage - RuntimeException - ", e);
			throw e;
		} finally {
			if(!identityAssertionDisabled) {
				UserCredentialHelper.removeRunAs();
			}
		}
	}

	protected Object extractMessage(Message message) throws JMSException {
		// A new converter is built on each call.
		MessageConverter converter = new SimpleMessageConverter();
		return converter.fromMessage(message);
	}

	public AdminAgentService getAdminAgentService() {
		return adminAgentService;
	}

	public void setAdminAgentService(AdminAgentService adminAgentService) {
		this.adminAgentService = adminAgentService;
	}

	public boolean isIdentityAssertionDisabled() {
		return identityAssertionDisabled;
	}

	public void setIdentityAssertionDisabled(boolean identityAssertionDisabled) {
		this.identityAssertionDisabled = identityAssertionDisabled;
	}
}
