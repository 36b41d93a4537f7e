/*
 * Shows the contact list of the default connection as one card per contact inside a scrolling
 * page. onCreate builds the body and page frame, then calls carica, which either reports that no
 * connection is set or shows a waiting message and starts a background task with that connection.
 * mostra always replaces the whole body with a single view, and createContactRow builds a card
 * from one contact's JSON.
 */
package com.telravan.assistant.odoo;


import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.ActionTask2;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.Connection;
import app.ui.Screen;
import app.ui.SowayUtils;
import app.ui.AssistantToolsKt;

import app.listeners.ViewActionRunner;


import org.json.JSONObject;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

/** La rubrica del gestionale principale, un contatto per scheda. */
public final class RubricaActivity extends Activity {

    public static final int STATO_INIZIALE = 0;

    /**
     * Set in onCreate before carica runs; mostra and carica need it non-null.
     */
    public LinearLayout corpo;

    public final void carica() {
        Connection c = AssistantHelpers.defaultConnection(this);
        // A connection with a blank base URL is treated the same as having no connection.
        if (c != null && !StringsKt.isBlank(c.baseUrl)) {
            mostra(messaggio("Chiedo la rubrica\u2026"));
            ThreadsKt.thread(true, false, null, null, -1, new ActionTask2(this, 23, c));
            return;
        }
        mostra(messaggio("Nessun gestionale collegato.\n\nLa rubrica e' quella del tuo gestionale principale: senza, non c'e' niente da mostrare."));
    }

    public final void mostra(TextView v) {
        // Clears everything first, so the body holds exactly one view after each call.
        corpo.removeAllViews();
        corpo.addView(v);
    }

    public final TextView messaggio(String testo) {
        TextView t = new TextView(this);
        t.setText(testo);
        t.setTextSize(13.5f);
        t.setTextColor(AppTheme.textSecondary);
        t.setPadding(AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 26),
                AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 26));
        return t;
    }

    /** La scheda di un contatto: nome, e-mail, telefono e il tasto per la chat. */
    public final LinearLayout createContactRow(JSONObject object) {
        LinearLayout carta = AssistantToolsKt.buildCard(this);
        String nome = object.optString("name");
        // A blank or missing name shows as "senza nome", and that same text is passed to the chat
        // action.
        if (StringsKt.isBlank(nome)) {
            nome = "senza nome";
        }
        String email = object.optString("email");
        String telefono = object.optString("phone");
        if (StringsKt.isBlank(telefono)) {
            // Falls back to the mobile number only when phone is blank; if both are blank, no
            // phone row is added.
            telefono = object.optString("mobile");
        }

        TextView tn = new TextView(this);
        tn.setText(nome);
        tn.setTextSize(15f);
        tn.setTypeface(tn.getTypeface(), Typeface.BOLD);
        tn.setTextColor(AppTheme.textPrimary);
        carta.addView(tn);

        // The email row is added only when the value is non-blank.
        if (!StringsKt.isBlank(email)) {
            TextView te = new TextView(this);
            te.setText(email);
            te.setTextSize(12f);
            te.setTextColor(AppTheme.textSecondary);
            te.setPadding(0, AssistantToolsKt.dpToPx(this, 3), 0, 0);
            carta.addView(te);
        }
        if (!StringsKt.isBlank(telefono)) {
            TextView tt = new TextView(this);
            tt.setText(telefono);
            tt.setTextSize(12f);
            tt.setTextColor(AppTheme.textSecondary);
            tt.setPadding(0, AssistantToolsKt.dpToPx(this, 2), 0, 0);
            carta.addView(tt);
        }
        // The chat action receives the displayed name, including the fallback.
        ActionTask2 chat = new ActionTask2(this, 24, nome);
        carta.addView(AssistantToolsKt.buildOutlineButton(this, "\ud83d\udcac  Chat", AppTheme.accent, chat), AssistantToolsKt.buildTopSpacedParams(this, 8));
        return carta;
    }

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);

        AppTheme.apply(this);

        corpo = new LinearLayout(this);
        corpo.setOrientation(LinearLayout.VERTICAL);
        corpo.setPadding(AssistantToolsKt.dpToPx(this, 14), AssistantToolsKt.dpToPx(this, 10),
                AssistantToolsKt.dpToPx(this, 14), AssistantToolsKt.dpToPx(this, 24));

        LinearLayout radice = new LinearLayout(this);
        radice.setOrientation(LinearLayout.VERTICAL);
        radice.setBackgroundColor(AppTheme.background);
        ScrollView sv = new ScrollView(this);
        sv.addView(corpo);
        sv.setFillViewport(true);
        // Height 0 with weight 1 makes the scroll area take all of the remaining height.
        radice.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1f));

        ViewActionRunner indietro = new ViewActionRunner(this, 15);
        setContentView(SowayUtils.wrapPage(this, Screen.ALTRO, radice, "",
                "Rubrica", indietro));

        // Called last, after corpo exists and the content view is set.
        carica();
    }
}
