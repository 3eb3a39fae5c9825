/*
 * Generates random passwords from ASCII letters and digits and checks passwords against a length
 * range and a character-class rule. Generation puts one lowercase letter, one uppercase letter and
 * one digit in the first three slots and fills the rest with a class chosen at random. It then
 * reorders the characters by taking them out one at a time. main generates 1000 default passwords
 * and counts how many fail validation.
 */
package ca.on.gov.edu.common.util;

import java.security.SecureRandom;
import java.util.Random;

public class PasswordGenerator {

	/**
	 * These are public and not final, so a change at runtime affects every later call.
	 */
	public static int DEFAULT_PASSWORD_LENGTH = 8;
	public static int DEFAULT_PASSWORD_MIN_LENGTH = 8;
	public static int DEFAULT_PASSWORD_MAX_LENGTH = 12;
	private static Random random = new SecureRandom();

	public static String generatePassword() {

		return generatePassword(DEFAULT_PASSWORD_LENGTH);
	}

	public static boolean isValidPassword(String password) {

		return isValidPassword(password, DEFAULT_PASSWORD_MIN_LENGTH, DEFAULT_PASSWORD_MAX_LENGTH);
	}

	private static String generatePassword(int len) {

		// The first three slots are filled with fixed classes, so any length under 3 is rejected.
		if (len < 3) {

			throw new RuntimeException("Password length must be great than 3");
		}

		char[] valids = new char[len];

		// Adding the bound-limited offset to the base char gives the range, e.g. 'a' plus 0..25
		// yields 'a'..'z'.
		valids[0] = (char) ('a' + random(26));
		valids[1] = (char) ('A' + random(26));
		valids[2] = (char) ('0' + random(10));

		char tempChar = 'A';
		int charClass = 0;

		for (int i = 3; i < len; i++) {

			// Picks digit, lowercase or uppercase, each with chance one in three.
			charClass = random(3);

			switch (charClass) {

				case 0:
					tempChar = (char) ('0' + random(10));

					break;

				case 1:
					tempChar = (char) ('a' + random(26));

					break;

				case 2:
					tempChar = (char) ('A' + random(26));

					break;
			}

			valids[i] = tempChar;
		}

		// scramble
		char[] resultChars = new char[len];

		// Each round takes one character with popOneChr and replaces valids with the one-shorter
		// array from rebuildArray.
		for (int i = 0; i < len; i++) {

			resultChars[i] = popOneChr(valids);

			valids = rebuildArray(valids);
		}

		return new String(resultChars);
	}

	/**
	 * 0 ~ bound-1
	 * 
	 * @param bound
	 * @return
	 */
	private static int random(int bound) {

		// The bound is exclusive, so random(10) yields 0 to 9 from the shared SecureRandom.
		return random.nextInt(bound);
	}

	private static char popOneChr(char[] srcArr) {

		// Uses Math.random rather than the SecureRandom field; the index runs from 0 to length
		// minus 2, and is 0 when the length is 1.
		int index = (int) (Math.random() * (srcArr.length - 1));

		char pop = srcArr[index];

		// Zero marks the taken slot for rebuildArray, and no generated letter or digit is char 0.
		srcArr[index] = 0;

		return pop;
	}

	private static char[] rebuildArray(char[] srcArr) {

		// The result is always one element shorter than the source.
		char[] destArr = new char[srcArr.length - 1];
		int wrIndex = 0; // the index position in srcArr to write into destArr

		for (int i = 0; i < destArr.length; i++) {

			if (srcArr[i] != 0) {

				destArr[i] = srcArr[wrIndex];

			} else {

				wrIndex = wrIndex + 1;
				destArr[i] = srcArr[wrIndex];
			}

			wrIndex = wrIndex + 1;
		}

		return destArr;
	}

	private static boolean isValidPassword(String password, int minLen, int maxLen) {

		if (password == null) {

			return false;
		}

		// Each lookahead requires one class anywhere in the string and the final part bounds the
		// total length, so with the defaults 8 to 12 "abcDEF12" passes and "abcdefgh" fails.
		String regex = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{" + minLen + "," + maxLen + "}$";

		return password.matches(regex);
	}

	public static void main(String[] args) {

		int invalidPwd = 0;

		for (int i = 0; i < 1000; i++) {

			String password = PasswordGenerator.generatePassword();
			System.out.println(password);

			if (!isValidPassword(password)) {

				invalidPwd = invalidPwd + 1;
			}
		}

		System.out.println("invalidPwd = " + invalidPwd);
	}

}
