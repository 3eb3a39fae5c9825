/*
 * Exercises the JMS side of the common code through the jms-context configuration. It covers
 * GreetingService beans called one way, synchronously and with no identity, a message converter
 * and a delivery service that set message properties, a listener that must survive a thrown
 * exception, an admin agent that runs service modules, and a heart-beat sender. Each call into
 * Greeter adds a line to the static CALLS queue. Each test clears that queue first, then polls it
 * with a timeout to see what ran, in what order and as which caller. Admin replies are read from
 * the admin.responses queue and matched by correlation id.
 */
package ca.on.gov.edu.common.sib;

import static org.junit.Assert.*;

import ca.on.gov.edu.common.GlobalConfigParameterLoader;
import ca.on.gov.edu.common.LocalConfigParameterLoader;
import ca.on.gov.edu.common.service.parameter.admin.AdminAgentServiceRequest;
import ca.on.gov.edu.common.service.parameter.admin.ManagedServiceModule;
import ca.on.gov.edu.common.service.parameter.admin.ServiceHeartBeatRequest;
import ca.on.gov.edu.common.sib.admin.HeartBeatService;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.core.SessionCallback;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

public class JmsServicesTest {

	/**
	 * Static so Greeter objects created by the context can report to the test from listener or
	 * exporter threads. A blocking queue lets the test wait for calls made on those threads.
	 */
	static final BlockingQueue<String> CALLS = new LinkedBlockingQueue<String>();
	private static ClassPathXmlApplicationContext context;
	private static JmsTemplate jms;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("jms-context.xml");
		jms = context.getBean("jmsTemplate", JmsTemplate.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Before
	public void clearCalls() {
		// Clearing before each test stops late asynchronous calls from an earlier test from being
		// read as this test's calls.
		CALLS.clear();
	}

	@Test
	public void oneWayCallReachesTheService() throws Exception {
		// The one-way call returns null at once. The service runs later on another thread with no
		// caller id, so the poll waits up to five seconds for its line.
		assertNull(context.getBean("asyncGreeter", GreetingService.class).greet("async"));
		assertEquals("greet async as null", CALLS.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void callRunsAsTheCallerUnlessAssertionIsDisabled() throws Exception {
		GreetingService greeter = context.getBean("syncGreeter", GreetingService.class);
		// The run-as user set on this thread is carried by the synchronous bean, so the service
		// sees it. The anonymous bean sends no identity, so the service sees null.
		UserCredentialHelper.runAs("alice");
		try {
			assertEquals("hello sync from alice", greeter.greet("sync"));
			assertEquals("hello anonymous from null", context.getBean("anonymousGreeter", GreetingService.class).greet("anonymous"));
		} finally {
			UserCredentialHelper.removeRunAs();
		}
		assertEquals("hello again from null", greeter.greet("again")); // the exporter's thread runs as nobody again

		// Builds the invocation message by hand with the security property set to UNAUTHENTICATED.
		// The exporter still runs the call and replies, but the service sees no caller.
		final RemoteInvocation invocation = new RemoteInvocation("greet", new Class<?>[] { String.class }, new Object[] { "u" });
		jms.send("remoting.sync", new MessageCreator() {
			public Message createMessage(Session session) throws JMSException {
				Message message = session.createObjectMessage(invocation);
				message.setStringProperty(SibJmsInvokerServiceExporter.MESSAGE_KEY_SECURITY, "UNAUTHENTICATED");
				// The exporter sends its RemoteInvocationResult to this JMSReplyTo queue, which
				// the next receive reads.
				message.setJMSReplyTo(session.createQueue("remoting.replies"));
				return message;
			}
		});
		assertEquals("hello u from null", ((RemoteInvocationResult) ((ObjectMessage) jms.receive("remoting.replies")).getObject()).getValue());
	}

	@Test
	public void converterAndDeliveryServiceSetTheMessageProperties() throws Exception {
		// Built directly, not taken from the context, so its selector map and both config loaders
		// are set here by hand.
		final SibSenderMessageConverter converter = new SibSenderMessageConverter();
		Map<String, Object> selectors = new LinkedHashMap<String, Object>();
		// Keys named after JMS headers are expected to set those headers: the string expiration
		// comes back as a long and the Long correlation id as the string "77". The other keys
		// become properties typed by their values' classes.
		selectors.put("JMSExpiration", "4102444800000");
		selectors.put("JMSCorrelationID", 77L);
		selectors.put("text", "v");
		selectors.put("int", 1);
		selectors.put("long", 2L);
		selectors.put("flag", true);
		selectors.put("double", 1.5d);
		selectors.put("char", 'c');
		converter.setSelectorMap(selectors);
		converter.setGlobalConfigParameterLoader(new GlobalConfigParameterLoader() {
			public Map<String, String> getGlobalConfigParameterValueMap() {
				return Collections.singletonMap("REGION", "east");
			}
		});
		// The comma-separated key list has blank entries. The test only checks that REGION comes
		// through with the global loader's value.
		converter.setGlobalConfigParamaterKey("REGION, ,");
		converter.setLocalConfigParameterLoader(new LocalConfigParameterLoader() {
			public Map<String, String> getLocalConfigParameterValueMap() {
				return Collections.singletonMap("ZONE", "z1");
			}
		});
		converter.setLocalConfigParamaterKey("ZONE");
		// toMessage is expected to write this run-as user into the seal_security_username
		// property. The user is removed before the assertions so the thread carries no identity
		// afterwards.
		UserCredentialHelper.runAs("bob");
		// execute supplies a live Session, which toMessage needs in order to create the message.
		Message message = jms.execute(new SessionCallback<Message>() {
			public Message doInJms(Session session) throws JMSException {
				return converter.toMessage("body", session);
			}
		});
		UserCredentialHelper.removeRunAs();
		assertEquals("bob", message.getStringProperty("seal_security_username"));
		assertEquals(4102444800000L, message.getJMSExpiration());
		assertEquals("77", message.getJMSCorrelationID());
		assertEquals("v", message.getStringProperty("text"));
		assertEquals(1, message.getIntProperty("int"));
		assertEquals(2L, message.getLongProperty("long"));
		assertTrue(message.getBooleanProperty("flag"));
		assertEquals(1.5d, message.getDoubleProperty("double"), 0);
		assertEquals('c', message.getObjectProperty("char"));
		assertEquals("east", message.getStringProperty("REGION"));
		assertEquals("z1", message.getStringProperty("ZONE"));

		RequestDeliveryService delivery = new RequestDeliveryService();
		delivery.setJmsTemplate(jms);
		// Changes the shared template's default destination. The send below is expected to use it,
		// and the properties queue is read right after.
		jms.setDefaultDestinationName("properties");
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		parameters.put("JMSCorrelationID", "c1");
		parameters.put("appName", "TESTAPP");
		delivery.send("request", parameters);
		Message sent = jms.receive("properties");
		assertEquals("c1", sent.getJMSCorrelationID());
		assertEquals("TESTAPP", sent.getStringProperty("appName"));
	}

	@Test
	public void failingListenerOnlyLogsAndKeepsListening() throws Exception {
		// Only Greeter.record adds bare text to CALLS. Both lines coming back show the listener
		// reached it for each message, including the one that threw.
		jms.convertAndSend("listener.text", "boom");
		jms.convertAndSend("listener.text", "after");
		assertEquals("boom", CALLS.poll(5, TimeUnit.SECONDS));
		assertEquals("after", CALLS.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void adminAgentInvokesTheModulesOfRequestsForThisNode() throws Exception {
		// A separate JmsTemplate on the same connection factory gives the admin requests their own
		// destination and converter without changing the shared template.
		RequestDeliveryService admin = new RequestDeliveryService();
		admin.setJmsTemplate(new JmsTemplate(jms.getConnectionFactory()));
		admin.getJmsTemplate().setDefaultDestinationName("admin.requests");
		admin.setMessageConverter(new SibSenderMessageConverter());
		UserCredentialHelper.runAs("alice");
		try {
			// A request for another node. Had it produced a reply, the first receive below would
			// see the wrong correlation id.
			admin.send(request("node02", module("greet", true, "41", "elsewhere")));
			// One request with four modules: a synchronous greet, a synchronous call that throws,
			// an asynchronous greet, and a module naming a bean that does not exist. The reads
			// below take 42, 43 and then 45, so neither the asynchronous module nor the unknown
			// bean puts a reply ahead of 45's.
			admin.send(request("node01", module("greet", true, "42", "admin"), module("fail", true, "43"),
					module("greet", false, "44", "quiet"), unknownBean()));
			// The node name "*" is expected to match every node, this one included.
			admin.send(request("*", module("greet", true, "45", "everyone")));
		} finally {
			UserCredentialHelper.removeRunAs();
		}
		// A reply's correlation id joins the node name and the module's id with an underscore:
		// node01 and 42 give node01_42.
		assertResponse("node01_42", "hello admin from alice");
		// A failing module still replies, with a string body that holds the exception's class and
		// message.
		assertTrue(((String) assertResponse("node01_43", null)).contains("IllegalStateException: failing"));
		// The asynchronous module gives no reply to read, so its effect is found by draining CALLS
		// up to the matching line.
		assertEquals("greet quiet as alice", last("greet quiet as alice"));
		assertResponse("node01_45", "hello everyone from alice");
	}

	@Test
	public void heartBeatCarriesTheFunctionsOfThisNode() {
		// Sends one beat directly instead of waiting for a schedule, then reads and converts it
		// from the heartbeat queue.
		context.getBean(HeartBeatService.class).send();
		ServiceHeartBeatRequest beat = (ServiceHeartBeatRequest) jms.receiveAndConvert("heartbeat");
		assertEquals("greetings", beat.getServiceName());
		assertEquals("node01", beat.getNodeName());
		assertEquals("greetingService", beat.getFunctions().iterator().next().getBeanId());
		// The request time must fall within one minute of now.
		assertTrue(System.currentTimeMillis() - beat.getRequestTime().getTime() < 60000);
	}

	/**
	 * Reads the next admin reply, checks its correlation id and converts the body with the shared
	 * template's converter. A null expected value skips the body check, and the body is returned
	 * for the caller to inspect.
	 */
	private static Serializable assertResponse(String correlationId, Serializable expected) throws JMSException {
		Message response = jms.receive("admin.responses");
		assertEquals(correlationId, response.getJMSCorrelationID());
		Serializable body = (Serializable) jms.getMessageConverter().fromMessage(response);
		if (expected != null) {
			assertEquals(expected, body);
		}
		return body;
	}

	/**
	 * Skips recorded calls until the expected line appears. Returns null if five seconds pass with
	 * no new call, so earlier lines such as the synchronous greets are passed over.
	 */
	private static String last(String expected) throws InterruptedException {
		String call;
		do {
			call = CALLS.poll(5, TimeUnit.SECONDS);
		} while (call != null && !call.equals(expected));
		return call;
	}

	private static AdminAgentServiceRequest request(String node, ManagedServiceModule... modules) {
		AdminAgentServiceRequest request = new AdminAgentServiceRequest();
		request.setNodeName(node);
		request.setManagedServiceModules(Arrays.asList(modules));
		return request;
	}

	/**
	 * Every module targets the greetingService bean, and args are passed as given, so greet
	 * receives one string.
	 */
	private static ManagedServiceModule module(String method, boolean sync, String correlationId, Object... args) {
		ManagedServiceModule module = new ManagedServiceModule();
		module.setBeanId("greetingService");
		module.setMethodName(method);
		module.setArgs(args);
		module.setSync(sync);
		module.setCorrelationId(correlationId);
		return module;
	}

	private static ManagedServiceModule unknownBean() {
		ManagedServiceModule module = module("greet", true, "46", "nobody");
		module.setBeanId("noSuchService");
		return module;
	}

	public interface GreetingService {
		String greet(String name);
	}

	/**
	 * Records each greet with the caller id current at the time of the call, and returns a text
	 * holding the same id, so tests can tell which identity reached the service.
	 */
	public static class Greeter implements GreetingService {
		public String greet(String name) {
			CALLS.add("greet " + name + " as " + UserCredentialHelper.getCallerId());
			return "hello " + name + " from " + UserCredentialHelper.getCallerId();
		}

		public String fail() {
			throw new IllegalStateException("failing");
		}

		/**
		 * Records before it throws, so the failing text still shows up in CALLS.
		 */
		public void record(String text) {
			CALLS.add(text);
			if ("boom".equals(text)) {
				throw new IllegalStateException(text);
			}
		}
	}
}
