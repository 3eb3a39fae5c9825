/*
 * Stand-in for the OSAP security module's sign-in interceptor (OSAPTAI): its password encryption
 * key comes from the system property osap.pwdEncryptionKey. Not packaged in the library's jar.
 */
package ca.on.gov.edu.osapsecurity.login;

public class OSAPTAI {

	public static final String KEY_PROPERTY = "osap.pwdEncryptionKey";

	public static String getPwdEncryptionKey() {
		String key = System.getProperty(KEY_PROPERTY);
		if (key == null || key.length() == 0) {
			throw new IllegalStateException("system property " + KEY_PROPERTY + " is not set");
		}
		return key;
	}
}
