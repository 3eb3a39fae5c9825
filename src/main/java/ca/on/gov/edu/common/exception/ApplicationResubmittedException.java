package ca.on.gov.edu.common.exception;

/**
 * The exception raised to indicate the application has been re-submitted.
 *
 */
public class ApplicationResubmittedException extends SystemException {

    /**
     * Unchecked; only the implicit no-argument constructor exists, so no message or cause.
     */
    private static final long serialVersionUID = 1121065007977505212L;

}
