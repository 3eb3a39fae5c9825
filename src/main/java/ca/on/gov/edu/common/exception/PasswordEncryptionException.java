package ca.on.gov.edu.common.exception;

/**
 * Raise this exception if password could not be encrypted.
 *
 */
public class PasswordEncryptionException extends SystemException {

    private static final long serialVersionUID = -7874584301707306810L;

    /**
     * Constructor.
     * @param cause cause.
     */
    public PasswordEncryptionException(Throwable cause) {
        // Unlike the cause constructor of SystemException, this leaves the message null.
        this.initCause(cause);
    }
}
