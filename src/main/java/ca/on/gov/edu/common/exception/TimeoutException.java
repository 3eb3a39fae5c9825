package ca.on.gov.edu.common.exception;

/**
 * Signals that a timeout has occurred.
 *
 */
public class TimeoutException extends NonCriticalSystemException {

    /**
     * Subclass of NonCriticalSystemException, so catch blocks for that type also catch it.
     */
    private static final long serialVersionUID = 8447865530471537466L;

}
