/*
 * Client-side proxy factory for Spring JMS remoting that sends each invocation as a one-way
 * message. For each call it opens a connection and session, resolves the queue, builds the request
 * message and sends it. It then returns a result wrapping null at once rather than waiting for a
 * reply. Any return value or exception from the remote side never reaches the caller.
 */
package ca.on.gov.edu.common.sib;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.springframework.jms.connection.ConnectionFactoryUtils;
import org.springframework.jms.remoting.JmsInvokerProxyFactoryBean;
import org.springframework.jms.support.JmsUtils;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

public class AsyncJmsInvokerProxyFactoryBean extends JmsInvokerProxyFactoryBean {

	/**
	 * Sends the request without waiting for a reply; always returns null.
	 */
	protected Message doExecuteRequest(Session session, Queue queue,
			Message requestMessage) throws JMSException {
		MessageProducer producer = null;

		try {
			// Queue sessions get a queue-specific sender and other sessions a generic producer.
			// Either way, no reply queue or consumer is created.
			if (session instanceof QueueSession) {
				producer = ((QueueSession) session).createSender(queue);
				producer.send(requestMessage);
			} else {
				producer = session.createProducer(queue);
				producer.send(requestMessage);
			}
		} finally {
			// The producer is closed even when sending fails.
			JmsUtils.closeMessageProducer(producer);
		}

		return null;
	}

	@Override
	protected RemoteInvocationResult executeRequest(
			RemoteInvocation invocation) throws JMSException {
		Connection con = createConnection();
		Session session = null;
		try {
			session = createSession(con);
			Queue queue = resolveQueue(session);
			Message requestMessage = createRequestMessage(session, invocation);
			con.start();
			doExecuteRequest(session, queue, requestMessage);
			// The proxy receives this null value as the method's return value.
			return new RemoteInvocationResult(null);
		} finally {
			// The session and connection are released whether or not the send succeeded. The true
			// flag tells the factory utilities that the connection was started.
			JmsUtils.closeSession(session);
			ConnectionFactoryUtils.releaseConnection(con, getConnectionFactory(),
					true);
		}
	}

}
