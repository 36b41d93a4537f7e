/*
 * Builds a scrollable page entirely in code, with one card for each saved connection that is both
 * active and enabled as a case. Each card shows an avatar made from a cached logo, the display
 * name, two action buttons and two voice-command buttons, all routed through CaseShortcutAction
 * with codes 0 to 3. Cards for cases whose "ha_" flag in the "soway_case" preferences is unset get
 * an extra clickable note. When no case qualifies, a single message replaces the cards. The page
 * is built only in onCreate, so changes to connections appear the next time the activity is
 * created.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import listeners.ViewClickListener;

import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.CaseShortcutAction;
import app.ui.Connection;
import app.ui.Screen;
import app.ui.SowayUtils;

/**
 * Trova tutto cio' che puoi fare con le tue case dall'app: ogni casa attiva
 * ha il suo blocco con i comandi rapidi.
 */
public final class CaseActivity extends Activity {

    /**
     * Shows the message as a short toast, using this activity as context.
     */
    public final void showToast(String messaggio) {
        Toast.makeText(this, messaggio, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTheme.applyTheme(this);

        LinearLayout corpo = new LinearLayout(this);
        corpo.setOrientation(LinearLayout.VERTICAL);
        // Padding is 14dp on the sides, 10dp on top and 24dp at the bottom, each converted to
        // pixels for the current screen density.
        corpo.setPadding(AssistantToolsKt.dpToPx(this, 14), AssistantToolsKt.dpToPx(this, 10),
                AssistantToolsKt.dpToPx(this, 14), AssistantToolsKt.dpToPx(this, 24));

        // si mostrano solo le case attive e abilitate
        List<Connection> linked = new ArrayList<>();
        // Keeps connections in load order and drops any that are inactive or fail isCaseEnabled,
        // so those get no card.
        for (Connection c : AssistantHelpers.loadConnections(this)) {
            if (c.active && AssistantHelpers.isCaseEnabled(this, c.id)) linked.add(c);
        }

        // When the filtered list is empty, a single grey message with 26dp of vertical padding
        // takes the place of every card.
        if (linked.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("Non hai ancora nessuna casa collegata.");
            empty.setTextSize(13.5f);
            empty.setTextColor(AppTheme.colorTextSecondary);
            empty.setPadding(AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 26),
                    AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 26));
            corpo.addView(empty);
        } else {
            // Counts the cards added so far. Only the first card gets 0dp of top spacing and every
            // later card gets 10dp (see the addView at the end of the loop).
            int i = 0;
            for (Connection home : linked) {
                ViewGroup card = AssistantToolsKt.buildCard(this);

                String nome = AssistantHelpers.connectionDisplayName(this, home);
                LinearLayout top = new LinearLayout(this);
                top.setOrientation(LinearLayout.HORIZONTAL);
                top.setGravity(Gravity.CENTER_VERTICAL);
                ImageView logo = new ImageView(this);
                // The avatar combines the logo cached as "logo_" + id + ".png" with the display
                // name. For example, id "7" looks up "logo_7.png".
                logo.setImageBitmap(SowayUtils.makeAvatar(
                        SowayUtils.loadCachedLogo(this, "logo_" + home.id + ".png"), nome));
                top.addView(logo, new LinearLayout.LayoutParams(AssistantToolsKt.dpToPx(this, 36),
                        AssistantToolsKt.dpToPx(this, 36)));
                TextView titolo = new TextView(this);
                titolo.setText(nome);
                titolo.setTextSize(15f);
                titolo.setTextColor(AppTheme.colorText);
                titolo.setTypeface(Typeface.DEFAULT_BOLD);
                titolo.setPadding(AssistantToolsKt.dpToPx(this, 10), 0, 0, 0);
                top.addView(titolo);
                // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header row spans
                // the card width and wraps its own height.
                card.addView(top, new LinearLayout.LayoutParams(-1, -2));

                // Le azioni rapide di questa casa
                LinearLayout azioni = new LinearLayout(this);
                azioni.setOrientation(LinearLayout.HORIZONTAL);
                azioni.setPadding(0, AssistantToolsKt.dpToPx(this, 10), 0, 0);
                // The code passed to CaseShortcutAction selects the shortcut: 0 for the panel
                // button, 1 for the backend button, and 2 and 3 for the two voice buttons below.
                azioni.addView(AssistantToolsKt.buildPrimaryButton(this, "Apri il pannello",
                        new CaseShortcutAction(this, home, 0)));
                android.widget.Button backendBtn = AssistantToolsKt.buildOutlineButton(this, "Backend",
                        AppTheme.colorPrimary, new CaseShortcutAction(this, home, 1));
                // The second button gets an 8dp start margin so it stays apart from the first. The
                // voice row repeats the same pattern.
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(-2, -2);
                lparams.setMarginStart(AssistantToolsKt.dpToPx(this, 8));
                azioni.addView(backendBtn, lparams);
                card.addView(azioni);

                // I comandi vocali dedicati
                LinearLayout voci = new LinearLayout(this);
                voci.setOrientation(LinearLayout.HORIZONTAL);
                voci.setPadding(0, AssistantToolsKt.dpToPx(this, 8), 0, 0);
                voci.addView(AssistantToolsKt.buildOutlineButton(this, "\uD83C\uDFE0 Google Home",
                        AppTheme.colorPrimary, new CaseShortcutAction(this, home, 2)));
                android.widget.Button alexa = AssistantToolsKt.buildOutlineButton(this, "\uD83D\uDD0A Alexa",
                        AppTheme.colorPrimary, new CaseShortcutAction(this, home, 3));
                LinearLayout.LayoutParams a2 = new LinearLayout.LayoutParams(-2, -2);
                a2.setMarginStart(AssistantToolsKt.dpToPx(this, 8));
                voci.addView(alexa, a2);
                card.addView(voci);

                // Avviso per le case senza Home Assistant collegato
                if (!getSharedPreferences("soway_case", 0).getBoolean("ha_".concat(home.id), false)) {
                    final TextView nota = new TextView(this);
                    nota.setText("Questa casa non ha ancora Home Assistant collegato. "
                            + "Si configura da portale.example \u2192");
                    nota.setTextSize(12f);
                    nota.setTextColor(AppTheme.colorPrimary);
                    nota.setPadding(0, AssistantToolsKt.dpToPx(this, 8), 0, 0);
                    // Clicks are handled by ViewClickListener with code 10, which receives the
                    // note view and this activity.
                    nota.setOnClickListener(new ViewClickListener(nota, this, 10));
                    card.addView(nota);
                }

                corpo.addView(card, AssistantToolsKt.buildTopSpacedParams(this, i == 0 ? 0 : 10));
                i++;
            }
        }

        LinearLayout radice = new LinearLayout(this);
        radice.setOrientation(LinearLayout.VERTICAL);
        radice.setBackgroundColor(AppTheme.colorBackground);
        // The card column sits in a ScrollView with zero height and weight 1, so it fills the
        // space left in the root. setFillViewport stretches the content when it is shorter than
        // the screen.
        ScrollView lista = new ScrollView(this);
        lista.addView(corpo);
        lista.setFillViewport(true);
        radice.addView(lista, new LinearLayout.LayoutParams(-1, 0, 1));
        // Wraps the root in the shared page frame for Screen.ALTRO, passing "Le mie case" as a
        // label.
        setContentView(SowayUtils.wrapPage(this, Screen.ALTRO, radice, "", "Le mie case", null));
    }
}
