/*
 * Serializable base for service responses. It carries a last-access time and prints all its fields
 * by reflection.
 */
package ca.on.gov.edu.common.service.parameter;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

public class AbstractServiceResponse implements Serializable {

	private static final long serialVersionUID = 138413494043018342L;

	/**
	 * Defaults to the time this response was created.
	 */
	private Date lastAccessTime = new Date();

	/**
	 * Reflection covers the fields of the runtime subclass as well, so any result collections it
	 * holds are printed in full.
	 */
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
