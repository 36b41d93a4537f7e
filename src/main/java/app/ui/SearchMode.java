/*
 * Kinds of search offered by CercaActivity; tapping a tag result switches to CONTENUTI.
 */
package app.ui;

public enum SearchMode {
  PERSONE,
  CONTENUTI,
  TAG
}
