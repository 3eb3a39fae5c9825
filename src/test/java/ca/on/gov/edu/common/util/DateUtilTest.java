/*
 * Fixes the behaviour of the DateUtil and NumericUtil static helpers with set inputs: parsing and
 * formatting in the default and French patterns, MMYY strings with two-digit years,
 * last-day-of-month and leap-year rules, day, month and year arithmetic, and null, blank or
 * malformed input. Expected dates are built at local midnight and compared as Date values, so
 * results must carry no time of day.
 */
package ca.on.gov.edu.common.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class DateUtilTest {

	/**
	 * Takes a month counted from 1 and converts it for GregorianCalendar, whose months count from
	 * 0.
	 */
	private static Date date(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	@Test
	public void convertsAndFormats() throws Exception {
		assertEquals(date(2024, 3, 15), DateUtil.convertStringToDate("03/15/2024"));
		assertEquals("03/15/2024", DateUtil.convertDateToString(date(2024, 3, 15)));
		// Blank input gives null rather than a ParseException. Input in another pattern does
		// throw, as checked below.
		assertNull(DateUtil.convertStringToDate(" "));
		assertEquals(date(2024, 3, 15), DateUtil.convertStringToDate("yyyy-MM-dd", "2024-03-15", null));
		assertEquals("15 mars 2024", DateUtil.convertDateToString(DateUtil.DATEFORMAT2_FRE, date(2024, 3, 15), Locale.CANADA_FRENCH));
		assertEquals("", DateUtil.getDate(null));
		try {
			DateUtil.convertStringToDate("2024-03-15");
			fail();
		} catch (ParseException expected) {
		}
		// The short month name comes from the locale given, followed by the day, a slash and a
		// two-digit year.
		assertEquals("Mar 15/24", DateUtil.formatDate(date(2024, 3, 15), Locale.ENGLISH));
		assertEquals("15 mars/24", DateUtil.formatDate(date(2024, 3, 15), Locale.FRENCH));
		// The two-digit year is turned into a full year: 96 becomes 1996, while 05 becomes 2005,
		// as the 0305 case below shows.
		assertEquals("March, 1996", DateUtil.getDateFromMMYY("0396", Locale.ENGLISH));
		assertNull(DateUtil.getDateFromMMYY("", Locale.ENGLISH));
	}

	@Test
	public void monthsYearsAndValidity() {
		// February's last day follows the leap year: 0296 gives the 29th and 0219 the 28th.
		assertEquals("02/29/1996", DateUtil.convertDateToString(DateUtil.getLastDayOfMonth("0296")));
		assertEquals("02/28/2019", DateUtil.convertDateToString(DateUtil.getLastDayOfMonth("0219")));
		assertEquals("03/01/1996", DateUtil.convertDateToString(DateUtil.getDateFrom4DigitString("0396")));
		assertEquals("03/01/2005", DateUtil.convertDateToString(DateUtil.getDateFrom4DigitString("0305")));
		// A three-character string gives null.
		assertNull(DateUtil.getDateFrom4DigitString("039"));
		assertTrue(DateUtil.isValidDate("2024-02-29"));
		assertFalse(DateUtil.isValidDate("2023-02-29"));
		// Needs the yyyy-MM-dd shape with a two-digit month and day, and a day that exists in the
		// calendar.
		assertFalse(DateUtil.isValidDate("2024-2-29"));
		assertFalse(DateUtil.isValidDate(null));
		assertTrue(DateUtil.isLeapYear(2000));
		assertTrue(DateUtil.isLeapYear(2024));
		// A century year is a leap year only when it divides by 400: 2000 is one, 1900 is not.
		assertFalse(DateUtil.isLeapYear(1900));
		assertFalse(DateUtil.isLeapYear(2023));
	}

	@Test
	public void arithmetic() {
		// The BigDecimal's digits are read as year, month and day. A seven-digit value is also
		// accepted, as the expected result shows, while nine digits give null.
		assertEquals("02/29/2024", DateUtil.convertDateToString(DateUtil.addDate(new BigDecimal("20240228"), 1)));
		assertEquals("03/01/2024", DateUtil.convertDateToString(DateUtil.addDate(new BigDecimal("1240229"), 1)));
		assertNull(DateUtil.addDate(new BigDecimal("202402281"), 1));
		assertEquals(date(2024, 3, 1), DateUtil.addDate(date(2024, 2, 28), 2));
		// A February 29 with a year added is clamped to the 28th, and January 31 plus one month
		// gives February 29 in a leap year.
		assertEquals(date(2025, 2, 28), DateUtil.addYear(date(2024, 2, 29), 1));
		assertEquals(date(2024, 2, 29), DateUtil.addMonth(date(2024, 1, 31), 1));
		assertEquals(date(2024, 3, 15), DateUtil.add(date(2024, 3, 1), Calendar.WEEK_OF_YEAR, 2));
		assertNull(DateUtil.add(null, Calendar.DATE, 1));
		// A leap year counts as 366 days.
		assertEquals(366, DateUtil.daysBetween(date(2024, 1, 1), date(2025, 1, 1)));
		// Two years less a day still gives about 2.0, within 0.01.
		assertEquals(2.0, DateUtil.yearsBetween(date(2020, 1, 1), date(2021, 12, 31)), 0.01);
	}

	@Test
	public void numericConversions() {
		// The null casts pick the overload, and each null overload gives an empty string.
		assertEquals("", NumericUtil.toString((Integer) null));
		assertEquals("", NumericUtil.toString((Long) null));
		assertEquals("", NumericUtil.toString((Short) null));
		assertEquals("7", NumericUtil.toString(7L));
		assertEquals(Integer.valueOf(7), NumericUtil.toInteger(7L));
		assertNull(NumericUtil.toInteger((Long) null));
		assertEquals(Short.valueOf((short) 7), NumericUtil.toShort(7));
		assertTrue(NumericUtil.greaterThanZero(1));
		assertFalse(NumericUtil.greaterThanZero(0));
		assertFalse(NumericUtil.greaterThanZero(null));
		try {
			// 70000 is above Short's maximum of 32767, so toShort throws NumberFormatException
			// instead of wrapping.
			NumericUtil.toShort(70000);
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}
