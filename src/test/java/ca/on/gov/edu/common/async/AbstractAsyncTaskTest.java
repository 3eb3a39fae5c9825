/*
 * Checks three things about tasks from AsyncTaskFactory. They run on another thread under the
 * identity that was active when they were created. Each run leaves a TASK_TRACK row with status S
 * or F. A failure is logged in OSAP_LOG under the incident id from its track row. RUNS carries the
 * thread name and caller id from the task thread back to the test.
 */
package ca.on.gov.edu.common.async;

import static org.junit.Assert.*;

import ca.on.gov.edu.common.exception.SystemException;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class AbstractAsyncTaskTest {

	static final BlockingQueue<String> RUNS = new LinkedBlockingQueue<String>();
	private static ClassPathXmlApplicationContext context;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("scheduling-context.xml");
		jdbc = context.getBean(JdbcTemplate.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void runsOnAnotherThreadAsTheCallerAndTracksTheResult() throws Exception {
		UserCredentialHelper.runAs("alice");
		OkTask ok = AsyncTaskFactory.createTask("okTask");
		FailingTask failing = AsyncTaskFactory.createTask("failingTask");
		UserCredentialHelper.removeRunAs();
		// Tasks created one after another get consecutive track ids, for example 41 and 42.
		assertEquals(ok.getTaskTrackId() + 1, failing.getTaskTrackId().longValue());

		ok.execute();
		String run = RUNS.poll(5, TimeUnit.SECONDS);
		// The run string starts with the task thread's name and a space, so failing to match the
		// test thread's name shows perform ran on another thread.
		assertFalse(run.startsWith(Thread.currentThread().getName() + " "));
		// runAs was removed before execute, so finding alice here proves the caller id was
		// captured when the task was created.
		assertTrue(run.endsWith(" alice"));
		Map<String, Object> row = trackRow(ok.getTaskTrackId());
		assertEquals("S", row.get("TASK_TRACK_STATUS_CODE"));
		assertEquals("TESTAPP", row.get("APP_NAME"));
		assertEquals("alice", row.get("LAST_MODIFIED_BY"));
		assertNull(row.get("INCIDENT_ID"));

		failing.execute();
		row = trackRow(failing.getTaskTrackId());
		assertEquals("F", row.get("TASK_TRACK_STATUS_CODE"));
		String sql = "select count(*) from OSAPCOMMON.OSAP_LOG where INCIDENT_ID = ? and LAST_MODIFIED_BY = 'alice'";
		// Waits up to 5 seconds for the log row with the track row's incident id and alice as its
		// modifier.
		for (int i = 0; i < 50 && jdbc.queryForInt(sql, row.get("INCIDENT_ID")) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, jdbc.queryForInt(sql, row.get("INCIDENT_ID")));
	}

	@Test(expected = SystemException.class)
	public void unknownTaskBeanIsRefused() {
		AsyncTaskFactory.createTask("noSuchTask");
	}

	private static Map<String, Object> trackRow(Long id) throws InterruptedException {
		String sql = "select * from OSAPCOMMON.TASK_TRACK where TASK_TRACK_ID = " + id;
		// queryForMap throws unless exactly one row matches, so the loop first waits up to 50 ×
		// 100 ms for the row to appear.
		for (int i = 0; i < 50 && jdbc.queryForList(sql).isEmpty(); i++) {
			Thread.sleep(100);
		}
		return jdbc.queryForMap(sql);
	}

	public static class OkTask extends AbstractAsyncTask {
		protected void perform() {
			RUNS.add(Thread.currentThread().getName() + " " + UserCredentialHelper.getCallerId());
		}
	}

	public static class FailingTask extends AbstractAsyncTask {
		protected void perform() {
			throw new IllegalStateException("async failure");
		}
	}
}
