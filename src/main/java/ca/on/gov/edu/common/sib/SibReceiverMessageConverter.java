/*
 * Message converter for the receiving side. Both overrides delegate unchanged to
 * SimpleMessageConverter, which maps text, bytes, map and serializable object messages.
 */
package ca.on.gov.edu.common.sib;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.jms.support.converter.MessageConversionException;
import org.springframework.jms.support.converter.SimpleMessageConverter;

public class SibReceiverMessageConverter extends SimpleMessageConverter {

	@Override
	public Object fromMessage(Message message) throws JMSException,
			MessageConversionException {
		// A message of any other type comes back as the Message itself.
		return super.fromMessage(message);
	}

	@Override
	public Message toMessage(Object object, Session session)
			throws JMSException, MessageConversionException {
		return super.toMessage(object, session);
	}

}
