package ca.on.gov.edu.common.exception;

/**
 *
 * To handle the exception caused by unparseable date.
 *
 */
public class DateParseException extends SystemException {

    private static final long serialVersionUID = -7224495754901812860L;

    private String format;

    private String date;

    /**
     * Default constructor.
     */
    public DateParseException() {
        super();
    }

    /**
     * Constructor.
     * @param format simple date format.
     * @param date date.
     */
    public DateParseException(String format, String date) {
        this.format = format;
        this.date = date;
    }

    /**
     * The message is rebuilt on each call from format and date, e.g. Cannot parse date[31/12] in
     * [yyyy-MM-dd]; the default constructor prints null for both.
     */
    @Override
    public String getMessage() {
        StringBuilder result = new StringBuilder();
        result.append("Cannot parse date[").append(date).append("] in [").append(format).append("]");
        return result.toString();
    }
}
