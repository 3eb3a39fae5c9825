/*
 * Partial base for credential accessors. Subclasses must supply the caller id and group names,
 * while run-as switching is refused unless they override it.
 */
package ca.on.gov.edu.common.security;

import java.util.Collection;

public abstract class AbstractUserCredentialAccessor implements
		UserCredentialAccessor {

	@Override
	public abstract String getCallerId() throws CredentialAccessingException;

	@Override
	public abstract Collection<String> getGroups()
			throws CredentialAccessingException;

	@Override
	public void runAs(String caller) throws CredentialAccessingException {
		// Refuses by default, wrapping an IllegalAccessException, so a subclass that cannot change
		// the thread identity fails loudly.
		throw new CredentialAccessingException(new IllegalAccessException("not implement [runAs(String loginId)] yet~!"));
	}

	@Override
	public void removeRunAs() throws CredentialAccessingException {
		throw new CredentialAccessingException(new IllegalAccessException("not implement [removeRunAs()] yet~!"));
	}

}
