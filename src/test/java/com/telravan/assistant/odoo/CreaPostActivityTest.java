/*
 * Tests CreaPostActivity against two WordPressSite servers started through the StandIns rule.
 * setUp gives both sites the same user and the same two categories, and stores one connection for
 * each. Every test opens the activity, waits for categories to load, fills the fields found by
 * their hints, and clicks "Pubblica". It then checks the esiti text and the posts each server
 * recorded. Publishing runs asynchronously, so results are polled with Wait rather than read right
 * after the click.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.ui.AssistantHelpers;

import java.util.ArrayList;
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

import stubs.WordPressSite;

/** One text written once and published on several of the user's sites, each with its category. */
@RunWith(RobolectricTestRunner.class)
public class CreaPostActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final WordPressSite lake = standIns.start(new WordPressSite());
    private final WordPressSite port = standIns.start(new WordPressSite());

    @Before
    public void setUp() throws Exception {
        // n gives the connections the ids sito0 and sito1 and the names Il lago and Il porto. The
        // second test reuses id sito1 to overwrite the port connection.
        int n = 0;
        for (WordPressSite site : List.of(lake, port)) {
            site.addUser(3, "Luca Bianchi", "token-luca", "codice-luca");
            site.categories.add(new JSONObject().put("id", 4).put("name", "Viaggi"));
            site.categories.add(new JSONObject().put("id", 5).put("name", "Natura"));
            AssistantHelpers.upsertConnection(context, Stored.site("sito" + n, n == 0 ? "Il lago" : "Il porto", site.url(), "token-luca", "codice-luca", 3));
            n++;
        }
    }

    private static CreaPostActivity open() {
        CreaPostActivity write = Robolectric.buildActivity(CreaPostActivity.class).setup().get();
        // The spinners are only usable once categories holds two entries. Asserting earlier would
        // see unfilled lists.
        Wait.until(() -> write.categories.size() == 2);
        return write;
    }

    private static View root(CreaPostActivity write) {
        return write.getWindow().getDecorView();
    }

    @Test
    public void publishesOneTextOnTwoSitesEachWithItsCategoryAndTellsHowItWent() throws Exception {
        CreaPostActivity write = open();
        List<Spinner> categories = Views.all(root(write), Spinner.class);
        assertEquals(3, categories.get(0).getAdapter().getCount());
        categories.get(0).setSelection(2);
        Views.field(root(write), "Che cosa racconti?").setText("Nebbia sul lago\nSi vede appena la riva.");
        // The empty item between the commas is dropped: each site receives 2 tags.
        Views.field(root(write), "Tag, separati da virgola").setText("nebbia, , inverno");

        Views.text(root(write), "Pubblica").performClick();
        // While sending, esiti ends with an ellipsis. The wait ends once the text is non-empty and
        // no longer ends that way.
        Wait.until(() -> !write.esiti.getText().toString().endsWith("\u2026") && write.esiti.getText().length() > 0);
        // The two sites may answer in either order, so the lines are sorted before comparing.
        assertEquals(List.of("\u2713 Il lago: pubblicato", "\u2713 Il porto: pubblicato"), sorted(write.esiti.getText().toString().split("\n")));
        for (WordPressSite site : List.of(lake, port)) {
            JSONObject post = site.posts.get(0);
            // The title is the first line of the text, and the content wraps each line in its own
            // paragraph.
            assertEquals(List.of("Nebbia sul lago", "<p>Nebbia sul lago</p><p>Si vede appena la riva.</p>", "publish", 3, 2),
                    List.of(post.getJSONObject("title").getString("rendered"), post.getJSONObject("content").getString("rendered"),
                            post.getString("status"), post.getInt("author"), post.getJSONArray("tags").length()));
        }
        assertEquals(new JSONArray().put(5).toString(), lake.posts.get(0).getJSONArray("categories").toString());
        // The port spinner was left untouched, so its post carries an empty category list.
        assertEquals(0, port.posts.get(0).getJSONArray("categories").length());
    }

    @Test
    public void aSiteThatRefusesTheCredentialsOffersItsSignIn() {
        // Same id sito1, so this replaces the port connection with a wrong user code.
        AssistantHelpers.upsertConnection(context, Stored.site("sito1", "Il porto", port.url(), "token-luca", "codice-scaduto", 3));
        CreaPostActivity write = open();
        Views.field(root(write), "Che cosa racconti?").setText("Nebbia sul lago");

        Views.text(root(write), "Pubblica").performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Accedi a Il porto", Shadows.shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = Wait.startedActivity();
        assertEquals(List.of(LoginSitoActivity.class.getName(), port.url() + "/wp-login.php", "Il porto"),
                List.of(login.getComponent().getClassName(), login.getStringExtra("url"), login.getStringExtra("sito")));
        // The lake site still published; only the port site, whose credentials were refused, has
        // no post.
        assertEquals(List.of(1, 0), List.of(lake.posts.size(), port.posts.size()));
    }

    @Test
    public void nothingIsSentWithoutACheckedSiteOrWithoutText() {
        CreaPostActivity write = open();
        // With no text, the empty-post message wins before any site is checked.
        Views.text(root(write), "Pubblica").performClick();
        assertEquals("Il post e' vuoto.", write.esiti.getText().toString());

        Views.field(root(write), "Che cosa racconti?").setText("Solo per me");
        // Clicking every checkbox unchecks all sites, which start out checked.
        for (CheckBox site : Views.all(root(write), CheckBox.class)) {
            site.performClick();
        }
        Views.text(root(write), "Pubblica").performClick();
        assertEquals("Scegli almeno un sito.", write.esiti.getText().toString());
        assertEquals(List.of(0, 0), List.of(lake.posts.size(), port.posts.size()));
    }

    private static List<String> sorted(String[] lines) {
        List<String> out = new ArrayList<>(List.of(lines));
        // A null comparator sorts the strings in natural order.
        out.sort(null);
        return out;
    }
}
