package ca.on.gov.edu.common.exception;

/**
 * The exception raised to indicate the application step is not applicable.
 *
 */
public class ApplicationStepNotApplicableException extends SystemException {

    /**
     * Unchecked; only the implicit no-argument constructor exists, so no message or cause.
     */
    private static final long serialVersionUID = -1102173647089082205L;

}
