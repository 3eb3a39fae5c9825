package ca.on.gov.edu.common.exception;

/**
 * Signals that a requested object cannot be found.
 *
 */
public class ObjectNotFoundException  extends SystemException {

    /**
     * Unchecked; only the implicit no-argument constructor exists, so no message or cause.
     */
    private static final long serialVersionUID = -7562426634131710576L;

}
