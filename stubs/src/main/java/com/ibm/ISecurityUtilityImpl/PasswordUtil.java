/*
 * Stand-in for WebSphere's password decoding (com.ibm.ISecurityUtilityImpl.PasswordUtil): returns
 * the value as given, so configuration here holds plain values. Not packaged in the jar.
 */
package com.ibm.ISecurityUtilityImpl;

public class PasswordUtil {

	public static String decode(String encoded) {
		return encoded;
	}
}
