/*
 * Stand-in for WebSphere's com.ibm.websphere.security.cred.WSCredential: the security name and
 * group ids of a user, as UserRegistry.createCredential gives them. Not packaged in the jar.
 */
package com.ibm.websphere.security.cred;

import java.util.List;

public class WSCredential {

	private final String securityName;

	private final List<String> groupIds;

	public WSCredential(String securityName, List<String> groupIds) {
		this.securityName = securityName;
		this.groupIds = groupIds;
	}

	public String getSecurityName() {
		return securityName;
	}

	public List<String> getGroupIds() {
		return groupIds;
	}
}
