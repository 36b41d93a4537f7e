/*
 * Lists the saved contacts (Persona) on a settings page and lets the user add or remove them.
 * onCreate builds the page, keeps its content container in dentro and fills it. onResume refills
 * it whenever dentro has been set. showAddContactDialog offers only active WordPress connections
 * as the shared site. The actual search and save are handed to ContactRequestClickListener, which
 * receives the site list, the input views and the dialog.
 */
package com.telravan.assistant.odoo;


import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import core.Pair2;

import java.util.ArrayList;
import java.util.List;

import app.ui.PersonaChatAction;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Connection;
import app.ui.ConnectionType;
import app.ui.ContactRequestClickListener;
import app.ui.Persona;
import app.ui.PersonaDeleteAction;
import kotlin.text.StringsKt;

/**
 * dentro stays null until onCreate assigns it, which is why onResume checks it before refreshing.
 */
public final class PersoneChatActivity extends Activity { public LinearLayout dentro;

    @Override public final void onCreate(Bundle b) { super.onCreate(b);
        LinearLayout area = AssistantToolsKt.showSettingsPage(this, "PeopleChat", new Pair2("Aggiungi", new PersonaChatAction(this, 0)));
        dentro = area; refreshContactList(); }

    /** Dialogo per aggiungere: sito in comune (solo siti WordPress), il suo
     *  nome utente su quel sito, e il proprio nome facoltativo per sè. */
    public final void showAddContactDialog() {
        ArrayList<Connection> sitiWp = new ArrayList<>();
        // Only connections that are both active and of type WORDPRESS qualify, so inactive
        // WordPress sites are left out too.
        for (Connection c : AssistantHelpers.loadConnections(this)) if (c.active && c.type == ConnectionType.WORDPRESS) sitiWp.add(c);
        // With no qualifying site, the user gets an explanation and the add form is never built.
        if (sitiWp.isEmpty()) {
            AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(this)
                .setTitle("Serve un sito")
                .setMessage("Per aggiungere qualcuno serve almeno un sito WordPress collegato: e' il posto in comune da cui si scopre l'indirizzo.")
                .setPositiveButton("Ho capito", null));
            return; }

        LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL);
        col.setPadding(AssistantToolsKt.dpToPx(this, 20), AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 20), AssistantToolsKt.dpToPx(this, 4));

        final Spinner spnSito = new Spinner(this);
        List<String> names = new ArrayList<>();
        // Names are added in the same order as sitiWp, so a spinner position is also the index of
        // that connection in sitiWp.
        for (Connection c : sitiWp) names.add(c.name);
        spnSito.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        col.addView(spnSito);

        final EditText inUsername = AssistantToolsKt.buildInputField(this, "Il suo nome utente sul sito scelto sopra (es. \"giulia-neri\")", null, 0, 14);
        col.addView(inUsername, AssistantToolsKt.buildTopSpacedParams(this, 10));

        final EditText inNomeLocale = AssistantToolsKt.buildInputField(this, "Come la chiami tu (facoltativo)", null, 0, 14);
        col.addView(inNomeLocale, AssistantToolsKt.buildTopSpacedParams(this, 8));

        final TextView stato = new TextView(this); stato.setTextSize(12); stato.setTextColor(AppTheme.colorTextSecondary); stato.setPadding(0,AssistantToolsKt.dpToPx(this, 8),0,0); col.addView(stato);

        AlertDialog d = AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(this)
            .setTitle("Aggiungi un contatto").setView(col)
            .setNegativeButton("Annulla", null)
            .setPositiveButton("Cerca", null));

        // The click handler is attached to the shown button instead of being passed to the
        // builder. That replaces the default handler that dismisses the dialog, so the dialog
        // stays open and closing it is left to the listener, which receives d.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ContactRequestClickListener(sitiWp, spnSito, inUsername, stato, this, inNomeLocale, d));
    }

    public final void refreshContactList() {
        // The list is cleared first because it is rebuilt both in onCreate and in every onResume
        // (on first start, both run). Without this the cards would be duplicated.
        dentro.removeAllViews();
        List<Persona> ps = AssistantHelpers.loadPersonas(this);
        if (ps.isEmpty()) {
            dentro.addView(AssistantToolsKt.buildDescription(this, "Nessun contatto ancora. Aggiungine uno: serve un sito WordPress che avete in comune, e sapere il suo id su quel sito. Il sito dice se vi seguite davvero, e se sa a quale Odoo il suo telefono ha detto di bussare."));
            dentro.addView(AssistantToolsKt.buildPrimaryButton(this, "Aggiungi", new PersonaChatAction(this, 1)), AssistantToolsKt.buildTopSpacedParams(this, 8));
            return; }
        for (int idx=0; idx<ps.size(); idx++) { Persona p = ps.get(idx);
            ViewGroup riga = AssistantToolsKt.buildCard(this);
            // A blank or whitespace-only name is shown as "senza nome".
            TextView nome = new TextView(this); nome.setText(StringsKt.isBlank(p.nome)?"senza nome":p.nome); nome.setTextSize(15); nome.setTypeface(nome.getTypeface(), Typeface.BOLD); nome.setTextColor(AppTheme.colorText); riga.addView(nome);
            TextView sub = new TextView(this); sub.setText("su "+p.sito+" \u00b7 "+p.impronta); sub.setTextSize(11.5f); sub.setTextColor(AppTheme.colorTextSecondary); sub.setPadding(0,AssistantToolsKt.dpToPx(this, 3),0,AssistantToolsKt.dpToPx(this, 8)); riga.addView(sub);
            Button apri = AssistantToolsKt.buildPrimaryButton(this, "Apri", new PersonaDeleteAction(this, p, 0));
            // This empty view has zero width and weight 1, so it takes the leftover width and
            // pushes "Apri" and "Rimuovi" to opposite ends.
            TextView esp = new TextView(this); esp.setLayoutParams(new LinearLayout.LayoutParams(0,0,1f));
            Button rim = AssistantToolsKt.buildOutlineButton(this, "Rimuovi", AppTheme.colorError, new PersonaDeleteAction(this, p, 1));
            riga.addView(AssistantToolsKt.buildHorizontalRow(this, apri, esp, rim));
            // The first card gets no top spacing; each later card is spaced 10dp from the one
            // above.
            dentro.addView(riga, idx==0 ? AssistantToolsKt.buildTopSpacedParams(this, 0) : AssistantToolsKt.buildTopSpacedParams(this, 10)); }
    }

    @Override public final void onResume() { super.onResume(); if (dentro != null) refreshContactList(); }
}
