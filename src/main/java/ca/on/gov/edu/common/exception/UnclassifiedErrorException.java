package ca.on.gov.edu.common.exception;

/**
 * Raise this exception if none of other exceptions can properly classify the failure.
 *
 */
public class UnclassifiedErrorException extends SystemException {

    /**
     * Unchecked; only the implicit no-argument constructor exists, so no message or cause.
     */
    private static final long serialVersionUID = 1895970461870848077L;

}
