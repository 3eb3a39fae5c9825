package ca.on.gov.edu.common.exception;

/**
 * Handle the database error.
 *
 */
public class DatabaseErrorException extends SystemException {

    /**
     * Unchecked; AbstractRowHandler wraps every batch-insert failure in it, naming the handler
     * class in the message.
     */
    private static final long serialVersionUID = 8628704547062832013L;

    /**
     * Default constructor.
     */
    public DatabaseErrorException() {
    }

    /**
     * Constructor.
     * @param cause cause.
     */
    public DatabaseErrorException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor.
     * @param message message.
     * @param cause cause.
     */
    public DatabaseErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
