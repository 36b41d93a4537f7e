/*
 * Picks an image for the chat bubble and then closes itself. With the "scatta" extra set, it
 * creates a cache file, turns it into a FileProvider URI kept in mioScatto and launches the camera
 * to write into it. Otherwise it opens a content picker for images. onActivityResult picks the URI
 * by request code, prepares it with prepareImageForSending and starts ChatBubbleService with the
 * result and the chat id. Every failure shows a short toast and finishes.
 */
package com.telravan.assistant.odoo;


import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.SowayUtils;

import e9.g_2;

import java.io.File;

import w8.a_2;
import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * Sceglie un'immagine dalla galleria o la scatta con la fotocamera, e la
 * consegna alla bolla della chat.
 */
public final class ScegliImmagineActivity extends Activity {

    private static final int CH_FOTO = 5901;
    private static final int CH_SCATTA = 5902;

    /**
     * Defaults to "", and a blank id is not forwarded to the service.
     */
    public String chatId = "";
    // Per lo scatto la fotocamera non restituisce il file: le si dice dove scriverlo.
    public Uri mioScatto;

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        Intent intent = getIntent();
        String extra;
        if (intent != null) {
            extra = intent.getStringExtra("chat");
        } else {
            extra = null;
        }
        chatId = extra == null ? "" : extra;

        Intent richiesta = getIntent();
        Object esito = Unit.INSTANCE;
        if (richiesta != null && richiesta.getBooleanExtra("scatta", false)) {
            // The current time in the name gives each shot its own file in the cache directory.
            File dove = new File(getCacheDir(), "scatto_" + System.currentTimeMillis() + ".jpg");
            Object uri;
            try {
                // The authority must match a FileProvider declared by the app; otherwise the call
                // throws and takes the catch path.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", dove);
            } catch (Throwable e) {
                uri = a_2.h(e);
            }
            // The camera is launched only when the g_2.a check on this result returns null;
            // otherwise fallisci reports that the camera is unavailable.
            if (g_2.a(uri) == null) {
                Uri u = mioScatto = (Uri) uri;
                Intent cam = new Intent("android.media.action.IMAGE_CAPTURE");
                // "output" is the capture intent's output key, and the write grant lets the camera
                // app write to the URI.
                cam.putExtra("output", u);
                cam.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(cam, CH_SCATTA);
                } catch (Throwable e) {
                    esito = a_2.h(e);
                }
                if (g_2.a(esito) != null) {
                    fallisci("Non riesco ad aprire la fotocamera");
                }
            } else {
                fallisci("Fotocamera non disponibile");
            }
        } else {
            Intent hai = new Intent(Intent.ACTION_GET_CONTENT);
            hai.setType("image/*");
            hai.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(hai, CH_FOTO);
            } catch (Throwable e) {
                esito = a_2.h(e);
            }
            if (g_2.a(esito) != null) {
                fallisci("Nessuna app per scegliere immagini");
            }
        }
    }

    @Override
    public final void onActivityResult(int cosa, int risultato, Intent dati) {
        super.onActivityResult(cosa, risultato, dati);
        // A cancelled or failed pick closes quietly, with no toast.
        if (risultato != RESULT_OK) {
            finish();
            return;
        }
        // Dallo scatto torna senza 'data' (il file e' gia' noto); dalla galleria col 'data'.
        Uri uri = cosa == CH_SCATTA ? mioScatto
                : cosa == CH_FOTO && dati != null ? dati.getData() : null;
        if (uri == null) {
            fallisci("Non ho ricevuto nessuna immagine");
            return;
        }
        // A null result means the image could not be prepared, so nothing is sent.
        String leva = SowayUtils.prepareImageForSending(this, uri);
        if (leva == null) {
            fallisci("Non riesco a leggere quell'immagine");
            return;
        }
        // L'immagine va al servizio della bolla, con la chat a cui allegarla.
        Intent hoPronte = new Intent(this, ChatBubbleService.class)
                .putExtra("allegato", leva);
        if (!StringsKt.isBlank(chatId)) {
            hoPronte.putExtra("chat", chatId);
        }
        // Started as a foreground service, carrying the prepared image and, when set, the chat id.
        startForegroundService(hoPronte);

        finish();
    }

    /**
     * Each failure path ends here, so a toast is always followed by finish.
     */
    public final void fallisci(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }
}
