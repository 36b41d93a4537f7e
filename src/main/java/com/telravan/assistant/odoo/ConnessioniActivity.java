/*
 * Lists the app's saved connections as cards inside a settings page and opens the forms that add
 * or edit them. onCreate prepares the stored data and builds the page, then aggiornaLista fills
 * the container `dentro`; onResume refills it each time the screen comes back. Each card shows the
 * name, type, address, login state and tool scope, plus a row of buttons that each run a
 * ConnectionAction for that connection. mostraGestionale and mostraAggiungi only build the dialogs
 * and pass their input fields to ConnectionSaveListener and ConnectionSaveListener2, which read
 * them when the positive button is pressed.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ActionClickListener;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.ClickActionListener;
import app.ui.Connection;
import app.ui.ConnectionAction;
import app.ui.ConnectionSaveListener;
import app.ui.ConnectionSaveListener2;
import app.ui.ConnectionType;

import e9.e_2;


import java.util.ArrayList;
import java.util.List;

import app.listeners.ViewActionRunner;


import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;
import kotlin.collections.CollectionsKt;

/**
 * Gestione di dove vivono i dati che l'app legge: SoWay, un server Odoo e i
 * siti WordPress.
 */
public final class ConnessioniActivity extends Activity {

    /**
     * Container returned by showSettingsPage that aggiornaLista clears and refills; it stays null
     * until onCreate has run.
     */
    public LinearLayout dentro;

    @Override
    public final void onCreate(Bundle salvati) {
        super.onCreate(salvati);
        // Both helpers run before the first aggiornaLista, so the loadConnections call there sees
        // whatever they wrote.
        AssistantHelpers.migrateLegacyPrefs(this);
        AssistantHelpers.ensureTelefonoConnection(this);
        // The header's "Aggiungi" action is a ViewActionRunner with code 4.
        ViewActionRunner aggiungi = new ViewActionRunner(this, 4);
        dentro = AssistantToolsKt.showSettingsPage(this, "Connessioni",
                new e_2("Aggiungi", aggiungi));
        // The list is built once here; onResume rebuilds it again afterwards.
        aggiornaLista();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilding on every resume shows connections that were saved or changed while the screen
        // was hidden; the null check skips this if the container was never created.
        if (dentro != null) aggiornaLista();
    }

    /** Avvisa l'utente e prepara l'accesso alla connessione in background. */
    public final void accedi(Connection c) {
        AssistantToolsKt.showToast(this, "Preparo l'accesso…");
        // Kotlin's thread helper starts a new non-daemon thread right away, so the
        // ConnectionAction (code 0) runs off the UI thread while the toast is showing.
        ThreadsKt.thread(true, false, null, null, -1, new ConnectionAction(this, c, 0));
    }

    public final void aggiornaLista() {
        // Clearing first keeps repeated calls from stacking duplicate cards.
        dentro.removeAllViews();
        ArrayList<Connection> cc = AssistantHelpers.loadConnections(this);
        dentro.addView(AssistantToolsKt.buildSectionTitle(this, "Da dove arrivano gli strumenti"));
        dentro.addView(AssistantToolsKt.buildDescription(this,
                "Il tuo SoWay, un Odoo tuo (come la palestra), e i siti WordPress di cui sei amministratore. Una chat sceglie poi quali usare."));
        // With nothing saved, only the title, the description and a hint are shown, and the method
        // returns before the loop.
        if (cc.isEmpty()) {
            TextView vuoto = new TextView(this);
            vuoto.setText("Ancora nessuna. Premi Aggiungi.");
            vuoto.setTextSize(14);
            vuoto.setTextColor(AppTheme.colorTextSecondary);
            dentro.addView(vuoto);
            return;
        }
        for (Connection c : cc) {
            LinearLayout tessera = AssistantToolsKt.buildCard(this);
            TextView nome = new TextView(this);
            nome.setText(c.name);
            nome.setTextSize(16);
            nome.setTypeface(nome.getTypeface(), Typeface.BOLD);
            nome.setTextColor(AppTheme.colorText);
            tessera.addView(nome);

            long scadutaIl = c.expiredAt;
            List<String> tenuti = c.grantedAccess;
            // Any positive expiredAt counts as expired; 0 or a negative value means not expired.
            boolean scaduto = scadutaIl > 0L;

            TextView sotto = new TextView(this);
            sotto.setText(c.type.label() + "  ·  " + c.baseUrl);
            sotto.setTextSize(12.5f);
            sotto.setTextColor(AppTheme.colorTextSecondary);
            tessera.addView(sotto);

            // Without credentials the card reads "non collegata" in the error colour; with
            // credentials and expiredAt > 0 it reads "accesso scaduto — rientra", also in the
            // error colour; otherwise "collegata" in the success colour.
            String chiaretto = !c.hasCredentials() ? "non collegata"
                    : scaduto ? "accesso scaduto — rientra" : "collegata";
            TextView chiave = new TextView(this);
            chiave.setText(chiaretto);
            chiave.setTextSize(12.5f);
            chiave.setTextColor(!c.hasCredentials() ? AppTheme.colorError
                    : scaduto ? AppTheme.colorError
                    : AppTheme.colorSuccess);
            chiave.setPadding(0, AssistantToolsKt.dpToPx(this, 6), 0, 0);
            tessera.addView(chiave);

            // The subscription link appears only on SOWAY connections that have credentials, and
            // its click goes to ActionClickListener with code 8 and this connection.
            if (c.type == ConnectionType.SOWAY && c.hasCredentials()) {
                LinearLayout bottone = new LinearLayout(this);
                bottone.setOrientation(LinearLayout.HORIZONTAL);
                bottone.setGravity(Gravity.CENTER_VERTICAL);
                bottone.setBackground(AssistantToolsKt.buildRoundedBackground(this,
                        AppTheme.colorSurface, 10, null));
                bottone.setPadding(AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 8),
                        AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 8));
                bottone.setClickable(true);
                bottone.setOnClickListener(new ActionClickListener(this, 8, c));
                TextView etichetta = new TextView(this);
                etichetta.setText("Gestisci il tuo abbonamento →");
                etichetta.setTextSize(12.5f);
                etichetta.setTextColor(AppTheme.colorPrimary);
                etichetta.setTypeface(Typeface.DEFAULT_BOLD);
                bottone.addView(etichetta);
                tessera.addView(bottone, AssistantToolsKt.buildTopSpacedParams(this, 10));
            }

            // Ogni bottone della tessera esegue la ConnectionAction col proprio codice.
            ArrayList<TextView> azioni = new ArrayList<>();
            // WORDPRESS and WWW_NETWORK cards get the 🔎 (code 3) and 🔑 (code 4) buttons; every
            // other type gets a single code 5 button whose icon is ↪ when isActive() is true and 🔐
            // otherwise.
            if (c.type == ConnectionType.WORDPRESS
                    || c.type == ConnectionType.WWW_NETWORK) {
                azioni.add(azione(AppTheme.colorPrimary, "🔎",
                        new ConnectionAction(this, c, 3)));
                azioni.add(azione(AppTheme.colorPrimary, "🔑",
                        new ConnectionAction(this, c, 4)));
            } else {
                azioni.add(azione(AppTheme.colorPrimary, c.isActive() ? "↪" : "🔐",
                        new ConnectionAction(this, c, 5)));
            }
            // Edit (code 6) and delete (code 8) appear on every card, and ⚙ (code 7) only when
            // there are credentials, so a WordPress site with credentials ends up with five
            // buttons and a SoWay without credentials with three.
            azioni.add(azione(AppTheme.colorPrimary, "✎", new ConnectionAction(this, c, 6)));
            if (c.hasCredentials()) {
                azioni.add(azione(AppTheme.colorPrimary, "⚙",
                        new ConnectionAction(this, c, 7)));
            }
            azioni.add(azione(AppTheme.colorError, "🗑", new ConnectionAction(this, c, 8)));
            if (c.hasCredentials()) {
                String perimetro;
                // A null grantedAccess means no choice was ever made, so all tools count as on; an
                // empty list means every tool is off and is shown in the error colour; otherwise
                // the size is shown, for example 3 gives "3 strumenti accesi".
                if (tenuti == null) {
                    perimetro = "strumenti: tutti (mai scelto)";
                } else if (tenuti.isEmpty()) {
                    perimetro = "nessuno strumento acceso: la chat non vedra' niente";
                } else {
                    perimetro = tenuti.size() + " strumenti accesi";
                }
                TextView riga = new TextView(this);
                riga.setText(perimetro);
                riga.setTextSize(12.5f);
                riga.setTextColor(tenuti != null && tenuti.isEmpty()
                        ? AppTheme.colorError : AppTheme.colorTextSecondary);
                riga.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, 0);
                tessera.addView(riga);
            }
            // The buttons are added in the order they were built, in one horizontal row placed 12
            // dp below the text.
            tessera.addView(AssistantToolsKt.buildHorizontalRow(this, azioni.toArray(new View[0])),
                    AssistantToolsKt.buildTopSpacedParams(this, 12));
            dentro.addView(tessera, AssistantToolsKt.buildTopSpacedParams(this, 10));
        }
    }

    /**
     * Builds one card button: the label is shown centred at 16 sp on a rounded surface, with a
     * minimum size of 36 dp on both sides, and onClick is wrapped in a ClickActionListener with
     * code 3.
     */
    public final TextView azione(int colore, String scritta, Function0 onClick) {
        TextView b = new TextView(this);
        b.setText(scritta);
        b.setTextSize(16);
        b.setGravity(Gravity.CENTER);
        b.setTextColor(colore);
        b.setBackground(AssistantToolsKt.buildRoundedBackground(this,
                AppTheme.colorSurfaceVariant, 18, null));
        int lato = AssistantToolsKt.dpToPx(this, 36);
        b.setMinWidth(lato);
        b.setMinHeight(lato);
        b.setOnClickListener(new ClickActionListener(onClick, 3));
        return b;
    }

    // ---- Aggiungi / modifica ----

    /** Collega un gestionale: indirizzo e nome, poi l'accesso. */
    public final void mostraGestionale(ConnectionType tipo, String indirizzo) {
        // The dialog for a management server asks only for the address and a name; the later login
        // step happens after "Avanti: accedi" is pressed.
        LinearLayout cont = new LinearLayout(this);
        cont.setOrientation(LinearLayout.VERTICAL);
        cont.setPadding(AssistantToolsKt.dpToPx(this, 20), AssistantToolsKt.dpToPx(this, 12),
                AssistantToolsKt.dpToPx(this, 20), 0);

        // The address field starts with the indirizzo passed in, so a caller can prefill it.
        EditText url = AssistantToolsKt.buildInputField(this,
                "https://…", indirizzo, 16, 8);
        EditText nome = AssistantToolsKt.buildInputField(this,
                "Nome (come lo chiami tu)", null, 0, 14);

        TextView etichetta = new TextView(this);
        etichetta.setText("Indirizzo del gestionale");
        etichetta.setTextSize(12);
        etichetta.setTextColor(AppTheme.colorTextSecondary);
        cont.addView(etichetta);
        cont.addView(url);
        cont.addView(nome, AssistantToolsKt.buildTopSpacedParams(this, 8));

        // The listener keeps references to the fields, so it reads whatever the user typed when
        // the positive button is pressed; a null negative listener simply closes the dialog.
        AssistantToolsKt.newAlertBuilder(this).setTitle("Collega " + tipo.label()).setView(cont)
                .setPositiveButton("Avanti: accedi", new ConnectionSaveListener(url, this, nome, tipo))
                .setNegativeButton("Annulla", null).show();
    }

    /**
     * Crea o modifica una connessione WordPress.
     * - Se c esiste: pre-compila tutto (per l'aggiornamento credenziali).
     * - Se c e null: modulo vuoto (per la prima connessione).
     */
    public final void mostraAggiungi(Connection c, ConnectionType forzaTipo) {
        // The stored type of an existing connection takes priority, and forzaTipo is used only
        // when c is null or has no type.
        ConnectionType tipo = c != null && c.type != null ? c.type : forzaTipo;

        LinearLayout cont = new LinearLayout(this);
        cont.setOrientation(LinearLayout.VERTICAL);
        cont.setPadding(AssistantToolsKt.dpToPx(this, 20), AssistantToolsKt.dpToPx(this, 12),
                AssistantToolsKt.dpToPx(this, 20), 0);

        // Each field is prefilled from c, and an empty string is used when c or that field is
        // null, so new and edited connections share one form.
        EditText url = AssistantToolsKt.buildInputField(this,
                "https://ilmiosito.it", c != null && c.baseUrl != null ? c.baseUrl : "", 16, 8);
        EditText nome = AssistantToolsKt.buildInputField(this, "Nome del sito",
                c != null && c.name != null ? c.name : "", 0, 12);
        EditText token = AssistantToolsKt.buildInputField(this, "Token API",
                c != null && c.wpToken != null ? c.wpToken : "", 0, 12);
        EditText code = AssistantToolsKt.buildInputField(this, "Codice utente",
                c != null && c.wpUserCode != null ? c.wpUserCode : "", 0, 12);
        EditText rinno = AssistantToolsKt.buildInputField(this, "Chiave di rinnovo (facoltativa)",
                c != null && c.wpRenewal != null ? c.wpRenewal : "", 0, 12);

        TextView dove = new TextView(this);
        // The first hint depends on the type: WWW_NETWORK users are told to use their own keys,
        // while other types are pointed to the plugin page.
        dove.setText(tipo == ConnectionType.WWW_NETWORK
                ? "Le due chiavi sono le TUE, dalla tua area del sito. Gli strumenti che riceverai sono quelli che il sito concede a te: non quelli dell'amministratore."
                : "Le due chiavi stanno nella pagina di WP GPT Automation Pro. Il codice utente cambia ogni giorno.");
        dove.setTextSize(12);
        dove.setTextColor(AppTheme.colorTextSecondary);
        cont.addView(dove);

        TextView perche = new TextView(this);
        perche.setText("La chiave di rinnovo la trovi nella stessa pagina. Serve solo a questo: quando il codice utente cambia, l'app se lo riprende da sola invece di smettere di funzionare.");
        perche.setTextSize(12);
        perche.setTextColor(AppTheme.colorTextSecondary);
        cont.addView(perche, AssistantToolsKt.buildTopSpacedParams(this, 8));

        // The fields are added in the order address, name, token, user code, renewal key, below
        // the two hints; listOf returns Object elements, so each one is cast back to EditText.
        for (Object f : CollectionsKt.listOf(new EditText[]{url, nome, token, code, rinno}))
            cont.addView((EditText) f, AssistantToolsKt.buildTopSpacedParams(this, 8));

        // The title names the type for a new connection or the existing name for an edit; the save
        // listener receives c as is, so it gets null when the connection is new.
        AssistantToolsKt.newAlertBuilder(this)
                .setTitle(c == null ? "Collega " + tipo.label()
                        : "Credenziali di " + c.name)
                .setView(cont)
                .setPositiveButton("Salva e prova", new ConnectionSaveListener2(url, token, this, c, tipo, nome, code, rinno))
                .setNegativeButton("Annulla", null)
                .show();
    }

}
