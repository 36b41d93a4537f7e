/*
 * Opens ConfigActivity under Robolectric and works each settings card the way a user would: fields
 * are found by hint and buttons by label. It then checks the toasts, the dialogs and the
 * SharedPreferences the card writes, which are "odoo_agent" and "soway_deposito". Model lists come
 * from a stubs.ModelEndpoint that accepts one key and tags models by capability, the server voice
 * goes through a stubs.VoiceBridge, and phone voices go through Robolectric's text-to-speech
 * shadow. Wait.until awaits background work, and untilToast also advances the main looper while it
 * polls. open builds a fresh activity, which tests use to check that saved values come back when
 * the screen is reopened.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.button;
import static com.telravan.assistant.odoo.Views.card;
import static com.telravan.assistant.odoo.Views.field;
import static com.telravan.assistant.odoo.Views.find;
import static com.telravan.assistant.odoo.Views.labels;
import static com.telravan.assistant.odoo.Views.pickModel;
import static com.telravan.assistant.odoo.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.Switch;

import app.ui.AssistantHelpers;
import app.ui.Chat;
import app.ui.WakeWordDetector;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubs.ModelEndpoint;
import stubs.VoiceBridge;

/** The settings page: each card's fields and buttons against the stand-ins, and what they store. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * These hints are how the fields are looked up; they must match the activity's hints character
     * for character.
     */
    private static final String ENDPOINT_HINT = "https://api.groq.com/openai/v1";
    private static final String KEY_HINT = "gsk-… / sk-…";
    private static final String MODEL_HINT = "openai/gpt-oss-120b";
    private static final String AUDIO_HINT = "es. google/gemini-2.5-flash-lite";

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void theDefaultModelForNewChatsIsPickedFromTheEndpointAndSaved() {
        // The endpoint accepts only "sk-prova"; the second argument tags a model with a
        // capability, which the filtered pickers select on.
        ModelEndpoint endpoint = standIns.start(new ModelEndpoint("sk-prova")
                .model("qwen/qwen3-8b").model("google/gemma-3", "image").model("openai/gpt-audio", "audio"));
        ConfigActivity activity = open();
        View card = card(activity, "Chat (AI)");
        // The endpoint is entered with a trailing slash; the saved value checked below has none,
        // so saving trims it.
        field(card, ENDPOINT_HINT).setText(endpoint.endpoint() + "/");
        field(card, KEY_HINT).setText("sk-prova");

        button(card, "Vedi i modelli").performClick();
        // pickModel returns the dialog's list and picks the named model; the list comes back in
        // alphabetical order and includes untagged models.
        assertEquals(Arrays.asList("google/gemma-3", "openai/gpt-audio", "qwen/qwen3-8b"), pickModel("google/gemma-3"));
        assertEquals("google/gemma-3", field(card, MODEL_HINT).getText().toString());

        // The picker for models that hear lists only the model tagged "audio".
        button(card, "Scegli fra quelli che sentono").performClick();
        assertEquals(Collections.singletonList("openai/gpt-audio"), pickModel("openai/gpt-audio"));
        assertEquals("openai/gpt-audio", field(card, AUDIO_HINT).getText().toString());

        field(card, "Es. Rispondi in italiano, tono diretto…").setText("Rispondi in breve");
        button(card, "Salva").performClick();

        assertEquals("Salvato", ShadowToast.getTextOfLatestToast());
        SharedPreferences agent = Stored.prefs("odoo_agent");
        assertEquals(endpoint.endpoint(), agent.getString("chat_endpoint", null));
        assertEquals("sk-prova", agent.getString("chat_api_key", null));
        assertEquals("google/gemma-3", agent.getString("chat_model", null));
        assertEquals("Rispondi in breve", agent.getString("chat_persona", null));
        // The audio model is stored in "soway_deposito", not in "odoo_agent" with the other chat
        // settings.
        assertEquals("openai/gpt-audio", Stored.prefs("soway_deposito").getString("modello_audio", null));
        View reopened = card(open(), "Chat (AI)");
        assertEquals(endpoint.endpoint(), field(reopened, ENDPOINT_HINT).getText().toString());
        assertEquals("openai/gpt-audio", field(reopened, AUDIO_HINT).getText().toString());
    }

    @Test
    public void theProviderListPutsTheChosenAddressInTheEndpoint() {
        ConfigActivity activity = open();
        View card = card(activity, "Chat (AI)");

        button(card, "Scegli il fornitore").performClick();
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<String> items = labels(dialog.getItems());
        assertEquals("Dove stanno i modelli", dialog.getTitle().toString());
        // The item is picked by its label's index, so the test does not depend on where the
        // provider sits in the list.
        dialog.clickOnItem(items.indexOf("Groq"));

        assertEquals("https://api.groq.com/openai/v1", field(card, ENDPOINT_HINT).getText().toString());
        assertEquals("Groq: ora serve la chiave, poi «Vedi i modelli»", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modelListsAreRefusedWithoutEndpointOrKeyOrAFittingModel() {
        ModelEndpoint endpoint = standIns.start(new ModelEndpoint("sk-prova").model("qwen/qwen3-8b").model("google/gemma-3", "image"));
        ConfigActivity activity = open();
        View card = card(activity, "Chat (AI)");

        button(card, "Vedi i modelli").performClick();
        // Both the full list and a filtered list refuse before making any request when the
        // endpoint is empty.
        assertEquals("Serve almeno l'endpoint", ShadowToast.getTextOfLatestToast());
        button(card, "Scegli fra quelli che vedono i video").performClick();
        assertEquals("Serve almeno l'endpoint", ShadowToast.getTextOfLatestToast());

        field(card, ENDPOINT_HINT).setText(endpoint.endpoint());
        field(card, KEY_HINT).setText("sk-sbagliata");
        button(card, "Vedi i modelli").performClick();
        // With the wrong key the endpoint answers 401, and the toast carries that status.
        Wait.until(() -> ShadowToast.getTextOfLatestToast().startsWith("Non riuscito: HTTP 401"));

        field(card, KEY_HINT).setText("sk-prova");
        button(card, "Scegli fra quelli che vedono i video").performClick();
        // The key works but no model is tagged for video, so only the refusal toast appears and no
        // dialog opens.
        Wait.until(() -> ShadowToast.getTextOfLatestToast().equals("Non ci sono modelli che vedono i video"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void whoYouAreIsSavedAndGoesIntoTheChatsContext() {
        ConfigActivity activity = open();
        View card = card(activity, "Chi sei tu");
        // The name is typed with spaces around it; it is stored trimmed.
        field(card, "Mario Rossi").setText(" Teodoro Bianchi ");
        field(card, "Teo").setText("Teo");
        field(card, "Via e città").setText("Via Roma 1, Torino");

        button(card, "Salva").performClick();

        assertEquals("Salvato: vale da subito, anche nelle chat già aperte", ShadowToast.getTextOfLatestToast());
        assertEquals("Teodoro Bianchi", Stored.prefs("soway_deposito").getString("mio_nome", null));
        // basePrompt already includes all three values straight after saving, without reopening
        // any chat.
        String context = AssistantHelpers.basePrompt(activity);
        assertTrue(context, context.contains("Teodoro Bianchi") && context.contains("Teo") && context.contains("Via Roma 1, Torino"));
        assertEquals("Via Roma 1, Torino", field(card(open(), "Chi sei tu"), "Via e città").getText().toString());
    }

    @Test
    public void theSwitchboardTakesItsNameAndPhraseAndHowItWakes() throws Exception {
        ConfigActivity activity = open();
        // With no chat stored, the card only says that the switchboard does not exist yet.
        assertNotNull(text(card(activity, "Il centralino"), "Non ancora creato: serve almeno una chat con un modello."));
        // Storing a chat with a model, then reopening, makes the card editable; the constructor
        // arguments are passed as they stand.
        Stored.chats(new Chat("marvin", "Marvin", Collections.emptyList(), Collections.emptyList(), "http://127.0.0.1:1/v1", "", "m", "", -1.0, 0, "Marvin", 0));
        activity = open();
        View card = card(activity, "Il centralino");
        field(card, "Centralino").setText("Jarvis");
        // The trailing space is trimmed when saved.
        field(card, "innestati su").setText("passami ");

        button(card, "Salva").performClick();

        assertEquals("Centralino aggiornato", ShadowToast.getTextOfLatestToast());
        assertEquals("Jarvis", Stored.prefs("soway_deposito").getString("parola_centralino", null));
        assertEquals("passami", Stored.prefs("soway_deposito").getString("formula_innesto", null));
        // Saving also copies the new wake word onto the stored chat.
        assertEquals("Jarvis", AssistantHelpers.findChatById(activity, "marvin").wakeWord);
        card = card(activity, "Il centralino");
        assertNotNull(text(card, "Attivo: dì \"Jarvis\" e poi quello che vuoi."));

        button(card, "Scegli come svegliarlo").performClick();
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Parola di sveglia", dialog.getTitle().toString());
        List<String> items = labels(dialog.getItems());
        // Item 0 keeps continuous transcription; item 1 is a preset whose label must equal
        // WakeWordDetector.WAKE_WORDS for the key stored in "modello_sveglia".
        assertEquals("Trascrizione continua (come prima)", items.get(0));
        String preset = items.get(1);
        dialog.clickOnItem(1);

        String key = Stored.prefs("soway_deposito").getString("modello_sveglia", "");
        assertEquals(preset, WakeWordDetector.WAKE_WORDS.get(key));
        assertEquals("Ora ti sente dire \"" + preset + "\"", ShadowToast.getTextOfLatestToast());
        // Choosing a sound-based preset starts WakeWordService.
        Intent service = Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(WakeWordService.class.getName(), service.getComponent().getClassName());
        card = card(activity, "Il centralino");
        assertNotNull(text(card, "Adesso: \"" + preset + "\" dal suono"));

        button(card, "Insegnagli la tua parola").performClick();
        assertEquals(MarvinActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServerVoiceIsSwitchedOnAndTriedThroughTheBridge() throws Exception {
        VoiceBridge bridge = standIns.start(new VoiceBridge("Ada", "Bruno"));
        Speech.playerReadsBridgeWav();
        ConfigActivity activity = open();
        View card = card(activity, "Con che voce parla");
        Switch server = find(card, Switch.class);
        // Flipping the switch stores "voce_dal_server" at once, without pressing any save button.
        server.performClick();
        assertTrue(Stored.prefs("soway_deposito").getBoolean("voce_dal_server", false));
        // The bridge address is typed with a trailing slash; the stored value has none.
        field(card, "http://192.168.1.51:8099").setText(bridge.url() + "/");
        field(card, "nome della voce (vuoto = quella predefinita)").setText("Bruno");

        button(card, "Salva il ponte").performClick();
        assertEquals("Salvato", ShadowToast.getTextOfLatestToast());
        assertEquals(bridge.url(), Stored.prefs("soway_deposito").getString("ponte_voce", null));
        assertEquals("Bruno", Stored.prefs("soway_deposito").getString("voce_del_ponte", null));

        button(card, "Prova").performClick();
        assertEquals("Chiedo al ponte…", ShadowToast.getTextOfLatestToast());
        untilToast("Il ponte ha risposto");
        assertEquals(1, bridge.said.size());
        assertEquals("Ciao, sono la voce del server.", bridge.said.get(0).text);
        assertEquals("Bruno", bridge.said.get(0).speaker);

        // The bridge was started knowing only "Ada" and "Bruno"; asking for "Carla" gives the
        // failure toast, and the bridge records nothing new.
        field(card, "nome della voce (vuoto = quella predefinita)").setText("Carla");
        button(card, "Prova").performClick();
        untilToast("Il ponte non risponde: controlla l'indirizzo");
        assertEquals(1, bridge.said.size());
    }

    @Test
    public void aPhoneVoiceIsChosenAndResetToTheSystemOne() {
        // Two Italian voices: a local one at quality 400 and a network one at 300; the dialog
        // labels each with its locale, a quality word and whether it needs the network, then its
        // name.
        ShadowTextToSpeech.addVoice(new Voice("it-it-x-kda-local", Locale.ITALY, 400, 200, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("it-it-x-itd-network", Locale.ITALY, 300, 200, true, Collections.emptySet()));
        ConfigActivity activity = open();

        button(card(activity, "Con che voce parla"), "Scegli la voce").performClick();
        assertEquals("Chiedo l'elenco al telefono…", ShadowToast.getTextOfLatestToast());
        // The phone's speech engine finishes starting.
        TextToSpeech engine = Speech.voiceStarted();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(Shadows.shadowOf(engine).isShutdown());
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("2 voci disponibili", dialog.getTitle().toString());
        List<String> items = labels(dialog.getItems());
        assertEquals(Arrays.asList("it_IT · media, richiede rete\nit-it-x-itd-network", "it_IT · alta\nit-it-x-kda-local"), items);
        dialog.clickOnItem(0);

        assertEquals("it-it-x-itd-network", Stored.prefs("soway_deposito").getString("voce_scelta", null));
        // A second engine is started with the chosen voice and speaks a confirmation.
        TextToSpeech voice = Speech.voiceStarted();
        assertEquals("it-it-x-itd-network", Shadows.shadowOf(voice).getCurrentVoice().getName());
        assertEquals("Da adesso parlo così.", Shadows.shadowOf(voice).getLastSpokenText());
        View card = card(activity, "Con che voce parla");
        assertNotNull(text(card, "it-it-x-itd-network"));
        // The card has another "Prova" button for the server voice, so this one is looked up in
        // the row that holds "Scegli la voce".
        button((View) button(card, "Scegli la voce").getParent(), "Prova").performClick();
        assertEquals("Ciao, sono la voce di Velmora.", Shadows.shadowOf(voice).getLastSpokenText());

        // "Sistema" stores an empty string rather than removing the key.
        button(card, "Sistema").performClick();
        assertEquals("", Stored.prefs("soway_deposito").getString("voce_scelta", null));
        assertNotNull(text(card(activity, "Con che voce parla"), "quella di sistema"));
    }

    @Test
    public void voiceDebugModeTogglesAndKeepsTheSecondsBetween5And300() {
        ConfigActivity activity = open();
        View card = card(activity, "Modalità debug della voce");
        // Entering 3 stores 5, and 900 later saves as 300, so the seconds are clamped to the range
        // 5 to 300.
        field(card, "30").setText("3");

        button(card, "Accendi").performClick();

        assertEquals("Debug acceso: apri la bolla", ShadowToast.getTextOfLatestToast());
        assertTrue(Stored.prefs("soway_deposito").getBoolean("debug_voce", false));
        assertEquals(5, Stored.prefs("soway_deposito").getInt("debug_secondi", 0));
        card = card(activity, "Modalità debug della voce");
        assertNotNull(text(card, "accesa"));
        field(card, "30").setText("900");
        button(card, "Salva i secondi").performClick();
        assertEquals("300 secondi", ShadowToast.getTextOfLatestToast());

        button(card, "Spegni").performClick();
        assertEquals("Debug spento", ShadowToast.getTextOfLatestToast());
        assertFalse(Stored.prefs("soway_deposito").getBoolean("debug_voce", true));
        // After reopening, the field shows the clamped 300, not the 900 that was typed.
        assertEquals("300", field(card(activity, "Modalità debug della voce"), "30").getText().toString());
    }

    @Test
    public void theAgentsPageOpensInTheBrowserAtTheUsersServer() {
        // The base URL ends with a slash; the page that opens only has to start with it.
        Stored.prefs("odoo_agent").edit().putString("base_url", "http://127.0.0.1:8069/").commit();
        ConfigActivity activity = open();

        button(card(activity, "Porta SoWay su PC e browser"), "Apri la pagina degli agenti").performClick();

        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().startsWith("http://127.0.0.1:8069/"));
    }

    // ---------------------------------------------------------------------------------------------

    private static ConfigActivity open() {
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    private static void untilToast(String message) {
        Wait.until(() -> {
            // Each poll idles the main looper for 200 ms, so toasts posted after a delay on the
            // main thread get the chance to appear.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
            return message.equals(ShadowToast.getTextOfLatestToast());
        });
    }
}
