package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Chat;
import app.ui.Connection;

import java.util.Collections;
import java.util.List;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.WordPressSite;

/**
 * A site's social area: the user's articles written, edited and published through the site's
 * articles tool, the journal, the board of the followed creators, the area's assistant, against
 * the WordPress stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final WordPressSite site = standIns.start(new WordPressSite());

    @Before
    public void setUp() throws Exception {
        // Marta is user 2 and Luca user 3. The connection below carries Luca's token, code and id
        // 3, so new articles are expected with author 3 and only post 12 counts as his.
        site.addUser(2, "Marta Rossi", "token-marta", "codice-marta");
        site.addUser(3, "Luca Bianchi", "token-luca", "codice-luca");
        site.addPost(11, "2026-01-10T18:00:00", "Il mercato del sabato", "<p>Tre bancarelle.</p>", 2);
        site.addPost(12, "2026-01-11T09:00:00", "Appunti di viaggio", "<p>Prima tappa.</p>", 3);
        // The manifest gives the area's label, the journal path, and the three parts listed under
        // "puo". The assistant button's text and the journal URL are built from these values.
        site.wpGpt.area = new JSONObject().put("etichetta", "Il mio blog").put("diario", "/diario/luca")
                .put("puo", new JSONArray().put("diario").put("post").put("bacheca"));
        site.wpGpt.tool("manage-articles-with-user-code", "Articoli", "/wp-json/wp-gpt/v1/manage-articles-with-user-code", "POST");
        // The connection's id "blog" is the value that open() passes as "fonte".
        Connection blog = Stored.site("blog", "Il blog di Marta", site.url(), "token-luca", "codice-luca", 3);
        AssistantHelpers.upsertConnection(context, blog);
        // What linking the site stores: its social area, read from the plugin's manifest.
        AssistantToolsKt.fetchSocialManifest(context, blog, null);
    }

    private static SocialActivity open(String part) {
        // Only "blog" matches a stored connection, and the last test uses "altro" to hit the
        // unknown case.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class).putExtra("fonte", "blog").putExtra("parte", part);
        return Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
    }

    private static View root(SocialActivity area) {
        return area.getWindow().getDecorView();
    }

    private static View dialog() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    @Test
    public void writesAndPublishesAnArticleAndEditsOneIntoADraft() throws Exception {
        SocialActivity area = open("post");
        // The post tab lists only the connection user's own articles, so Luca's "Appunti di
        // viaggio" is what the test waits for.
        Wait.until(() -> Views.text(root(area), "Appunti di viaggio") != null);

        Views.text(root(area), "\uff0b  Scrivi un articolo").performClick();
        Views.field(dialog(), "Titolo").setText("Il lago d'inverno");
        Views.field(dialog(), "Contenuto").setText("Ghiaccio sulla riva.");
        // The neutral button publishes: the new post becomes index 2 after posts 11 and 12, with
        // status "publish" and author 3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Wait.until(() -> Views.text(root(area), "Il lago d'inverno") != null);
        assertEquals("Fatto.", ShadowToast.getTextOfLatestToast());
        JSONObject published = site.posts.get(2);
        assertEquals(List.of("Il lago d'inverno", "Ghiaccio sulla riva.", "publish", 3), List.of(published.getJSONObject("title").getString("rendered"),
                published.getJSONObject("content").getString("rendered"), published.getString("status"), published.getInt("author")));

        // Edit the older one: saved back as a draft, which its card then says.
        View card = Views.card(area, "Appunti di viaggio");
        Views.text(card, "\u270e  Modifica").performClick();
        // Tags are removed before comparing, so the check holds whether the field shows "<p>Prima
        // tappa.</p>" or the plain text.
        assertEquals("Prima tappa.", Views.field(dialog(), "Contenuto").getText().toString().replaceAll("<[^>]+>", ""));
        Views.field(dialog(), "Titolo").setText("Appunti di viaggio, prima tappa");
        // In the edit dialog the positive button saves with status "draft". The card then shows
        // that status with the post's date, 2026-01-11.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Wait.until(() -> Views.text(root(area), "Appunti di viaggio, prima tappa") != null);
        assertEquals(List.of("Appunti di viaggio, prima tappa", "draft"),
                List.of(site.posts.get(1).getJSONObject("title").getString("rendered"), site.posts.get(1).getString("status")));
        assertNotNull(Views.text(Views.card(area, "Appunti di viaggio, prima tappa"), "draft \u00b7 2026-01-11"));
    }

    @Test
    public void theJournalAndTheBoardOfTheFollowedCreatorsAreItsOtherTabs() {
        // This follow entry links user 3 to user 2, so the board shows Marta's post with her name
        // and not Luca's own article.
        site.social.follows.add("3:2");
        SocialActivity area = open("diario");
        WebView journal = Views.find(root(area), WebView.class);
        // The journal tab loads the site URL plus the manifest's "diario" path, giving
        // "/diario/luca".
        assertEquals(site.url() + "/diario/luca", Shadows.shadowOf(journal).getLastLoadedUrl());

        Views.text(root(area), "Bacheca").performClick();
        Wait.until(() -> Views.text(root(area), "Il mercato del sabato") != null);
        assertNotNull(Views.text(Views.card(area, "Il mercato del sabato"), "2026-01-10 \u00b7 Marta Rossi"));
        assertEquals(null, Views.text(root(area), "Appunti di viaggio"));
    }

    @Test
    public void theAreasAssistantChatIsMadeAndOpened() {
        // An unrelated chat is saved first, so the area's chat must be created beside it. It gets
        // the id "area_blog" and the single tool "blog:manage-articles-with-user-code", the
        // connection id and the tool name joined by a colon.
        AssistantHelpers.saveChat(context, new Chat("c1", "Casa", Collections.emptyList(), Collections.emptyList(), "http://127.0.0.1:1/v1",
                "k", "modello", "", -1.0, 0, "", 0));
        SocialActivity area = open("post");

        Views.text(root(area), "\ud83d\udcac  Chiedi all'assistente di Il mio blog").performClick();
        Intent chat = Shadows.shadowOf(area).getNextStartedActivity();
        assertEquals(ChatBollaActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("area_blog", chat.getStringExtra("chat"));
        Chat made = AssistantHelpers.loadChats(context).stream().filter(c -> c.id.equals("area_blog")).findFirst().get();
        assertEquals(List.of("blog:manage-articles-with-user-code"), made.tools);
    }

    @Test
    public void anUnknownAreaClosesAndAnArticleWithoutTitleIsNotSent() {
        // No stored connection has the id "altro", so the activity shows a toast and finishes.
        SocialActivity unknown = Robolectric.buildActivity(SocialActivity.class,
                new Intent(context, SocialActivity.class).putExtra("fonte", "altro")).setup().get();
        assertEquals("Area non disponibile", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());

        SocialActivity area = open("post");
        Views.text(root(area), "\uff0b  Scrivi un articolo").performClick();
        Views.field(dialog(), "Contenuto").setText("Senza titolo.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Serve almeno il titolo", ShadowToast.getTextOfLatestToast());
        assertEquals(2, site.posts.size());
    }
}
