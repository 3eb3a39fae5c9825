package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.exception.PasswordEncryptionException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StringUtil {

	private static Log log = LogFactory.getLog(StringUtil.class);

	/**
	 * @param String
	 * @return boolean Returns true if String is null or String.trim() equals to
	 *         empty string("")
	 */
	public static boolean isEmpty(String text) {
		boolean result = false;
		if (text == null || text.trim().equals("")) {
			result = true;
		}

		return result;
	}

	/**
	 * @param String
	 * @return String Returns null if String is null or String.trim() equals to
	 *         empty string("") Returns String.toUpperCase() if String it is not
	 *         null or String.trim() equals to empty string("")
	 */
	public static String toUpperCase(String text) {
		String result = null;
		if (!isEmpty(text)) {
			result = text.toUpperCase();
		}
		return result;
	}

	/**
	 * @param String
	 * @return Integer Returns null if String is null or String.trim() equals to
	 *         empty string("") Returns Integer.valueOf(String) otherwise
	 */
	public static Integer toInteger(String value) {
		Integer result = null;
		if (!isEmpty(value)) {
			result = Integer.valueOf(value);
		}
		return result;
	}

	/**
	 * @param String
	 * @return Long Returns null if String is null or String.trim() equals to
	 *         empty string("") Returns Long.valueOf(String) otherwise
	 */
	public static Long toLong(String value) {
		Long result = null;
		if (!isEmpty(value)) {
			result = Long.valueOf(value);
		}
		return result;
	}

	/**
	 * @param String
	 * @return Short Returns null if String is null or String.trim() equals to
	 *         empty string("") Returns Short.valueOf(String) otherwise
	 */
	public static Short toShort(String value) {
		Short result = null;
		if (!isEmpty(value)) {
			result = Short.valueOf(value);
		}
		return result;
	}

	/**
	 * @param String
	 * @return String Returns null if String is null or String.trim() equals to
	 *         empty string("") Returns String.trim() if String it is not null
	 *         or String.trim() equals to empty string("")
	 */
	public static String trim(String value) {
		String result = null;
		if (!isEmpty(value)) {
			result = value.trim();
		}
		return result;
	}

	/**
	 * @param String
	 * @return boolean Returns true if String is null or empty ("") or contains
	 *         only digit characters.
	 */
	public static boolean isNumerical(String text) {
		boolean result = true;
		if (!isEmpty(text)) {
			for (int i = 0; i < text.length(); i++) {
				if (!Character.isDigit(text.charAt(i))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 *         This method is to pad the String to the specified length with
	 *         characters on the left hand side. So on applying LPAD("123", 10,
	 *         '0'), the String "0000000123" will be returned. If there are any
	 *         errors, e.g. null or length less than the String.length(), the
	 *         original String will be returned.
	 * 
	 * @param String
	 *            text contains the text to be padded
	 * @param int len contains the length required once the text is padded.
	 * @param char ch the char used to pad the text to the length required
	 * 
	 * @return String which is padded to the length with the char.
	 */
	public static String lPad(String text, int len, char ch) {
		if (text == null) {
			return text;
		}
		int diff = len - text.length();
		if (diff <= 0) {
			return text;
		}
		StringBuffer str = new StringBuffer(text);
		char[] chars = new char[diff];
		Arrays.fill(chars, ch);
		str.insert(0, chars);
		return str.toString();
	}

	/**
	 *         This method is to pad the String to the specified length with
	 *         characters on the right hand side. So on applying RPAD("123", 10,
	 *         '0'), the String "1230000000" will be returned. If there are any
	 *         errors, e.g. null or length less than the String.length(), the
	 *         original String will be returned.
	 * 
	 * @param String
	 *            text contains the text to be padded
	 * @param int len contains the length required once the text is padded.
	 * @param char ch the char used to pad the text to the length required
	 * 
	 * @return String which is padded to the length with the char.
	 */
	public static String rPad(String text, int len, char ch) {
		if (text == null) {
			return text;
		}
		int diff = len - text.length();
		if (diff <= 0) {
			return text;
		}
		StringBuffer str = new StringBuffer(text);
		char[] chars = new char[diff];
		Arrays.fill(chars, ch);
		str.append(chars);
		return str.toString();
	}

	/**
	 * @param String
	 * @return boolean Returns true if String is not contains special
	 *         characters
	 */
	public static boolean isAlpha(String text) {
		Pattern re = Pattern.compile("[a-zA-Z'ÂÄÀÁÃÅÇÈÉÊËÍÎÏÌÑÔÖÒÓÕÛÜÙÚÝâäàáãåçèéêëíîïìñôöòóõûüùúý -[\\.][,]]*");
		return re.matcher(text).matches();
	}

	/**
	 * @param String
	 * @return boolean Returns true if String is valid e-mail address with
	 *         format {anystring}@anystring.{anystring}
	 */
	public static boolean isValidEmail(String emailAddress) {

		Pattern re = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z]{2,}){1}$)");
		return re.matcher(emailAddress).matches();
	}

	/**
	 * @param String
	 * @return boolean Returns true if String is valid Zip-Code with format
	 *         {numberic(5)}/{numeric(5)}-{numeric(4)}
	 */
	public static boolean isValidZipCode(String zipCode) {

		Pattern re = Pattern.compile("\\d{5}(-\\d{4})?");
		return re.matcher(zipCode).matches();
	}

	/**
	 * @param String
	 * @return boolean Returns true if String is valid Postal-Code with format
	 *         {alpha(1)}{numeric(1)}{alpha(1)} {numeric(1)}{alpha(1)}{numeric
	 *         (1)}
	 */
	public static boolean isValidPostalCode(String postalCode) {

		Pattern re = Pattern.compile("^[ABCEGHJ-NPRSTVXY]{1}[0-9]{1}[ABCEGHJ-NPRSTV-Z]{1}[ ]?[0-9]{1}[ABCEGHJ-NPRSTV-Z]{1}[0-9]{1}$");
		return re.matcher(postalCode).matches();
	}

	/**
	 * @param String
	 * @return boolean Returns true if String is valid Ontario Postal Code with
	 *         format {alpha(1)}{numeric(1)}{alpha(1)} {numeric(1)}{alpha(1)}
	 *         {numeric(1)}
	 */
	public static boolean isValidONPostalCode(String postalCode) {

		Pattern re = Pattern.compile("[KLMNP]{1}[0-9]{1}[ABCEGHJ-NPRSTV-Z]{1}[ ]?[0-9]{1}[ABCEGHJ-NPRSTV-Z]{1}[0-9]{1}$");
		return re.matcher(postalCode).matches();
	}

	/**
	 * @param String
	 * @return boolean Returns true if String is valid phone number which is
	 *         {numeric(3)}{digit}{numeric(6)} Notice: The first character of
	 *         telephone number is not allowed to be zero.
	 */
	public static boolean isValidPhoneNumber(String phoneNumber) {

		Pattern re = Pattern.compile("[1-9]\\d{2}[1-9]\\d{2}\\d{4}");
		return re.matcher(phoneNumber).matches();
	}

	/**
	 * @param String
	 * @return boolean Returns true if String contains Ontario area-code and
	 *         format is {numeric(3)}.Notice: The valid Ontario area-code are
	 *         905,613,519,226,249,705,807,416,647,365,343,289,437
	 */
	public static boolean isValidOntarioPhoneNo(String phoneNo) {

		boolean result = false;
		List<String> areaCodes = Arrays.asList(new String[] { "905", "613", "519", "226", "249", "705", "807", "416", "647", "365", "343", "289", "437" });
		String areaCode = phoneNo.substring(0, 3);
		if (areaCodes.contains(areaCode)) {
			result = true;
		}
		return result;
	}

	/**
	 * @param String
	 * @return boolean Returns true if String is valid SIN, it should be numeric
	 *         and length equal to 9
	 */
	public static boolean isValidSin(String sin) {

		boolean result = true;
		if (isEmpty(sin) || !isNumerical(sin) || sin.length() != 9) {
			result = false;
		} else {

			String firstDigit = sin.substring(0, 1);
			if (!"0".equals(firstDigit) && !"8".equals(firstDigit)) {
				int j1 = 0;
				int j2 = 0;
				int j3 = 0;
				int j4 = 0;
				int l1 = 0;
				String s1 = null;
				String s2 = null;
				String s3 = null;
				String s4 = null;
				int index = 0;
				// =============================================================
				j1 = Integer.parseInt(sin.substring((index + 1), (index + 1) + 1)) * 2;
				s1 = firstDigit + j1 + sin.substring((index + 2), sin.length());
				if (j1 >= 9) {
					l1++;
				}
				// =============================================================
				j2 = Integer.parseInt(s1.substring((index + 3 + l1), (index + 3 + l1) + 1)) * 2;
				s2 = s1.substring(0, (index + 3 + l1)) + j2 + s1.substring((index + 4 + l1), s1.length());
				if (j2 >= 9) {
					l1++;
				}
				// =============================================================
				j3 = Integer.parseInt(s2.substring((index + 5 + l1), (index + 5 + l1) + 1)) * 2;
				s3 = s2.substring(0, (index + 5 + l1)) + j3 + s2.substring((index + 6 + l1), s2.length());
				if (j3 >= 9) {
					l1++;
				}
				// =============================================================
				j4 = Integer.parseInt(s3.substring((index + 7 + l1), (index + 7 + l1) + 1)) * 2;
				s4 = s3.substring(0, (index + 7 + l1)) + j4 + s3.substring((index + 8 + l1), s3.length());
				int iSum = 0;
				for (int j = 0; j < s4.length(); j++) {
					iSum += Integer.parseInt(s4.substring(j, j + 1));
				}
				if (iSum % 10 != 0) {
					result = false;
				}

			} else {
				result = false;
			}
		}

		return result;
	}

	public static String getMessage(String messageKey, Locale locale, String bundleName, Object[] messageArgs) {

		String result = null;
		ResourceBundle bundle = null;

		bundle = ResourceBundle.getBundle(bundleName, locale);
		try {
			result = bundle.getString(messageKey);
		} catch (Exception e) {
			result = messageKey; /*
								 * return the key if key does not exist in the
								 * resource bundle
								 */
		}

		if (messageArgs != null) {
			MessageFormat mf = new MessageFormat(result, locale);
			StringBuffer sb = new StringBuffer();
			FieldPosition dummy = null;
			result = mf.format(messageArgs, sb, dummy).toString();
		}

		return result;
	}

	public static String nullToSpace(String str) {
		String newStr = "";
		if (str != null && str.trim().length() > 0) {
			newStr = str.trim();
		}
		return newStr;
	}

	/*
	 * @param: str - String @return: boolean return true if String contains only
	 * integer
	 */
	public static boolean isInteger(String str) {
		return Pattern.matches("^\\d*$", str);
	}

	/**
	 * 
	 * @param dob
	 * @param value
	 * @return boolean Returns true if Driver's Licence number is one letter
	 *         followed by 12 digits and a day of month, and the characters at
	 *         DL.substring(9,11) and DL.substring(13,15) match
	 *         substring(8,10) and substring(3,5) of the formatted DOB
	 */
	public static boolean isValidDriverLicense(Date dob, String value) {
		boolean result = Pattern.matches("[a-zA-Z]\\d{12}(0[1-9]|[12][0-9]|3[01])", value);
		if (result) {
			String birthDate = DateUtil.getDate(dob);
			String licenceYear = value.substring(9, 11);
			String licenceDay = value.substring(13, 15);
			String birthDay = birthDate.substring(3, 5);
			String birthYear = birthDate.substring(8, 10);

			if (!birthDay.equals(licenceDay) || !birthYear.equals(licenceYear)) {
				result = false;
			}
		}

		return result;
	}

	public static boolean hasSpecialChars(String str) {
		Pattern pattern = Pattern.compile("[\\'?\\s-a-zA-Z0-9]*");
		return !pattern.matcher(str).matches();
	}

	public static boolean isValidPwdChars(String pwdStr) {
		// Password Must have minimum 8 characters and atleast one lower case, one upper case character and one digit
		String pwdRegex = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,}$";
		return Pattern.compile(pwdRegex).matcher(pwdStr).matches();
	}

	public static boolean isZero(String numStr) {
		int count = 0;

		String number = numStr.replace(".", "");
		for (int i = 0; i < number.length(); i++) {
			if (number.charAt(i) == '0')
				count++;
		}
		if (count == number.length())
			return true;
		else
			return false;
	}
	
	@Deprecated
	public static String getEncryptedString(String source) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(OsapTAIDelegate.getPwdEncryptionKey().getBytes(), "RC4");
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		byte[] encryptedByte = cipher.doFinal(source.toString().getBytes());

		String encryptedString = asHex(encryptedByte);

		// Upper case all Hex alpha letters.
		encryptedString = encryptedString.toUpperCase();

		return encryptedString;
	}

	@Deprecated
	public static String getDecryptedString(String encryptedString) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(OsapTAIDelegate.getPwdEncryptionKey().getBytes(), "RC4");
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decryptedByte = cipher.doFinal(hexStringToByteArray(encryptedString.toLowerCase()));

		return new String(decryptedByte);
	}

	// ----- Helpers
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public static String asHex(byte[] buf) {
		return OsapTAIDelegate.bytesToHex(buf);
	}

	/**
	 * SHA-1 hashing and returns as hex string
	 * 
	 * @param sourceString
	 *            the source
	 * @return the hashed hex string
	 */

	@Deprecated
	public static String hashSha1(final String sourceString) throws PasswordEncryptionException {
		return OsapTAIDelegate.hashSha1(sourceString);
	}

	/**
	 * SHA-256 hashing and returns as hex string
	 * 
	 * @param sourceString
	 *            the source
	 * @return the hashed hex string
	 */
	public static String hashSha256(final String sourceString) throws PasswordEncryptionException {
		return OsapTAIDelegate.hashSha256(sourceString);
	}

	/**
	 * Formats the academic year from yyyy (two two-digit years, e.g. 0910)
	 * to yyyy-yyyy (e.g. 2009-2010)
	 * 
	 * @param academicYear
	 *            the academic year as two two-digit years
	 * @return the academic year in yyyy-yyyy
	 */
	public static String formatAcademicYear(String academicYear) {
		String ret = null;
		String s1 = null;
		String s2 = null;
		if (!StringUtil.isEmpty(academicYear) && academicYear.trim().length() == 4) {
			if (academicYear.compareTo("9091") >= 0) {
				s1 = "19";
				if ("9900".equals(academicYear)) {
					s2 = "20";
				} else {
					s2 = "19";
				}
			} else {
				s1 = "20";
				s2 = "20";
			}
			ret = s1 + academicYear.substring(0, 2) + "-" + s2 + academicYear.substring(2);
		}
		return ret;
	}

	/**
	 * Calculates a new academic year based on the offset
	 * 
	 * @param academicYear
	 *            the academic year. If <code>null</code>, return ""
	 * @param yearOffset
	 *            the number of years to offset by
	 * @return the new academic year. If <code>academicYear</code> is
	 *         <code>null</code>, return ""
	 */
	public static String calcAcademicYear(String academicYear, int yearOffset) {
		String ret = "";
		String s1 = null;
		String s2 = null;
		if (StringUtil.isEmpty(academicYear)) {
			return "";
		} else if (!StringUtil.isEmpty(academicYear) && academicYear.trim().length() == 4) {
			if (academicYear.compareTo("9091") >= 0) {
				s1 = "19";
				if ("9900".equals(academicYear)) {
					s2 = "19";
				} else {
					s2 = "19";
				}
			} else {
				s1 = "20";
				s2 = "20";
			}
			s1 = s1 + academicYear.substring(0, 2);
			s2 = s2 + academicYear.substring(2);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yy");
			try {
				ret = sdf2.format(DateUtil.addYear(sdf1.parse(s1), yearOffset)) + sdf2.format(DateUtil.addYear(sdf1.parse(s2), yearOffset));
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		}
		return ret;
	}

	/**
	 * Masks SIN number by using eg. '******876' for display
	 * 
	 * @param sin
	 *            the raw SIN
	 * @return the masked SIN. If sin is null, '', or '0', return null
	 */
	public static String maskSin(String sin) {
		String ret = null;
		if (!isEmpty(sin) && !isEmpty(sin.trim()) && !sin.equals("0")) {
			ret = "******".concat(sin.substring(6));
		}
		return ret;
	}

	/**
	 * Masks Driver Licence number by using eg. '***********9876' for display
	 * 
	 * @param dlNumber
	 *            the raw Driver Licence number.
	 * @return the masked Driver Licence number. If driver license number is
	 *         null, '' return dlNumber
	 */
	public static String maskDriverLicence(String dlNumber) {
		String ret = dlNumber;
		if (!isEmpty(dlNumber) && !isEmpty(dlNumber.trim())) {
			ret = "***********".concat(dlNumber.substring(11));
		}
		return ret;
	}
	
	/**
	 * 
	 * @param String
	 * @return boolean Returns true if url is for internal intranet sites.
	 */
	public static boolean isInternalURL(String url) {

		boolean isInternal = false;
		if (!isEmpty(url) && url.indexOf(":") < 0 && !url.trim().replace('\\', '/').startsWith("//")) {
			isInternal = true;
		}
		return isInternal;
	}
	
	/**
	 * Replace accented letters into letters without accent
	 * 
	 * @param text
	 * @return the text without accents
	 */
	public static String toStringSansAccent(String text) {
		if (isEmpty(text.trim())) {
			return text;
		} else {
			text = text.replaceAll("[ÂÄÀÁÃÅ]", "A");
			text = text.replaceAll("[Ç]", "C");
			text = text.replaceAll("[ÈÉÊË]", "E");
			text = text.replaceAll("[ÍÎÏÌ]", "I");
			text = text.replaceAll("[Ñ]", "N");
			text = text.replaceAll("[ÔÖÒÓÕ]", "O");
			text = text.replaceAll("[ÛÜÙÚ]", "U");
			text = text.replaceAll("[Ý]", "Y");

			text = text.replaceAll("[âäàáãå]", "a");
			text = text.replaceAll("[ç]", "c");
			text = text.replaceAll("[èéêë]", "e");
			text = text.replaceAll("[íîïì]", "i");
			text = text.replaceAll("[ñ]", "n");
			text = text.replaceAll("[ôöòóõ]", "o");
			text = text.replaceAll("[ûüùú]", "u");
			text = text.replaceAll("[ý]", "y");

			return text;
		}
	}
	
	public static String toAscii(String source) {
        final String normalized = Normalizer.normalize(source, Normalizer.Form.NFKD);
        final String marksPattern = "[\\p{InCombiningDiacriticalMarks}]+";
        String newString = ""; 

	    try {
	    	newString = new String(normalized.replaceAll(marksPattern, "").getBytes("ascii"), "ascii");
        } catch (UnsupportedEncodingException e) {
        	log.error("toAscii failed: " + source, e);
        	newString = normalized;
		}
        
        return newString;
	}

	public static boolean isISO88593(String content) {
		if (content == null || content.length() == 0)
			return true;
		Charset charset = Charset.forName("ISO-8859-3");
		CharsetEncoder coder = charset.newEncoder();

		coder.onMalformedInput(CodingErrorAction.REPORT);
		coder.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			ByteBuffer bbuf = coder.encode(CharBuffer.wrap(content.toCharArray()));
			content = bbuf.toString();
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	public static String stackToString(Throwable t) {
		if (t == null)
			return "";
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			return sw.toString();
		} catch (Exception e2) {
			return t.toString();
		}
	}


	/**
	 * @param oen
	 * @return true if oen format is valid otherwise false
	 */
	public static boolean isValidOenFormat(String oen) {
		String sOENLookUpString = "0246813579135792468024680357913579146802468025791357913680246802479135791358024680246913579135702468";
		boolean isValid = false;

		if (!isEmpty(oen) && isNumerical(oen) && oen.length() == 9 && Integer.parseInt(oen) >= 60000000) {
			int sum = 0;
			int checkDigit = 0;
			String[] digitPairs = oen.split("(?<=\\G.{2})");

			for (int i = 0; i < 4; i++) {
				sum = sum + Integer.parseInt(Character.toString(sOENLookUpString.charAt(Integer.parseInt(digitPairs[i]))));
			}

			checkDigit = ((sum / 10) + 1) * 10 - sum;

			if (checkDigit == 10) {
				checkDigit = 0;
			}

			if (Integer.parseInt(digitPairs[digitPairs.length - 1]) == checkDigit) {
				isValid = true;
			}
		}
		return isValid;

	}

}
