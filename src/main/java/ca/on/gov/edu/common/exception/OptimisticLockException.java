package ca.on.gov.edu.common.exception;

/**
 * To handle the error caused by updating a stale object.
 *
 */
public class OptimisticLockException extends ApplicationException {

    /**
     * Application error name.
     */
    public static final String APPLICATION_ERROR_NAME = "SEAL.OptimisticLockException";

    private static final long serialVersionUID = -7231033189144427832L;

    /**
     * Default constructor.
     */
    public OptimisticLockException() {
        // Every instance starts with exactly one error, whose name is APPLICATION_ERROR_NAME.
        codeList.add(new ApplicationError() {
            // The anonymous error is Serializable through ApplicationError, so it declares its own
            // version id.
            private static final long serialVersionUID = 1779758460036228567L;

            public String name() {
                return OptimisticLockException.APPLICATION_ERROR_NAME;
            }
        });
    }
}
