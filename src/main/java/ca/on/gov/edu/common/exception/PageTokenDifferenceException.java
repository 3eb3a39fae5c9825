package ca.on.gov.edu.common.exception;

/**
 *
 * Raise this exception if the page token for paging in a business entry-related request is different with the cached one.
 * 
 */
public class PageTokenDifferenceException extends SystemException {

    /**
     * Unchecked; only the implicit no-argument constructor exists, so no message or cause.
     */
    private static final long serialVersionUID = 334541435681063565L;
}
