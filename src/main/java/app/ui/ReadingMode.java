/*
 * Five named modes with ordinals 0 to 4; nothing here attaches behaviour.
 */
package app.ui;

public enum ReadingMode {
    YOUTUBE,
    FLUSSO,
    ELENCO,
    DIRETTO,
    TELECAMERA
}
