/*
 * Serializable description of one call to run: the bean id and method name, the arguments, whether
 * it is synchronous and the correlation id for the reply. A reflection-based toString renders it
 * for logging.
 */
package ca.on.gov.edu.common.service.parameter.admin;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * One bean method that the admin agent invokes with its args. When sync, the result goes back
 * under correlationId.
 */
public class ManagedServiceModule implements Serializable {

	private static final long serialVersionUID = -2386201853207786412L;

	private String beanId;

	private String methodName;

	private Object[] args;

	private boolean sync;

	private String correlationId;

	public String toString() {
		// Reflection builds the text from every field, so new fields appear in it without changing
		// this method.
		return ToStringBuilder.reflectionToString(this);
	}

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object[] getArgs() {
		return args;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}
}
