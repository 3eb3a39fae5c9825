/*
 * Heartbeat request that a service sends with its name, its node and the collection of
 * ManagedServiceModule calls it offers, stamped with the time it was made.
 */
package ca.on.gov.edu.common.service.parameter.admin;

import ca.on.gov.edu.common.service.parameter.AbstractServiceRequest;

import java.util.Collection;
import java.util.Date;

public class ServiceHeartBeatRequest extends AbstractServiceRequest {

	private static final long serialVersionUID = -5018911587096235476L;

	private Collection<ManagedServiceModule> functions;

	private String serviceName;

	private String nodeName;

	/**
	 * Defaults to the moment the object is constructed; the setter can replace it.
	 */
	private Date requestTime = new Date();

	public Collection<ManagedServiceModule> getFunctions() {
		return functions;
	}

	public void setFunctions(Collection<ManagedServiceModule> functions) {
		this.functions = functions;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public Date getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}
}
