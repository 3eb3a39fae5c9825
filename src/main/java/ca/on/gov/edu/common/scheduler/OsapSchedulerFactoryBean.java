/*
 * Builds the Quartz scheduler's trigger set at startup from two sources: triggers configured on
 * the bean, and rows read from a task table for this application. afterPropertiesSet reads enabled
 * rows through retrieveSchedulerTasks and keeps those whose server name matches the current node.
 * It turns each one into a cron trigger bound to a method-invoking job on a bean from the
 * application context, then hands the merged array to the superclass before it creates the
 * scheduler. The application context, JDBC template and app name must be set before
 * afterPropertiesSet runs, while schema and table names fall back to defaults when empty.
 */
package ca.on.gov.edu.common.scheduler;

import ca.on.gov.edu.common.util.EnvironmentUtil;
import ca.on.gov.edu.common.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.springframework.beans.BeanUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.scheduling.quartz.CronTriggerBean;
import org.springframework.scheduling.quartz.MethodInvokingJobDetailFactoryBean;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * Cluster environment aware scheduler factory. It also retrieve scheduler task
 * defined in scheduler task table dynamically.
 * 
 */
public class OsapSchedulerFactoryBean extends SchedulerFactoryBean {
	private static Log log = LogFactory.getLog(OsapSchedulerFactoryBean.class);

	/**
	 * Matched case-insensitively against APP_NAME; it must be non-null, because it is upper-cased
	 * without a check when the query runs.
	 */
	private String appName;
	private JdbcTemplate jdbcTemplate;
	/**
	 * Schema and table are concatenated into the SQL text rather than bound as parameters; a null
	 * or empty value falls back to the defaults below.
	 */
	private String schemaName;
	private String tableName;

	private static final String DEFAULT_SCHEMA_NAME = "OSAPCOMMON";
	private static final String DEFAULT_TABLE_NAME = "OSAP_SCHEDULER_TASK";

	/**
	 * Statically configured triggers, kept apart from the superclass's trigger array so they can
	 * be merged with the table-driven ones; the superclass array is only filled in
	 * afterPropertiesSet.
	 */
	private List<Trigger> triggers;
	protected ApplicationContext applicationContext;

	/**
	 * Keeps its own reference because afterPropertiesSet resolves task beans from this context;
	 * Spring calls this before afterPropertiesSet, and the superclass still needs the context as
	 * well.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
		super.setApplicationContext(applicationContext);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		log.info("SchedulerFactoryBean - afterPropertiesSet ...");

		// Builds a new list so adding table-driven triggers leaves the configured list unchanged.
		List<Trigger> allTriggers = new ArrayList<Trigger>();
		if (triggers != null) {
			allTriggers.addAll(triggers);
		}
		List<SchedulerTask> schedulerTaskList = retrieveSchedulerTasks();
		try {

			if (schedulerTaskList != null) {
				for (SchedulerTask task : schedulerTaskList) {
					if (log.isInfoEnabled()) {
						log.info("Task - "
								+ ToStringBuilder.reflectionToString(task));
					}
					try {
						// Rows for other nodes are skipped, so each node schedules only its own
						// tasks plus the shared static triggers.
						if (task.isMyServer()) {
							CronTriggerBean trigger = BeanUtils
									.instantiate(CronTriggerBean.class);
							trigger.setCronExpression(task.cronExpression);
							MethodInvokingJobDetailFactoryBean detail = BeanUtils
									.instantiate(MethodInvokingJobDetailFactoryBean.class);
							// Singleton tasks bind the bean instance right away; other tasks give
							// the job detail the context as bean factory and pass only the bean
							// name.
							if (task.isSingleton()) {
								detail.setTargetObject(applicationContext
										.getBean(task.beanName));
							} else {
								detail.setBeanFactory(applicationContext);
								detail.setTargetBeanName(task.beanName);
							}
							detail.setTargetMethod(task.methodName);
							detail.setConcurrent(task.isConcurrent());
							detail.setName(task.taskName);
							// The factory bean must be initialised before getObject returns a job
							// detail; likewise the trigger needs afterPropertiesSet after its job
							// detail and times are set.
							detail.afterPropertiesSet();
							trigger.setJobDetail(detail.getObject());
							trigger.setBeanName("trigger_" + task.taskName);
							// A time window is applied only when both ends are present; a row with
							// just one of them gets no start or end time from here.
							if (task.startTime != null && task.endTime != null) {
								trigger.setStartTime(task.startTime);
								trigger.setEndTime(task.endTime);
							}
							trigger.afterPropertiesSet();
							allTriggers.add(trigger);
						}
					} catch (SchedulerException e1) {
						// Only SchedulerException skips a single task; other failures, such as an
						// unparsable cron expression or an unknown bean name, propagate out of
						// afterPropertiesSet.
						log.error("Task - " + task.taskName
								+ "cannot be added to CronTrigger, since exception occurred" 
								+ e1.getMessage());
					}
				}
			}

			// The merged array must be set before super.afterPropertiesSet, which creates the
			// scheduler with these triggers.
			super.setTriggers(allTriggers
					.toArray(new Trigger[allTriggers.size()]));
			super.afterPropertiesSet();
		} catch (SchedulerException e) {
			// A SchedulerException from scheduler creation is only logged, not rethrown.
			log.error("OsapSchedulerFactoryBean::afterPropertiesSet() exception:"
					+ e.getMessage());
		}
	}

	private List<SchedulerTask> retrieveSchedulerTasks() {
		String schemaName = getSchemaName();
		if (StringUtil.isEmpty(schemaName)) {
			schemaName = DEFAULT_SCHEMA_NAME;
		}
		String tableName = getTableName();
		if (StringUtil.isEmpty(tableName)) {
			tableName = DEFAULT_TABLE_NAME;
		}
		String sql = "SELECT TASK_NAME, CRON_EXPRESSION, BEAN_NAME, METHOD_NAME, CONCURRENT_FLAG, SINGLETON, SERVER_NAME, START_TIME, END_TIME "
				+ " FROM "
				+ schemaName
				+ "."
				+ tableName
				+ " WHERE upper(APP_NAME) = ? AND DISABLED_FLAG = 'N'";

		// For example, appName "osap" binds "OSAP", which matches rows whose APP_NAME is "Osap" or
		// "OSAP" and whose DISABLED_FLAG is exactly 'N'. Each row maps to one SchedulerTask, and
		// no rows gives an empty list.
		return jdbcTemplate.query(sql,
				new Object[] { getAppName().toUpperCase() },
				new RowMapper<SchedulerTask>() {
					public SchedulerTask mapRow(ResultSet rs, int row)
							throws SQLException {
						SchedulerTask task = new SchedulerTask();
						task.taskName = rs.getString("TASK_NAME");
						task.cronExpression = rs.getString("CRON_EXPRESSION");
						task.beanName = rs.getString("BEAN_NAME");
						task.methodName = rs.getString("METHOD_NAME");
						task.concurrentFlag = rs.getString("CONCURRENT_FLAG");
						task.singleton = rs.getString("SINGLETON");
						task.serverName = rs.getString("SERVER_NAME");
						task.startTime = rs.getTimestamp("START_TIME");
						task.endTime = rs.getTimestamp("END_TIME");
						return task;
					}
				});
	}

	public List<Trigger> getTriggers() {
		return triggers;
	}

	public void setTriggers(List<Trigger> triggers) {
		this.triggers = triggers;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the jdbcTemplate
	 */
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/**
	 * @param jdbcTemplate
	 *            the jdbcTemplate to set
	 */
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * @return the schemaName
	 */
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * @param schemaName
	 *            the schemaName to set
	 */
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Plain holder for one table row; its flags are strings, and only "Y" in any case counts as
	 * true.
	 */
	public static class SchedulerTask {
		String taskName;
		String cronExpression;
		String beanName;
		String methodName;
		String concurrentFlag;
		String singleton;
		String serverName;
		Date startTime;
		Date endTime;

		boolean isConcurrent() {
			return "Y".equalsIgnoreCase(concurrentFlag);
		}

		/**
		 * Server name "*" matches every node; a list like "[node1][node2]"
		 * matches any listed node; otherwise the name must equal this node.
		 */
		boolean isMyServer() {
			String nodeName = EnvironmentUtil.getNodeName();
			if (serverName == null) {
				return false;
			}

			if ("*".equals(serverName)) {
				return true;
			}
			// Bracketed form: for serverName "[AppA][AppB]" and node "appb", both are lowercased
			// and "[appb]" is searched for, which matches. The brackets are part of the search, so
			// "appb" alone inside other text would not match. The field itself is lowercased in
			// place.
			if (serverName.indexOf("[") > -1) {
				serverName = serverName.toLowerCase();
				nodeName = nodeName.toLowerCase();
				if (serverName.indexOf("[" + nodeName + "]") > -1) {
					return true;
				} else {
					return false;
				}
			} else {
				// Plain form is a whole-name match ignoring case, so "NODE1" matches node "node1".
				if (serverName.equalsIgnoreCase(nodeName)) {
					return true;
				}

			}
			return false;

		}

		boolean isSingleton() {
			return "Y".equalsIgnoreCase(singleton);
		}
	}

}
