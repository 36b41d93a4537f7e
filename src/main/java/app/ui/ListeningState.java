/*
 * Enum with three constants for a listening state; no behavior is attached to them here.
 */
package app.ui;

public enum ListeningState {
    ASCOLTA,
    FERMO,
    OCCUPATO
}
