package ca.on.gov.edu.common.scheduler;

import java.io.Serializable;
import java.util.List;

/**
 * DTO object to transfer all job detail info.
 * 
 */
public class JobDetails implements Serializable {
	private static final long serialVersionUID = 2652219915700873505L;

	private List<JobDetailInfo> jobDeailInfoList;
	private String exceptionMessage;

	/**
	 * @return the jobDeailInfoList
	 */
	public List<JobDetailInfo> getJobDeailInfoList() {
		return this.jobDeailInfoList;
	}

	/**
	 * @param jobDeailInfoList
	 *            the jobDeailInfoList to set
	 */
	public void setJobDeailInfoList(List<JobDetailInfo> jobDeailInfoList) {
		this.jobDeailInfoList = jobDeailInfoList;
	}

	/**
	 * @return the exceptionMessage
	 */
	public String getExceptionMessage() {
		return exceptionMessage;
	}

	/**
	 * @param exceptionMessage
	 *            the exceptionMessage to set
	 */
	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// When an exception message is set, it alone is returned and the job list is not printed.
		if (this.exceptionMessage != null) {
			return exceptionMessage;
		}
		// Entries are joined with no separator between them; a null or empty list gives an empty
		// string.
		if (this.jobDeailInfoList != null && this.jobDeailInfoList.size() > 0) {
			for (JobDetailInfo jobDetailInfo : this.jobDeailInfoList) {
				sb.append(jobDetailInfo.toString());
			}
		}
		return sb.toString();
	}

}
