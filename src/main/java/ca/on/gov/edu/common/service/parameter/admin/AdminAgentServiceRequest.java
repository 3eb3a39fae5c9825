/*
 * Request to an admin agent. It names a node and the service modules to manage, and is stamped
 * with the time it was built.
 */
package ca.on.gov.edu.common.service.parameter.admin;

import ca.on.gov.edu.common.service.parameter.AbstractServiceRequest;

import java.util.Collection;
import java.util.Date;

public class AdminAgentServiceRequest extends AbstractServiceRequest {

	private static final long serialVersionUID = 6264611714105816333L;
	
	/**
	 * Null until set. The setter stores the caller's collection itself, so later changes to that
	 * collection show here.
	 */
	private Collection<ManagedServiceModule> managedServiceModules;
	
	/**
	 * Set when the object is built, so it records creation time, not sending time, unless
	 * setRequestTime overwrites it.
	 */
	private Date requestTime = new Date();
	
	private String nodeName;

	public Collection<ManagedServiceModule> getManagedServiceModules() {
		return managedServiceModules;
	}

	public void setManagedServiceModules(
			Collection<ManagedServiceModule> managedServiceModules) {
		this.managedServiceModules = managedServiceModules;
	}

	public Date getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

}
