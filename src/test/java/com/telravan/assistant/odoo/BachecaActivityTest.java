package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.ui.AssistantHelpers;
import app.ui.Connection;
import app.ui.SowayUtils;
import app.ui.TouchScrollView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.SowayServer;
import stubs.WordPressSite;

/**
 * The home screen and the frame every screen is built in: the rail, the top bar, the menu and
 * the footer; the feed of the followed site, its posts opened, reacted to, commented, shouted and
 * their authors followed, the reels, against the SoWay and WordPress stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BachecaActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SowayServer soway = standIns.start(new SowayServer());
    private final WordPressSite site = standIns.start(new WordPressSite());
    private String lake;

    @Before
    public void setUp() throws Exception {
        site.name = "Il blog di Marta";
        site.addUser(2, "Marta Rossi", "token-marta", "codice-marta");
        site.addUser(3, "Luca Bianchi", "token-luca", "codice-luca");
        site.addPost(11, "2026-01-10T18:00:00", "Il mercato del sabato", "<p>Tre bancarelle nuove.</p>", 2);
        lake = site.addPost(12, "2026-01-12T09:30:00", "Una passeggiata sul lago", "<p>Dal porto al faro.</p>", 2).getString("link");
        AssistantHelpers.upsertConnection(context, Stored.soway("soway", "SoWay", soway.url(), soway.issueToken()));
        AssistantHelpers.upsertConnection(context, blog("blog", site.url()));
        SowayUtils.followedKeys = null;
    }

    private static Connection blog(String id, String url) {
        return Stored.site(id, "Il blog di Marta", url, "token-luca", "codice-luca", 3);
    }

    private static BachecaActivity open() {
        BachecaActivity board = Robolectric.buildActivity(BachecaActivity.class).setup().get();
        Wait.until(() -> !board.started);
        return board;
    }

    // --- the frame ---

    @Test
    public void eachRailEntryOpensItsScreen() throws Exception {
        context.getSharedPreferences("soway_aree", 0).edit().putString("blog", new JSONObject().put("etichetta", "Il blog")
                .put("fonteNome", "Il blog di Marta").put("puo", new JSONArray().put("post")).toString()).commit();
        context.getSharedPreferences("soway_case", 0).edit().putBoolean("blog", true).commit();
        BachecaActivity board = open();

        assertEquals(Arrays.asList("BachecaActivity", "-", "SitoActivity", "CentralinoActivity", "ChatListActivity",
                "SeguitiActivity", "-"), clickEach(board, clickables(Views.rail(board))));
        assertFalse(context.getSharedPreferences("soway_menu", 0).getBoolean("chiuso", true));
        assertEquals(Arrays.asList("BachecaActivity", "-", "-", "ConnessioniActivity", "ChatListActivity", "CercaActivity",
                "CentralinoActivity", "-", "SocialActivity", "CaseActivity", "SeguitiActivity", "DispositiviActivity", "RubricaActivity", "AccessoriActivity",
                "VeicoliActivity", "OdooSetupActivity"), clickEach(board, clickables(Views.rail(board))));
    }

    @Test
    public void topBarLogoAndMenuOpenTheirScreens() {
        BachecaActivity board = open();
        ViewGroup bar = (ViewGroup) Views.frame(board).getChildAt(0);

        assertEquals(Arrays.asList("BachecaActivity"), clickEach(board, Arrays.asList(bar.getChildAt(0))));
        View gear = clickables(bar).get(clickables(bar).size() - 1);
        gear.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            opened.add(menu.getMenu().getItem(i).getTitle().toString());
            Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            opened.add(Shadows.shadowOf(board).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        assertEquals(Arrays.asList("Chi segui", "SeguitiActivity", "Impostazioni", "ConfigActivity", "Autorizzazioni", "PermessiActivity",
                "Agente", "OdooSetupActivity", "Inizializza", "DashboardActivity"), opened);
    }

    @Test
    public void footerOpensTheAgentTheFollowedAndThePostScreenAndOnTheBoardStaysThere() {
        BachecaActivity board = open();

        assertEquals(Arrays.asList("OdooSetupActivity", "-", "SeguitiActivity", "CreaPostActivity"), clickEach(board, clickables(footer(board))));
    }

    @Test
    public void microphoneChipTurnsListeningOffAndOn() {
        BachecaActivity board = open();
        ViewGroup bar = (ViewGroup) Views.frame(board).getChildAt(0);
        ViewGroup chips = (ViewGroup) bar.getChildAt(2);

        chips.getChildAt(0).performClick();
        assertTrue(context.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false));
        chips.getChildAt(0).performClick();
        assertFalse(context.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", true));
        assertEquals(WakeWordService.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    // --- the feed ---

    @Test
    public void showsAndStoresThePostsOfTheFollowedSiteAndRefreshes() throws Exception {
        BachecaActivity board = open();

        assertEquals(Arrays.asList("Una passeggiata sul lago", "Il mercato del sabato"), titles(board));
        assertEquals(2, new JSONArray(context.getSharedPreferences("soway_bacheca", 0).getString("post_blog", "")).length());
        assertEquals("2026-01-12T09:30:00", context.getSharedPreferences("soway_bacheca", 0).getString("data_blog", ""));
        assertTrue(new File(new File(context.getFilesDir(), "icone"), "logo_blog.png").exists());

        site.addPost(13, "2026-01-13T08:00:00", "Novità dal porto", "<p>Nuovo molo.</p>", 2);
        clickables(Views.rail(board)).get(1).performClick();
        Wait.until(() -> !board.started);
        assertEquals("Novità dal porto", titles(board).get(0));

        clickables(Views.rail(board)).get(1).performClick();
        Wait.until(() -> !board.started);
        assertEquals("Niente di nuovo", ShadowToast.getTextOfLatestToast());
        assertEquals(3, titles(board).size());
    }

    @Test
    public void aPostItsAuthorAndItsSiteOpenInTheViewer() {
        BachecaActivity board = open();
        LinearLayout card = card(board, "Una passeggiata sul lago");

        assertEquals(Arrays.asList(site.url(), site.url() + "/author/marta-rossi", lake),
                Arrays.asList(viewerUrl(board, card.getChildAt(0)), viewerUrl(board, card.getChildAt(1)), viewerUrl(board, card.getChildAt(2))));
    }

    @Test
    public void reactingShowsTheReactionAndTheCountAndTheStandInKeepsIt() {
        soway.social.reactions.put(lake, new ConcurrentHashMap<>(Map.of("Giulia", "mi_piace")));
        BachecaActivity board = open();
        TextView reaction = action(card(board, "Una passeggiata sul lago"), 0);
        Wait.until(() -> reaction.getText().toString().equals("\ud83e\udd0d  1"));

        reaction.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Views.text(picker.getWindow().getDecorView(), "\u2764\ufe0f").performClick();
        Wait.until(() -> reaction.getText().toString().equals("\u2764\ufe0f  2"));
        assertEquals("cuore", soway.social.reactions.get(lake).get("Utente"));
    }

    @Test
    public void commentsAreReadAndWrittenAndABlankOneIsNotSent() throws Exception {
        soway.social.comments.put(lake, new CopyOnWriteArrayList<>(List.of(new JSONObject().put("id", 1).put("autore", "Giulia")
                .put("testo", "Bellissimo").put("quando", "2026-01-12T10:00:00"))));
        BachecaActivity board = open();
        TextView comments = action(card(board, "Una passeggiata sul lago"), 1);
        Wait.until(() -> comments.getText().toString().equals("\ud83d\udcac  1"));

        comments.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View root = dialog.getWindow().getDecorView();
        Wait.until(() -> Views.text(root, "Giulia  Bellissimo") != null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Views.field(root, "Scrivi un commento").setText("Vengo anch'io");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> Views.text(root, "Utente  Vengo anch'io") != null);
        assertEquals(2, soway.social.comments.get(lake).size());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void shoutingRecordsItOnSowayAndPublishesItOnTheUsersSite() {
        BachecaActivity board = open();
        action(card(board, "Una passeggiata sul lago"), 2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Finira' su 1 sito: Il blog di Marta", Shadows.shadowOf(dialog).getMessage().toString());

        Views.find(dialog.getWindow().getDecorView(), EditText.class).setText("Da non perdere");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "Urlato su SoWay e su 1 sito.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(lake + "|Da non perdere", soway.social.shouts.get(0).optString("link") + "|" + soway.social.shouts.get(0).optString("testo"));
        JSONObject republished = site.posts.get(site.posts.size() - 1);
        assertEquals(3, republished.optInt("author"));
        assertTrue(republished.optJSONObject("content").optString("rendered").contains(lake));
    }

    @Test
    public void followingTheAuthorFollowsOnSowayAndOnTheSiteAndTheButtonSaysSo() {
        BachecaActivity board = open();
        TextView follow = action(card(board, "Una passeggiata sul lago"), 3);

        follow.performClick();
        Wait.until(() -> follow.getText().toString().equals("Segui gi\u00e0 \u2713"));
        assertFalse(follow.isEnabled());
        assertEquals("Marta Rossi", soway.social.follower("nome:marta rossi").optString("nome"));
        assertTrue(site.social.follows.contains("3:2"));
    }

    @Test
    public void aFollowedAuthorsCardReadsAsFollowedOnceASlowFollowedListArrives() throws Exception {
        soway.social.followed.add(new JSONObject().put("chiave", "nome:marta rossi").put("nome", "Marta Rossi"));
        open();
        SowayUtils.followedKeys = null;
        soway.social.followedDelay = 500;
        BachecaActivity board = open();

        Wait.until(() -> action(card(board, "Una passeggiata sul lago"), 3).getText().toString().equals("Segui gi\u00e0 \u2713"));
    }

    @Test
    public void aReelOpensTheReelsAndTheStripsScrollByThemselvesUnlessTouched() throws Exception {
        site.addPost(14, "2026-01-11T20:00:00", "Il faro al tramonto", "<p>Un minuto di mare.</p>", 2)
                .put("vt_scheda", new JSONObject().put("copertina", site.url() + "/media/faro.png")
                        .put("video", new JSONObject().put("verticale", true).put("fonte", "youtube")
                                .put("url", "https://www.youtube.com/shorts/abc123").put("riproducibile", true)));
        site.addUser(4, "Paolo Verdi", "token-paolo", "codice-paolo");
        site.addPost(15, "2026-01-09T08:00:00", "Le barche", "<p>Al porto.</p>", 4);
        BachecaActivity board = open();
        TouchScrollView reels = (TouchScrollView) ((ViewGroup) board.container).getChildAt(0);

        ((ViewGroup) reels.getChildAt(0)).getChildAt(0).performClick();
        Intent intent = Shadows.shadowOf(board).getNextStartedActivity();
        assertEquals(ReelActivity.class.getName(), intent.getComponent().getClassName());
        JSONArray clips = new JSONArray(intent.getStringExtra("clip"));
        assertEquals(Arrays.asList(1, "https://www.youtube.com/shorts/abc123", 0),
                Arrays.asList(clips.length(), clips.getJSONObject(0).getString("videoUrl"), intent.getIntExtra("da", -1)));

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        int moved = reels.getScrollX();
        assertTrue(moved > 0);
        reels.onInterceptTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(moved, reels.getScrollX());
        assertTrue(((ViewGroup) board.container).getChildAt(1) instanceof TouchScrollView);
    }

    // --- the rules and error paths the jobs rest on ---

    @Test
    public void aSiteThatDoesNotAnswerLeavesTheOthersShown() {
        AssistantHelpers.upsertConnection(context, blog("spento", "http://127.0.0.1:1"));
        BachecaActivity board = open();

        assertEquals(Arrays.asList("Una passeggiata sul lago", "Il mercato del sabato"), titles(board));
    }

    @Test
    public void withNoSiteTheBoardSaysSo() {
        context.getSharedPreferences("soway_deposito", 0).edit().remove("connessioni").commit();
        BachecaActivity board = open();

        assertEquals("Ancora niente in bacheca: collega un sito per vedere i suoi post.",
                ((TextView) ((ViewGroup) board.container).getChildAt(0)).getText().toString());
        assertEquals("Niente di nuovo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSowayShoutAndFollowSayWhyAndNothingIsSent() {
        context.getSharedPreferences("soway_deposito", 0).edit().remove("connessioni").commit();
        AssistantHelpers.upsertConnection(context, blog("blog", site.url()));
        BachecaActivity board = open();
        LinearLayout card = card(board, "Una passeggiata sul lago");
        int posts = site.posts.size();

        action(card, 2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("SoWay non \u00e8 collegato"));
        TextView follow = action(card, 3);
        follow.performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast().startsWith("SoWay non \u00e8 collegato: chi segui"));
        assertEquals("Segui", follow.getText().toString());
        assertEquals(posts, site.posts.size());
        assertTrue(site.social.follows.isEmpty());
    }

    // --- helpers ---

    private static ViewGroup footer(BachecaActivity board) {
        ViewGroup page = (ViewGroup) board.scrollView.getParent();
        return (ViewGroup) page.getChildAt(1);
    }

    private static List<View> clickables(View root) {
        List<View> out = new ArrayList<>();
        for (View view : Views.all(root, View.class)) {
            if (view.hasOnClickListeners()) out.add(view);
        }
        return out;
    }

    /** Taps each view in turn; for each, the screen it opened, or "-". */
    private static List<String> clickEach(Activity activity, List<View> views) {
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // drop what was opened before
        }
        List<String> opened = new ArrayList<>();
        for (View view : views) {
            view.performClick();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            opened.add(next == null ? "-" : next.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return opened;
    }

    private static List<String> titles(BachecaActivity board) {
        List<String> out = new ArrayList<>();
        ViewGroup feed = (ViewGroup) board.container;
        for (int i = 0; i < feed.getChildCount(); i++) {
            View child = feed.getChildAt(i);
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildCount() > 3) {
                out.add(((TextView) ((LinearLayout) child).getChildAt(2)).getText().toString());
            }
        }
        return out;
    }

    private static LinearLayout card(BachecaActivity board, String title) {
        TextView heading = Views.text(board.container, title);
        assertNotNull("no card " + title, heading);
        return (LinearLayout) heading.getParent();
    }

    /** The card's action: 0 reaction, 1 comments, 2 shout, 3 follow. */
    private static TextView action(LinearLayout card, int index) {
        return (TextView) ((ViewGroup) card.getChildAt(card.getChildCount() - 1)).getChildAt(index);
    }

    private static String viewerUrl(Activity activity, View view) {
        view.performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SitoActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }
}
