/*
 * Unchecked exception that carries only a message, so throwers need no throws clause.
 */
package app.ui;

public final class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }
}
