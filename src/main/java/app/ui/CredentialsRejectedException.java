package app.ui;

/**
 * A site answered 401 to a WordPress call: its user code was refused. SowayUtils.send renews the
 * code with the connection's refresh key when it catches this.
 */
public final class CredentialsRejectedException extends RuntimeException {
    public CredentialsRejectedException(String message) {
        super(message);
    }
}
