/*
 * Starts the process library from a Spring XML context, sends three process requests and waits on
 * a shared latch that each process counts down. It then polls the OSAP_LOG table until the failing
 * request's row appears and prints one summary line per row. The nested loader names the current
 * node as the only process server, and the two process classes print or fail while counting the
 * latch down.
 */
package example;

import ca.on.gov.edu.common.GlobalConfigParameterLoader;
import ca.on.gov.edu.common.process.ApplicationProcessRequest;
import ca.on.gov.edu.common.process.Process;
import ca.on.gov.edu.common.process.ProcessRequest;
import ca.on.gov.edu.common.process.ProcessRequestDeliverer;
import ca.on.gov.edu.common.util.EnvironmentUtil;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts the library as an application does (example-context.xml), sends three requests through
 * ProcessRequestDeliverer, one of which fails, and prints what the processes did and the OSAP_LOG
 * row of the failure. Run with WAS_NODE=node01.
 */
public class ProcessServerExample {

	/**
	 * Sized to the three requests sent in main; each call to either process class takes one count.
	 */
	private static final CountDownLatch PROCESSED = new CountDownLatch(3);

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
		try {
			ProcessRequestDeliverer deliverer = context.getBean(ProcessRequestDeliverer.class);
			// Arguments are individual id, application id, publish id, type code and app name, in
			// that order, as the process test's checks on events and REQUEST_MAP show.
			deliverer.sendRequest(101L, 1L, 1001L, "LETTER", "EXAMPLE");
			deliverer.sendRequest(102L, 2L, 1002L, "RENEWAL", "EXAMPLE");
			deliverer.sendRequest(103L, 3L, 1003L, "FAIL", "EXAMPLE");
			// The boolean from await is ignored, so after 10 seconds main goes on even if fewer
			// than three processes ran.
			PROCESSED.await(10, TimeUnit.SECONDS);

			JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dataSource", javax.sql.DataSource.class));
			// The failing process counts down before it throws, so its log row can land after the
			// latch opens; this waits up to 50 × 100 ms = 5 seconds for it.
			for (int i = 0; i < 50 && jdbc.queryForInt("select count(*) from OSAPCOMMON.OSAP_LOG") == 0; i++) {
				Thread.sleep(100);
			}
			for (Map<String, Object> row : jdbc.queryForList("select INCIDENT_ID, NODE_NAME, APP_IDENTIFIER, LAST_MODIFIED_BY, EXP_STACK_TRACE from OSAPCOMMON.OSAP_LOG")) {
				String trace = String.valueOf(row.get("EXP_STACK_TRACE"));
				// Keeps only the text before the first newline of the stack trace, which is the
				// exception class and message.
				System.out.println("OSAP_LOG: incident " + row.get("INCIDENT_ID") + ", node " + row.get("NODE_NAME") + ", app "
						+ row.get("APP_IDENTIFIER") + ", by " + row.get("LAST_MODIFIED_BY") + ", " + trace.substring(0, trace.indexOf('\n')).trim());
			}
		} finally {
			context.close();
		}
	}

	/** The application's config: this node is the only process server. */
	public static class ConfigLoader implements GlobalConfigParameterLoader {
		public Map<String, String> getGlobalConfigParameterValueMap() {
			return Collections.singletonMap("PROCESS_SERVERS", "[" + EnvironmentUtil.getNodeName() + "]");
		}
	}

	public static class PrintingProcess implements Process {
		private final String action;

		public PrintingProcess(String action) {
			this.action = action;
		}

		public void process(ProcessRequest request) {
			System.out.println(Thread.currentThread().getName() + ": " + action + " for individual "
					+ ((ApplicationProcessRequest) request).getIndividualId() + " (type " + request.getProcessPublishTypeCode()
					+ ", node " + request.getNodeName() + ", as " + UserCredentialHelper.getCallerId() + ")");
			PROCESSED.countDown();
		}
	}

	public static class FailingProcess implements Process {
		public void process(ProcessRequest request) {
			System.out.println(Thread.currentThread().getName() + ": failing for individual "
					+ ((ApplicationProcessRequest) request).getIndividualId());
			// Counted down before the throw; placed after it, the count would never reach zero and
			// main would wait out its full timeout.
			PROCESSED.countDown();
			throw new IllegalStateException("letter template missing for publish " + request.getProcessPublishId());
		}
	}
}
