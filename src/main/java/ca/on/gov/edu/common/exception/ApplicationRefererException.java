package ca.on.gov.edu.common.exception;

/**
 * Raise this exception if the application applied in one organization is finished in another organization.
 *
 */
public class ApplicationRefererException extends SystemException {

    /**
     * Unchecked; only the implicit no-argument constructor exists, so no message or cause.
     */
    private static final long serialVersionUID = -7754323813927104970L;

}
