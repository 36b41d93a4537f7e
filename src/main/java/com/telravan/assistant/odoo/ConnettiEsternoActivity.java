/*
 * Takes a WordPress connection from the query parameters of the URI that launched it, cleans and
 * checks them, and asks the user to confirm before saving. The required values are base, wpToken,
 * wpUserCode and a non-zero wpUserId; if any is missing it shows a toast, opens
 * ConnessioniActivity and closes. On confirmation salva reuses a saved WORDPRESS entry with the
 * same address or creates a new one, writes the new credentials into it and upserts it. Cancelling
 * the dialog, whether with the button or by dismissing it, just finishes without saving.
 */
package com.telravan.assistant.odoo;


import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import app.ui.AssistantHelpers;
import app.ui.Connection;
import app.ui.ConnectionType;
import kotlin.text.StringsKt;

/**
 * Riceve una connessione WordPress dai parametri dell'URI: base, wpToken,
 * wpUserCode, wpRinnovo, wpUserId e nome.
 *
 * L'Activity legge l'intent, chiede conferma, scrive la connessione e si
 * toglie di mezzo. Un eventuale errore lo scrive in un toast e poi ritorna al
 * tavolo.
 */
public final class ConnettiEsternoActivity extends Activity {

    @Override
    public final void onCreate(Bundle salvati) {
        super.onCreate(salvati);
        Uri uri = getIntent() != null ? getIntent().getData() : null;

        String base = uri != null
                ? uri.getQueryParameter("base") : null;
        if (base != null) {
            base = StringsKt.trim(base).toString();
            if (base != null) base = StringsKt.trimEnd(base, '/');
        }
        String wpToken = uri != null
                ? uri.getQueryParameter("wpToken") : null;
        // A missing token becomes an empty string, so the completeness check below rejects it the
        // same way as an empty one.
        if (wpToken != null) { wpToken = StringsKt.trim(wpToken).toString(); if (wpToken == null) wpToken = ""; } else wpToken = "";
        String wpUserCode = uri != null
                ? uri.getQueryParameter("wpUserCode") : null;
        if (wpUserCode != null) { wpUserCode = StringsKt.trim(wpUserCode).toString(); if (wpUserCode == null) wpUserCode = ""; } else wpUserCode = "";
        String wpRinnovo = uri != null
                ? uri.getQueryParameter("wpRinnovo") : null;
        if (wpRinnovo != null) { wpRinnovo = StringsKt.trim(wpRinnovo).toString(); if (wpRinnovo == null) wpRinnovo = ""; } else wpRinnovo = "";
        // wpUserId stays 0 when the parameter is absent or not an integer (for example "abc"), and
        // the completeness check treats 0 as missing.
        int wpUserId = 0;
        if (uri != null) {
            String idTesto = uri.getQueryParameter("wpUserId");
            Integer idNumero = idTesto != null ? StringsKt.toIntOrNull(idTesto) : null;
            if (idNumero != null) wpUserId = idNumero;
        }
        String nome = uri != null ? uri.getQueryParameter("nome") : null;
        if (nome != null) nome = StringsKt.trim(nome).toString();
        if (nome != null && nome.length() == 0) nome = null;
        if (nome == null) {
            nome = base != null
                    ? StringsKt.removePrefix(StringsKt.removePrefix(base, "https://"), "http://")
                    : "Sito collegato";
        }

        // The renewal key is optional and is not part of this check.
        if (base == null || base.length() == 0 || wpToken.length() == 0
                || wpUserCode.length() == 0 || wpUserId == 0) {
            Toast.makeText(this, "Collegamento incompleto: mancano dati necessari. "
                            + "Riprova dall'app di origine.", Toast.LENGTH_LONG).show();
            // FLAG_ACTIVITY_CLEAR_TOP closes any screens sitting above an existing
            // ConnessioniActivity in the task.
            startActivity(new Intent(this, ConnessioniActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return;
        }

        // Copies into final locals because the lambdas below can only capture effectively final
        // variables, and these were reassigned while being parsed.
        final String fBase = base, fNome = nome, fToken = wpToken,
                fCode = wpUserCode, fRinnovo = wpRinnovo;
        final int fId = wpUserId;
        new AlertDialog.Builder(this)
                .setTitle("Collegare questo sito?")
                .setMessage("Salvare le credenziali per " + fNome + " (" + fBase + ")?")
                .setPositiveButton(android.R.string.ok,
                        (d, w) -> salva(fBase, fNome, fToken, fCode, fRinnovo, fId))
                .setNegativeButton(android.R.string.cancel, (d, w) -> finish())
                .setOnCancelListener(d -> finish())
                .show();
    }

    private void salva(String base, String nome, String wpToken, String wpUserCode,
            String wpRinnovo, int wpUserId) {
        ArrayList<Connection> elenco = AssistantHelpers.loadConnections(this);
        Connection trovato = null;
        for (Connection cc : elenco) {
            // Only WORDPRESS entries are matched, with the address compared ignoring case; the
            // first match wins, so a WWW_NETWORK entry with the same address is never reused.
            if (cc.type == ConnectionType.WORDPRESS && StringsKt.equals(cc.baseUrl, base, true)) {
                trovato = cc;
                break;
            }
        }
        Connection scrivi = trovato != null ? trovato
                : new Connection(ConnectionType.WORDPRESS, nome, base, null, null, null, null, 65521);
        // Senza chiave di rinnovo nel link si tiene quella già salvata.
        String rinnovo = wpRinnovo.length() > 0 ? wpRinnovo
                : trovato != null && trovato.wpRenewal != null ? trovato.wpRenewal : "";
        // The copy takes the name from the link, so a reused entry is renamed, along with the new
        // token, user code, renewal key and user id.
        scrivi = Connection.copy(scrivi, null, nome, null, null, null, null, null, wpToken,
                wpUserCode, rinnovo, wpUserId, 0L, null, 35067);
        // The connection is saved before ConnessioniActivity opens, so its list already includes
        // it.
        AssistantHelpers.upsertConnection(this, scrivi);
        Toast.makeText(this, "Collegato a " + scrivi.name, Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, ConnessioniActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
