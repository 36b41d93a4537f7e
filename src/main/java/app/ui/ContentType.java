/*
 * Declares four content kinds, TESTO, AUDIO, IMMAGINI and VIDEO, in that ordinal order.
 */
package app.ui;

public enum ContentType {
    TESTO,
    AUDIO,
    IMMAGINI,
    VIDEO
}
