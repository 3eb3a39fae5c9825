package ca.on.gov.edu.common.exception;

/**
 * Raise this exception if the operation is unauthorized.
 *
 */
public class UnauthorizedException extends ApplicationException {

    /**
     * Checked, and its code list starts empty because nothing adds an error.
     */
    private static final long serialVersionUID = -919521144227994498L;

}
