/*
 * Serializable holder for one trigger of one scheduler job. Setters fill the scheduler, group, job
 * and node names, the trigger name, its next fire time, state, start and end times. toString
 * renders them as a single line. The state is kept as a raw int and the next fire time as a
 * String, so neither is interpreted here.
 */
package ca.on.gov.edu.common.scheduler;

import java.io.Serializable;
import java.util.Date;

/**
 * DTO object of one trigger of one job in a scheduler.
 * 
 */
public class JobDetailInfo implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable across builds that leave the fields
	 * unchanged.
	 */
	private static final long serialVersionUID = -8468163386620471530L;

	private String schedulerName;
	private String groupName;
	private String jobName;
	private String nodeName;
	private String triggerName;
	private String triggerNextFireTime;
	/**
	 * A plain int, so a state that was never set reads as 0.
	 */
	private int triggerState;
	private Date startTime;
	private Date endTime;

	/**
	 * One line per trigger, since JobDetails.toString joins the entries with no separator.
	 */
	@Override
	public String toString() {
		// StringBuffer appends a null field as the text "null" and a Date through Date.toString,
		// so a trigger with no end time ends in "end time: null".
		return new StringBuffer().append("scheduler: ").append(schedulerName)
				.append(", group: ").append(groupName).append(", job: ")
				.append(jobName).append(", node: ").append(nodeName)
				.append(", trigger: ").append(triggerName)
				.append(", next fire time: ").append(triggerNextFireTime)
				.append(", state: ").append(triggerState)
				.append(", start time: ").append(startTime)
				.append(", end time: ").append(endTime).append("\n")
				.toString();
	}

	public String getSchedulerName() {
		return schedulerName;
	}

	public void setSchedulerName(String schedulerName) {
		this.schedulerName = schedulerName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}

	public String getTriggerNextFireTime() {
		return triggerNextFireTime;
	}

	public void setTriggerNextFireTime(String triggerNextFireTime) {
		this.triggerNextFireTime = triggerNextFireTime;
	}

	public int getTriggerState() {
		return triggerState;
	}

	public void setTriggerState(int triggerState) {
		this.triggerState = triggerState;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
