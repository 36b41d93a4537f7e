/*
 * Wraps android.window.BackEvent for code that builds or reads predictive back gestures. One
 * method creates an event from touch position, progress and swipe edge, and four getters return
 * those same values from an event. No state is kept, so the shared instance serves every caller.
 */
package app.listeners;

import android.window.BackEvent;

/**
 * Metodi per costruire e leggere un android.window.BackEvent.
 */
public final class BackEventHelper {
    /**
     * Single shared instance; the class holds no fields, so concurrent use needs no coordination.
     */
    public static final BackEventHelper INSTANCE = new BackEventHelper();

    /**
     * Costruisce un BackEvent.
     *
     * @param touchX coordinata X del tocco.
     * @param touchY coordinata Y del tocco.
     * @param progress frazione del gesto raggiunta.
     * @param swipeEdge [android.window.BackEvent.EDGE_LEFT] o [android.window.BackEvent.EDGE_RIGHT].
     * @return il BackEvent costruito.
     */
    public final BackEvent createBackEvent(final float touchX, final float touchY, final float progress, final int swipeEdge) {
        // Arguments are handed to the BackEvent constructor in the same order with no checks here,
        // so any limits on progress or edge are left to the platform class.
        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }

    /**
     * Progresso del gesto di ritorno riportato dal BackEvent.
     *
     * @param evt l'evento `BackEvent` ricevuto.
     * @return frazione del gesto di ritorno raggiunta.
     */
    public final float getProgress(final BackEvent evt) {
        return evt.getProgress();
    }

    /**
     * Bordo dello schermo da cui parte il gesto (sinistro o destro).
     *
     * @param evt l'evento `BackEvent` ricevuto.
     * @return costante `BackEvent.EDGE_LEFT` o `BackEvent.EDGE_RIGHT`.
     */
    public final int getSwipeEdge(final BackEvent evt) {
        return evt.getSwipeEdge();
    }

    /**
     * Coordinata X del tocco.
     *
     * @param evt l'evento `BackEvent` ricevuto.
     * @return la X dove nasce il gesto di ritorno.
     */
    public final float getTouchX(final BackEvent evt) {
        return evt.getTouchX();
    }

    /**
     * Coordinata Y del tocco.
     *
     * @param evt l'evento `BackEvent` ricevuto.
     * @return l'ordinata dove nasce il gesto di ritorno.
     */
    public final float getTouchY(final BackEvent evt) {
        return evt.getTouchY();
    }
}
