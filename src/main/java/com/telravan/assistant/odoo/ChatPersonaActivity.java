/*
 * Shows one contact's end-to-end encrypted conversation and sends new messages to that contact.
 * onCreate finds the persona named by the "persona" intent extra, builds the screen, then calls
 * renderMessages and syncMessages. renderMessages rebuilds the whole message list from the copy
 * stored on the device each time it runs. invia encrypts outgoing text with ECDH and AES-GCM. Only
 * after that succeeds does it store and show the message and pass the envelope to a background
 * task. Incoming payloads go through storeIncomingMessage, and photos and voice notes are written
 * under chat_media. Photo picks and voice recordings are also handed to background tasks.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.ActionClickListener;
import app.ui.ActionClickListener2;
import app.ui.ActionTask;
import app.ui.ActionTask2;
import app.ui.SowayUtils;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.ChatPersonaRunnable;
import app.ui.Connection;
import app.ui.DeviceKeys;
import app.ui.McpClient;
import app.ui.MessageCopyListener;
import app.ui.Persona;
import app.ui.Message;
import app.ui.Screen;

import listeners.ViewClickListener;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.concurrent.ThreadsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Conversazione cifrata con una persona.
 *
 * Il testo in chiaro resta sul telefono; verso il server parte solo una
 * busta cifrata (ECDH + AES-GCM). L'impronta della persona va confrontata
 * a voce prima di scrivere cose delicate.
 */
public final class ChatPersonaActivity extends Activity {

    /**
     * Set in onCreate before any rendering, so the other methods read persona.id, nome, impronta
     * and chiavePubblica from it without a null check.
     */
    public Persona persona;
    /**
     * scorri wraps elenco, and renderMessages clears and refills elenco on every call.
     */
    public ScrollView scorri;
    public LinearLayout elenco;
    /**
     * While true, syncMessages returns at once, so a second sync cannot start over one still
     * running. onCreate followed by onResume makes two calls in a row, and only the first starts a
     * thread.
     */
    public boolean syncing;
    /**
     * Non-null only while a recording is in progress. stopRecording takes this value and
     * recordingFile, and clears both before stopping the recorder.
     */
    public MediaRecorder recorder;
    public File recordingFile;

    /**
     * Chiede al server il token di ritiro per il dispositivo indicato.
     * Restituisce null se la risposta non ha un token o se la chiamata fallisce.
     */
    public static String requestChatToken(Connection defConn, String targetDeviceId) {
        // Every failure, whether network, server or JSON parsing, is caught here as a Throwable,
        // so callers only ever see a token or null.
        try {
            JSONObject put = new JSONObject().put("device_id", targetDeviceId);
            // The target device id goes in the tool arguments as {"device_id": ...}, and the call
            // is authenticated with the connection's MCP token.
            String risposta = McpClient.callTool(defConn.baseUrl, defConn.mcpToken, "chat_token_ritiro", put, 90000);
            String token = new JSONObject(risposta).optString("token");
            // optString gives "" when "token" is missing, and the blank check turns that, or a
            // whitespace-only value, into null.
            if (StringsKt.isBlank(token)) {
                token = null;
            }
            return token;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Sets the glyph, text colour and rounded background of the record button from the recording
     * flag. Each toggle calls it again with the new state, and onCreate calls it with false for
     * the initial look.
     */
    public static void styleRecordButton(TextView micBtn, ChatPersonaActivity activity, boolean registrando) {
        micBtn.setText(registrando ? "\u23f9" : "\ud83c\udfa4");
        micBtn.setTextColor(registrando ? AppTheme.colorNavigationBar : AppTheme.colorText);
        micBtn.setBackground(AssistantToolsKt.buildRoundedBackground(activity,
                registrando ? AppTheme.colorPrimary : AppTheme.colorSurfaceVariant, 22, null));
    }

    /**
     * Salva un messaggio ricevuto dalla persona. Il payload e' un JSON con il
     * tipo ("t") e il contenuto ("d"); foto e note vocali arrivano in Base64 e
     * finiscono in chat_media. Se il payload non e' JSON vale come testo.
     */
    public final void storeIncomingMessage(String personaId, int offset, String payload) {
        JSONObject json;
        try {
            // Payloads that are not a JSON object leave json null and fall through to the
            // plain-text branch below, where the raw payload becomes the text.
            json = new JSONObject(payload);
        } catch (Throwable e) {
            json = null;
        }
        String tipo = json != null ? json.optString("t") : null;
        // optString returns "" for a missing "t", so both a missing and a blank type become
        // "testo".
        if (tipo == null || StringsKt.isBlank(tipo)) {
            tipo = "testo";
        }
        // The offset keeps ids distinct when several payloads are stored in the same millisecond.
        // For example, offsets 0 and 1 at time T give ids T and T+1.
        long id = System.currentTimeMillis() + offset;
        // 384 e 496: maschere dei parametri lasciati al valore predefinito
        if (tipo.equals("immagine")) {
            byte[] dati;
            try {
                // Flag 2 is Base64.NO_WRAP. A malformed "d" leaves dati null, and the message is
                // still stored, but with an empty path.
                dati = Base64.decode(json.optString("d"), 2);
            } catch (Throwable e) {
                dati = null;
            }
            File cartella = new File(getFilesDir(), "chat_media");
            // mkdirs creates chat_media on first use. On later calls the folder already exists and
            // nothing changes.
            cartella.mkdirs();
            // The file name includes the persona id and message id, so images from different
            // contacts or messages do not overwrite each other.
            File file = new File(cartella, "img_" + personaId + "_" + id + ".jpg");
            if (dati != null) {
                try {
                    FilesKt.writeBytes(file, dati);
                } catch (Throwable e) {
                    // errore di scrittura ignorato
                }
            }
            long ora = System.currentTimeMillis();
            // An empty path marks a photo whose bytes could not be decoded. renderMessages then
            // skips decoding and shows a plain placeholder square.
            String percorso = dati != null ? file.getAbsolutePath() : "";
            String mime = json.optString("mime");
            AssistantHelpers.appendPersonaMessage(this, personaId,
                    new Message(id, ora, false, "", "immagine", percorso, mime, 384));
        } else if (tipo.equals("audio")) {
            byte[] dati;
            try {
                dati = Base64.decode(json.optString("d"), 2);
            } catch (Throwable e) {
                dati = null;
            }
            File cartella = new File(getFilesDir(), "chat_media");
            cartella.mkdirs();
            // Same handling as the image branch, but the bytes are saved as
            // audio_<persona>_<id>.m4a.
            File file = new File(cartella, "audio_" + personaId + "_" + id + ".m4a");
            if (dati != null) {
                try {
                    FilesKt.writeBytes(file, dati);
                } catch (Throwable e) {
                    // errore di scrittura ignorato
                }
            }
            long ora = System.currentTimeMillis();
            String percorso = dati != null ? file.getAbsolutePath() : "";
            String mime = json.optString("mime");
            AssistantHelpers.appendPersonaMessage(this, personaId,
                    new Message(id, ora, false, "", "audio", percorso, mime, 384));
        } else {
            // A JSON object with "d" uses that field as the text. Any other payload, including
            // JSON without "d", keeps the whole raw string.
            String testo = json != null && json.has("d") ? json.optString("d") : payload;
            long ora = System.currentTimeMillis();
            AssistantHelpers.appendPersonaMessage(this, personaId,
                    new Message(id, ora, false, testo, null, null, null, 496));
        }
    }

    public void onCreate(Bundle istante) {
        super.onCreate(istante);
        // With no extra, or an id that matches no saved persona, the activity finishes before
        // building any view.
        String id = getIntent().getStringExtra("persona");
        Persona p = null;
        if (id != null) {
            for (Persona candidata : AssistantHelpers.loadPersonas(this)) {
                if (candidata.id.equals(id)) {
                    p = candidata;
                    break;
                }
            }
        }
        if (p == null) {
            finish();
            return;
        }
        persona = p;

        // campo is declared final because the send button's task reads the typed text from this
        // same view.
        final View campo = AssistantToolsKt.buildInputField(this, "Scrivi\u2026", null, 0, 14);

        LinearLayout contenuto = new LinearLayout(this);
        contenuto.setOrientation(LinearLayout.VERTICAL);
        contenuto.setPadding(AssistantToolsKt.dpToPx(this, 16), AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 16), AssistantToolsKt.dpToPx(this, 10));

        elenco = new LinearLayout(this);
        elenco.setOrientation(LinearLayout.VERTICAL);
        scorri = new ScrollView(this);
        scorri.addView(elenco);
        scorri.setFillViewport(true);
        // Height 0 with weight 1 lets the scroll view take all vertical space left over by the
        // input rows.
        contenuto.addView(scorri, new LinearLayout.LayoutParams(-1, 0, 1));

        // Width 0 with weight 1 makes the text field fill the row beside the send button.
        campo.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        View riga = AssistantToolsKt.buildHorizontalRow(this, campo,
            AssistantToolsKt.buildPrimaryButton(this, "Invia", new ActionTask2(campo, 12, this)));
        contenuto.addView(riga, AssistantToolsKt.buildTopSpacedParams(this, 10));

        // Seconda riga: foto e nota vocale
        LinearLayout secondaRiga = new LinearLayout(this);
        secondaRiga.setOrientation(LinearLayout.HORIZONTAL);
        secondaRiga.setGravity(Gravity.CENTER_VERTICAL);
        TextView fotoBtn = new TextView(this);
        fotoBtn.setText("\ud83d\uddbc");
        fotoBtn.setTextSize(18f);
        fotoBtn.setGravity(Gravity.CENTER);
        fotoBtn.setBackground(AssistantToolsKt.buildRoundedBackground(this, AppTheme.colorSurfaceVariant, 22, null));
        fotoBtn.setPadding(AssistantToolsKt.dpToPx(this, 13), AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 13), AssistantToolsKt.dpToPx(this, 10));
        // Tapping the photo button hands control to a click listener. Any picked image comes back
        // through onActivityResult.
        fotoBtn.setOnClickListener(new ViewClickListener(fotoBtn, this, 12));
        secondaRiga.addView(fotoBtn, new LinearLayout.LayoutParams(-2, -2));
        TextView micBtn = new TextView(this);
        micBtn.setTextSize(18f);
        micBtn.setGravity(Gravity.CENTER);
        micBtn.setPadding(AssistantToolsKt.dpToPx(this, 13), AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 13), AssistantToolsKt.dpToPx(this, 10));
        styleRecordButton(micBtn, this, false);
        // The mic listener receives this activity and the button, so it can restyle the button
        // through styleRecordButton when recording starts or stops.
        micBtn.setOnClickListener(new ActionClickListener(this, 6, micBtn));
        LinearLayout.LayoutParams micParams = new LinearLayout.LayoutParams(-2, -2);
        micParams.setMarginStart(AssistantToolsKt.dpToPx(this, 8));
        secondaRiga.addView(micBtn, micParams);
        contenuto.addView(secondaRiga, AssistantToolsKt.buildTopSpacedParams(this, 8));

        LinearLayout centro = new LinearLayout(this);
        centro.setOrientation(LinearLayout.VERTICAL);
        centro.setBackgroundColor(AppTheme.colorBackground);
        centro.addView(AssistantToolsKt.buildHeaderRow(this, persona.nome, null), new LinearLayout.LayoutParams(-1, -2));
        centro.addView(contenuto, new LinearLayout.LayoutParams(-1, 0, 1));
        // The built column is wrapped in the app's shared page frame before it becomes the content
        // view.
        setContentView(SowayUtils.wrapPage(this, Screen.ALTRO, centro, "", "", null));

        // Stored messages are drawn first, so the conversation appears before the background sync
        // returns.
        renderMessages();
        syncMessages();
    }

    public void onResume() {
        super.onResume();
        if (persona != null) {
            syncMessages();
            // Collects my own messages that have an envelope id above zero and are not yet marked
            // delivered. They are checked on a background thread so the resume path never blocks.
            List<Message> pending = AssistantHelpers.loadPersonaMessages(this, persona.id);
            final List<Message> daConfermare = new ArrayList<>();
            for (Message m : pending) {
                if (m.fromMe && m.envelopeId > 0 && !m.delivered) daConfermare.add(m);
            }
            if (!daConfermare.isEmpty()) {
                ThreadsKt.thread(true, false, null, null, -1, new ActionTask2(this, 10, daConfermare));
            }
        }
    }

    public final void renderMessages() {
        // Every call starts from an empty list, so rendering twice never duplicates rows.
        elenco.removeAllViews();
        List<Message> lista = AssistantHelpers.loadPersonaMessages(this, persona.id);
        // With no messages, a hint asks the user to compare the fingerprint aloud. It returns
        // before the scroll post at the end.
        if (lista.isEmpty()) {
            String span = "" + "Nessun messaggio ancora. Confronta l'impronta \"" + persona.impronta + "\" a voce con " + persona.nome
                    + " prima di scrivere cose delicate: e' l'unico modo di sapere che stai scrivendo davvero a lei.";
            elenco.addView(AssistantToolsKt.buildDescription(this, span));
            return;
        }
        for (Message m : lista) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            // Gravity END places my messages on the right and START places the other person's on
            // the left, in left-to-right layouts.
            row.setGravity(m.fromMe ? Gravity.END : Gravity.START);

            LinearLayout messaggioRow = new LinearLayout(this);
            messaggioRow.setOrientation(LinearLayout.HORIZONTAL);
            messaggioRow.setGravity(m.fromMe ? Gravity.END : Gravity.START);

            final int sfondo = m.fromMe ? AppTheme.colorPrimary : AppTheme.colorToolbar;
            final int colore = m.fromMe ? AppTheme.colorNavigationBar : AppTheme.colorText;

            if ("immagine".equals(m.type)) {
                // Foto
                Bitmap bmp = null;
                if (!StringsKt.isBlank(m.path)) {
                    // decodeFile failures are swallowed, and a null bitmap falls back to the
                    // surface-variant background set below.
                    try { bmp = BitmapFactory.decodeFile(m.path); }
                    catch (Throwable ignored) {}
                }
                LinearLayout immaginePill = new LinearLayout(this);
                immaginePill.setOrientation(LinearLayout.VERTICAL);
                immaginePill.setBackground(AssistantToolsKt.buildRoundedBackground(this, sfondo, 14, null));
                immaginePill.setPadding(AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 6),
                        AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 6));
                ImageView iv = new ImageView(this);
                if (bmp != null) iv.setImageBitmap(bmp);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setAdjustViewBounds(true);
                if (bmp == null) iv.setBackgroundColor(AppTheme.colorSurfaceVariant);
                final Message fm = m;
                iv.setOnClickListener(new ActionClickListener(fm, 7, this));
                // Photos are drawn in a fixed 180 by 180 dp square cropped from the centre,
                // whatever the picture's own size.
                immaginePill.addView(iv, new LinearLayout.LayoutParams(AssistantToolsKt.dpToPx(this, 180), AssistantToolsKt.dpToPx(this, 180)));
                if (!StringsKt.isBlank(m.text)) {
                    TextView didascalia = new TextView(this);
                    didascalia.setText(m.text);
                    didascalia.setTextSize(13f);
                    didascalia.setTextColor(colore);
                    didascalia.setPadding(AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 6), 0);
                    immaginePill.addView(didascalia);
                }
                messaggioRow.addView(immaginePill);
                if ("testo".equals(m.type)) {
                    immaginePill.setOnLongClickListener(new MessageCopyListener(this, m));
                }
            } else if ("audio".equals(m.type)) {
                // Nota vocale
                LinearLayout audioPill = new LinearLayout(this);
                audioPill.setOrientation(LinearLayout.HORIZONTAL);
                audioPill.setGravity(Gravity.CENTER_VERTICAL);
                audioPill.setBackground(AssistantToolsKt.buildRoundedBackground(this, sfondo, 20, null));
                audioPill.setPadding(AssistantToolsKt.dpToPx(this, 14), AssistantToolsKt.dpToPx(this, 10),
                        AssistantToolsKt.dpToPx(this, 14), AssistantToolsKt.dpToPx(this, 10));
                TextView playBtn = new TextView(this);
                playBtn.setText("▶");
                playBtn.setTextSize(16f);
                playBtn.setTextColor(colore);
                audioPill.addView(playBtn);
                TextView durLbl = new TextView(this);
                durLbl.setText("  nota vocale");
                durLbl.setTextSize(13f);
                durLbl.setTextColor(colore);
                audioPill.addView(durLbl);
                final Message fm = m;
                // The play glyph is passed to the listener along with the message, so playback can
                // update that same view.
                audioPill.setOnClickListener(new ActionClickListener2(fm, this, playBtn, 2));
                messaggioRow.addView(audioPill);
            } else {
                // Testo normale
                TextView bolla = new TextView(this);
                bolla.setText(m.text);
                bolla.setTextSize(14f);
                bolla.setTextColor(colore);
                bolla.setBackground(AssistantToolsKt.buildRoundedBackground(this, sfondo, 14, null));
                bolla.setPadding(AssistantToolsKt.dpToPx(this, 12), AssistantToolsKt.dpToPx(this, 9), AssistantToolsKt.dpToPx(this, 12), AssistantToolsKt.dpToPx(this, 9));
                messaggioRow.addView(bolla);
                // Pressione lunga sui messaggi di testo
                View bubble = messaggioRow.getChildAt(0);
                if (bubble != null && "testo".equals(m.type)) {
                    bubble.setOnLongClickListener(new MessageCopyListener(this, m));
                }
            }
            row.addView(messaggioRow);
            // Spunta di consegna (solo per i miei messaggi).
            TextView spunta = new TextView(this);
            spunta.setTextSize(10f);
            spunta.setTextColor(AppTheme.colorTextSecondary);
            // My messages show one check mark until delivered and two after. Other people's rows
            // never get a tick view at all.
            spunta.setText(m.fromMe ? (m.delivered ? "\u2713\u2713" : "\u2713") : "");
            spunta.setPadding(0, AssistantToolsKt.dpToPx(this, 2), 0, 0);
            if (m.fromMe) {
                LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-2, -2);
                sp.gravity = Gravity.END;
                row.addView(spunta, sp);
            }
            elenco.addView(row, AssistantToolsKt.buildTopSpacedParams(this, 6));
        }
        // Posting defers the runnable until after the newly added rows have been laid out.
        scorri.post(new ChatPersonaRunnable(this, 3));
    }

    /**
     * Cifra il testo per la persona e lo invia in background. La busta e'
     * salt (16 byte) + iv (12 byte) + testo cifrato, in Base64.
     */
    public final void invia(String testo, Message ottimistico) {
        // Each failure path inside the try, such as no private key, an unparsable public key or a
        // provider error, leaves busta null.
        String chiavePubblica = persona.chiavePubblica;
        String busta = null;
        try {
            PrivateKey mioPriv = DeviceKeys.loadPrivateKey();
            if (mioPriv != null) {
                PublicKey trusted = DeviceKeys.parsePublicKey(chiavePubblica);
                if (trusted != null) {
                    // The agreement runs through the AndroidKeyStore provider with my stored
                    // private key and the persona's public key.
                    KeyAgreement accordo = KeyAgreement.getInstance("ECDH", "AndroidKeyStore");
                    accordo.init(mioPriv);
                    accordo.doPhase(trusted, true);
                    byte[] segreto = accordo.generateSecret();
                    byte[] salt = new byte[16];
                    // A fresh 16-byte salt each time gives a different AES key per message, even
                    // for the same pair of devices.
                    new SecureRandom().nextBytes(salt);
                    byte[] chiaveAes = DeviceKeys.deriveKey(segreto, salt);
                    byte[] iv = new byte[12];
                    new SecureRandom().nextBytes(iv);
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // Mode 1 is Cipher.ENCRYPT_MODE. A 12-byte random IV and a 128-bit
                    // authentication tag are used.
                    cipher.init(1, new SecretKeySpec(chiaveAes, "AES"), new GCMParameterSpec(128, iv));
                    byte[] cifrato = cipher.doFinal(testo.getBytes(Charsets.UTF_8));
                    // Copying the salt into 28 bytes pads it with zeros, and the IV then fills
                    // bytes 16 to 27. Sending "ciao" gives a 20-byte ciphertext (4 bytes plus the
                    // 16-byte tag), 48 bytes in total, and 64 Base64 characters.
                    byte[] buffer = Arrays.copyOf(salt, 28);
                    System.arraycopy(iv, 0, buffer, 16, 12);
                    byte[] completo = Arrays.copyOf(buffer, buffer.length + cifrato.length);
                    System.arraycopy(cifrato, 0, completo, buffer.length, cifrato.length);
                    busta = Base64.encodeToString(completo, 2);
                }
            }
        } catch (Throwable e) {
            Log.w("ChatChiavi", "non ho potuto chiudere: " + e.getMessage());
            busta = null;
        }
        // On failure the user sees a toast and nothing is stored, so plaintext that was never
        // encrypted is not kept as a pending message.
        if (busta == null) {
            AssistantToolsKt.showToast(this, "Non sono riuscito a cifrarlo: non scritto.");
            return;
        }
        // Messaggio mostrato subito, prima che l'invio completi.
        AssistantHelpers.appendPersonaMessage(this, persona.id, ottimistico);
        renderMessages();
        ThreadsKt.thread(true, false, null, null, -1, new ActionTask(this, busta, ottimistico, 6));
    }

    /**
     * Avvia in background la sincronizzazione con la connessione predefinita,
     * se ha un token MCP e non ne e' gia' in corso una.
     */
    public final void syncMessages() {
        if (syncing) return;
        final Connection conto = AssistantHelpers.defaultConnection(this);
        // Without a default connection or with a blank MCP token it returns before setting
        // syncing, so a later call can still try.
        if (conto == null || StringsKt.isBlank(conto.mcpToken)) return;
        syncing = true;
        // The device id is read or created here, on the calling thread, and passed into the
        // background task.
        final String selfId = DeviceKeys.getOrCreateDeviceId(this);
        ThreadsKt.thread(true, false, null, null, -1, new ActionTask(this, conto, selfId, 5));
    }

    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only a successful result for request code 5701 with intent data is handled. Everything
        // else is ignored.
        if (res != RESULT_OK || req != 5701 || data == null) return;
        Uri uri = data.getData();
        if (uri == null) return;
        // The picked image's Uri is processed on a background thread rather than the UI thread.
        ThreadsKt.thread(true, false, null, null, -1, new ActionTask2(this, 11, uri));
    }

    public final void stopRecording() {
        final MediaRecorder registratore = recorder;
        if (registratore == null) return;
        final File fileAudio = recordingFile;
        // Both fields are cleared before stop is called, so a second call finds recorder null and
        // returns at once.
        recorder = null;
        recordingFile = null;
        boolean keepFile = true;
        try {
            registratore.stop();
        } catch (Throwable e) {
            // If stop throws, the recording is treated as unusable and its file is deleted below.
            keepFile = false;
        }
        try {
            // release runs even after a failed stop, so the recorder's resources are freed in both
            // cases.
            registratore.release();
        } catch (Throwable e) {
            // rilascio fallito: nulla da fare
        }
        // Invia solo se il file ha almeno 2000 byte
        if (keepFile && fileAudio != null && fileAudio.exists() && fileAudio.length() >= 2000) {
            // Only a file that exists, stopped cleanly and reaches the size threshold is passed to
            // the background send. Every other case ends in the delete branch.
            ThreadsKt.thread(true, false, null, null, -1, new ActionTask2(this, 8, fileAudio));
        } else {
            // Registrazione troppo corta o fallita: scarta
            if (fileAudio != null) fileAudio.delete();
        }
    }
}
