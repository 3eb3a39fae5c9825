/*
 * Contract for reading the current caller's id and group names, and for running the thread as
 * another user until removeRunAs undoes runAs.
 */
package ca.on.gov.edu.common.security;

import java.util.Collection;

public interface UserCredentialAccessor {

	String getCallerId() throws CredentialAccessingException;

	Collection<String> getGroups() throws CredentialAccessingException;

	void runAs(String caller) throws CredentialAccessingException;

	void removeRunAs() throws CredentialAccessingException;
	
}
