/*
 * Drives the chat screen of one saved chat through whole turns and checks what the feed shows,
 * what reaches the model endpoint and what is stored afterwards. Each test opens the screen with
 * open(), which first stores the SoWay connection "c1" and the chat "x1". It then types through
 * send(), which waits on the activity's responding flag so that every assertion sees a finished
 * turn. Tool calls, token renewal, edits, voice, pictures, playlists and retries are all checked
 * against the records the local servers keep: model.requests, soway.notes and soway.accessTokens.
 * texts() and bar() read the feed and the bottom bar by their position in contentLayout.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.all;
import static com.telravan.assistant.odoo.Views.button;
import static com.telravan.assistant.odoo.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.AssistantHelpers;
import app.ui.Chat;
import app.ui.Connection;
import app.ui.ConnectionType;
import app.ui.SowayUtils;
import app.ui.VoiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import stubs.MediaHost;
import stubs.ModelEndpoint;
import stubs.SowayServer;

/** The conversation screen of an AI chat, against the model endpoint and SoWay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatBollaActivityTest {
    /**
     * The text names the tool calls the answer is expected to make: scheda_strumento for
     * gestisci_appunti, then esegui_strumento saving the note "comprare il latte". The tests that
     * send it check for that note on the SoWay server.
     */
    private static final String SAVE_NOTE = "scheda_strumento {\"strumento\":\"gestisci_appunti\"} poi esegui_strumento "
            + "{\"strumento\":\"gestisci_appunti\",\"argomenti\":{\"action\":\"salva\",\"testo\":\"comprare il latte\"}}";

    /**
     * The field initializers below call standIns.start, and Java runs field initializers in
     * textual order. The rule must therefore be declared before them.
     */
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The SoWay server gives out the tokens that open() stores in the connection, and it keeps the
     * notes that tools save.
     */
    private final SowayServer soway = standIns.start(new SowayServer());
    /**
     * The endpoint is registered with the key and the text model that the chat built in open()
     * uses. Tests inspect its requests list to see exactly what was sent.
     */
    private final ModelEndpoint model = standIns.start(new ModelEndpoint("sk-prova").model("qwen/qwen3-8b"));
    private final MediaHost media = standIns.start(new MediaHost());

    @Test
    public void aMessageGetsTheStreamedAnswerAndTheConversationIsSaved() throws Exception {
        ChatBollaActivity activity = open(soway.issueToken(), "");

        send(activity, "ciao");

        // Four rows are expected: the question, the folded reasoning header, the reasoning text,
        // and the answer. The endpoint answers by echoing the user's text, so both the first and
        // the last row read "ciao".
        assertEquals(Arrays.asList("ciao", "\u25b8  Ragionamento", "Ripeto quello che ha scritto.", "ciao"), texts(activity));
        JSONObject last = model.requests.get(model.requests.size() - 1);
        assertTrue(last.getBoolean("stream"));
        // The third tool offered in the streamed request is expected to be esegui_strumento.
        assertEquals("esegui_strumento", last.getJSONArray("tools").getJSONObject(2).getJSONObject("function").getString("name"));
        // The user turn is read at index 1 and the answer at index 2, so an earlier entry sits at
        // index 0 of the stored conversation.
        JSONArray saved = Stored.conversation("x1");
        assertEquals("user", saved.getJSONObject(1).getString("role"));
        assertEquals("ciao", saved.getJSONObject(1).getString("content"));
        assertEquals("ciao", saved.getJSONObject(2).getString("content"));
        assertEquals("ciao", AssistantHelpers.lastMessagePreview(context, "x1"));
    }

    @Test
    public void aMessageAfterACutOffAnswerTellsTheModelWhatWasHeard() throws Exception {
        ChatBollaActivity activity = open(soway.issueToken(), "");
        send(activity, "ciao");
        // These lines fake a reply that was being read aloud and is interrupted 14 characters in.
        // "Sono le quindici..." cut at offset 14 gives "Sono le quindi", which is the text the
        // next request must report as heard.
        VoiceController.spokenText = "Sono le quindici e dieci, e domani piove";
        VoiceController.spokenOffset = 14;
        VoiceController.speaking = true;
        VoiceController.stopSpeaking();

        send(activity, "basta");
        // lastSpokenText is static, so it is cleared here to keep the cut-off reply out of later
        // tests.
        VoiceController.lastSpokenText = "";

        String sent = model.requests.get(model.requests.size() - 1).getJSONArray("messages").toString();
        // The messages array is checked in its JSON text form, where newlines and quotes appear
        // escaped. That is why the expected fragment contains \\n and \\\".
        assertTrue(sent, sent.contains("Ha sentito solo:\\n\\\"Sono le quindi\\\"\\nNon ripetere"));
    }

    @Test
    public void aToolAskedForByNameRunsOnTheSowayServerAndItsResultIsTheAnswer() throws Exception {
        ChatBollaActivity activity = open(soway.issueToken(), "");

        send(activity, SAVE_NOTE);

        assertEquals(1, soway.notes.notes.size());
        assertEquals("comprare il latte", soway.notes.notes.get(0).getString("testo"));
        List<String> shown = texts(activity);
        // The tool shows one row marked with a dot and another marked with a check. The test
        // requires both rows, not just the final one.
        assertTrue(shown.toString(), shown.contains("\u25b8  \u00b7  gestisci_appunti"));
        assertTrue(shown.toString(), shown.contains("\u25b8  \u2713  gestisci_appunti"));
        String answer = shown.get(shown.size() - 1);
        // The final bubble is the tool result itself, as JSON. Its "appunto" field must match the
        // note the server stored.
        assertEquals(soway.notes.notes.get(0).toString(), new JSONObject(answer).getJSONObject("appunto").toString());
    }

    @Test
    public void theLastQuestionIsEditedAndAskedAgain() throws Exception {
        ChatBollaActivity activity = open(soway.issueToken(), "");
        send(activity, "ciao");

        // Modifica opens a dialog that is prefilled with the last question. Confirming it replaces
        // that turn instead of adding a new one.
        bar(activity, "\u270e Modifica").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText question = Views.find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("ciao", question.getText().toString());
        question.setText("buongiorno");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, so the looper is run before
        // waiting for the new turn to end.
        ShadowLooper.idleMainLooper();
        Wait.until(() -> !activity.responding);

        assertEquals(Arrays.asList("buongiorno", "\u25b8  Ragionamento", "Ripeto quello che ha scritto.", "buongiorno"), texts(activity));
        JSONArray saved = Stored.conversation("x1");
        // Three entries remain after the edit, the same count as after one turn, so the old
        // question and answer were replaced.
        assertEquals(3, saved.length());
        assertEquals("buongiorno", saved.getJSONObject(1).getString("content"));
        assertEquals("buongiorno", saved.getJSONObject(2).getString("content"));
    }

    @Test
    public void theFeedIsClearedAndTheHeaderFoldsAndUnfolds() throws Exception {
        ChatBollaActivity activity = open(soway.issueToken(), "");
        // Child 0 of contentLayout is the header, which shows the model name while it is unfolded.
        View header = activity.contentLayout.getChildAt(0);
        assertNotNull(text(header, "qwen/qwen3-8b"));
        send(activity, "ciao");

        text(header, "\u25b4").performClick();
        // The header is read again from child 0 rather than through the saved reference, which is
        // expected to lose the model name once folded.
        assertNull(text(activity.contentLayout.getChildAt(0), "qwen/qwen3-8b"));
        text(activity.contentLayout.getChildAt(0), "\u25be").performClick();
        assertNotNull(text(activity.contentLayout.getChildAt(0), "qwen/qwen3-8b"));

        bar(activity, "Pulisci").performClick();
        // Pulisci leaves only the intro line on screen. The stored conversation keeps its three
        // entries, so clearing affects the feed and not storage.
        assertEquals(Collections.singletonList("Scrivi qui sotto per parlare con Ufficio."), texts(activity));
        assertEquals(3, Stored.conversation("x1").length());
    }

    @Test
    public void aSpokenMessageIsSent() throws Exception {
        // Without this call the screen finds no speech recognizer, and the microphone button would
        // have nothing to start.
        Speech.recognizerAvailable();
        ChatBollaActivity activity = open(soway.issueToken(), "");

        bar(activity, "\ud83c\udfa4").performClick();
        ShadowLooper.idleMainLooper();
        // The recognizer is reported ready, which makes the screen show the "Parla…" toast. The
        // heard phrase then goes out like a typed message.
        ShadowSpeechRecognizer listening = Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        listening.triggerOnReadyForSpeech(new Bundle());
        assertEquals("Parla\u2026", ShadowToast.getTextOfLatestToast());
        Speech.hear("che ore sono");
        Wait.until(() -> !activity.responding);

        assertEquals(Arrays.asList("che ore sono", "\u25b8  Ragionamento", "Ripeto quello che ha scritto.", "che ore sono"), texts(activity));
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraGoesToTheImageModelAndTextToTheTextModel() throws Exception {
        // An image-capable model is added to the endpoint, and the stored preference
        // modello_immagini picks it for messages that carry a picture.
        model.model("google/gemma-3-27b-it", "image");
        context.getSharedPreferences("soway_deposito", 0).edit().putString("modello_immagini", "google/gemma-3-27b-it").commit();
        ChatBollaActivity activity = open(soway.issueToken(), "");
        ShadowActivity shadow = Shadows.shadowOf(activity);

        bar(activity, "\ud83d\uddbc").performClick();
        // Item 0 of the picture dialog is the gallery and item 1 is the camera. Each launches its
        // own intent with its own request code.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals(4801, gallery.requestCode);
        // A picture made from the sizes 2048 and 1024 is handed back as the gallery's result. The
        // app reports "Preparo l'immagine…" while it gets the picture ready.
        Pictures.fromGallery(activity, gallery.intent, 2048, 1024);
        assertEquals("Preparo l'immagine\u2026", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> texts(activity).size() > 1 && !activity.responding);

        JSONObject user = model.lastUserMessage();
        // No text was typed, so the question "Cosa vedi in questa immagine?" goes as the first
        // content part and the picture as the second.
        assertEquals("Cosa vedi in questa immagine?", user.getJSONArray("content").getJSONObject(0).getString("text"));
        assertEquals("google/gemma-3-27b-it", model.requests.get(model.requests.size() - 1).getString("model"));
        String sent = user.getJSONArray("content").getJSONObject(1).getJSONObject("image_url").getString("url");
        // The image URL is a data URL. The part after the comma decodes to a picture 1024 wide, so
        // a larger picture is scaled down before it is sent.
        assertEquals(1024, ImageIO.read(new ByteArrayInputStream(Base64.decode(sent.substring(sent.indexOf(',') + 1), 0))).getWidth());
        assertEquals("Cosa vedi in questa immagine?", texts(activity).get(texts(activity).size() - 1));

        // Text already in the field goes along with the next picture in place of the default
        // question.
        activity.inputField.setText("e questa?");
        bar(activity, "\ud83d\uddbc").performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(4802, camera.requestCode);
        assertEquals(activity.pendingPhotoUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The capture intent carries pendingPhotoUri as its output. The test writes a 600 by 400
        // PNG to the cache file that the URI names, as a camera app would, before returning
        // RESULT_OK.
        File shot = new File(activity.getCacheDir(), activity.pendingPhotoUri.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(Pictures.png(600, 400));
        }
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The picture turn is shown as the typed text behind a picture mark.
        Wait.until(() -> texts(activity).contains("\ud83d\uddbc  e questa?") && !activity.responding);
        assertEquals("e questa?", model.lastUserMessage().getJSONArray("content").getJSONObject(0).getString("text"));
        send(activity, "grazie");
        // A plain text message after the picture goes back to the chat's own text model.
        assertEquals("qwen/qwen3-8b", model.requests.get(model.requests.size() - 1).getString("model"));
    }

    @Test
    public void aPlaylistInTheAnswerIsReadAndTheChosenChannelPlays() throws Exception {
        // The media host serves a two-entry playlist. Its URL, placed inside a sentence, is what
        // the feed has to pick out.
        String playlist = media.put("/tv/canali.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Rai News\nhttp://127.0.0.1:9/rainews.m3u8\n"
                + "#EXTINF:-1 tvg-id=\"tg\",Radio Lago\nhttp://127.0.0.1:9/lago.mp3\n");
        // Playing a stream needs permission to draw over other apps, so it is granted before the
        // channel is chosen.
        ShadowSettings.setCanDrawOverlays(true);
        ChatBollaActivity activity = open(soway.issueToken(), "");

        send(activity, "guarda " + playlist + " stasera");
        // A link in the message shows a card labelled with the file name. Its "Scegli un canale"
        // button loads the list in the background.
        assertNotNull(text(activity.flusso, "canali.m3u"));
        button(activity.flusso, "Scegli un canale").performClick();
        assertEquals("Leggo l'elenco\u2026", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog channels = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("2 canali", channels.getTitle().toString());
        assertEquals(Arrays.asList("Rai News", "Radio Lago"), Views.labels(channels.getItems()));
        channels.clickOnItem(0);

        // Choosing the first channel starts LettoreService with that channel's URL and name,
        // marked as FLUSSO.
        Intent player = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LettoreService.class.getName(), player.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/rainews.m3u8", player.getStringExtra("url"));
        assertEquals("FLUSSO", player.getStringExtra("genere"));
        assertEquals("Rai News", player.getStringExtra("titolo"));
        // Once a channel is picked, the card for the playlist is gone from the feed.
        assertNull(text(activity.flusso, "canali.m3u"));
    }

    @Test
    public void aStreamNeedsTheOverlayPermissionAndAnUnreadablePlaylistIsSaid() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ChatBollaActivity activity = open(soway.issueToken(), "");
        send(activity, "ecco " + media.url() + "/live/diretta.m3u8");

        button(activity.flusso, "\u25b6  Riproduci").performClick();
        // Without the overlay permission, Riproduci opens the system settings page for it and
        // starts no player.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        button(activity.flusso, "\u25b6  Riproduci").performClick();
        Intent player = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(media.url() + "/live/diretta.m3u8", player.getStringExtra("url"));
        assertEquals("FLUSSO", player.getStringExtra("genere"));

        // This playlist path is not served, so choosing a channel ends in the "Non riesco a
        // leggere l'elenco" toast and no list is shown.
        send(activity, "prova " + media.url() + "/manca.m3u");
        button(activity.flusso, "Scegli un canale").performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast().startsWith("Non riesco a leggere l'elenco"));
    }

    @Test
    public void aLongPressCopiesTheMessageWithWhoWroteIt() throws Exception {
        ChatBollaActivity activity = open(soway.issueToken(), "");
        send(activity, "ciao");
        List<TextView> bubbles = all(activity.flusso, TextView.class);

        bubbles.get(bubbles.size() - 1).performLongClick();

        String copied = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is the chat name in capitals, a day/month and hour:minute stamp, then
        // the message. Only the pattern is checked, because the time varies.
        assertTrue(copied, copied.matches("\\[UFFICIO \\d\\d/\\d\\d \\d\\d:\\d\\d\\]: ciao"));
        assertEquals("Copiato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerStillLoadingIsWaitedForAndAnEmptyStreamIsAskedAgainWithoutStreaming() throws Exception {
        ChatBollaActivity activity = open(soway.issueToken(), "");
        // The endpoint answers the next 2 requests as still loading. The turn has to get through
        // the retries, as the comment below counts.
        model.unavailable = 2;
        send(activity, "ciao");
        assertEquals("ciao", texts(activity).get(texts(activity).size() - 1));
        // the schema, refused; the stream, 503; the plain request, 503 then again after 3 s
        assertEquals(4, model.requests.size());

        // One streamed answer comes back empty. The same question must then be sent again without
        // streaming: request 4 streams and request 5 does not.
        model.empty = 1;
        send(activity, "ancora");
        assertEquals("ancora", texts(activity).get(texts(activity).size() - 1));
        assertTrue(model.requests.get(4).getBoolean("stream"));
        assertFalse(model.requests.get(5).optBoolean("stream"));
    }

    @Test
    public void anExpiredTokenIsRenewedOnceAndTheToolRunsWithTheNewOne() throws Exception {
        // A client id and secret and a refresh token are registered, so the app can renew an
        // access token with them. open() stores the matching values when a refresh token is given.
        soway.clients.put("cli-app", "segreto");
        soway.refreshTokens.put("rinnovo", "cli-app");
        ChatBollaActivity activity = open(soway.issueToken(), "rinnovo");
        // The page frame has read the followed creators from SoWay; then the token expires.
        Wait.until(() -> SowayUtils.iconsByKey != null);
        // Every access token issued so far stops working. The tool call in the next turn has to
        // renew first.
        soway.expireAccessTokens();

        send(activity, SAVE_NOTE);

        assertEquals(1, soway.notes.notes.size());
        Connection stored = AssistantHelpers.loadConnections(context).get(0);
        // The connection stored after the turn holds a token the server currently accepts and is
        // still marked active, so the renewed token was saved.
        assertTrue(soway.accessTokens.containsKey(stored.mcpToken));
        assertTrue(stored.isActive());
        assertTrue(texts(activity).contains("\u25b8  \u2713  gestisci_appunti"));
    }

    // ---------------------------------------------------------------------------------------------

    /** The chat "Ufficio" on the model stand-in with the SoWay stand-in as its source, open. */
    private ChatBollaActivity open(String token, String refresh) throws Exception {
        // The refresh token, client id and secret are filled in only when a refresh token is
        // passed. Otherwise they stay empty.
        AssistantHelpers.upsertConnection(context, new Connection("c1", ConnectionType.SOWAY, "Ufficio", soway.url(),
                token, refresh, refresh.isEmpty() ? "" : "cli-app", refresh.isEmpty() ? "" : "segreto", "", "", "", 0, 0, true, 0L, null));
        // The chat "x1" uses connection "c1", the endpoint's URL and key, and the text model
        // qwen/qwen3-8b.
        Stored.chats(new Chat("x1", "Ufficio", Collections.singletonList("c1"), Collections.emptyList(), model.endpoint(),
                "sk-prova", "qwen/qwen3-8b", "", -1.0, 0, "", 0));
        Intent intent = new Intent(context, ChatBollaActivity.class).putExtra("chat", "x1");
        // setup() takes the activity through create, start and resume, so the feed and the bar
        // exist once it returns.
        return Robolectric.buildActivity(ChatBollaActivity.class, intent).setup().get();
    }

    /** Types text, presses Invia and waits for the turn to end. */
    private static void send(ChatBollaActivity activity, String text) {
        activity.inputField.setText(text);
        // Invia is searched in the whole window, because it is not among the bar's buttons read by
        // bar().
        button(activity.getWindow().getDecorView(), "Invia").performClick();
        Wait.until(() -> !activity.responding);
    }

    /** A button of the bar under the field. */
    private static TextView bar(ChatBollaActivity activity, String label) {
        // Child 2 of contentLayout is the button bar under the input field. The assert names any
        // label it lacks.
        TextView found = text(activity.contentLayout.getChildAt(2), label);
        assertNotNull("no " + label, found);
        return found;
    }

    /** The texts of the conversation as shown, the status line and the intro left out. */
    private static List<String> texts(ChatBollaActivity activity) {
        List<String> out = new ArrayList<>();
        for (TextView view : all(activity.flusso, TextView.class)) {
            String shown = view.getText().toString();
            // The && binds tighter than ||. Non-empty rows other than the intro are kept, and when
            // the feed has one child everything is kept. That is how the cleared feed yields just
            // the intro line.
            if (!shown.isEmpty() && !shown.startsWith("Scrivi qui sotto") || activity.flusso.getChildCount() == 1) {
                out.add(shown);
            }
        }
        return out;
    }

}
