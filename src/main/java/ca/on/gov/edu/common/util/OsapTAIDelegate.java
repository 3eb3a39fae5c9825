/*
 * Calls static methods on two classes looked up by name when this class is initialised, so they
 * need not be present on the classpath to load it. A class that is absent leaves its field null.
 * Each method that needs the missing class then throws a SystemException wrapping
 * ClassNotFoundException when it is called. hashSha256 computes the digest locally and passes only
 * the hex formatting to the helper class.
 */
package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.exception.PasswordEncryptionException;
import ca.on.gov.edu.common.exception.SystemException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.beanutils.MethodUtils;

/**
 * this class delegate 2 TAI (trust association inteceptor) calss: OSAPTAI and
 * PasswordHelper, which are looked up reflectively.
 * 
 */
public class OsapTAIDelegate {

	private static final String TAI_CLASS = "ca.on.gov.edu.osapsecurity.login.OSAPTAI";
	private static final String PASSWORD_HELP_CLASS = "ca.on.gov.edu.osapsecurity.userregistry.PasswordHelper";

	private static Class<?> taiClz;

	private static Class<?> passwordHelpClass;

	static {
		// Each lookup has its own try so that one missing class does not leave the other
		// unresolved.
		try {
			taiClz = Class.forName(TAI_CLASS);
		}
		catch (ClassNotFoundException e) {
			taiClz = null;
		}
		try {
			passwordHelpClass = Class.forName(PASSWORD_HELP_CLASS);
		}
		catch (ClassNotFoundException e) {
			passwordHelpClass = null;
		}

	}

	public static String getPwdEncryptionKey() {
		if (taiClz == null) {
			throw new SystemException(new ClassNotFoundException(TAI_CLASS));
		}
		try {
			// invokeExactStaticMethod with null arguments calls the no-argument method, and any
			// reflection or target failure is rethrown as SystemException.
			return (String) MethodUtils.invokeExactStaticMethod(taiClz,
					"getPwdEncryptionKey", null);
		}
		catch (Exception e) {
			throw new SystemException(e);
		}
	}

	public static String bytesToHex(byte[] bytes) {
		if (passwordHelpClass == null) {
			throw new SystemException(new ClassNotFoundException(
					PASSWORD_HELP_CLASS));
		}
		try {
			// The byte array is passed as one argument, so the target must declare exactly a
			// byte[] parameter.
			return (String) MethodUtils.invokeExactStaticMethod(
					passwordHelpClass, "bytesToHex", bytes);
		}
		catch (Exception e) {
			throw new SystemException(e);
		}
	}

	/**
	 * 
	 * @param inputStr
	 * @return
	 * @throws PasswordEncryptionException
	 * 
	 *             This method is deprecated, PLZ use <code>hashSha256</code>
	 *             method.
	 */
	@Deprecated
	public static String hashSha1(String inputStr)
			throws PasswordEncryptionException {
		if (passwordHelpClass == null) {
			throw new SystemException(new ClassNotFoundException(
					PASSWORD_HELP_CLASS));
		}
		// The missing-class check runs first, so even a null input throws when the helper class is
		// absent.
		if (inputStr == null)
			return "";
		try {
			return (String) MethodUtils.invokeExactStaticMethod(
					passwordHelpClass, "hashSha1", inputStr);
		}
		catch (Exception e) {
			// Failures here are wrapped as PasswordEncryptionException, not SystemException.
			throw new PasswordEncryptionException(e);
		}
	}

	public static String hashSha256(String str)
			throws PasswordEncryptionException {
		// No missing-class check is made here; bytesToHex performs it after hashing.
		if (str == null)
			return "";

		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on the JVM's default encoding.
			sha.update(str.getBytes());
			byte[] hash = sha.digest();
			return bytesToHex(hash);
		}
		catch (NoSuchAlgorithmException e) {
			throw new PasswordEncryptionException(e);
		}

	}

}
