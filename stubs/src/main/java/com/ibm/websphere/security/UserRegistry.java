/*
 * Stand-in for WebSphere's user registry (com.ibm.websphere.security.UserRegistry), served by
 * stubs.websphere.StubInitialContextFactory under the JNDI name "UserRegistry". Its users and
 * their groups are data that the caller provides: the classpath resource userregistry.properties,
 * one line per user, user=group DN;group DN (e.g. alice=cn=staff,o=ontario). Not packaged in the
 * library's jar.
 */
package com.ibm.websphere.security;

import com.ibm.websphere.security.cred.WSCredential;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class UserRegistry {

	public static final String USERS_RESOURCE = "userregistry.properties";

	private final Properties users = new Properties();

	public UserRegistry() throws Exception {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(USERS_RESOURCE);
		if (in != null) {
			try {
				users.load(in);
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Refuses a user that the data lacks, as a registry does.
	 */
	public WSCredential createCredential(String userSecurityName) throws WSSecurityException {
		String groups = userSecurityName == null ? null : users.getProperty(userSecurityName);
		if (groups == null) {
			throw new WSSecurityException("no such user in the registry - " + userSecurityName);
		}
		List<String> groupIds = new ArrayList<String>();
		if (groups.trim().length() > 0) {
			groupIds.addAll(Arrays.asList(groups.trim().split("\\s*;\\s*")));
		}
		return new WSCredential(userSecurityName, groupIds);
	}
}
