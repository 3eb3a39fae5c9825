/*
 * Stand-in for WebSphere's com.ibm.websphere.security.WSSecurityException, which only the
 * WebSphere server provides. Not packaged in the library's jar.
 */
package com.ibm.websphere.security;

public class WSSecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public WSSecurityException(String message) {
		super(message);
	}
}
