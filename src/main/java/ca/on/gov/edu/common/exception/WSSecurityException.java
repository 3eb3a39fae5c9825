package ca.on.gov.edu.common.exception;

import ca.on.gov.edu.common.security.CredentialAccessingException;

/**
 * Web service security error while accessing credentials.
 */
public class WSSecurityException extends CredentialAccessingException {

    /**
     * Not a SystemException; catch blocks for CredentialAccessingException receive it instead.
     */
    private static final long serialVersionUID = 378150251788399425L;

    /**
     * Constructor.
     * @param cause cause.
     */
    public WSSecurityException(Throwable cause) {
        super(cause);
    }
}
