/*
 * Static helper that passes caller id, group membership and run-as requests to a
 * UserCredentialAccessor. It looks up that accessor anew on each call. If the Spring context is
 * being destroyed, or has no usable bean named "thirdPartCredentialAccessor", it creates a fresh
 * JAAS-based accessor by reflection. Otherwise it returns that bean.
 */
package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.exception.SystemException;
import ca.on.gov.edu.common.security.CredentialAccessingException;
import ca.on.gov.edu.common.security.UserCredentialAccessor;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserCredentialHelper
{
	private static final String THIRD_PART_UCA_BEAN_NAME = "thirdPartCredentialAccessor";
	private static Log log = LogFactory.getLog(UserCredentialHelper.class);
	public static final String SYSTEM_USER = "SYSTEM";

	public static String getCallerId() throws CredentialAccessingException
	{
		return getUserCredentialAccessor().getCallerId();
	}

	public static boolean belongsToGroup(String group) throws CredentialAccessingException
	{
		// A null group is answered false without consulting the accessor. Any other group is an
		// exact contains check against the accessor's group collection.
		if (group == null) { return false; }
		Collection<String> c = getGroups();
		return c.contains(group);
	}

	public static Collection<String> getGroups() throws CredentialAccessingException
	{
		return getUserCredentialAccessor().getGroups();
	}

	public static void runAs(String user) throws CredentialAccessingException
	{
		getUserCredentialAccessor().runAs(user);
	}

	public static void removeRunAs() throws CredentialAccessingException
	{
		getUserCredentialAccessor().removeRunAs();
	}

	/**
	 * If the third part ucaBean could not be found, will get default UserCredentialAccessor instance.
	 * 
	 * @return UserCredentialAccessor instance
	 */

	public static UserCredentialAccessor getUserCredentialAccessor()
	{
		// Checked before any bean lookup, so nothing is requested from a context being torn down;
		// the default accessor is used instead.
		if(SpringApplicationContext.isApplicationContextDestroyed())
		{
			log.warn("Spring application context is destroying, use defaultUserCredentialAccessor.");
			return getDefaultUserCredentialAccessor();
		}

		if (!SpringApplicationContext.containsBean(THIRD_PART_UCA_BEAN_NAME)) { return getDefaultUserCredentialAccessor(); }
		UserCredentialAccessor uca = (UserCredentialAccessor)SpringApplicationContext.getBean(THIRD_PART_UCA_BEAN_NAME);
		// A registered bean that resolves to null gets the same fallback as a missing bean.
		if (uca == null) { return getDefaultUserCredentialAccessor(); }
		return uca;
	}

	/**
	 * get default UserCredentialAccessor instance.
	 * 
	 * @return JAASUserCredentialAccessorImpl instance
	 */
	private static UserCredentialAccessor getDefaultUserCredentialAccessor()
	{
		try
		{
			Class cls = Class.forName("ca.on.gov.edu.common.security.JAASUserCredentialAccessorImpl");
			// Each call builds a new instance through its no-argument constructor. Any reflection
			// failure (class absent, not instantiable, wrong type) surfaces as SystemException.
			return (UserCredentialAccessor)cls.newInstance();
		} catch (Exception e)
		{
			throw new SystemException("Failed to initialize default UserCredentialAccessor instance", e);
		}
	}
}
