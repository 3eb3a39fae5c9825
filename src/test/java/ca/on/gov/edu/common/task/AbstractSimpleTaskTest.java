/*
 * Tests the task base class through SyncTask, whose perform counts runs, notes the caller, can
 * call a task again while running and can fail, and whose mail sender only collects messages.
 * execute is tracked as type A and runs as SYSTEM when no user is set; it swallows failures.
 * forceExecute is tracked as type M and runs as the current user; it rethrows. Each run is
 * expected to send a summary mail and write one row to OSAPCOMMON.SCHEDULER_TASK_TRACK. A call for
 * the same task made while a run is registered is refused and leaves no row of its own. The task
 * still runs when the context has no track logger.
 */
package ca.on.gov.edu.common.task;

import static org.junit.Assert.*;

import ca.on.gov.edu.common.util.SpringApplicationContext;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;

public class AbstractSimpleTaskTest {

	@Test
	public void runsMailsAndTracksEachRun() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("scheduling-context.xml");
		try {
			JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
			SyncTask task = new SyncTask();
			// A second object of the same class is called from inside perform and never performs,
			// so refusal goes by task rather than by object.
			task.sameTask = new SyncTask();
			task.execute();
			assertEquals(1, task.performed);
			assertEquals(0, task.sameTask.performed);
			// No run-as user is set on this thread, so execute runs perform with SYSTEM as the
			// caller.
			assertEquals("SYSTEM", task.performedAs);
			// The summary subject starts with the class's simple name. On success the text is the
			// fixed success message, which is also stored as the row's PROCESS_DETAILS.
			assertTrue(task.mails.get(0).getSubject().startsWith("SyncTask - "));
			assertEquals("Success~!", task.mails.get(0).getText());
			assertEquals("admin@test", task.mails.get(0).getTo()[0]);
			assertTrue(AbstractSimpleTask.getCurrentProcessTaskList().isEmpty());

			task.sameTask = null;
			task.failure = new IllegalStateException("sync failure");
			// This run's failure mail is the second one collected, and its track row has status F.
			task.execute(); // swallowed
			UserCredentialHelper.runAs("alice");
			try {
				// forceExecute runs as the current run-as user and rethrows the failure, yet the
				// mail and the track row for this run are still produced.
				task.forceExecute();
				fail("forceExecute rethrows");
			} catch (IllegalStateException expected) {
			} finally {
				UserCredentialHelper.removeRunAs();
			}
			assertEquals("alice", task.performedAs);
			assertTrue(task.mails.get(2).getText().contains("IllegalStateException: sync failure"));

			// Only three rows: the refused calls on the second object added none. Rows are read in
			// id order, which should follow run order.
			List<Map<String, Object>> rows = jdbc.queryForList("select * from OSAPCOMMON.SCHEDULER_TASK_TRACK order by SCHEDULER_TASK_TRACK_ID");
			assertEquals(3, rows.size());
			// Type A marks execute and M marks forceExecute. Status S is success and F is failure.
			// CREATED_BY is the caller the run used.
			assertRow(rows.get(0), "A", "S", "SYSTEM");
			assertRow(rows.get(1), "A", "F", "SYSTEM");
			assertRow(rows.get(2), "M", "F", "alice");
			assertEquals("Success~!", rows.get(0).get("PROCESS_DETAILS"));
			assertTrue(rows.get(2).get("PROCESS_DETAILS").toString().contains("sync failure"));
		} finally {
			context.close();
		}
	}

	@Test
	public void aRefusedCallLeavesTheRunningRunsTypeAndStartTime() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("scheduling-context.xml");
		try {
			SyncTask task = new SyncTask();
			task.sameTask = task; // the shared bean is called again while it runs
			// Inside perform, each outer call sleeps 50 ms and then calls the same task again both
			// ways. The nested calls are refused, so each outer call leaves exactly one row.
			task.execute();
			task.forceExecute();
			List<Map<String, Object>> rows = context.getBean(JdbcTemplate.class).queryForList(
					"select * from OSAPCOMMON.SCHEDULER_TASK_TRACK order by SCHEDULER_TASK_TRACK_ID");
			assertEquals(2, rows.size());
			// Each row keeps its outer call's type, and a PROCESS_TOTAL of at least 50 covers the
			// sleep, so the refused nested calls did not overwrite the running call's type or
			// start time.
			assertEquals("A", rows.get(0).get("PROCESS_TYPE_CODE"));
			assertEquals("M", rows.get(1).get("PROCESS_TYPE_CODE"));
			for (Map<String, Object> row : rows) {
				assertTrue(((Number) row.get("PROCESS_TOTAL")).longValue() >= 50);
			}
		} finally {
			context.close();
		}
	}

	@Test
	public void aCallDuringAnotherRunsPreProcessIsRefused() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("scheduling-context.xml");
		final CountDownLatch entered = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		// Only the first preProcess call waits. This lets the test call forceExecute while the
		// scheduled run is registered but before it performs.
		final SyncTask task = new SyncTask() {
			protected void preProcess() { // the scheduled run waits here until the manual call is over
				if (entered.getCount() > 0) {
					entered.countDown();
					try {
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		};
		Thread scheduled = new Thread(new Runnable() {
			public void run() {
				task.execute();
			}
		});
		try {
			scheduled.start();
			assertTrue(entered.await(10, TimeUnit.SECONDS));
			// Refused because the other thread's run is registered: it returns without performing
			// and without throwing.
			task.forceExecute();
			release.countDown();
			// The join is bounded. performed is 1 only if the scheduled run carried on after
			// release and the manual call never performed.
			scheduled.join(10000);
			assertEquals(1, task.performed);
		} finally {
			// Counting down again in finally frees the waiting thread if an assertion failed
			// first. A latch at zero ignores further countDown calls.
			release.countDown();
			context.close();
		}
	}

	@Test
	public void withoutTrackLoggerTheTaskStillRuns() {
		// Only SpringApplicationContext is registered, so there is no track logger bean. The run
		// must still perform and send its one mail.
		StaticApplicationContext context = new StaticApplicationContext();
		context.registerSingleton("springApplicationContext", SpringApplicationContext.class);
		context.refresh();
		SyncTask task = new SyncTask();
		task.execute();
		assertEquals(1, task.performed);
		assertEquals(1, task.mails.size());
		context.close();
	}

	private static void assertRow(Map<String, Object> row, String type, String status, String executor) {
		assertEquals("TESTAPP", row.get("APP_NAME"));
		assertEquals("SyncTask", row.get("TASK_NAME"));
		assertEquals(type, row.get("PROCESS_TYPE_CODE"));
		assertEquals(status, row.get("TASK_TRACK_STATUS_CODE"));
		assertEquals(executor, row.get("CREATED_BY"));
		assertTrue(((Number) row.get("PROCESS_TOTAL")).longValue() >= 0);
	}

	static class SyncTask extends AbstractSimpleTask {
		final List<SimpleMailMessage> mails = new ArrayList<SimpleMailMessage>();
		RuntimeException failure;
		SyncTask sameTask;
		int performed;
		String performedAs;

		protected void perform() {
			performed++;
			performedAs = UserCredentialHelper.getCallerId();
			if (sameTask != null) { // a run of this task is already registered: both refuse
				try {
					// The sleep gives each outer run a length the PROCESS_TOTAL check can see.
					Thread.sleep(50);
					sameTask.execute();
					sameTask.forceExecute();
				} catch (Exception e) {
					// Wraps any exception from the nested calls in an unchecked one, so perform
					// keeps its signature.
					throw new IllegalStateException(e);
				}
			}
			if (failure != null) {
				throw failure;
			}
		}

		/**
		 * Returns a new sender on each call, but every one adds to the same mails list, so all
		 * mails of this task are collected in order.
		 */
		protected MailSender getMailSender() {
			return new MailSender() {
				public void send(SimpleMailMessage message) {
					mails.add(message);
				}

				public void send(SimpleMailMessage[] messages) {
				}
			};
		}

		protected String retrieveEmailSenderAddress() {
			return "task@test";
		}

		protected String retrieveEmailReceiverAddress() {
			return "admin@test";
		}
	}
}
