package app.ui;

/**
 * Declaration order fixes ordinal() values, so reordering changes any stored ordinals.
 */
public enum TaskStatus {
    FATTO,
    DA_FARE,
    ATTENZIONE,
    FACOLTATIVO
}
