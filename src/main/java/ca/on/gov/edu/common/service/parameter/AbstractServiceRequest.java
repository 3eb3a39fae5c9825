/*
 * Serializable base for service requests. It carries a last-access time and prints all its fields
 * by reflection.
 */
package ca.on.gov.edu.common.service.parameter;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

public class AbstractServiceRequest implements Serializable {

	private static final long serialVersionUID = 5047504618451922225L;
	
	/**
	 * Null until a caller sets it. Responses, by contrast, stamp their creation time.
	 */
	private Date lastAccessTime;

	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	public Date getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(Date lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}
	

}
