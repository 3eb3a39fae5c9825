package ca.on.gov.edu.common.process;

import java.io.Serializable;

/**
 * a request handed to the process server. ProcessServer routes it by
 * processPublishId, and the worker picks its Process by processPublishTypeCode.
 * 
 */
public class ProcessRequest implements Serializable {

	private static final long serialVersionUID = -3712093851024907137L;

	private Long processPublishId;

	private String processPublishTypeCode;

	private String appName;

	/**
	 * ProcessRequestDeliverer stamps the sending node's name.
	 */
	private String nodeName;

	public Long getProcessPublishId() {
		return processPublishId;
	}

	public void setProcessPublishId(Long processPublishId) {
		this.processPublishId = processPublishId;
	}

	public String getProcessPublishTypeCode() {
		return processPublishTypeCode;
	}

	public void setProcessPublishTypeCode(String processPublishTypeCode) {
		this.processPublishTypeCode = processPublishTypeCode;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
}
