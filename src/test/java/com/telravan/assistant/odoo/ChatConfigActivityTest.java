/*
 * Robolectric tests for ChatConfigActivity that drive its form the way a user would: they fill
 * fields, press buttons, choose from dialogs and then read back what AssistantHelpers has stored.
 * Each test seeds stored preferences, connections or chats through Stored, or starts a local
 * server through the rule, before opening the activity. open builds the activity from an intent
 * that may name an existing chat, and form returns its container, where the Views helpers find
 * widgets by text or hint. Several steps re-read form(activity) after a click because the tests
 * expect the activity to rebuild its form.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.all;
import static com.telravan.assistant.odoo.Views.button;
import static com.telravan.assistant.odoo.Views.field;
import static com.telravan.assistant.odoo.Views.labels;
import static com.telravan.assistant.odoo.Views.pickModel;
import static com.telravan.assistant.odoo.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import app.ui.AssistantHelpers;
import app.ui.Chat;

import java.io.File;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.ModelEndpoint;
import stubs.SowayServer;

/** Creating and editing a chat: the form, its pickers against the stand-ins, and what is stored. */
@RunWith(RobolectricTestRunner.class)
public class ChatConfigActivityTest {

    /**
     * Hint texts of the endpoint, model and name fields; Views.field finds a field by its hint, so
     * these must match what the activity shows.
     */
    private static final String ENDPOINT_HINT = "https://api.groq.com/openai/v1";
    private static final String MODEL_HINT = "openai/gpt-oss-120b";
    private static final String NAME_HINT = "Es. Il blog, La palestra, Ricerche";

    /**
     * JUnit rule through which tests start a ModelEndpoint or SowayServer; start hands the server
     * back so its URL and token can be read.
     */
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void aNewChatStartsFromTheDefaultsAndIsCreatedWithWhatTheFormHolds() throws Exception {
        // The endpoint accepts key "sk-prova" and lists three models: one with no tags, one tagged
        // "image", and one tagged both "image" and "video", which is the only one the video picker
        // should offer.
        ModelEndpoint endpoint = standIns.start(new ModelEndpoint("sk-prova")
                .model("qwen/qwen3-8b").model("google/gemma-3", "image").model("qwen/qwen3-vl", "image", "video"));
        // Defaults a new chat starts from, stored under the "odoo_agent" preferences; the form
        // must show them before anything is typed.
        Stored.prefs("odoo_agent").edit().putString("chat_endpoint", endpoint.endpoint()).putString("chat_api_key", "sk-prova")
                .putString("chat_model", "qwen/qwen3-8b").putString("chat_persona", "Rispondi in breve").commit();
        // A single connection "c1" named "Ufficio", which becomes the source checkbox ticked
        // below.
        Stored.connections(Stored.soway("c1", "Ufficio", "http://127.0.0.1:1", "tok"));
        ChatConfigActivity activity = open(null);
        View form = form(activity);
        assertNotNull(text(activity.getWindow().getDecorView(), "Nuova chat"));
        assertEquals(endpoint.endpoint(), field(form, ENDPOINT_HINT).getText().toString());
        assertEquals("qwen/qwen3-8b", field(form, MODEL_HINT).getText().toString());
        assertEquals("Rispondi in breve", field(form, "Es. Sei l'assistente del blog. Scrivi in italiano, tono diretto…").getText().toString());

        field(form, NAME_HINT).setText("Ufficio vendite");
        // Source checkboxes are labelled with the connection name followed by a separator, so the
        // match is on the label's start only.
        checkBox(form, "Ufficio  ·  ").performClick();
        // Ticking a source re-reads a freshly fetched form, and the typed name must still be there
        // afterwards.
        assertEquals("Ufficio vendite", field(form(activity), NAME_HINT).getText().toString());
        // Ticking a source on a chat that does not exist yet stores nothing; only "Crea la chat"
        // saves.
        assertTrue(AssistantHelpers.loadChats(activity).isEmpty());
        button(form, "Vedi i modelli dell'endpoint").performClick();
        // The offered list is the endpoint's three models in alphabetical order; choosing gemma-3
        // replaces the qwen3-8b default, as chat.model confirms later.
        assertEquals(Arrays.asList("google/gemma-3", "qwen/qwen3-8b", "qwen/qwen3-vl"), pickModel("google/gemma-3"));
        button(form, "Scegli fra quelli che vedono i video").performClick();
        // Only the model tagged "video" is offered here.
        assertEquals(Collections.singletonList("qwen/qwen3-vl"), pickModel("qwen/qwen3-vl"));
        // 40 frames and 50 ms are outside the range the activity accepts: the assertions below
        // expect 16 frames and 100 ms to be stored instead.
        field(form, "Quanti fotogrammi per turno (consigliato 4)").setText("40");
        field(form, "Uno ogni quanti millisecondi (consigliato 1000)").setText("50");
        field(form, "Temperatura (vuoto = decide il server)").setText("0.4");
        field(form, "Tetto ai token della risposta (vuoto = nessuno)").setText("800");
        field(form, "Es. soway, blog, palestra").setText("ufficio");
        button(form, "Crea la chat").performClick();

        assertEquals("Chat creata", ShadowToast.getTextOfLatestToast());
        List<Chat> chats = AssistantHelpers.loadChats(activity);
        assertEquals(1, chats.size());
        Chat chat = chats.get(0);
        assertEquals("Ufficio vendite", chat.name);
        assertEquals(Collections.singletonList("c1"), chat.sources);
        assertEquals(endpoint.endpoint(), chat.endpoint);
        assertEquals("sk-prova", chat.apiKey);
        // The model chosen from the list, not the default from preferences.
        assertEquals("google/gemma-3", chat.model);
        assertEquals("qwen/qwen3-vl", chat.videoModel);
        assertEquals("Rispondi in breve", chat.persona);
        // Worked example: 40 typed is stored as 16, and 50 ms typed is stored as 100 ms.
        assertEquals(16, chat.videoFrameCount);
        assertEquals(100, chat.videoIntervalMs);
        // Zero delta, so the temperature parsed from "0.4" must match exactly.
        assertEquals(0.4, chat.temperature, 0.0);
        assertEquals(800, chat.maxTokens);
        assertEquals("ufficio", chat.wakeWord);
        // After creation the same screen switches to editing: the create button becomes "Salva",
        // and the tools line names the source whose tools are all in use.
        assertNotNull(button(form(activity), "Salva"));
        assertNotNull(text(form(activity), "Tutti gli strumenti di Ufficio"));
    }

    @Test
    public void theProviderListPutsTheChosenAddressInTheChatsEndpoint() {
        // No chat id, so the form opens as a new chat.
        ChatConfigActivity activity = open(null);

        button(form(activity), "Scegli il fornitore").performClick();
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Dove sta il modello", dialog.getTitle().toString());
        // The item is found by its label rather than by a fixed position, so reordering the
        // providers does not break the test.
        dialog.clickOnItem(labels(dialog.getItems()).indexOf("OpenRouter"));

        // Picking a provider writes its address into the endpoint field and prompts for the key
        // with a toast.
        assertEquals("https://openrouter.ai/api/v1", field(form(activity), ENDPOINT_HINT).getText().toString());
        assertEquals("OpenRouter: ora serve la chiave, poi «Vedi i modelli»", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChatWithABlankNameOrNamedAlmostLikeAnotherIsRefused() throws Exception {
        // Three stored chats to compare names against; no endpoint defaults are stored, so the
        // endpoint field starts empty.
        Stored.chats(Stored.chat("a1", "Palestra"), Stored.chat("a2", "Roma"), Stored.chat("a3", "Casa"));
        ChatConfigActivity activity = open(null);
        View form = form(activity);

        button(form, "Vedi i modelli dell'endpoint").performClick();
        // With an empty endpoint the models list is not fetched and a toast explains why.
        assertEquals("Serve almeno l'endpoint", ShadowToast.getTextOfLatestToast());
        // A name made only of spaces counts as blank.
        field(form, NAME_HINT).setText("   ");
        button(form, "Crea la chat").performClick();
        assertEquals("Dai un nome a questa chat", ShadowToast.getTextOfLatestToast());
        // Each candidate is close to a stored name: a case change plus one letter, the same
        // letters reordered, one changed letter, or an added suffix. Every one must be refused.
        for (String name : new String[] {"palestre", "Amor", "Cosa", "Roma 2"}) {
            field(form, NAME_HINT).setText(name);
            button(form, "Crea la chat").performClick();
            assertTrue(name, ShadowToast.getTextOfLatestToast().contains("si chiama gia' cosi', o quasi"));
        }
        // No refused attempt stored anything: the count is still the three seeded chats.
        assertEquals(3, AssistantHelpers.loadChats(activity).size());

        // A name unlike any stored one is accepted and adds a fourth chat.
        field(form, NAME_HINT).setText("Cucina");
        button(form, "Crea la chat").performClick();
        assertEquals("Chat creata", ShadowToast.getTextOfLatestToast());
        assertEquals(4, AssistantHelpers.loadChats(activity).size());
    }

    @Test
    public void aChatIsEditedWithItsToolsIconAndHeadphones() throws Exception {
        SowayServer soway = standIns.start(new SowayServer());
        // Three tools on the server; the picker will list them and the test unticks one.
        soway.tool("cerca_partner", "Cerca un contatto", args -> "[]");
        soway.tool("leggi_ordini", "Legge gli ordini", args -> "[]");
        soway.tool("crea_ordine", "Crea un ordine", args -> "{}");
        // Connection "c1" points at the running server with a token it issued, so the tools can
        // actually be read.
        Stored.connections(Stored.soway("c1", "Ufficio", soway.url(), soway.issueToken()));
        // The stored chat uses connection c1 as its only source and starts with no tools picked.
        Chat stored = new Chat("x1", "Ufficio", Collections.singletonList("c1"), Collections.emptyList(), "http://127.0.0.1:1/v1", "k", "m", "", -1.0, 0, "", 0);
        Stored.chats(stored);
        ChatConfigActivity activity = open("x1");
        assertNotNull(text(activity.getWindow().getDecorView(), "Impostazioni"));

        button(form(activity), "Scegli quali").performClick();
        // The tools are read in the background: a toast appears at once, and the dialog only
        // later, hence the wait.
        assertEquals("Leggo gli strumenti di Ufficio…", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> kept = new ArrayList<>();
        List<CheckBox> boxes = all(picker.getWindow().getDecorView(), CheckBox.class);
        // Every box except crea_ordine is left ticked; kept records them as "connection id:tool
        // name", the form in which the chat stores tools.
        for (CheckBox box : boxes) {
            if (box.getText().toString().equals("crea_ordine")) {
                box.performClick();
            } else {
                kept.add("c1:" + box.getText());
            }
        }
        assertTrue(kept.containsAll(Arrays.asList("c1:cerca_partner", "c1:leggi_ordini")));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the positive button, so the choice is stored before
        // it is read back.
        ShadowLooper.idleMainLooper();
        // The pick is saved straight away, without pressing "Salva".
        assertEquals(kept, AssistantHelpers.findChatById(activity, "x1").tools);
        // The summary counts the kept tools against all the tools listed, here 2 of 3.
        assertNotNull(text(form(activity), kept.size() + " strumenti scelti su " + boxes.size()));

        button(form(activity), "Scegli un'immagine").performClick();
        // The image button must start a document picker limited to images.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // Returns a 600x400 picture to the activity as the picker's result.
        Pictures.fromGallery(activity, request.intent, 600, 400);
        assertEquals("Immagine impostata", ShadowToast.getTextOfLatestToast());
        // The icon is written under the app's files directory as "icone/chat_" plus the chat id
        // plus ".png".
        File icon = new File(activity.getFilesDir(), "icone/chat_x1.png");
        Bitmap saved = BitmapFactory.decodeFile(icon.getPath());
        // A 600x400 source ends up 256 pixels on each side, so the saved icon is square whatever
        // the input's shape.
        assertEquals(256, saved.getWidth());
        assertEquals(256, saved.getHeight());
        assertEquals("chat_x1.png", AssistantHelpers.findChatById(activity, "x1").icon);
        assertNotNull(button(form(activity), "Cambia immagine"));

        // Grants the permission, turns the adapter on and bonds a single named device, so the
        // headset list has exactly one entry.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice headphones = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
        Shadows.shadowOf(headphones).setName("Cuffie Sony");
        Shadows.shadowOf(adapter).setBondedDevices(Collections.singleton(headphones));
        button(form(activity), "Scegli le cuffie").performClick();
        ShadowAlertDialog choose = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Quali cuffie comandano questa chat", choose.getTitle().toString());
        assertEquals(Collections.singletonList("Cuffie Sony"), labels(choose.getItems()));
        choose.clickOnItem(0);
        // Choosing the headset stores its address at once; its name is checked after "Salva".
        assertEquals("00:1A:7D:DA:71:13", AssistantHelpers.findChatById(activity, "x1").bluetoothMac);
        assertNotNull(text(form(activity), "Cuffie Sony  (00:1A:7D:DA:71:13)"));

        field(form(activity), NAME_HINT).setText("Ufficio acquisti");
        // Saving stores the renamed chat and closes the screen.
        button(form(activity), "Salva").performClick();
        assertEquals("Salvato", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Chat edited = AssistantHelpers.findChatById(activity, "x1");
        assertEquals("Ufficio acquisti", edited.name);
        // The icon, headset and tools chosen earlier survive the save of the whole form.
        assertEquals("chat_x1.png", edited.icon);
        assertEquals("Cuffie Sony", edited.bluetoothName);
        assertEquals(kept, edited.tools);

        // Reopened to check removal; the two "Togli" buttons are expected in this order: icon
        // first, headset second.
        ChatConfigActivity again = open("x1");
        List<Button> removes = new ArrayList<>();
        for (Button b : all(form(again), Button.class)) {
            if (b.getText().toString().equals("Togli")) {
                removes.add(b);
            }
        }
        removes.get(0).performClick();
        assertEquals("Tolta", ShadowToast.getTextOfLatestToast());
        // Removing the icon also deletes its file.
        assertFalse(icon.exists());
        removes.get(1).performClick();
        Chat cleared = AssistantHelpers.findChatById(again, "x1");
        assertEquals("", cleared.icon);
        assertEquals("", cleared.bluetoothMac);
        assertNotNull(text(form(again), "Nessuna"));

        // Keeps the dialog shown last so the wait below can tell the new picker apart from it.
        Object shown = ShadowDialog.getLatestDialog();
        button(form(again), "Scegli quali").performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Nessuno" unticks every tool, leaving 0 of the same total after confirming.
        button(none.getWindow().getDecorView(), "Nessuno").performClick();
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(text(form(again), "0 strumenti scelti su " + boxes.size()));
    }

    @Test
    public void withoutTheBluetoothPermissionNoHeadphonesAreListed() {
        // No Bluetooth permission is granted in this test.
        Stored.chats(Stored.chat("x1", "Ufficio"));
        ChatConfigActivity activity = open("x1");

        button(form(activity), "Scegli le cuffie").performClick();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED; the request code 88 is passed as the activity's
        // own request is expected to use it.
        activity.onRequestPermissionsResult(88, new String[] {Manifest.permission.BLUETOOTH_CONNECT}, new int[] {-1});

        assertEquals("Senza il permesso Bluetooth non posso vedere le tue cuffie", ShadowToast.getTextOfLatestToast());
        // Refusal ends with a toast, and no device dialog is shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---------------------------------------------------------------------------------------------

    private static ChatConfigActivity open(String chatId) {
        // With a "chat" extra the activity edits that chat; without it the activity creates a new
        // one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatConfigActivity.class);
        if (chatId != null) {
            intent.putExtra("chat", chatId);
        }
        // setup() runs the activity through create, start and resume, so its form is built before
        // the test returns.
        return Robolectric.buildActivity(ChatConfigActivity.class, intent).setup().get();
    }

    private static View form(ChatConfigActivity activity) {
        return activity.container;
    }

    /**
     * Returns the first checkbox whose label starts with labelStart; fails the test with an
     * AssertionError if none matches.
     */
    private static CheckBox checkBox(View root, String labelStart) {
        for (CheckBox box : all(root, CheckBox.class)) {
            if (box.getText().toString().startsWith(labelStart)) {
                return box;
            }
        }
        throw new AssertionError("no checkbox " + labelStart);
    }
}
