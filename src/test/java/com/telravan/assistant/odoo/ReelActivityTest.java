/*
 * Tests the vertical video pager against a local WordPressSite and SowayServer. setUp gives the
 * site a vertical tag and three posts by one author, ids 22, 21 and 20, each with a playable
 * shorts video, and stores both connections. open starts the activity with only the first clip,
 * the way another screen passes it, so the remaining clips have to be fetched from the site.
 * player reads back the HTML that a page's WebView loaded. The gesture helpers send raw touch
 * events, so the activity's own gesture handling decides what counts as a fling or a double tap.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AssistantHelpers;
import app.ui.Clip;
import app.ui.PanelHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.SowayServer;
import stubs.WordPressSite;

/**
 * The reels: the vertical videos of the linked sites, one per page, with the embedded player,
 * more clips as the user swipes, share, comments and vote, against the SoWay and WordPress
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ReelActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SowayServer soway = standIns.start(new SowayServer());
    private final WordPressSite site = standIns.start(new WordPressSite());
    private ActivityController<ReelActivity> controller;

    @Before
    public void setUp() throws Exception {
        site.tags.add(new JSONObject().put("id", 7).put("slug", "verticale").put("name", "verticale"));
        site.addUser(2, "Marta Rossi", "token-marta", "codice-marta");
        String[][] videos = {{"Il faro", "aaaaaa1"}, {"Il porto", "bbbbbb2"}, {"La spiaggia", "cccccc3"}};
        for (int i = 0; i < videos.length; i++) {
            // Post i gets id 22 - i and a day that decreases with i, so the first entry is the
            // newest; each post is tagged 7, authored by user 2 and carries a scheda whose video
            // is vertical and playable.
            site.addPost(22 - i, "2026-01-1" + (5 - i) + "T10:00:00", videos[i][0], "", 2, 7).put("vt_scheda", new JSONObject()
                    .put("titolo", videos[i][0]).put("autore", new JSONObject().put("chiave", "marta").put("nome", "Marta Rossi"))
                    .put("video", new JSONObject().put("verticale", true).put("fonte", "youtube").put("riproducibile", true)
                            .put("url", "https://www.youtube.com/shorts/" + videos[i][1])));
        }
        AssistantHelpers.upsertConnection(context, Stored.soway("soway", "SoWay", soway.url(), soway.issueToken()));
        AssistantHelpers.upsertConnection(context, Stored.site("blog", "Il blog di Marta", site.url(), "token-luca", "codice-luca", 3));
    }

    /** The reels as the board hands them over: the first video of the site. */
    private ReelActivity open() throws Exception {
        JSONObject first = new JSONObject().put("fonteId", "blog").put("postId", 22).put("link", site.url() + "/?p=22")
                .put("titolo", "Il faro").put("autoreChiave", "marta").put("autoreNome", "Marta Rossi").put("sitoNome", "Il blog di Marta")
                .put("videoUrl", "https://www.youtube.com/shorts/aaaaaa1").put("riproducibile", true);
        // The clips travel as a JSON array string in the clip extra, with da giving the start
        // index 0.
        Intent intent = new Intent(context, ReelActivity.class).putExtra("clip", new JSONArray().put(first).toString()).putExtra("da", 0);
        controller = Robolectric.buildActivity(ReelActivity.class, intent).setup();
        ReelActivity reels = controller.get();
        // A short idle lets posted layout and player loading run, so page 0 has its holder bound.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return reels;
    }

    private static String player(ReelActivity reels, int page) {
        // The pager's first child is the RecyclerView that holds its pages, so holders are found
        // by adapter position.
        RecyclerView list = (RecyclerView) reels.pager.getChildAt(0);
        PanelHolder panel = (PanelHolder) list.findViewHolderForAdapterPosition(page);
        WebView web = panel == null ? null : panel.webView;
        // Null means the page is not bound or has no WebView; otherwise the result is the last
        // HTML loaded with a base URL.
        return web == null ? null : Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void swipingPlaysEachClipAndLoadsTheSitesOtherVideos() throws Exception {
        ReelActivity reels = open();
        // The shorts URL is played through the nocookie embed address with autoplay switched on.
        assertTrue(player(reels, 0).contains("https://www.youtube-nocookie.com/embed/aaaaaa1?autoplay=1"));

        // The list grows from 1 to 3 as the site's other vertical posts arrive, and caricamento
        // turning false means loading has finished.
        Wait.until(() -> reels.reels.size() == 3 && !reels.caricamento.get());
        List<String> titles = new ArrayList<>();
        for (Object clip : reels.reels) {
            titles.add(((Clip) clip).title);
        }
        assertEquals(List.of("Il faro", "Il porto", "La spiaggia"), titles);

        // Jumps without animation, then idles so page 1 binds; the page left behind must no longer
        // hold a player.
        reels.pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(player(reels, 1).contains("/embed/bbbbbb2?"));
        assertNull(player(reels, 0));
        // Away and back: the page in view plays again.
        controller.pause();
        // Pausing empties the visible page's player, and resuming loads it again.
        assertNull(player(reels, 1));
        controller.resume();
        assertTrue(player(reels, 1).contains("/embed/bbbbbb2?"));
        // The site has no more: the reels say so.
        Wait.until(() -> !reels.caricamento.get());
        // Once the site has no further posts, the loading label says there are no more videos.
        assertEquals("Non ci sono altri video", reels.etichettaCaricamento.getText().toString());
    }

    @Test
    public void flingUpSharesTheClipFlingDownShowsItsCommentsDoubleTapVotesAndTheCrossCloses() throws Exception {
        String link = site.url() + "/?p=22";
        // One comment is seeded on the server under the post's link, which is the key comments are
        // read by.
        soway.social.comments.put(link, new CopyOnWriteArrayList<>(List.of(new JSONObject().put("id", 1).put("autore", "Giulia")
                .put("testo", "Che luce!").put("quando", "2026-01-15T12:00:00"))));
        ReelActivity reels = open();

        // Y going from 1500 to 300 is an upward fling; it opens a share dialog whose positive
        // button starts a chooser carrying the title and the link on separate lines.
        fling(reels, 1500, 300);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = Shadows.shadowOf(reels).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Il faro\n" + link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A downward fling opens the comments dialog; comments load after it opens, and the author
        // line joins the author with the date part of the timestamp.
        fling(reels, 300, 1500);
        View comments = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        Wait.until(() -> Views.text(comments, "Che luce!") != null);
        assertTrue(Views.text(comments, "Giulia  \u00b7  2026-01-15") != null);

        // Two taps 120 ms apart count as a double tap; idling 400 ms lets any double-tap timeout
        // pass before the vote is checked.
        long t = SystemClock.uptimeMillis();
        tap(reels, t);
        tap(reels, t + 120);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Wait.until(() -> "Ti piace".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the vote per link and per user name, with the value 1 for a like.
        assertEquals(Integer.valueOf(1), soway.social.votes.get(link).get("Utente"));

        // The cross button closes the reels.
        Views.text(reels.getWindow().getDecorView(), "\u2715").performClick();
        assertTrue(reels.isFinishing());
    }

    @Test
    public void withoutClipsTheReelsClose() {
        // An empty clip array leaves nothing to show, so the activity finishes during setup.
        ReelActivity reels = Robolectric.buildActivity(ReelActivity.class,
                new Intent(context, ReelActivity.class).putExtra("clip", "[]")).setup().get();
        assertTrue(reels.isFinishing());
    }

    private static void fling(ReelActivity reels, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        reels.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        // Two intermediate moves at one third and two thirds of the way, 20 ms apart, give the
        // fling its speed; for example, going from 1500 to 300 passes 1100 and then 700.
        reels.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, (2 * fromY + toY) / 3, 0));
        reels.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 500, (fromY + 2 * toY) / 3, 0));
        reels.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500, toY, 0));
        // Idling runs what the gesture posted, such as showing its dialog.
        ShadowLooper.idleMainLooper();
    }

    private static void tap(ReelActivity reels, long at) {
        // Every tap lands at x 500, y 1000 and is held 50 ms, short enough to count as a tap.
        reels.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 500, 1000, 0));
        reels.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 500, 1000, 0));
    }
}
