package ca.on.gov.edu.common.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>A class to provide some common date methods. It formats dates and converts strings to dates
 * as well.</p>
 *
 */
public class DateUtil {

  //~ Static fields/initializers =============================================

  private static Log log = LogFactory.getLog(DateUtil.class);

  private static String defaultDatePattern = null;
  private static String timePattern = "HH:mm";
  //~ Methods ================================================================

  public static String getDatePattern() {
    if(defaultDatePattern == null) {
      defaultDatePattern = "MM/dd/yyyy";
    }

    return defaultDatePattern;
  }

  /**
   * <p>getDateTimePattern </p>
   *
   */
  public static String getDateTimePattern() {
    return getDatePattern() + " HH:mm:ss.S";
  }

  /**
   * <p>getDate </p>
   * @param theTime
   */
  public static final String getDate(Date theTime) {
      return getDate(theTime, getDatePattern(), null);

  }

  /**
   * <p>getDate </p>
   * @param theTime
   * @param mask
   * @param locale
   */
  public static final String getDate(Date theTime, String mask, Locale locale) {
      SimpleDateFormat df = null;
      String returnValue = "";

      if (theTime != null) {
      	if(locale == null) {
          df = new SimpleDateFormat(mask);
      	} else {
      	  df = new SimpleDateFormat(mask, locale);
      	}
          returnValue = df.format(theTime);
      }

      return (returnValue);
  }

  /**
  * This method generates a string representation of a date's date/time
  * in the format you specify on input
  *
  * @param aMask the date pattern the string is in
  * @param strDate a string representation of a date
  * @return a converted Date object
  * @see java.text.SimpleDateFormat
  * @throws ParseException
  */
  public static final Date convertStringToDate(String aMask, String strDate, Locale locale) throws ParseException {
      SimpleDateFormat df = null;
      Date date = null;
      if(locale == null) {
        df = new SimpleDateFormat(aMask);
      } else {
        df = new SimpleDateFormat(aMask, locale);
      }

      if (log.isDebugEnabled()) {
          log.debug("converting '" + strDate + "' to date with mask '" + aMask + "'");
      }

      try {
          date = df.parse(strDate);
      } catch (ParseException pe) {
          log.error(new StringBuilder("ParseException: ").append(pe).toString());
          throw new ParseException(pe.getMessage(), pe.getErrorOffset());
      }

      return (date);
  }

  /**
   * <p>getDay </p>
   * @param theDate
   */
  public static int getDay(Date theDate) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(theDate);
      return cal.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * <p>getMonth </p>
   * @param theDate
   */
  public static int getMonth(Date theDate) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(theDate);
      return cal.get(Calendar.MONTH);
  }

  /**
   * <p>getYear </p>
   * @param theDate
   */
  public static int getYear(Date theDate) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(theDate);
      return cal.get(Calendar.YEAR);
  }

  /**
   * <p>getTimeNow </p>
   * @param theTime
   */
  public static String getTimeNow(Date theTime) {
      return getDateTime(timePattern, theTime, null);
  }

  /**
   * <p>getDateTime </p>
   * @param mask
   * @param theTime
   * @param locale
   */
  public static final String getDateTime(String mask, Date theTime, Locale locale) {
      SimpleDateFormat df = null;
      String returnValue = "";
      if (theTime != null) {

				if(locale == null) {
				  df = new SimpleDateFormat(mask);
				} else {
				  df = new SimpleDateFormat(mask, locale);
				}
        returnValue = df.format(theTime);
      }

      return (returnValue);
  }

	/**
	 * This method generates a string representation of a date based on the default date pattern.
	 * 
	 * @param aDate the date to convert
	 * @return a string representation of the date
	 */
	public static final String convertDateToString(Date aDate) {
		return getDateTime(getDatePattern(), aDate, null);
	}

  /**
   * <p>convertDateToString </p>
   * @param theTime
   * @param theDate
   * @param locale
   */
  public static final String convertDateToString(String theTime, Date theDate, Locale locale) {
      return getDateTime(theTime, theDate, locale);
  }

  /**
   * <p>formatDate </p>
   * @param aDate
   * @param locale
   */
  public static final String formatDate(Date aDate, Locale locale) {
    SimpleDateFormat df = null;
    String returnValue = "";
    String datePatt = DateUtil.DATEFORMAT_YMD_E;
    if ( isFrench(locale) ) {
      datePatt = DateUtil.DATEFORMAT_YMD_F;
    }
    returnValue = getDateTime (datePatt, aDate, locale);
    return returnValue;
  }

  /**
   * <p>formatDate2 </p>
   * @param aDate
   * @param locale
   */
  public static final String formatDate2(Date aDate, Locale locale) {
    String returnValue = "";
    String datePatt = DateUtil.DATEFORMAT_YM;
    returnValue = getDateTime (datePatt, aDate, locale);
    return returnValue;
  }

/**
 * <p>formatString </p>
 * @param strDate
 * @param locale
 */
  public static final Date formatString(String strDate, Locale locale) throws ParseException {
      SimpleDateFormat df = null;
      Date date = null;
      String datePatt = DateUtil.DATEFORMAT_YMD_E;
      if (isFrench (locale) ) {
        datePatt = DateUtil.DATEFORMAT_YMD_F;
      }
      if (locale == null) {
        df = new SimpleDateFormat(datePatt);
      } else {
        df = new SimpleDateFormat(datePatt, locale);
      }

      if (log.isDebugEnabled()) {
          log.debug("converting '" + strDate + "' to date with mask '" + datePatt + "'");
      }

      try {
          date = df.parse(strDate);
      } catch (ParseException pe) {
          log.error("ParseException: ", pe);
          throw new ParseException(pe.getMessage(), pe.getErrorOffset());
      }

      return (date);
  }

  /**
  * This method converts a string to a date based on the default date pattern.
  *
  * @param strDate a string representation of a date
  * @return a converted Date object, or null when the string is empty
  * @see java.text.SimpleDateFormat
  * @throws ParseException when String doesn't match the expected format
  */
  public static Date convertStringToDate(String strDate)
      throws ParseException {
      Date aDate = null;

      if (!StringUtil.isEmpty(strDate)) {
          try {
              if (log.isDebugEnabled()) {
                  log.debug("converting date with pattern: " + getDatePattern());
              }

              aDate = convertStringToDate(getDatePattern(), strDate, null);
          } catch (ParseException pe) {
          	log.error(new StringBuilder("Could not convert '").append(strDate).append("' to a date, throwing exception").toString(), pe);
              throw new ParseException(pe.getMessage(), pe.getErrorOffset());
          }
      }

      return aDate;
  }

/**
 * <p>daysBetween </p>
 * @param currentDate
 * @param previousDate
 */
  public static long daysBetween(Date currentDate, Date previousDate) {
      Calendar cal = Calendar.getInstance();

      Calendar cal2 = Calendar.getInstance();

      cal.setTime(currentDate);

      long currentLmSec = currentDate.getTime();
      currentLmSec += (cal.get(Calendar.ZONE_OFFSET) +
	    cal.get(Calendar.DST_OFFSET));

      cal2.setTime(previousDate);
      long previousLmSec = previousDate.getTime();
      previousLmSec += (cal2.get(Calendar.ZONE_OFFSET) +
	    cal2.get(Calendar.DST_OFFSET));

      int currentHour = (int) (currentLmSec / (60 * 60 * 1000));
      int previousHour = (int) (previousLmSec / (60 * 60 * 1000));

      int currentDays = currentHour / 24;
      int previousDays = previousHour / 24;
      return (previousDays - currentDays);
  }

  /**
   * <p>getLastDayOfMonth </p>
   * @param mmyy date in "mmyy" format, such as January 1992 will be 0192
   * @return Date value of the last day of the month
   */
  public static Date getLastDayOfMonth(String mmyy) {
    int year;
    int month = Integer.parseInt(mmyy.substring(0,2));
    year = Integer.parseInt(mmyy.substring(2));
    if ( year >= 20 ) {
      year += 1900;
    } else {
      year += 2000;
    }
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month-1);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
    return cal.getTime();
  }

  /**
   * <p>getDateFrom4DigitString </p>
   * @param mmyy date in "mmyy" format, such as January 1992 will be 0192
   * @return Date value using day 1
   */
  public static Date getDateFrom4DigitString(String mmyy) {
    int year = 0;
    int month = 0;
    int day = 0;
    if ( mmyy != null && mmyy.length() >= 4 ) {
      month = Integer.parseInt(mmyy.substring(0,2));
      year = Integer.parseInt(mmyy.substring(2,4));
      if ( year >= 20 ) {
        year = Integer.parseInt("19"+StringUtil.lPad(String.valueOf(year),2,'0'));
      } else {
        year = Integer.parseInt("20"+StringUtil.lPad(String.valueOf(year),2,'0'));
      }
      day = 1;
    } else {
    	return null;
    }
    Calendar cal = Calendar.getInstance();
    cal.set(year, month-1, day);
    return cal.getTime();
  }

  /**
   * <p>yearsBetween </p>
   * @param currentDate
   * @param pastDate
   * @return double value of number of years between currentDate and pastDate
   */
  public static double yearsBetween(Date currentDate, Date pastDate) {
    double days = daysBetween(currentDate, pastDate);
    return days/365;
  }

  /**
   * <p>isValidDate </p>
   * @param input
   * @return boolean of valid date
   */
  public static boolean isValidDate(String input) {
	if (input == null)
		return false;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	if (input.trim().length() != format.toPattern().length())
		return false;
	format.setLenient(false);
	try {
		format.parse(input.trim());
	} catch (Exception e) {
		return false;
	}
	return true;
   }

    /**
     * <p>isLeapYear </p>
     * @param year
     * @return boolean true if year is leap year
     */
    public static boolean isLeapYear(int year){
        boolean rtn = false;
        if (year % 100 == 0){
            if(year % 400 == 0){
                rtn = true;
            }
        }
        else if(year % 4 == 0){
            rtn = true;
        }
        return rtn;
    }

    /**
     * <p>addDate </p>
     * @param aDate
     * @param iAddValue
     */
    public static Date addDate(java.math.BigDecimal aDate, int iAddValue) {
	Date dtRtn = null;
	if ( aDate == null ) return dtRtn;
	String sDate = String.valueOf(aDate);
	if ( sDate.length() > 8 ) return dtRtn;
	if ( sDate.length() <= 7 ) sDate = String.valueOf(aDate.longValue() + 19000000);
	Calendar cal = Calendar.getInstance();
	int iYear = Integer.parseInt(sDate.substring(0,4));
	int iMonth = Integer.parseInt(sDate.substring(4,6));
	int iDay = Integer.parseInt(sDate.substring(6));
	cal.set(Calendar.YEAR, iYear);
	cal.set(Calendar.MONTH, iMonth-1);
	cal.set(Calendar.DAY_OF_MONTH, iDay);
	cal.add (Calendar.DATE, iAddValue);
	dtRtn = cal.getTime();

	return dtRtn;

    }

    /**
     * <p>getDateFromMMYY </p>
     * @param mmyy date in "mmyy" format, such as January 1992 will be 0192
     * @return month and year formatted as "MMMM, yyyy"
     */

    public static String getDateFromMMYY(String mmyy,Locale locale) {
            int year = 0;
            int month = 0;
            int day = 0;
            String dateStr = null;
            if ( !StringUtil.isEmpty(mmyy)  ) {
               month = Integer.parseInt(mmyy.substring(0,2));
               year = Integer.parseInt(mmyy.substring(2));
                 if ( year >= 20 ) {
                 year += 1900;
                } else {
                 year += 2000;
                }
                 Calendar cal = Calendar.getInstance();
                 cal.set( Calendar.YEAR, year);
                 cal.set( Calendar.MONTH, month-1);
                 cal.set( Calendar.DAY_OF_MONTH, 1);
                 Date dt  = cal.getTime();
                 dateStr = getDateTime("MMMM, yyyy", dt, locale);

            }


           return dateStr;

    }

	/**
     * <p>add </p>
	 * @param source
	 * @param field
	 * @param amount
	 */
	public static Date add(Date source, int field, int amount) {
		if (source == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(source);
		cal.add(field, amount);
		return cal.getTime();
	}

	/**
     * <p>addDate </p>
	 * @param aDate
	 * @param iAddValue
	 */
	public static Date addDate(Date aDate, int iAddValue) {
		Date dtRtn = null;
		if (aDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(aDate);
			cal.add(Calendar.DATE, iAddValue);
			dtRtn = cal.getTime();

		}

		return dtRtn;

	}

	/**
     * <p>addYear </p>
	 * @param aDate
	 * @param iAddValue
	 */
	public static Date addYear(Date aDate, int iAddValue) {
		if (aDate == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(aDate);
		cal.add(Calendar.YEAR, iAddValue);
		return cal.getTime();
	}

	/**
     * <p>addMonth </p>
	 * @param aDate
	 * @param iAddValue
	 */
	public static Date addMonth(Date aDate, int iAddValue) {
		if (aDate == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(aDate);
		cal.add(Calendar.MONTH, iAddValue);
		return cal.getTime();
	}

/**
 * <p>isFrench </p>
 * @param locale
 */
  private static boolean isFrench(Locale locale) {
    if (locale == null) {
      return false;
    }
    else if ( Locale.FRENCH.getLanguage().equals(locale.getLanguage()) ) {
      return true;
    }
    return false;
  }

  static public final String DATEFORMAT_ENG = "MMM d, yyyy";
  static public final String DATEFORMAT_FRE = "d MMM yyyy";

  static public final String DATEFORMAT2_ENG = "MMMM d, yyyy";
  static public final String DATEFORMAT2_FRE = "d MMMM yyyy";

  static public final String DATEFORMAT_YMD_E = "MMM d/yy";
  static public final String DATEFORMAT_YMD_F = "d MMM/yy";
  static public final String DATEFORMAT_YM = "MMM/yy";

  static public final String DATEFORMAT_MMM_YY = "MMM yy";
  static public final String DATEFORMAT_MMM_YYYY = "MMM yyyy";
}
