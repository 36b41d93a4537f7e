/*
 * Drives the floating player service under Robolectric. `start` goes through
 * `AssistantHelpers.startPlayer`, takes the service intent it started, then runs that service by
 * hand through create and startCommand. It idles the main looper so the overlay is built and
 * playback can begin. Tests then inspect the overlay, the shadow MediaPlayer or WebView, and the
 * activities and services the app asked to start or stop. `@After` destroys any controller still
 * held, so a test that destroys it itself must set it to null.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import app.ui.AssistantHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The floating player of the streams found in a chat's answer (Robolectric's MediaPlayer and WebView). */
@RunWith(RobolectricTestRunner.class)
public class LettoreServiceTest {
    /**
     * Loopback port 9. The URL is only compared with the player's data source and the outgoing
     * view intent.
     */
    private static final String STREAM = "http://127.0.0.1:9/rainews.m3u8";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = Shadows.shadowOf(app);
    private ServiceController<LettoreService> controller;

    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void aStreamPlaysInADraggableWindowThatOpensOutsideOrStops() {
        // Every source gets a 60000 ms duration and a 100 ms preparation delay. The 500 ms idle in
        // `start` covers that delay, so the player reaches STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        LettoreService player = start(STREAM, "FLUSSO", "Rai News");

        View window = player.overlay;
        assertTrue(window.isAttachedToWindow());
        assertNotNull(text(window, "Rai News"));
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player.player).getState());
        assertEquals(DataSource.toDataSource(STREAM), Shadows.shadowOf(player.player).getDataSource());
        assertNotNull(text(window, "\u25b6  In riproduzione"));

        WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
        int x = at.x;
        int y = at.y;
        long down = SystemClock.uptimeMillis();
        // All three events share one down time so they form a single gesture. Moving from
        // (100,100) to (90,140) shifts x by -10 and y by +40.
        drag(window, down, MotionEvent.ACTION_DOWN, 100, 100);
        drag(window, down, MotionEvent.ACTION_MOVE, 90, 140);
        drag(window, down, MotionEvent.ACTION_UP, 90, 140);
        assertEquals(x - 10, at.x);
        // The new y is read back from the "lettore_y" preference, so it must be stored by the time
        // ACTION_UP has been handled.
        assertEquals(y + 40, app.getSharedPreferences("soway_deposito", 0).getInt("lettore_y", 0));

        text(window, "\u2197").performClick();
        Intent outside = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(STREAM, outside.getDataString());
        // Opening the stream outside also stops the service.
        assertEquals(LettoreService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        text(window, "\u2715").performClick();
        assertTrue(Shadows.shadowOf(player).isStoppedBySelf());
        // Captured before destroy so the player's final state can still be read afterwards.
        ShadowMediaPlayer played = Shadows.shadowOf(player.player);
        controller.destroy();
        // Cleared so `@After` does not destroy the service a second time.
        controller = null;
        assertEquals(ShadowMediaPlayer.State.END, played.getState());
        assertFalse(window.isAttachedToWindow());
    }

    @Test
    public void aYoutubeVideoPlaysInAWebViewAndOpensOutsideOnYoutube() {
        String embed = "https://www.youtube-nocookie.com/embed/dQw4w9WgXcQ?autoplay=1";
        LettoreService player = start(embed, "YOUTUBE", "youtube \u00b7 dQw4w9WgXcQ");

        WebView web = Views.find(player.overlay, WebView.class);
        // The embed URL must be loaded inside an iframe, while ↗ opens the watch page for the same
        // video id.
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<iframe src='" + embed + "'"));
        text(player.overlay, "\u2197").performClick();
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", shadowApp.getNextStartedActivity().getDataString());
    }

    @Test
    public void aStreamThatCantBeReadIsSaid() {
        // Makes the shadow player throw this IOException for the stream's data source, so the
        // overlay shows its failure text instead of playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("404"));
        LettoreService player = start(STREAM, "FLUSSO", "Rai News");

        assertNotNull(text(player.overlay, "Non riesco a riprodurre questo flusso"));
    }

    /** Starts the player as a chat's answer does, and runs the service for that start. */
    private LettoreService start(String url, String genere, String titolo) {
        AssistantHelpers.startPlayer(app, url, genere, titolo);
        // Flags 0 and start id 1.
        controller = Robolectric.buildService(LettoreService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return controller.get();
    }

    /**
     * Every event takes its own event time from `uptimeMillis` but shares the gesture's down time.
     * Each event is recycled once it has been dispatched.
     */
    private static void drag(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
