/*
 * Starts process-context.xml, in which this node owns process workers 1 and 3, and checks how
 * ProcessRequestDeliverer and ProcessServer handle requests. The cases are routing by publish id
 * to a worker and by type code to a process, and logging failures to OSAP_LOG or handing them to
 * the process's listeners. Further cases cover holding sends until commit, restarting and stopping
 * workers, listener error handling and method interception. Processes report through the shared
 * EVENTS queue as "thread: name individualId node caller". The probe helpers send to a queue no
 * worker reads, so the raw JMS message can be inspected.
 */
package ca.on.gov.edu.common.process;

import static org.junit.Assert.*;

import ca.on.gov.edu.common.GlobalConfigParameterLoader;
import ca.on.gov.edu.common.callback.ExceptionListener;
import ca.on.gov.edu.common.callback.SuccessListener;
import ca.on.gov.edu.common.process.ProcessWorker.WorkerStatus;
import ca.on.gov.edu.common.sib.MessageListenerErrorHandler;
import ca.on.gov.edu.common.sib.RequestDeliveryService;
import ca.on.gov.edu.common.util.ExceptionDetector;
import ca.on.gov.edu.common.util.FatalErrorDBLoggerHelper;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class ProcessServerTest {

	static final BlockingQueue<String> EVENTS = new LinkedBlockingQueue<String>();
	private static ClassPathXmlApplicationContext context;
	private static ProcessRequestDeliverer deliverer;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("process-context.xml");
		deliverer = context.getBean(ProcessRequestDeliverer.class);
		jdbc = context.getBean(JdbcTemplate.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void routesRequestsToTheProcessOfTheirTypeOnTheirWorker() throws Exception {
		// Worker thread names such as "TESTAPP - Worker[1]" show which worker took each publish
		// id; with no runAs in effect, the caller is SYSTEM.
		deliverer.sendRequest(5L, 50L, 500L, "LETTER", "TESTAPP");
		deliverer.sendRequest(6L, 60L, 600L, "LETTER", "TESTAPP"); // worker 2 belongs to node02
		deliverer.sendRequest(7L, 70L, 700L, "RENEWAL", "TESTAPP");
		// Compared as sets because two workers run concurrently, so their events can arrive in
		// either order.
		assertEquals(new HashSet<String>(Arrays.asList("TESTAPP - Worker[1]: letter 5 node01 SYSTEM",
				"TESTAPP - Worker[3]: default 7 node01 SYSTEM")), new HashSet<String>(Arrays.asList(next(), next())));
		// Half a second with no event confirms that request 6 ran nowhere on this node.
		assertNull(EVENTS.poll(500, TimeUnit.MILLISECONDS));

		JmsTemplate probe = probeTemplate();
		probeDeliverer(probe).sendRequest(8L, 80L, 800L, "LETTER", "TESTAPP");
		Message message = probe.receive();
		// The app name travels as a JMS string property, and the sender's node is stamped into the
		// request body.
		assertEquals("TESTAPP", message.getStringProperty("appName"));
		assertEquals("node01", ((ProcessRequest) ((ObjectMessage) message).getObject()).getNodeName());
	}

	@Test
	public void logsFailuresOrCallsTheListeners() throws Exception {
		deliverer.sendRequest(9L, 90L, 900L, "BROKEN", "TESTAPP");
		assertEquals("TESTAPP - Worker[1]: broken 9 node01 SYSTEM", next());
		// Polls for the row whose REQUEST_MAP names publish 900 and checks the node, app and
		// caller recorded with the failure.
		Map<String, Object> row = osapLogRow("REQUEST_MAP like '%processPublishId=900%'");
		assertEquals("node01", row.get("NODE_NAME"));
		assertEquals("TESTAPP", row.get("APP_IDENTIFIER"));
		assertEquals("SYSTEM", row.get("LAST_MODIFIED_BY"));
		assertTrue(row.get("EXP_STACK_TRACE").toString().contains("IllegalStateException: broken 9"));

		deliverer.sendRequest(11L, 110L, 1100L, "LISTENING", "TESTAPP");
		assertEquals("TESTAPP - Worker[3]: listening 11 node01 SYSTEM", next());
		// With a success listener, the success callback is reported right after the process's own
		// event.
		assertEquals("succeeded", next());
		// An application id of -1 makes RecordingProcess throw, and the failure reaches
		// actionOnFailed with the exception message.
		deliverer.sendRequest(13L, -1L, 1300L, "LISTENING", "TESTAPP");
		assertEquals("TESTAPP - Worker[1]: listening 13 node01 SYSTEM", next());
		assertEquals("failed: listening 13", next());
		// The 900 row exists, so a total of 1 means the listener-handled failure for 1300 wrote no
		// log row.
		assertEquals(1, jdbc.queryForInt("select count(*) from OSAPCOMMON.OSAP_LOG where REQUEST_MAP like '%processPublishId=1300%'")
				+ jdbc.queryForInt("select count(*) from OSAPCOMMON.OSAP_LOG where REQUEST_MAP like '%processPublishId=900%'"));
	}

	@Test
	public void transactionSynchronizedSendWaitsForCommit() throws Exception {
		final JmsTemplate probe = probeTemplate();
		final ProcessRequestDeliverer synchronizedDeliverer = probeDeliverer(probe);
		synchronizedDeliverer.setTransactionSynchronizedSend(true);
		TransactionTemplate transaction = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));

		transaction.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				synchronizedDeliverer.sendRequest(21L, 1L, 2100L, "LETTER", "TESTAPP");
				// probe.receive waits out its 1 second timeout and finds nothing while the
				// transaction is still open.
				assertNull(probe.receive());
			}
		});
		// Once the transaction commits, the held message is delivered.
		assertEquals(Long.valueOf(2100L), ((ProcessRequest) ((ObjectMessage) probe.receive()).getObject()).getProcessPublishId());

		transaction.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				synchronizedDeliverer.sendRequest(22L, 1L, 2200L, "LETTER", "TESTAPP");
				status.setRollbackOnly();
			}
		});
		// Marked rollback-only, the transaction drops the held send, so nothing arrives.
		assertNull(probe.receive());
	}

	@Test
	public void restartRefusesWhileWorkersWorkAndDestroyStopsThem() throws Exception {
		ProcessServer server = context.getBean(ProcessServer.class);
		assertWorkers(server, true);
		// A restart while the workers run leaves the same two threads; no extra workers start.
		server.restart();
		assertEquals(2, workerThreads());

		server.destroy();
		assertWorkers(server, false);
		// Worker threads end asynchronously, so this waits up to 5 seconds for them to go.
		for (int i = 0; i < 50 && workerThreads() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, workerThreads());
		server.restart();
		assertWorkers(server, true);
		assertEquals(2, workerThreads());
	}

	@Test
	public void listenerExceptionGoesToTheErrorHandler() throws Exception {
		// A plain text message to failing.requests makes its listener throw; the handler receives
		// the exception, possibly wrapped, together with the original message.
		context.getBean("jmsTemplate", JmsTemplate.class).convertAndSend("failing.requests", "boom");
		Object[] handled = RecordingErrorHandler.HANDLED.poll(5, TimeUnit.SECONDS);
		assertTrue(new ExceptionDetector().isCausedBy((Throwable) handled[0], IllegalStateException.class));
		assertEquals("boom", ((TextMessage) handled[1]).getText());
	}

	@Test
	public void interceptorLogsTheFailureAndRethrowsIt() {
		FailingService service = context.getBean("failingService", FailingService.class);
		try {
			service.handle("advised");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("advised", e.getMessage());
		}
		// The advice logs a row whose REQUEST_MAP names MethodInvokeInterceptor, while the caller
		// still sees the original exception.
		Map<String, Object> row = osapLogRow("REQUEST_MAP like '%MethodInvokeInterceptor%'");
		assertTrue(row.get("EXP_STACK_TRACE").toString().contains("IllegalStateException: advised"));

		// logExpToDb returns the incident id and stores its first argument as REQUEST_MAP.
		String incidentId = FatalErrorDBLoggerHelper.logExpToDb("direct", new RuntimeException("direct"));
		assertEquals("direct", osapLogRow("INCIDENT_ID = '" + incidentId + "'").get("REQUEST_MAP"));
	}

	private static String next() throws InterruptedException {
		// Returns null if nothing arrives within 5 seconds, and that null then fails the equality
		// checks.
		return EVENTS.poll(5, TimeUnit.SECONDS);
	}

	private static Map<String, Object> osapLogRow(String where) {
		String sql = "select * from OSAPCOMMON.OSAP_LOG where " + where;
		// queryForMap needs exactly one row, so this first waits up to 50 × 100 ms for one to
		// appear.
		for (int i = 0; i < 50 && jdbc.queryForList(sql).isEmpty(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return jdbc.queryForMap(sql);
	}

	private static JmsTemplate probeTemplate() {
		JmsTemplate probe = new JmsTemplate(context.getBean(javax.jms.ConnectionFactory.class));
		probe.setDefaultDestinationName("probe.requests");
		// Receives return null after 1 second, which the transaction test relies on to show that
		// no message was sent.
		probe.setReceiveTimeout(1000);
		return probe;
	}

	private static ProcessRequestDeliverer probeDeliverer(JmsTemplate probe) {
		RequestDeliveryService service = new RequestDeliveryService();
		service.setJmsTemplate(probe);
		ProcessRequestDeliverer probeDeliverer = new ProcessRequestDeliverer();
		probeDeliverer.setRequestDeliveryService(service);
		return probeDeliverer;
	}

	private static void assertWorkers(ProcessServer server, boolean working) throws InterruptedException {
		// Worker status changes take effect asynchronously, so this polls for up to 5 seconds
		// until both statuses match, then asserts.
		for (int i = 0; i < 50 && (server.retrieveWorkerStatuses().get(0).isWorking() != working
				|| server.retrieveWorkerStatuses().get(1).isWorking() != working); i++) {
			Thread.sleep(100);
		}
		List<WorkerStatus> statuses = server.retrieveWorkerStatuses();
		assertEquals(2, statuses.size());
		for (WorkerStatus status : statuses) {
			assertTrue(status.getIndex() == 1 || status.getIndex() == 3);
			assertEquals(working, status.isWorking());
		}
	}

	private static int workerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Counts live threads by the worker name prefix, for example "TESTAPP - Worker[3]".
			if (thread.getName().startsWith("TESTAPP - Worker[")) {
				count++;
			}
		}
		return count;
	}

	public static class ConfigLoader implements GlobalConfigParameterLoader {
		public Map<String, String> getGlobalConfigParameterValueMap() {
			// Two process servers are listed, and assertWorkers shows that this node ends up with
			// workers 1 and 3.
			return Collections.singletonMap("PROCESS_SERVERS", "[node02], [NODE01]");
		}
	}

	public static class RecordingProcess implements Process {
		private final String name;

		public RecordingProcess(String name) {
			this.name = name;
		}

		public void process(ProcessRequest request) {
			long individualId = ((ApplicationProcessRequest) request).getIndividualId();
			EVENTS.add(Thread.currentThread().getName() + ": " + name + " " + individualId + " " + request.getNodeName() + " "
					+ UserCredentialHelper.getCallerId());
			// The event is queued before the throw, so tests see the call even when it fails.
			if ("broken".equals(name) || ((ApplicationProcessRequest) request).getApplicationId() < 0) {
				throw new IllegalStateException(name + " " + individualId);
			}
		}
	}

	public static class ListeningProcess extends RecordingProcess implements SuccessListener, ExceptionListener {
		public ListeningProcess(String name) {
			super(name);
		}

		/**
		 * Recorded as "succeeded"; the tests expect it right after the process's own event when
		 * the call returns normally.
		 */
		public void actionOnSucceeded() {
			EVENTS.add("succeeded");
		}

		public void actionOnFailed(Exception ex) {
			EVENTS.add("failed: " + ex.getMessage());
		}
	}

	public static class FailingService {
		public void handle(String text) {
			throw new IllegalStateException(text);
		}
	}

	public static class RecordingErrorHandler implements MessageListenerErrorHandler {
		/**
		 * Static so that the test can read what the handler instance created by the context
		 * received.
		 */
		static final BlockingQueue<Object[]> HANDLED = new LinkedBlockingQueue<Object[]>();

		public void handle(Throwable e, Message message) {
			HANDLED.add(new Object[] { e, message });
		}
	}
}
