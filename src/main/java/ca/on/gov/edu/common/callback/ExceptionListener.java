package ca.on.gov.edu.common.callback;

/**
 * Listener for error
 * 
 */
public interface ExceptionListener {

    /**
     * Called with the exception when the watched action fails.
     */
    void actionOnFailed(Exception ex);
}
