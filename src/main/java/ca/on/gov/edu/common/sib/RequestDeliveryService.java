/*
 * Sends serializable request objects to the JmsTemplate's default destination. Objects are
 * converted with a configurable converter, or a SimpleMessageConverter if none is set. The second
 * send form also gives the supplied name-value map to a new SibSenderMessageConverter, which then
 * adds its properties to the converted message.
 */
package ca.on.gov.edu.common.sib;

import java.io.Serializable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.support.converter.MessageConverter;
import org.springframework.jms.support.converter.SimpleMessageConverter;

public class RequestDeliveryService {

	/**
	 * Must be set before any send; sends go to its default destination.
	 */
	private JmsTemplate jmsTemplate;

	private MessageConverter messageConverter;

	public void send(final Serializable request) {
		jmsTemplate.send(new MessageCreator() {

			public Message createMessage(Session session) throws JMSException {
				return getMessageConverter().toMessage(request, session);
			}

		});
	}

	public void send(final Serializable request,
			final Map<String, Object> parameters) {
		jmsTemplate.send(new MessageCreator() {

			public Message createMessage(Session session) throws JMSException {
				Message msg = getMessageConverter().toMessage(request, session);
				// A new helper for each message, so selector values from one send do not carry
				// into the next.
				SibSenderMessageConverter messageHelper = new SibSenderMessageConverter();
				Map selectorMap = messageHelper.getSelectorMap();
				// With no starting map the caller's map is used directly. Otherwise the parameters
				// are merged in, replacing any entries with the same key.
				if (selectorMap == null) {
					messageHelper.setSelectorMap(parameters);
				} else {
					selectorMap.putAll(parameters);
				}
				messageHelper.addMessageProperties(msg);
				return msg;
			}

		});
	}

	public JmsTemplate getJmsTemplate() {
		return jmsTemplate;
	}

	public void setJmsTemplate(JmsTemplate jmsTemplate) {
		this.jmsTemplate = jmsTemplate;
	}

	/**
	 * Created on first use when none was injected, so setting null brings back the default.
	 */
	public MessageConverter getMessageConverter() {
		if (messageConverter == null)
			this.messageConverter = new SimpleMessageConverter();
		return messageConverter;
	}

	public void setMessageConverter(MessageConverter messageConverter) {
		this.messageConverter = messageConverter;
	}

}
