package ca.on.gov.edu.common.exception;

/**
 * Raise this exception if the failure is caused by temporary difficulty, and the failed operation can be retried.
 *
 */
public class TemporaryDifficultyRetryException extends SystemException {

    /**
     * Unchecked; only the implicit no-argument constructor exists, so no message or cause.
     */
    private static final long serialVersionUID = 5688487559891902416L;

}
