/*
 * Drives ChatPersonaActivity under Robolectric with two simulated phones, telefono-luca and
 * telefono-marta. Each phone has its own key pair in DeviceKeyStore and its own stubs.SowayServer,
 * and the tests check both what reaches the other phone's server and what the chat list shows.
 * twoPhones builds both phones, publishes each public key on that phone's server and saves each
 * phone as a persona on the other. phone switches which device the app runs as, so a test calls it
 * before opening a chat screen and switches back afterwards. openedByMarta decrypts outgoing
 * envelopes with the recipient's key, messages reads the locally stored chat, and Wait.until polls
 * until background sends or syncs have landed.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.button;
import static com.telravan.assistant.odoo.Views.field;
import static com.telravan.assistant.odoo.Views.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.AssistantHelpers;
import app.ui.DeviceKeys;
import app.ui.Message;
import app.ui.Persona;
import app.ui.SowayUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.DeviceKeyStore;
import stubs.SowayServer;

/**
 * The encrypted chat with a person, between two phones: Luca's (this app, most of the time) and
 * Marta's, each with its own keys (DeviceKeyStore) and its own Odoo, where its messages wait.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPersonaActivityTest {
    /**
     * Field initialisers run in declaration order, so this rule must be declared before the two
     * servers that are started through it below.
     */
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each device has its own server, so an envelope addressed to a device lands only on that
     * device's server.
     */
    private final SowayServer lucasOdoo = standIns.start(new SowayServer());
    private final SowayServer martasOdoo = standIns.start(new SowayServer());
    /**
     * Base64-encoded public keys filled in by twoPhones; lucasKey is passed as the sender's key
     * whenever an envelope is decrypted.
     */
    private String lucasKey;
    private String martasKey;

    @Before
    public void twoPhones() throws Exception {
        // Called both before and after each test, so every test starts from the same file-provider
        // folder state.
        Pictures.forgetFileProviderFolders();
        DeviceKeyStore.install();
        // The order matters: telefono-marta is built first and telefono-luca last, so every test
        // starts out running as telefono-luca with its connection to lucasOdoo.
        martasKey = phone("telefono-marta", martasOdoo);
        lucasKey = phone("telefono-luca", lucasOdoo);
        // Each phone has published its key on its own Odoo; each knows the other as a contact.
        lucasOdoo.chatEsterno.devices.put("telefono-luca", new JSONObject().put("chiave_pubblica", lucasKey));
        martasOdoo.chatEsterno.devices.put("telefono-marta", new JSONObject().put("chiave_pubblica", martasKey));
        // Each persona carries the peer's server URL, device id, public key and that key's
        // fingerprint; the remaining arguments are passed as they stand.
        AssistantHelpers.savePersona(context, new Persona("marta", "Marta", "blog.example", 2, martasOdoo.url(), "telefono-marta",
                martasKey, DeviceKeys.fingerprint(martasKey)));
        AssistantHelpers.savePersona(context, new Persona("luca", "Luca", "blog.example", 3, lucasOdoo.url(), "telefono-luca",
                lucasKey, DeviceKeys.fingerprint(lucasKey)));
    }

    @After
    public void stop() throws Exception {
        DeviceKeyStore.uninstall();
        Pictures.forgetFileProviderFolders();
    }

    /** From now on the app runs as that phone: its keys, its device id, its Odoo. Returns its public key. */
    private String phone(String device, SowayServer odoo) {
        // The key store is switched first, so ensureKeyPair creates or reuses the pair belonging
        // to this device only.
        DeviceKeyStore.use(device);
        DeviceKeys.ensureKeyPair();
        context.getSharedPreferences("soway_chiavi_id", 0).edit().putString("device_id", device).commit();
        // The stored connection list is emptied on every switch, so a phone keeps at most the one
        // connection added below; passing null leaves it with none, and the offline case relies on
        // that.
        context.getSharedPreferences("soway_deposito", 0).edit().remove("connessioni").commit();
        if (odoo != null) {
            AssistantHelpers.upsertConnection(context, Stored.soway("odoo", "Il mio Odoo", odoo.url(), odoo.issueToken()));
        }
        return DeviceKeys.loadPublicKeyEncoded();
    }

    /**
     * setup() takes the activity through create, start and resume; the "persona" extra names the
     * saved persona whose chat opens.
     */
    private static ActivityController<ChatPersonaActivity> chat(String persona) {
        return Robolectric.buildActivity(ChatPersonaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatPersonaActivity.class).putExtra("persona", persona)).setup();
    }

    private List<Message> messages(String persona) {
        return AssistantHelpers.loadPersonaMessages(context, persona);
    }

    /** What Marta's phone reads in the envelope at that index on her Odoo. */
    private JSONObject openedByMarta(int index) throws Exception {
        JSONObject envelope = martasOdoo.chatEsterno.envelopes.get(index);
        // Pins the envelope's routing first: addressed to telefono-marta and sent by
        // telefono-luca.
        assertEquals(List.of("telefono-marta", "telefono-luca"),
                List.of(envelope.getString("destinatario_device"), envelope.getString("mittente_device")));
        // Opening the envelope needs the recipient's private key, so the store switches to
        // telefono-marta and then back to telefono-luca, which every caller expects to keep
        // running as.
        DeviceKeyStore.use("telefono-marta");
        String opened = DeviceKeys.decrypt(envelope.getString("busta"), lucasKey);
        DeviceKeyStore.use("telefono-luca");
        return new JSONObject(opened);
    }

    private static void send(ChatPersonaActivity activity, String text) {
        // Fields and buttons are found by their hint and label text, so renaming those strings in
        // the activity breaks these lookups.
        field(activity.getWindow().getDecorView(), "Scrivi\u2026").setText(text);
        button(activity.getWindow().getDecorView(), "Invia").performClick();
    }

    @Test
    public void aTextGoesEncryptedToHerOdooAndOpensOnlyWithHerKey() throws Exception {
        ChatPersonaActivity activity = chat("marta").get();
        send(activity, "ciao Marta");
        // Sending happens in the background, and envelopeId stays 0 until the server has taken the
        // envelope, so waiting for a positive id waits for the upload itself.
        Wait.until(() -> messages("marta").size() == 1 && messages("marta").get(0).envelopeId > 0);

        // The plaintext is a small JSON object with the kind in "t" ("testo") and the content in
        // "d".
        assertEquals(new JSONObject().put("t", "testo").put("d", "ciao Marta").toString(), openedByMarta(0).toString());
        assertEquals(martasOdoo.chatEsterno.envelopes.get(0).getInt("id"), messages("marta").get(0).envelopeId);
        assertNotNull(text(activity.elenco, "ciao Marta"));
        // A single check mark marks a message that is on the recipient's server but not yet
        // fetched; the delivered state shows two.
        assertNotNull(text(activity.elenco, "\u2713"));
        String envelope = martasOdoo.chatEsterno.envelopes.get(0).getString("busta");
        assertFalse(envelope.contains("ciao"));
        // A third device with a fresh key pair cannot open the envelope: decrypt returns null
        // rather than throwing.
        DeviceKeyStore.use("un-altro-telefono");
        DeviceKeys.ensureKeyPair();
        assertEquals(null, DeviceKeys.decrypt(envelope, lucasKey));
        DeviceKeyStore.use("telefono-luca");

        // Her Odoo no longer knows her phone: the message stays unsent, and says why.
        martasOdoo.chatEsterno.devices.clear();
        send(activity, "ci sei?");
        // String.valueOf keeps the poll from failing on a null toast text before any toast has
        // appeared.
        Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Non recapitato"));
        assertEquals("Non recapitato: destinatario sconosciuto", ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages("marta").get(1).envelopeId);
        assertEquals(1, martasOdoo.chatEsterno.envelopes.size());
    }

    @Test
    public void aPhotoFromTheGalleryAndAVoiceNoteOfAMinuteGoToHerAndAShortNoteIsDropped() throws Exception {
        ChatPersonaActivity activity = chat("marta").get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The gallery button is found by its emoji label; it must start ACTION_GET_CONTENT for
        // images with request code 5701.
        text(activity.getWindow().getDecorView(), "\ud83d\uddbc").performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(List.of(Intent.ACTION_GET_CONTENT, "image/*", 5701), List.of(gallery.intent.getAction(), gallery.intent.getType(), gallery.requestCode));
        // Feeds a 2048-by-1024 picture back as the gallery result; the JPEG that arrives is
        // expected to be 1024 pixels wide.
        Pictures.fromGallery(activity, gallery.intent, 2048, 1024);
        Wait.until(() -> martasOdoo.chatEsterno.envelopes.size() == 1);

        JSONObject picture = openedByMarta(0);
        assertEquals(List.of("immagine", "image/jpeg"), List.of(picture.getString("t"), picture.getString("mime")));
        assertEquals(1024, ImageIO.read(new ByteArrayInputStream(Base64.decode(picture.getString("d"), Base64.NO_WRAP))).getWidth());
        Message mine = messages("marta").get(0);
        assertEquals("immagine", mine.type);
        // The sender's local copy at mine.path holds exactly the bytes that were sent.
        assertArrayEquals(Base64.decode(picture.getString("d"), Base64.NO_WRAP), Files.readAllBytes(new File(mine.path).toPath()));

        // The microphone writes the note while recording; after a minute it stops by itself.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        text(activity.getWindow().getDecorView(), "\ud83c\udfa4").performClick();
        assertNotNull(activity.recorder);
        // One non-zero byte among the 3000 makes the round trip check content and not only length.
        byte[] voice = new byte[3000];
        voice[7] = 42;
        Files.write(activity.recordingFile.toPath(), voice);
        // Advancing the main looper by 60 seconds fires the one-minute stop, which sends the note
        // without any further click.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Wait.until(() -> martasOdoo.chatEsterno.envelopes.size() == 2);
        JSONObject note = openedByMarta(1);
        assertEquals(List.of("audio", "audio/mp4"), List.of(note.getString("t"), note.getString("mime")));
        assertArrayEquals(voice, Base64.decode(note.getString("d"), Base64.NO_WRAP));
        // After the automatic stop the microphone label is back, so a new recording can start.
        assertNotNull(text(activity.getWindow().getDecorView(), "\ud83c\udfa4"));

        text(activity.getWindow().getDecorView(), "\ud83c\udfa4").performClick();
        File shortNote = activity.recordingFile;
        // This note is 1999 bytes, against the 3000 of the note that went through; stopping it by
        // hand deletes the file, and the envelope count stays at 2.
        Files.write(shortNote.toPath(), new byte[1999]);
        text(activity.getWindow().getDecorView(), "\u23f9").performClick();
        assertFalse(shortNote.exists());
        ShadowLooper.idleMainLooper();
        assertEquals(2, martasOdoo.chatEsterno.envelopes.size());
    }

    @Test
    public void herMessageArrivesDecryptedAndConfirmedAndHerPhoneThenShowsItDelivered() throws Exception {
        // Marta's phone writes to Luca: the envelope waits on Luca's Odoo.
        phone("telefono-marta", martasOdoo);
        ActivityController<ChatPersonaActivity> hers = chat("luca");
        send(hers.get(), "ciao Luca");
        Wait.until(() -> messages("luca").size() == 1 && messages("luca").get(0).envelopeId > 0);
        assertEquals(1, lucasOdoo.chatEsterno.envelopes.size());

        // Luca's phone, without a connection to his Odoo, fetches nothing.
        phone("telefono-luca", null);
        ChatPersonaActivity offline = chat("marta").get();
        // With no connection there is nothing to fetch, so syncing is already false and the empty
        // chat shows the prompt to compare the key fingerprint aloud.
        assertFalse(offline.syncing);
        assertNotNull(text(offline.elenco, "Nessun messaggio ancora. Confronta l'impronta \"" + DeviceKeys.fingerprint(martasKey)
                + "\" a voce con Marta prima di scrivere cose delicate: e' l'unico modo di sapere che stai scrivendo davvero a lei."));

        phone("telefono-luca", lucasOdoo);
        ChatPersonaActivity his = chat("marta").get();
        // Both conditions are needed: the sync has finished and the fetched, decrypted text is on
        // screen.
        Wait.until(() -> !his.syncing && text(his.elenco, "ciao Luca") != null);
        assertEquals(List.of(false, "ciao Luca"), List.of(messages("marta").get(0).fromMe, messages("marta").get(0).text));
        // Fetching marks the envelope "consegnata" on the server that held it.
        assertTrue(lucasOdoo.chatEsterno.envelopes.get(0).getBoolean("consegnata"));

        // Back on Marta's phone, her message is shown delivered.
        phone("telefono-marta", martasOdoo);
        // pause and resume make the screen check again, which finds the delivery and shows the
        // double check mark.
        hers.pause().resume();
        Wait.until(() -> text(hers.get().elenco, "\u2713\u2713") != null);
        assertTrue(messages("luca").get(0).delivered);
    }

    @Test
    public void anImageOpensInAViewerAVoiceNotePlaysAndATextIsCopied() throws Exception {
        // The files go under files/chat_media because the viewer URI below expects them at that
        // path in the file provider.
        File media = new File(context.getFilesDir(), "chat_media");
        media.mkdirs();
        File picture = new File(media, "img_marta_1.jpg");
        Files.write(picture.toPath(), Pictures.png(40, 30));
        File voice = new File(media, "audio_marta_2.m4a");
        Files.write(voice.toPath(), new byte[3000]);
        // "msg|marta" is the storage key for persona marta's chat; the Message arguments are
        // passed as they stand.
        AssistantHelpers.savePersonaChat(context, "msg|marta", new JSONArray()
                .put(new Message(1, 1, false, "", "immagine", picture.getPath(), "image/jpeg", 384).toJson())
                .put(new Message(2, 2, false, "", "audio", voice.getPath(), "audio/mp4", 384).toJson())
                .put(new Message(3, 3, false, "a domani", null, null, null, 496).toJson()));
        ChatPersonaActivity activity = chat("marta").get();

        // Views.find returns the first ImageView in the list, which is the picture message.
        Views.find(activity.elenco, ImageView.class).performClick();
        Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_VIEW, "image/*", "content://eu.workingwithweb.sowai.fileprovider/files/chat_media/img_marta_1.jpg"),
                List.of(viewer.getAction(), viewer.getType(), viewer.getData().toString()));
        // Masking with the flag checks that the read grant is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Every media file reports a 1500 ms duration, so playback ends inside the 2 seconds idled
        // below and the label turns back to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        TextView play = text(activity.elenco, "\u25b6");
        ((View) play.getParent()).performClick();
        assertEquals("\u23f8", play.getText().toString());
        assertTrue(SowayUtils.Companion.getMediaPlayer().isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("\u25b6", play.getText().toString());

        // A long click on a text bubble copies its text to the clipboard and shows "Copiato".
        text(activity.elenco, "a domani").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a domani", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copiato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownContactClosesTheScreen() {
        // Both an unknown persona id and a missing "persona" extra make the screen finish at once.
        assertTrue(chat("nessuno").get().isFinishing());
        assertTrue(Robolectric.buildActivity(ChatPersonaActivity.class).setup().get().isFinishing());
    }
}
