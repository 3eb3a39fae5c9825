/*
 * Controls and inspects one Quartz scheduler, looked up by bean name in the static Spring context
 * holder. reload shuts the current scheduler down, then removes and re-registers the same bean
 * definition so that the next lookup builds a new scheduler, and starts it. monitor walks every
 * job group, job and trigger and returns one JobDetailInfo per trigger, or the exception text if
 * Quartz fails. scheduleBeanName must be set before either call.
 */
package ca.on.gov.edu.common.scheduler;

import ca.on.gov.edu.common.util.EnvironmentUtil;
import ca.on.gov.edu.common.util.SpringApplicationContext;
import ca.on.gov.edu.common.util.StringUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 * Cluster environment aware scheduler controller/monitor. Provides services to
 * reload scheduler jobs and monitor scheduler jobs.
 * 
 */

public class OsapSchedulerHelper {
	private static Log log = LogFactory.getLog(OsapSchedulerHelper.class);

	/**
	 * Name of the scheduler bean in the context; each lookup casts the result to Scheduler, so the
	 * name must resolve to one.
	 */
	private String scheduleBeanName;

	/**
	 * Shuts the scheduler down, re-registers its bean definition and starts a
	 * freshly created scheduler.
	 */
	public void reload() {
		try {
			log.warn("Reload Scheduler[" + this.scheduleBeanName + "] ...");
			Scheduler scheduler = (Scheduler) SpringApplicationContext
					.getBean(this.scheduleBeanName);
			// Passing false means shutdown does not wait for running jobs to finish.
			scheduler.shutdown(false);
			log.warn("Scheduler[" + this.scheduleBeanName
					+ "] shutdown~!");

			// Requires the context's bean factory to also be a BeanDefinitionRegistry; otherwise
			// the cast fails and the exception is logged below.
			BeanDefinitionRegistry registry = (BeanDefinitionRegistry) SpringApplicationContext
					.getApplicationContext().getAutowireCapableBeanFactory();
			BeanDefinition beanDefinition = registry
					.getBeanDefinition(this.scheduleBeanName);
			// Removing the definition drops the cached instance, so re-registering the saved
			// definition makes the next getBean build a fresh scheduler and rerun its factory
			// setup, such as reading the task table.
			registry.removeBeanDefinition(this.scheduleBeanName);
			if (log.isDebugEnabled()) {
				log.debug("unload " + this.scheduleBeanName + " from spring application context.");
			}
			registry.registerBeanDefinition(this.scheduleBeanName, beanDefinition);
			if (log.isDebugEnabled()) {
				log.debug("register " + this.scheduleBeanName + " into spring application context.");
			}
			scheduler = (Scheduler) SpringApplicationContext
					.getBean(this.scheduleBeanName);
			if (log.isDebugEnabled()) {
				log.debug("reload " + this.scheduleBeanName + " into spring application context.");
			}
			// The rebuilt scheduler is started explicitly here.
			scheduler.start();
			if (log.isDebugEnabled()) {
				log.debug("Scheduler[" + this.scheduleBeanName + "] started~!");
			}
			log.warn("Scheduler[" + this.scheduleBeanName
					+ "] reload accomplished~!");

		} catch (Exception e) {
			// Any failure is logged and swallowed, so callers get no signal that the reload
			// failed.
			log.fatal("Scheduler[" + this.scheduleBeanName + "]", e);
		}
	}

	/**
	 * Monitor osap scheduler in real-time.
	 * 
	 * @return all job details in current scheduler.
	 */
	public JobDetails monitor() {
		// The list is attached before the lookup, so the result is never null and keeps any
		// entries gathered before a failure.
		JobDetails jobDetails = new JobDetails();
		List<JobDetailInfo> jobDetailInfoList = new ArrayList<JobDetailInfo>();
		jobDetails.setJobDeailInfoList(jobDetailInfoList);
		try {
			Scheduler scheduler = (Scheduler) SpringApplicationContext
					.getBean(this.scheduleBeanName);

			String[] groupNames = scheduler.getJobGroupNames();
			for (int i = 0; i < groupNames.length; i++) {
				String[] jobNames = scheduler.getJobNames(groupNames[i]);
				for (int j = 0; j < jobNames.length; j++) {
					Trigger[] triggers = scheduler.getTriggersOfJob(jobNames[j],
							groupNames[i]);
					// Jobs without triggers produce no entries.
					if (triggers == null || triggers.length == 0) {
						continue;
					}
					for (int m = 0; m < triggers.length; m++) {
						Trigger trigger = triggers[m];
						// The same job detail is fetched again for each of the job's triggers.
						JobDetail jobDetail = scheduler.getJobDetail(
								jobNames[j], groupNames[i]);
						JobDetailInfo jobDetailInfo = new JobDetailInfo();
						jobDetailInfo.setSchedulerName(scheduler
								.getSchedulerName());
						jobDetailInfo.setGroupName(groupNames[i]);
						jobDetailInfo.setJobName(jobDetail.getName());
						jobDetailInfo.setNodeName(EnvironmentUtil.getNodeName());
						jobDetailInfo.setTriggerName(trigger.getName());
						// Formatted in the default locale's date-time style; the value is null
						// when the trigger will not fire again.
						jobDetailInfo.setTriggerNextFireTime(trigger.getNextFireTime() == null ? null : DateFormat
								.getDateTimeInstance().format(
										trigger.getNextFireTime()));
						jobDetailInfo.setTriggerState(scheduler
								.getTriggerState(trigger.getName(),
										trigger.getGroup()));
						jobDetailInfo.setStartTime(trigger.getStartTime());
						jobDetailInfo.setEndTime(trigger.getEndTime());
						jobDetailInfoList.add(jobDetailInfo);
					}
				}
			}
		} catch (SchedulerException e) {
			// Stores the full stack trace text; JobDetails.toString then returns only this and
			// leaves out any collected entries.
			jobDetails.setExceptionMessage(StringUtil.stackToString(e));
			log.fatal("Fail to retrieve schedule information! ", e);
		}
		return jobDetails;
	}

	/**
	 * @return the scheduleBeanName
	 */
	public String getScheduleBeanName() {
		return this.scheduleBeanName;
	}

	/**
	 * @param scheduleBeanName
	 *            the scheduleBeanName to set
	 */
	public void setScheduleBeanName(String scheduleBeanName) {
		this.scheduleBeanName = scheduleBeanName;
	}

}
