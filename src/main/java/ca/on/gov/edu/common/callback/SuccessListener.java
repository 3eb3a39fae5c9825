package ca.on.gov.edu.common.callback;

/**
 * Listener for success
 * 
 */
public interface SuccessListener {

    /**
     * Called once the watched action succeeds.
     */
    void actionOnSucceeded();
}
