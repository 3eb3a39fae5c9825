/*
 * Wraps a lower-level failure met while reading or switching caller credentials, keeping it as the
 * cause.
 */
package ca.on.gov.edu.common.security;

import ca.on.gov.edu.common.exception.SystemException;

public class CredentialAccessingException extends SystemException{

	private static final long serialVersionUID = -4317561641756902004L;


	public CredentialAccessingException(Throwable e) {
		this.initCause(e);
	}

}
