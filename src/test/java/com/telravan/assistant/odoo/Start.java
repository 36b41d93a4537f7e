/*
 * Boots the app inside Robolectric and renders one screen. With no -Dscreen property, home() first
 * starts local SoWay and WordPress servers filled with sample posts and stores the connections to
 * them, and the screen is the manifest's launcher activity. Otherwise the screen is the named
 * activity class from this package. show() builds the activity, waits out the board's background
 * loading if the screen is the board, lays the window out at 1080 by 2400, prints every visible
 * text and saves a PNG under target/. The servers kept in STAND_INS are closed after showing, even
 * when showing throws.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.AssistantHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.SowayServer;
import stubs.WordPressSite;

/**
 * Starts the app under Robolectric, its host here: launches the manifest's launcher activity, or
 * the one named by -Dscreen=, prints the text its screen shows and writes a picture of it under
 * target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Static, so home() can hand its servers to start() for closing. The list is filled only when
     * no screen is named.
     */
    private static final List<AutoCloseable> STAND_INS = new ArrayList<>();

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        // Only the home screen gets servers and stored connections; a named screen starts from the
        // app's empty storage.
        if (screen.isEmpty()) {
            home();
        }
        try {
            show(screen);
        } finally {
            // This loop lives in finally, so a screen that fails to build or draw still stops the
            // servers and frees their ports.
            for (AutoCloseable standIn : STAND_INS) {
                standIn.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void show(String screen) throws Exception {
        // A screen name is a simple class name resolved inside this package:
        // -Dscreen=VeicoliActivity loads com.telravan.assistant.odoo.VeicoliActivity. A wrong name
        // throws ClassNotFoundException before anything is shown.
        Class<? extends Activity> cls = screen.isEmpty() ? launcher()
                : (Class<? extends Activity>) Class.forName(getClass().getPackage().getName() + "." + screen);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        if (activity instanceof BachecaActivity) {
            // The feed loads in the background; then the cards' counts and pictures arrive.
            BachecaActivity board = (BachecaActivity) activity;
            // The board clears started once its feed has loaded. Only then does the fixed pause
            // below begin.
            Wait.until(() -> !board.started);
            // The condition becomes true only 1500 ms of wall-clock time after this line, so the
            // wait lasts at least that long while counts and pictures arrive.
            long settled = System.currentTimeMillis() + 1500;
            Wait.until(() -> System.currentTimeMillis() > settled);
        }
        // Runs the UI updates still posted to the main thread, so the text and the picture include
        // them.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // EXACTLY forces the root to 1080 by 2400 pixels whatever its own layout parameters say.
        // layout() then places it at the origin; draw() needs both steps.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
        StringBuilder text = new StringBuilder();
        // The text is collected after layout, so it matches what the picture shows.
        collectText(root, text);
        System.out.println("=== " + cls.getSimpleName() + " ===\n" + text);
        Bitmap picture = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and target/ must already exist or
        // FileOutputStream throws.
        File file = new File("target", cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG the quality argument has no effect, since the format is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    /**
     * The host's part for the home screen: a SoWay server and a followed WordPress site holding
     * posts (stand-ins from stubs/), and the app's stored connections pointing at them as the
     * user would have set them.
     */
    private static void home() throws Exception {
        SowayServer soway = new SowayServer();
        // Each server is started before it is added, so the finally in start() only closes servers
        // that are running.
        soway.start();
        WordPressSite site = new WordPressSite();
        site.start();
        STAND_INS.add(soway);
        STAND_INS.add(site);
        site.name = "Il blog di Marta";
        // User 3 is the one the stored site connection below signs in as, with the same token and
        // code. Users 2 and 4 only write posts.
        site.addUser(2, "Marta Rossi", "token-marta", "codice-marta");
        site.addUser(3, "Luca Bianchi", "token-luca", "codice-luca");
        site.addUser(4, "Paolo Verdi", "token-paolo", "codice-paolo");
        site.addPost(11, "2026-01-10T18:00:00", "Il mercato del sabato", "<p>Tre bancarelle nuove in piazza.</p>", 2);
        site.addPost(12, "2026-01-12T09:30:00", "Una passeggiata sul lago", "<p>Il sentiero dal porto al faro, in un'ora.</p>", 2);
        // A vertical video, with the plugin's card: it goes to the strip of reels.
        site.addPost(13, "2026-01-11T20:00:00", "Il faro al tramonto", "<p>Un minuto di mare.</p>", 4)
                .put("vt_scheda", new JSONObject().put("copertina", site.url() + "/media/faro.png")
                        .put("autore", new JSONObject().put("chiave", "paolo-verdi").put("nome", "Paolo Verdi"))
                        .put("video", new JSONObject().put("verticale", true).put("fonte", "youtube")
                                .put("url", "https://www.youtube.com/shorts/abc123").put("riproducibile", true)));
        // Shaped like a WordPress REST comment, with the body under content.rendered. It belongs
        // to post 11.
        site.comments.add(new JSONObject().put("id", 5).put("post", 11).put("date", "2026-01-11T08:15:00")
                .put("author_name", "Giulia").put("link", site.url() + "/?p=11#comment-5")
                .put("content", new JSONObject().put("rendered", "<p>Ci vado anch'io!</p>")));
        // SoWay's own comments are keyed by the post's link in the site's ?p= form, so they attach
        // to post 12. The list type allows reading and writing from different threads at once.
        soway.social.comments.put(site.url() + "/?p=12", new CopyOnWriteArrayList<>(List.of(
                new JSONObject().put("id", 1).put("autore", "Giulia").put("testo", "Bellissimo").put("quando", "2026-01-12T10:00:00"))));
        Context context = RuntimeEnvironment.getApplication();
        // The token is one the server itself issued, so the app's requests are accepted.
        AssistantHelpers.upsertConnection(context, Stored.soway("soway", "SoWay", soway.url(), soway.issueToken()));
        // The last argument, 3, is the user id that addUser gave this token and code.
        AssistantHelpers.upsertConnection(context, Stored.site("blog", "Il blog di Marta", site.url(), "token-luca", "codice-luca", 3));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcher() throws ClassNotFoundException {
        // setPackage limits the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // An empty result means the manifest declares no MAIN/LAUNCHER activity.
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest: name one with -Dscreen=");
        }
        // If several activities match, the first one the package manager returns is used.
        return (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
    }

    private static void collectText(View view, StringBuilder out) {
        // An invisible or gone view is skipped with its whole subtree, so hidden text is never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            // Empty texts are left out, and each shown text takes its own line.
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        // The walk is depth-first in child order, so the text follows the view tree from top to
        // bottom.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
