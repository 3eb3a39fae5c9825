/*
 * Stand-in for WebSphere's com.ibm.websphere.security.auth.WSSubject: keeps the current thread's
 * run-as Subject. Not packaged in the library's jar.
 */
package com.ibm.websphere.security.auth;

import com.ibm.websphere.security.WSSecurityException;

import javax.security.auth.Subject;

public class WSSubject {

	private static final ThreadLocal<Subject> RUN_AS = new ThreadLocal<Subject>();

	public static Subject getRunAsSubject() throws WSSecurityException {
		return RUN_AS.get();
	}

	public static void setRunAsSubject(Subject subject) throws WSSecurityException {
		if (subject == null) {
			RUN_AS.remove();
		} else {
			RUN_AS.set(subject);
		}
	}
}
