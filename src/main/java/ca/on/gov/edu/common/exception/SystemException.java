package ca.on.gov.edu.common.exception;

/**
 * To handle system error.
 *
 */
public class SystemException extends RuntimeException {

    /**
     * Unchecked root of most exceptions here, so methods can throw them without declaring them.
     */
    private static final long serialVersionUID = 1271824719447919562L;

    /**
     * Default constructor.
     */
    public SystemException() {
        super();
    }

    /**
     * Constructor.
     * @param cause cause.
     */
    public SystemException(Throwable cause) {
        // The message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * Constructor.
     * @param message message.
     */
    public SystemException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message message.
     * @param cause cause.
     */
    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
