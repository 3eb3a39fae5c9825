/*
 * Stand-in for the OSAP security module's PasswordHelper: lower-case hex of bytes, and SHA-1 as
 * hex. Not packaged in the library's jar.
 */
package ca.on.gov.edu.osapsecurity.userregistry;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordHelper {

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	public static String hashSha1(String input) throws NoSuchAlgorithmException {
		return bytesToHex(MessageDigest.getInstance("SHA-1").digest(input.getBytes()));
	}
}
