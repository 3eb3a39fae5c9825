package ca.on.gov.edu.common.exception;

/**
 * Raise this exception if the failed operation can be retried directly.
 *
 */
public class NonCriticalSystemException extends SystemException {

    /**
     * Unchecked; TimeoutException extends it, so catching this type also catches timeouts.
     */
    private static final long serialVersionUID = -2572032959517931913L;

}
