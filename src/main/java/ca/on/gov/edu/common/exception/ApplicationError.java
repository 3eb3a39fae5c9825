package ca.on.gov.edu.common.exception;

import java.io.Serializable;

/**
 * Abstraction of application error for an <code>ApplicationException</code>.
 *
 */
public interface ApplicationError extends Serializable {
    /**
     * Return the error name.
     * @return error name.
     */
    String name();
}
