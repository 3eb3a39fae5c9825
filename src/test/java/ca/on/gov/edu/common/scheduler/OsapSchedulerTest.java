/*
 * Tests the Quartz scheduler that the scheduling context builds and the helper that reports on it
 * and rebuilds it. The first test checks which triggers the helper's monitor lists and what each
 * one carries. The second replaces the scheduler through reload and checks what monitor returns
 * once a scheduler is shut down. The third checks a one-shot trigger while its only run is still
 * going. All tests share one context opened for the class, so they fetch the scheduler bean again
 * rather than keep it, and assertFires polls the counter beans to show jobs are still firing.
 */
package ca.on.gov.edu.common.scheduler;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class OsapSchedulerTest {

	/**
	 * Shared by every test in the class. Reload puts a new "scheduler" bean into this context, so
	 * tests must look that bean up again after calling it.
	 */
	private static ClassPathXmlApplicationContext context;
	private static OsapSchedulerHelper helper;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("scheduling-context.xml");
		helper = context.getBean(OsapSchedulerHelper.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void schedulesThisNodesRowsAndFiresTheirBeans() throws Exception {
		Map<String, JobDetailInfo> infos = new HashMap<String, JobDetailInfo>();
		// Indexed by trigger name so each row's fields can be checked by name. A later entry with
		// the same trigger name would replace the earlier one.
		for (JobDetailInfo info : helper.monitor().getJobDeailInfoList()) {
			infos.put(info.getTriggerName(), info);
		}
		// Exactly these five trigger names are expected. Any row this node should not schedule
		// would break the equality.
		assertEquals(new HashSet<String>(Arrays.asList("directTrigger", "trigger_everySecond", "trigger_byName",
				"trigger_exactNode", "trigger_startOnly")), infos.keySet());

		JobDetailInfo everySecond = infos.get("trigger_everySecond");
		assertEquals("scheduler", everySecond.getSchedulerName());
		assertEquals(Scheduler.DEFAULT_GROUP, everySecond.getGroupName());
		assertEquals("everySecond", everySecond.getJobName());
		assertEquals("node01", everySecond.getNodeName());
		// rows that do not fire during the test, and a trigger in a group of its own
		assertEquals(Trigger.STATE_NORMAL, infos.get("trigger_exactNode").getTriggerState());
		assertEquals(Trigger.STATE_NORMAL, infos.get("directTrigger").getTriggerState());
		assertNotNull(everySecond.getTriggerNextFireTime());
		// Compared as epoch milliseconds, so the Date and Timestamp classes on the two sides do
		// not affect equality.
		assertEquals(Timestamp.valueOf("2030-01-01 00:00:00").getTime(), infos.get("trigger_exactNode").getStartTime().getTime());
		assertEquals(Timestamp.valueOf("2031-01-01 00:00:00").getTime(), infos.get("trigger_exactNode").getEndTime().getTime());
		// A row with only a start time gets a start before the fixed bound and no end time.
		assertTrue(infos.get("trigger_startOnly").getStartTime().before(Timestamp.valueOf("2030-01-01 00:00:00")));
		assertNull(infos.get("trigger_startOnly").getEndTime());

		assertFires();
	}

	@Test
	public void reloadBuildsANewSchedulerAndMonitorReportsAFailingOne() throws Exception {
		// The bean is fetched again after reload because reload is expected to leave a different
		// scheduler instance in the context and shut the old one down.
		Scheduler before = (Scheduler) context.getBean("scheduler");
		helper.reload();
		Scheduler after = (Scheduler) context.getBean("scheduler");
		assertNotSame(before, after);
		assertTrue(before.isShutdown());
		assertFires();

		// Shutting the new scheduler down by hand makes monitor fail. It must not throw: it
		// returns a JobDetails whose toString starts with the exception class name and whose list
		// is empty.
		after.shutdown();
		JobDetails failed = helper.monitor();
		assertTrue(failed.toString().startsWith("org.quartz.SchedulerException"));
		assertTrue(failed.getJobDeailInfoList().isEmpty());
		// A second reload must recover from the shut-down scheduler and list all five rows again,
		// leaving the shared context usable by the other tests.
		helper.reload();
		assertEquals(5, helper.monitor().getJobDeailInfoList().size());
	}

	@Test
	public void monitorListsATriggerDuringItsLastRun() throws Exception {
		Scheduler scheduler = (Scheduler) context.getBean("scheduler");
		// A SimpleTrigger built only from a name and a group fires once, at once, so while that
		// run is going it has no next fire time.
		scheduler.scheduleJob(new JobDetail("lastRun", Scheduler.DEFAULT_GROUP, LastRun.class),
				new SimpleTrigger("lastRunTrigger", Scheduler.DEFAULT_GROUP));
		try {
			// Waits until the job has really started. The job then blocks on RELEASE, so monitor
			// is called during its single run.
			assertTrue(LastRun.STARTED.await(10, TimeUnit.SECONDS));
			JobDetailInfo lastRun = null;
			for (JobDetailInfo info : helper.monitor().getJobDeailInfoList()) {
				if ("lastRunTrigger".equals(info.getTriggerName())) {
					lastRun = info;
				}
			}
			assertNull(lastRun.getTriggerNextFireTime()); // no next fire time
		} finally {
			// Released in finally so the worker thread is freed even if an assertion fails. The
			// job is then deleted so later tests again see only the five configured rows.
			LastRun.RELEASE.countDown();
			scheduler.deleteJob("lastRun", Scheduler.DEFAULT_GROUP);
		}
	}

	/**
	 * The latches are static because Quartz builds a new Job instance from the class for each run.
	 * They count down only once, so only the first run waits.
	 */
	public static class LastRun implements Job {
		static final CountDownLatch STARTED = new CountDownLatch(1);
		static final CountDownLatch RELEASE = new CountDownLatch(1);

		public void execute(JobExecutionContext context) {
			STARTED.countDown();
			try {
				RELEASE.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** the singleton row's bean ticks, and the other row looks its prototype bean up at each run */
	private static void assertFires() throws InterruptedException {
		// Takes both counts as baselines first, so the check holds whatever has already fired. It
		// then waits up to 60 × 100 ms, about six seconds, for both counts to grow by two.
		Counter counter = context.getBean("counter", Counter.class);
		int ticks = counter.ticks.get();
		int instances = Counter.INSTANCES.get();
		for (int i = 0; i < 60 && (counter.ticks.get() < ticks + 2 || Counter.INSTANCES.get() < instances + 2); i++) {
			Thread.sleep(100);
		}
		assertTrue(counter.ticks.get() >= ticks + 2);
		assertTrue(Counter.INSTANCES.get() >= instances + 2);
	}

	/**
	 * INSTANCES counts constructor calls across all Counter objects, so a prototype bean looked up
	 * on each run raises it every time, while ticks counts calls on one instance.
	 */
	public static class Counter {
		static final AtomicInteger INSTANCES = new AtomicInteger();
		final AtomicInteger ticks = new AtomicInteger();

		public Counter() {
			INSTANCES.incrementAndGet();
		}

		public void tick() {
			ticks.incrementAndGet();
		}
	}
}
