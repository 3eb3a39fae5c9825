/*
 * Pins the behaviour of StringUtil's static helpers by fixed input and expected output: identity
 * numbers and their masks, address and contact checks, padding, academic-year strings, accent
 * removal, bundle messages and stack traces. Each method holds many assertions, so the first
 * failure in a method hides the ones after it.
 */
package ca.on.gov.edu.common.util;

import static org.junit.Assert.*;

import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void identityNumbers() {
		assertTrue(StringUtil.isValidSin("130692544"));
		// Only the last digit differs from the valid number above, so the check digit is tested;
		// the next cases show that a leading 0 or 8, eight digits or a letter are refused too.
		assertFalse(StringUtil.isValidSin("130692545"));
		assertFalse(StringUtil.isValidSin("030692544"));
		assertFalse(StringUtil.isValidSin("830692544"));
		assertFalse(StringUtil.isValidSin("13069254"));
		assertFalse(StringUtil.isValidSin("13069254a"));
		assertTrue(StringUtil.isValidOenFormat("123456782"));
		assertFalse(StringUtil.isValidOenFormat("123456783"));
		assertFalse(StringUtil.isValidOenFormat("012345678"));

		// GregorianCalendar months start at 0, so 2 is March and the date is 1985-03-15; the three
		// refusals vary only the day, the year or the licence's last two digits, which ties the
		// trailing 850315 to that date.
		assertTrue(StringUtil.isValidDriverLicense(new GregorianCalendar(1985, 2, 15).getTime(), "A12345678850315"));
		assertFalse(StringUtil.isValidDriverLicense(new GregorianCalendar(1985, 2, 16).getTime(), "A12345678850315"));
		assertFalse(StringUtil.isValidDriverLicense(new GregorianCalendar(1986, 2, 15).getTime(), "A12345678850315"));
		assertFalse(StringUtil.isValidDriverLicense(new GregorianCalendar(1985, 2, 15).getTime(), "A12345678850332"));

		// The SIN mask keeps the last three of nine digits and the licence mask the last four of
		// fifteen characters; a value that is too short, blank or null gives null, not a mask.
		assertEquals("******544", StringUtil.maskSin("130692544"));
		assertNull(StringUtil.maskSin("0"));
		assertNull(StringUtil.maskSin(" "));
		assertEquals("***********0315", StringUtil.maskDriverLicence("A12345678850315"));
		assertNull(StringUtil.maskDriverLicence(null));
	}

	@Test
	public void addressesAndContacts() {
		assertTrue(StringUtil.isValidPostalCode("V6B 1A1"));
		assertTrue(StringUtil.isValidPostalCode("K1A0B1"));
		assertFalse(StringUtil.isValidPostalCode("D1A 0B1"));
		assertFalse(StringUtil.isValidPostalCode("K1A 0B"));
		assertTrue(StringUtil.isValidONPostalCode("M5V 2T6"));
		assertFalse(StringUtil.isValidONPostalCode("V6B 1A1"));
		assertTrue(StringUtil.isValidPhoneNumber("4165551234"));
		assertFalse(StringUtil.isValidPhoneNumber("4160551234"));
		assertFalse(StringUtil.isValidPhoneNumber("0165551234"));
		assertTrue(StringUtil.isValidOntarioPhoneNo("6475551234"));
		assertFalse(StringUtil.isValidOntarioPhoneNo("6045551234"));
		assertTrue(StringUtil.isValidEmail("jean.tremblay@ontario.ca"));
		assertFalse(StringUtil.isValidEmail("jean@ontario"));
		assertFalse(StringUtil.isValidEmail("jean tremblay@ontario.ca"));
		assertTrue(StringUtil.isValidZipCode("12345-6789"));
		assertFalse(StringUtil.isValidZipCode("1234"));
		// Only a path on this site passes: an absolute URL, the empty string and paths starting
		// with // or /\ are refused, the last two because browsers may read them as a link to
		// another host.
		assertTrue(StringUtil.isInternalURL("/osap/home"));
		assertFalse(StringUtil.isInternalURL("https://www.ontario.ca"));
		assertFalse(StringUtil.isInternalURL(""));
		assertFalse(StringUtil.isInternalURL("//www.example.com/osap/home"));
		assertFalse(StringUtil.isInternalURL("/\\www.example.com/osap/home"));
	}

	@Test
	public void formatting() {
		assertEquals("000123", StringUtil.lPad("123", 6, '0'));
		assertEquals("123   ", StringUtil.rPad("123", 6, ' '));
		assertEquals("1234567", StringUtil.lPad("1234567", 6, '0'));
		assertNull(StringUtil.rPad(null, 6, '0'));
		// Each two-digit half gets its own century, so 9900 becomes 1999-2000, not 1999-1900;
		// input of other than four characters gives null.
		assertEquals("2009-2010", StringUtil.formatAcademicYear("0910"));
		assertEquals("1999-2000", StringUtil.formatAcademicYear("9900"));
		assertEquals("1995-1996", StringUtil.formatAcademicYear("9596"));
		assertNull(StringUtil.formatAcademicYear("091"));
		assertEquals("1011", StringUtil.calcAcademicYear("0910", 1));
		// Shifting wraps across the century: 0001 moved back two years is 9899; null gives an
		// empty string, not null.
		assertEquals("9899", StringUtil.calcAcademicYear("0001", -2));
		assertEquals("", StringUtil.calcAcademicYear(null, 1));
		assertEquals("Eleve a Montreal, Ecole", StringUtil.toStringSansAccent("Élève à Montréal, École"));
		assertEquals("Francois Cote", StringUtil.toAscii("François Côté"));
		assertTrue(StringUtil.isISO88593("Ĝis revido, ĉiuj"));
		assertFalse(StringUtil.isISO88593("漢字"));
		// The bundle test_messages on the test classpath fills the two arguments into the key
		// greeting; a key the bundle lacks comes back unchanged.
		assertEquals("Hello Jean, welcome to OSAP", StringUtil.getMessage("greeting", Locale.ENGLISH, "test_messages", new Object[] { "Jean", "OSAP" }));
		assertEquals("missing.key", StringUtil.getMessage("missing.key", Locale.ENGLISH, "test_messages", null));
		assertTrue(StringUtil.isZero("0.00"));
		assertFalse(StringUtil.isZero("0.01"));
		assertEquals("", StringUtil.stackToString(null));
		assertTrue(StringUtil.stackToString(new IllegalStateException("x")).startsWith("java.lang.IllegalStateException: x"));
	}
}
