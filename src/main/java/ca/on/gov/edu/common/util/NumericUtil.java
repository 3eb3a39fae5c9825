/*
 * Converts number wrappers while tolerating null: the toString overloads turn null into an empty
 * string, and the narrowing conversions turn null into null.
 */
package ca.on.gov.edu.common.util;

/**
 * Utility for Number
 */
public class NumericUtil {


	public static String toString(Integer i) {
		if (i == null) {
			return "";
		}
		else {
			return i.toString();
		}
	}

	public static String toString(Long longValue) {
		if (longValue == null) {
			return "";
		}
		else {
			return longValue.toString();
		}
	}

	/**
	 * True only for a non-null value above zero; null, zero and negatives all give false.
	 */
	public static boolean greaterThanZero(Integer ins) {
		boolean result = false;
		if (ins != null && ins > 0) {
			result = true;
		}
		return result;
	}

	public static String toString(Short num) {
		if (num == null) {
			return "";
		} else {
			return num.toString();
		}
	}

	/**
	 * convert Long to Integer
	 * 
	 * @param num
	 * @return
	 */
	public static Integer toInteger(Long num) {
		if (num == null) {
			return null;
		} else {
			// Conversion goes through decimal text, so a value outside the int range, such as
			// 3000000000, throws NumberFormatException.
			return new Integer(String.valueOf(num));
		}
	}

	
	/**
	 * convert Integer to Short
	 * 
	 * @param num
	 * @return
	 */
	public static Short toShort(Integer num) {
		if (num == null) {
			return null;
		} else {
			// A value outside the short range, such as 40000, throws NumberFormatException from
			// Short.valueOf.
			return Short.valueOf(num.toString());
		}
	}

}
