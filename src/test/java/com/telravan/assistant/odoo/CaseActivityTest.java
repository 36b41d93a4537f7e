/*
 * Robolectric tests of CaseActivity, driven through its views the way a user would. A home is a
 * connection saved with AssistantHelpers.upsertConnection plus a true flag under its id in the
 * "soway_case" preferences, and the tests check that only active, flagged connections are listed.
 * The panel and backend buttons start PortaleActivity, whose WebView URL is read back. The
 * assistant buttons confirm through a dialog and save a chat that copies the model of an existing
 * chat. A second press, or a press with no chat to copy from, is refused with a toast. The chat
 * store and these preferences are the state the activity and the test share.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import app.ui.AssistantHelpers;
import app.ui.Chat;
import app.ui.Connection;
import app.ui.ConnectionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

import stubs.ModelEndpoint;
import stubs.WordPressSite;

/** The homes: the active connections marked as homes, their panel and backend, their Google Home and Alexa chats. */
@RunWith(RobolectricTestRunner.class)
public class CaseActivityTest {
    /**
     * Field initialisers run in order, so this rule exists before the site field below hands its
     * stub to it.
     */
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every home points at this one stub site, and the panel and backend URLs checked below are
     * built from its url().
     */
    private final WordPressSite site = standIns.start(new WordPressSite());

    /**
     * Saves an active or inactive connection and then flags its id in "soway_case"; the first test
     * shows that both are needed, since the inactive c2 and the unflagged c3 are not listed.
     */
    private void home(String id, String name, boolean active) {
        AssistantHelpers.upsertConnection(context, new Connection(id, ConnectionType.WORDPRESS, name, site.url(),
                "", "", "", "", "tok", "codice", "", 0, 3, active, 0L, null));
        // commit() writes synchronously, so an activity built on the next line already sees the
        // flag.
        context.getSharedPreferences("soway_case", 0).edit().putBoolean(id, true).commit();
    }

    @Test
    public void listsTheActiveHomesAndOpensTheirPanelAndBackend() {
        home("c1", "Casa al mare (villa)", true);
        home("c2", "Baita", false);
        AssistantHelpers.upsertConnection(context, Stored.site("c3", "Blog", site.url(), "tok", "codice", 3));
        // Sets c1's per-home keys: an empty "nome_" value and a true "ha_" flag. The third test
        // leaves "ha_" unset and gets a note instead.
        context.getSharedPreferences("soway_case", 0).edit().putString("nome_c1", "").putBoolean("ha_c1", true).commit();
        CaseActivity cases = Robolectric.buildActivity(CaseActivity.class).setup().get();
        View root = cases.getWindow().getDecorView();

        assertNotNull(Views.text(root, "Casa al mare"));
        assertEquals(null, Views.text(root, "Baita"));
        assertEquals(null, Views.text(root, "Blog"));
        // Only c1 is listed, so exactly one button may read Backend.
        assertEquals(1, Views.all(root, Button.class).stream().filter(b -> "Backend".contentEquals(b.getText())).count());

        List<String> opened = new ArrayList<>();
        // Each click queues an intent, and PortaleActivity is started with it so the loaded URL
        // can be read. The expected pair is the site root with "/" for the panel and with
        // "/wp-admin/" for the backend.
        for (String label : Arrays.asList("Apri il pannello", "Backend")) {
            Views.button(root, label).performClick();
            Intent intent = Shadows.shadowOf(cases).getNextStartedActivity();
            PortaleActivity panel = Robolectric.buildActivity(PortaleActivity.class, intent).setup().get();
            opened.add(Shadows.shadowOf(panel.webView).getLastLoadedUrl());
        }
        assertEquals(Arrays.asList(site.url() + "/", site.url() + "/wp-admin/"), opened);
    }

    @Test
    public void createsTheGoogleHomeAndAlexaChatsOnceEach() throws Exception {
        try (ModelEndpoint model = new ModelEndpoint("k")) {
            model.start();
            // The new chats must take their endpoint, key and "modello-a" from this saved chat.
            AssistantHelpers.saveChat(context, new Chat("x1", "Casa", Collections.emptyList(), Collections.emptyList(),
                    model.endpoint(), "k", "modello-a", "", -1.0, 0, "", 0));
            home("c1", "Casa al mare", true);
            CaseActivity cases = Robolectric.buildActivity(CaseActivity.class).setup().get();
            View root = cases.getWindow().getDecorView();
            // Counted after the activity is set up, so the final check counts only what the button
            // presses add.
            int before = AssistantHelpers.loadChats(context).size();

            for (String assistant : Arrays.asList("Google Home", "Alexa")) {
                // The two buttons differ in their prefix as well as in the assistant word.
                String label = (assistant.equals("Alexa") ? "\uD83D\uDD0A " : "\uD83C\uDFE0 ") + assistant;
                Views.button(root, label).performClick();
                // Confirming the dialog posts work to the main looper, and idling it lets the chat
                // be saved and the toast shown before the checks.
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                Chat made = chat(assistant);
                assertEquals(assistant + " \u00b7 Casa al mare", made.name);
                assertEquals(Collections.singletonList("c1"), made.sources);
                assertEquals("modello-a", made.model);
                assertEquals("Chat " + made.name + " pronta", ShadowToast.getTextOfLatestToast());

                // Kept so the next check can show that a second press opens no new dialog and only
                // shows the toast naming the existing chat.
                AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
                Views.button(root, label).performClick();
                assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
                assertEquals("Hai gia' una chat con la parola \"" + assistant + "\": " + made.name, ShadowToast.getTextOfLatestToast());
            }
            // One chat per assistant word: the repeated presses add nothing.
            assertEquals(before + 2, AssistantHelpers.loadChats(context).size());
        }
    }

    @Test
    public void withoutAModelOrAnyHomeNothingIsMade() {
        // With no homes at all, the activity shows only its empty-state text.
        CaseActivity empty = Robolectric.buildActivity(CaseActivity.class).setup().get();
        assertNotNull(Views.text(empty.getWindow().getDecorView(), "Non hai ancora nessuna casa collegata."));

        home("c1", "Casa al mare", true);
        CaseActivity cases = Robolectric.buildActivity(CaseActivity.class).setup().get();
        // No chat is saved in this test, so there is no model to copy: the toast asks for one and
        // the store stays empty.
        Views.button(cases.getWindow().getDecorView(), "\uD83C\uDFE0 Google Home").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Configura prima il modello di una chat", ShadowToast.getTextOfLatestToast());
        assertTrue(AssistantHelpers.loadChats(context).isEmpty());

        // c1 has no "ha_" flag here, so its note is shown, and clicking it starts a VIEW intent.
        View note = Views.text(cases.getWindow().getDecorView(),
                "Questa casa non ha ancora Home Assistant collegato. Si configura da portale.example \u2192");
        note.performClick();
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(cases).getNextStartedActivity().getAction());
    }

    /**
     * Returns the first stored chat whose persona contains the word. If none matches it throws
     * AssertionError, which fails the test.
     */
    private Chat chat(String word) {
        for (Chat c : AssistantHelpers.loadChats(context)) {
            if (c.persona.contains(word)) {
                return c;
            }
        }
        throw new AssertionError("no chat for " + word);
    }
}
