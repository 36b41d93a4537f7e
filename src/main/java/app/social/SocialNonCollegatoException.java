package app.social;

/**
 * The server refused the operation (HTTP 403); the message says why.
 */
public final class SocialNonCollegatoException extends RuntimeException {
    public SocialNonCollegatoException(String message) {
        super(message);
    }
}
