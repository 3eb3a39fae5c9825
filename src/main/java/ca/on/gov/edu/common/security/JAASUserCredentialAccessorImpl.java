/*
 * Reads the current thread's WebSphere run-as Subject to give the caller's security name and group
 * names, and switches that Subject to act as another user. runAs builds a new Subject holding a
 * credential that the container's UserRegistry creates for the given user, and installs it on the
 * thread. removeRunAs sets the thread's run-as Subject to null, so callers pair the two.
 * getCallerId reads the first WSCredential among the Subject's public credentials, while getGroups
 * walks all of them and reduces each group id to the text after "cn=".
 */
package ca.on.gov.edu.common.security;

import ca.on.gov.edu.common.exception.WSSecurityException;

import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.security.auth.Subject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JAASUserCredentialAccessorImpl extends
		AbstractUserCredentialAccessor {

	private static Log log = LogFactory
			.getLog(JAASUserCredentialAccessorImpl.class);

	/**
	 * A thread without a run-as Subject yields null. Any failure is logged and rethrown wrapped,
	 * including a Subject with no WSCredential, where iter.next() throws NoSuchElementException.
	 */
	@Override
	public String getCallerId() throws WSSecurityException {
		try {
			return getCallerIdFromContainer();
		} catch (Exception e) {
			log.error("UserCredentialHelper.getCallerId() --> ", e);
			throw new WSSecurityException(e);
		}
	}

	@Override
	public Collection<String> getGroups() throws WSSecurityException {
		try {
			// get current run-as subject.
			Subject callerSubject = WSSubject.getRunAsSubject();
			// A set, so a group named by several credentials or ids appears once. It is returned
			// empty, not null, when there is no Subject or no credentials.
			Collection<String> quotaGroups = new HashSet<String>();
			if (callerSubject != null) {

				// Extract the credential GroupIds and get the corresponding
				// group names and put them in the returned collection.
				Set credSet = callerSubject.getPublicCredentials();
				if ((credSet != null) && (!credSet.isEmpty())) {
					WSCredential cred = null;
					for (Iterator iterator = credSet.iterator(); iterator
							.hasNext();) {
						Object crdObject = iterator.next();

						// Only WebSphere credentials carry group ids, so other public credentials
						// are skipped.
						if (crdObject instanceof WSCredential) {
							cred = (WSCredential) crdObject;

							// Get the group from the cred
							List grpList = cred.getGroupIds();

							// Add the group name to the quotaGroups collection
							for (Iterator grpIt = grpList.iterator(); grpIt
									.hasNext();) {
								Object grpObj = grpIt.next();
								if (grpObj instanceof String) {
									String groupIdentifier = (String) grpObj;
									// The following code has a default
									// behavior of returning the group name
									// when it can't find an "cn="

									groupIdentifier = extractGroupName(groupIdentifier);
									// extractGroupName gives null for an empty id or one that ends
									// right at "cn=", and such ids are dropped.
									if (groupIdentifier != null)
										quotaGroups.add(groupIdentifier);
								} else {
									log.warn("groupId[" + grpObj
											+ "] is not a String");
								}
							}
						} else {
							if (log.isDebugEnabled())
								log.debug("cred["
										+ crdObject.getClass()
										+ "] is not instanceof WSCredential~!");
						}
					}
				} else {
					log.warn("cannot get creds from callerSubject.getPublicCredentials();");
				}
			} else {
				log.warn("cannot get Subject from WSSubject.getCallerSubject();");
			}
			
			return quotaGroups;
		} catch (Exception e) {
			// Unlike getCallerId, failures here are wrapped without being logged.
			throw new WSSecurityException(e);
		}
	}

	@Override
	public void runAs(String caller) throws CredentialAccessingException {
		try {
			// Replaces the thread's run-as Subject without keeping the previous one, so
			// removeRunAs clears it to null rather than restoring it.
			WSSubject.setRunAsSubject(createSubject(caller));
		} catch (Exception e) {
			log.fatal("failed to 'runAs' for "
					+ caller);
			throw new CredentialAccessingException(e);
		}
	}

	@Override
	public void removeRunAs() throws CredentialAccessingException {
		try {
			// A WebSphere security failure while clearing is only logged, not rethrown.
			WSSubject.setRunAsSubject(null);
		} catch (com.ibm.websphere.security.WSSecurityException e) {
			log.warn("failed to clean thread subject - ", e);
		}
	}

	/**
	 * Looks up the container's user registry under the JNDI name "UserRegistry" and asks it for a
	 * credential for the given name. That credential is the only public credential of the new
	 * Subject.
	 */
	private Subject createSubject(String caller) throws Exception {
		Subject subject = new Subject();
		InitialContext initialCntxt = null;

		try {
			initialCntxt = new InitialContext();
			UserRegistry userRegistryObj = (UserRegistry) initialCntxt
					.lookup("UserRegistry");

			WSCredential newWsCredential = userRegistryObj
					.createCredential(caller);
			subject.getPublicCredentials().add(newWsCredential);
		} finally {
			// The JNDI context is closed even if the lookup fails. A failure to close is ignored
			// so it cannot hide the lookup's result or exception.
			if (initialCntxt != null) {
				try {
					initialCntxt.close();
				} catch (Exception e) {
				}
			}
		}

		return subject;
	}

	/**
	 * Example: "cn=Admins,ou=groups" has "cn=" at 0, so start is 3 and the comma is at 9, giving
	 * "Admins". "Admins" has no "cn=" and is returned whole, as is "CN=Admins" because the search
	 * is case-sensitive. "cn=" alone gives start 3, which is not below length 3, so it gives null.
	 */
	private String extractGroupName(String cn) {
		if (cn == null)
			return null;
		int length = cn.length();
		if (length <= 0)
			return null;

		int startPosition = 0;
		int index = cn.indexOf("cn=");
		if (index >= 0) {
			startPosition = index + 3;
		} else {
			return cn;
		}

		if (startPosition >= length)
			return null;

		int commaPosition = cn.indexOf(",", startPosition);
		if (commaPosition > 0)
			return cn.substring(startPosition, commaPosition).trim();
		else
			return cn.substring(startPosition).trim();
	}

	/**
	 * Uses only the first WSCredential the Subject reports and ignores any others.
	 */
	private static String getCallerIdFromContainer() throws Exception {
		Subject callerSubject = WSSubject.getRunAsSubject();
		if (callerSubject != null) {
			Set pubCreds = callerSubject
					.getPublicCredentials(WSCredential.class);

			Iterator iter = null;
			if (pubCreds != null) {
				// Get an iterator
				iter = pubCreds.iterator();
				// Get the first instance
				WSCredential wsCredential = (WSCredential) iter.next();

				return wsCredential.getSecurityName();
			}
		}

		return null;
	}

}
