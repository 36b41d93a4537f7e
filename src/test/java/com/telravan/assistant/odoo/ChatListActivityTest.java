/*
 * Robolectric tests for ChatListActivity, covering the rows built from stored chats, where a row's
 * controls lead, deletion and its cleanup, and the card that publishes the device key. Tests seed
 * chats through store and chat, and conversations or preferences through AssistantHelpers, before
 * building the activity, then locate a chat's row with row and assert on texts inside it. The last
 * test starts a SowayServer and a WordPressSite and installs DeviceKeyStore, uninstalling it in a
 * finally block so later tests do not see it.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.button;
import static com.telravan.assistant.odoo.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.AssistantHelpers;
import app.ui.Chat;
import app.ui.DeviceKeys;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.DeviceKeyStore;
import stubs.SowayServer;
import stubs.WordPressSite;

/** The chat list: its chats, opening one, deleting one, and what it shows without chats. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {
    /**
     * Application context that both the seeding code and the activity read the same stored data
     * from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachChatShowsItsSourcesToolsModelAndLastMessageAndAHeadsetAddsItsCard() throws Exception {
        // x1 has source c1, two tools and no headset; the chat with id "soway" has no sources but
        // does have a headset.
        store(chat("x1", "Ufficio", "qwen/qwen3-8b", "", ""), chat("soway", "SoWay", "m", "00:1A:7D:DA:71:13", "Cuffie Sony"));
        AssistantHelpers.saveConversation(context, "x1", new JSONArray().put(new JSONObject().put("role", "user").put("content", "ciao"))
                .put(new JSONObject().put("role", "assistant").put("content", "Ciao, dimmi pure")));

        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();

        View office = row(activity, "Ufficio");
        // The summary shows the source name, the number of tools (2), the model without its prefix
        // before the slash, and the wake word "ufficio".
        assertNotNull(text(office, "Ufficio · 2 strumenti · qwen3-8b · \ud83d\udde3 \"ufficio\""));
        assertNotNull(text(office, "Ciao, dimmi pure"));
        // The x1 row carries a delete control, while the row of the chat with id "soway" is
        // expected to have none.
        assertNotNull(text(office, "\ud83d\uddd1"));
        View own = row(activity, "SoWay");
        assertNotNull(text(own, "nessuna fonte · m · \ud83d\udde3 \"ufficio\" · \ud83c\udfa7 Cuffie Sony"));
        assertNull(text(own, "\ud83d\uddd1"));
        // The grandparent of the "PeopleChat" label is its card; the card's second child is
        // expected to be hidden here.
        View people = (View) text(activity.container, "PeopleChat").getParent().getParent();
        assertEquals(View.GONE, ((ViewGroup) people).getChildAt(1).getVisibility());
        // A headset is set on one chat, so the headset-buttons card appears with its "Accendi"
        // button.
        assertNotNull(text(activity.container, "Tasti delle cuffie"));
        assertNotNull(button(activity.container, "Accendi"));
    }

    @Test
    public void withoutChatsTheListLeadsToANewChat() {
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();

        assertNotNull(text(activity.container, "Nessuna chat"));
        button(activity.container, "Crea una chat").performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatConfigActivity.class.getName(), next.getComponent().getClassName());
        // No "chat" extra, so the settings screen opens for a new chat.
        assertNull(next.getStringExtra("chat"));
    }

    @Test
    public void aChatOpensOnItsConversationAndOneWithoutAModelOpensItsSettings() throws Exception {
        // x2 has an empty model, so opening it must send the user to its settings instead of to a
        // conversation.
        store(chat("x1", "Ufficio", "qwen/qwen3-8b", "", ""), chat("x2", "Bozza", "", "", ""));
        AssistantHelpers.saveConversation(context, "x1", new JSONArray().put(new JSONObject().put("role", "user").put("content", "ciao"))
                .put(new JSONObject().put("role", "assistant").put("content", "Ciao, dimmi pure")));
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();

        text(row(activity, "Bozza"), "\u25b6").performClick();
        assertEquals("Manca il modello: aprine le impostazioni", ShadowToast.getTextOfLatestToast());
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatConfigActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("x2", settings.getStringExtra("chat"));

        text(row(activity, "Ufficio"), "\u25b6").performClick();
        Intent open = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatBollaActivity.class.getName(), open.getComponent().getClassName());
        // The conversation screen is built from the very intent the list started, so it receives
        // the same chat id.
        ChatBollaActivity chat = Robolectric.buildActivity(ChatBollaActivity.class, open).setup().get();
        assertNotNull(text(chat.flusso, "ciao"));
        assertNotNull(text(chat.flusso, "Ciao, dimmi pure"));

        // The voice queue or the bubble writes the same conversation from its thread: the screen follows.
        JSONArray later = Stored.conversation("x1")
                .put(new JSONObject().put("role", "user").put("content", "che ore sono"))
                .put(new JSONObject().put("role", "assistant").put("content", "Le dieci"));
        // Writing from another thread and then idling the main looper checks that the open screen
        // picks up the new messages.
        Thread voice = new Thread(() -> AssistantHelpers.saveConversation(context, "x1", later));
        voice.start();
        voice.join();
        ShadowLooper.idleMainLooper();
        assertNotNull(text(chat.flusso, "Le dieci"));
    }

    @Test
    public void aChatIsDeletedWithItsConversationAndRecipesAfterConfirming() throws Exception {
        store(chat("x1", "Ufficio", "qwen/qwen3-8b", "", ""));
        AssistantHelpers.saveConversation(context, "x1", new JSONArray().put(new JSONObject().put("role", "user").put("content", "ciao")));
        // Two stored recipes for x1, which the confirmation counts; x1 is also the value stored
        // under "ultima_innestata".
        context.getSharedPreferences("soway_ricette", 0).edit().putString("x1", "[{},{}]").commit();
        context.getSharedPreferences("soway_deposito", 0).edit().putString("ultima_innestata", "x1").commit();
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();

        text(row(activity, "Ufficio"), "\ud83d\uddd1").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title quotes the chat name, and the message gives the recipe count from the stored
        // array, here 2.
        assertEquals("Elimino \"Ufficio\"?", Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals("Sparisce la conversazione e le 2 chiamate che qui avevano funzionato. Non si torna indietro.",
                Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the deletion work posted on the main looper finish before checking.
        ShadowLooper.idleMainLooper();

        assertEquals("Chat eliminata", ShadowToast.getTextOfLatestToast());
        assertTrue(AssistantHelpers.loadChats(context).isEmpty());
        assertTrue(!context.getSharedPreferences("soway_conversazioni", 0).contains("x1"));
        assertTrue(!context.getSharedPreferences("soway_ricette", 0).contains("x1"));
        // The key is emptied rather than removed, because it pointed at the deleted chat.
        assertEquals("", context.getSharedPreferences("soway_deposito", 0).getString("ultima_innestata", null));
        assertNotNull(text(activity.container, "Nessuna chat"));
    }

    @Test
    public void myFingerprintIsPublishedOnMyOdooAndSitesAndTheAddressBookShowsSixNames() throws Exception {
        // Key store used by DeviceKeys in this test; the finally block uninstalls it again.
        DeviceKeyStore.install();
        try (SowayServer odoo = new SowayServer(); WordPressSite site = new WordPressSite()) {
            odoo.start();
            site.start();
            // Site user 3, whose token and code are used by the "blog" connection below.
            site.addUser(3, "Luca Bianchi", "token-luca", "codice-luca");
            // Seven partners are added, while the expected list holds six names in alphabetical
            // order, so the one sorting last is left out.
            for (String name : Arrays.asList("Gina", "Bruno", "Anna", "Franco", "Carla", "Elena", "Dario")) {
                odoo.partners.add(name, "", "", "");
            }
            store(chat("x1", "Ufficio", "qwen/qwen3-8b", "", ""));
            AssistantHelpers.upsertConnection(context, Stored.soway("c1", "Ufficio", odoo.url(), odoo.issueToken()));
            AssistantHelpers.upsertConnection(context, Stored.site("blog", "Il blog", site.url(), "token-luca", "codice-luca", 3));
            ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
            View people = (View) text(activity.container, "PeopleChat").getParent().getParent();
            String key = DeviceKeys.loadPublicKeyEncoded();
            String fingerprint = DeviceKeys.fingerprint(key);
            assertNotNull(text(people, fingerprint));
            // The names arrive from the server in the background, so the test polls until the last
            // expected one appears.
            Wait.until(() -> text(people, "\u2022  Franco") != null);
            assertEquals(Arrays.asList("\u2022  Anna", "\u2022  Bruno", "\u2022  Carla", "\u2022  Dario", "\u2022  Elena", "\u2022  Franco"),
                    Views.all(people, TextView.class).stream().map(t -> t.getText().toString()).filter(t -> t.startsWith("\u2022")).collect(Collectors.toList()));

            assertNotNull(text(people, "Non ancora pubblicata su Ufficio."));
            button(people, "Pubblica su Ufficio").performClick();
            // Publishing runs in the background; the message counts the sites as well as the
            // server.
            Wait.until(() -> text(people, "Pubblicata su Ufficio e sui tuoi 1 siti.") != null);
            String device = DeviceKeys.getOrCreateDeviceId(context);
            // The device's public key is stored on the server under the device id.
            assertEquals(key, odoo.chatEsterno.devices.get(device).getString("chiave_pubblica"));
            // The site records the server's base URL for user 3.
            assertEquals(odoo.url(), site.social.odooBases.get(3));
            JSONObject row = odoo.chatEsterno.directory.get(0);
            // The first directory row links the site's normalized URL and user id to the server,
            // device, key and fingerprint.
            assertEquals(Arrays.asList(AssistantHelpers.normalizeBaseUrl(site.url()), 3, odoo.url(), device, key, fingerprint),
                    Arrays.asList(row.get("sito"), row.get("wp_user_id"), row.get("odoo_base"), row.get("device_id"), row.get("chiave_pubblica"), row.get("impronta")));

            button(people, "Apri la rubrica").performClick();
            assertEquals(RubricaActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            DeviceKeyStore.uninstall();
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static Chat chat(String id, String name, String model, String headsetMac, String headsetName) {
        // Only x1 gets source c1 and two tools; every chat uses the wake word "ufficio", 4 frames
        // and 1000 ms, and the headset address and name passed in.
        return new Chat(id, name, id.equals("x1") ? Collections.singletonList("c1") : Collections.emptyList(),
                id.equals("x1") ? Arrays.asList("c1:gestisci_appunti", "c1:search_partners") : Collections.emptyList(),
                "http://127.0.0.1:9/v1", "k", model, "", "", "", 4, 1000, "", -1.0, 0, "ufficio", headsetMac, headsetName, "", 0L);
    }

    private void store(Chat... chats) {
        // Stores connection c1 first so that rows can show its name as a source.
        AssistantHelpers.upsertConnection(context, Stored.soway("c1", "Ufficio", "http://127.0.0.1:9", "tok"));
        Stored.chats(chats);
    }

    /** The row of the chat with the given name. */
    private static View row(ChatListActivity activity, String name) {
        for (TextView view : Views.all(activity.container, TextView.class)) {
            if (view.getText().toString().equals(name) && view.getParent().getParent() instanceof ViewGroup
                    && Views.all((View) view.getParent().getParent(), TextView.class).stream().anyMatch(t -> t.getText().toString().equals("\u2699"))) {
                return (View) view.getParent().getParent();
            }
        }
        throw new AssertionError("no chat " + name);
    }
}
