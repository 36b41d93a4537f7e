/*
 * Shows the chat home screen, which depends on what is stored: a prompt to add a connection, a
 * prompt to create the first chat, or two collapsible sections for personas and chats. onCreate
 * builds the page shell once and keeps its content layout in container, and refresh clears and
 * rebuilds everything inside it. refresh runs on create, on every resume, and after the microphone
 * permission is granted. The headset-button switch is kept as the "cuffie_attive" flag in the
 * "soway_deposito" preferences; the permission callback sets it to true and starts
 * TastiCuffieService.
 */
package com.telravan.assistant.odoo;

import app.runner.TextFormat;

import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.Gravity;

import kotlin.Pair;

import kotlin.collections.ArraysKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.ChatListNavigation;
import app.ui.ClickActionListener;
import app.ui.Chat;
import app.ui.HeadsetToggleAction;
import app.ui.ScreenActionCallback;
import app.ui.ActionClickListener;
import app.ui.AssistantToolsKt;

public final class ChatListActivity extends Activity {
    /**
     * Content area returned by showSettingsPage in onCreate; it stays null until then, so every
     * use in refresh checks it first.
     */
    public LinearLayout container;
    public static final int DEFAULT_FLAG = 0;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Legacy preferences are migrated before anything is loaded, so the loadChats and
        // loadConnections calls in refresh see the current format.
        AssistantHelpers.migrateLegacyPrefs(this);
        AssistantHelpers.ensureTelefonoConnection(this);
        // The "Nuova" pair becomes the page's extra action, wired to a ChatListNavigation for this
        // activity.
        this.container = AssistantToolsKt.showSettingsPage(this, "Chat", new Pair("Nuova", new ChatListNavigation(this, 0)));
        refresh();
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // This skips refresh if onCreate did not assign container. Otherwise, returning from
        // another screen rebuilds the list so new or edited chats show up.
        if (this.container != null) {
            refresh();
        }
    }

    /**
     * Rebuilds the screen from stored data. Connections are checked before chats, so with zero
     * connections the connect prompt appears even when chats exist. With connections but zero
     * chats, the create prompt appears. Otherwise the two sections and an optional headset card
     * appear. Each branch that ends early returns right after adding its button.
     */
    public final void refresh() {
        LinearLayout linearLayout = this.container;
        if (linearLayout == null) {
            // Throws UninitializedPropertyAccessException naming the property "dentro" if
            // container is still null; the following throw is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        // All old views are removed first, so repeated calls from onResume never stack duplicate
        // sections.
        linearLayout.removeAllViews();
        List chats = AssistantHelpers.loadChats(this);
        if (AssistantHelpers.loadConnections(this).isEmpty()) {
            LinearLayout linearLayout2 = this.container;
            if (linearLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dentro");
                throw null;
            }
            linearLayout2.addView(AssistantToolsKt.buildSectionTitle(this, "Prima collega qualcosa"));
            LinearLayout linearLayout3 = this.container;
            if (linearLayout3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dentro");
                throw null;
            }
            linearLayout3.addView(AssistantToolsKt.buildDescription(this, "Una chat prende gli strumenti dalle connessioni: il tuo SoWay, un Odoo tuo come la palestra, oppure un sito WordPress di cui sei amministratore. Collegane almeno una e poi torna qui."));
            LinearLayout linearLayout4 = this.container;
            if (linearLayout4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dentro");
                throw null;
            }
            linearLayout4.addView(AssistantToolsKt.buildPrimaryButton(this, "Vai alle connessioni", new ChatListNavigation(this, 3)), AssistantToolsKt.buildTopSpacedParams(this, 8));
            return;
        }
        if (chats.isEmpty()) {
            LinearLayout linearLayout5 = this.container;
            if (linearLayout5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dentro");
                throw null;
            }
            linearLayout5.addView(AssistantToolsKt.buildSectionTitle(this, "Nessuna chat"));
            LinearLayout linearLayout6 = this.container;
            if (linearLayout6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dentro");
                throw null;
            }
            linearLayout6.addView(AssistantToolsKt.buildDescription(this, "Crea la prima: sceglierai da quali connessioni prende gli strumenti, quali strumenti concederle, come deve comportarsi e con che modello ragiona."));
            LinearLayout linearLayout7 = this.container;
            if (linearLayout7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dentro");
                throw null;
            }
            linearLayout7.addView(AssistantToolsKt.buildPrimaryButton(this, "Crea una chat", new ChatListNavigation(this, 4)), AssistantToolsKt.buildTopSpacedParams(this, 8));
            return;
        }
        // Personas load only on the full branch and do not affect the two early exits above.
        ArrayList personas = AssistantHelpers.loadPersonas(this);
        LinearLayout linearLayout8 = this.container;
        if (linearLayout8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        // The PeopleChat section starts collapsed (true) and AI Chat starts expanded (false). Each
        // callback receives the section's content layout together with its list to fill.
        linearLayout8.addView(section("PeopleChat", true, personas.size(), new ScreenActionCallback(this, 5, personas)));
        LinearLayout linearLayout9 = this.container;
        if (linearLayout9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        linearLayout9.addView(section("AI Chat", false, chats.size(), new ScreenActionCallback(this, 6, chats)), AssistantToolsKt.buildTopSpacedParams(this, 10));
        // The headset card is shown only when at least one chat has headphones assigned.
        if (!chats.isEmpty()) {
            // The scan stops at the first chat whose bluetoothMac is not blank, so at most one
            // headset card is added however many chats have headphones.
            Iterator it = chats.iterator();
            while (it.hasNext()) {
                if (!StringsKt.isBlank(((Chat) it.next()).bluetoothMac)) {
                    LinearLayout linearLayout10 = this.container;
                    if (linearLayout10 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dentro");
                        throw null;
                    }
                    ViewGroup card = AssistantToolsKt.buildCard(this);
                    // The preferences are opened with mode 0 (private). The flag defaults to false
                    // when it was never written.
                    SharedPreferences sharedPreferences = getSharedPreferences("soway_deposito", 0);
                    boolean active = sharedPreferences.getBoolean("cuffie_attive", false);
                    TextView textView = new TextView(this);
                    textView.setText("Tasti delle cuffie");
                    textView.setTextSize(15.0f);
                    // Style 1 is bold, applied on top of the view's current typeface.
                    textView.setTypeface(textView.getTypeface(), 1);
                    textView.setTextColor(AppTheme.colorText);
                    card.addView(textView);
                    TextView textView2 = new TextView(this);
                    // The text describes the current state: the active text lists what play, next
                    // and previous do, and the inactive text says what turning it on will do.
                    textView2.setText(active ? "Attivo. Premi play sulle cuffie per parlare con la chat che le ha; avanti rilegge l'ultima risposta, indietro zittisce." : "Spento. Acceso, il tasto play delle tue cuffie apre il microfono e parla con la chat a cui le hai assegnate.");
                    textView2.setTextSize(12.5f);
                    textView2.setTextColor(AppTheme.colorTextSecondary);
                    textView2.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, 0);
                    card.addView(textView2);
                    // The toggle receives the state read above, so its label and its action both
                    // match what was shown when the card was built.
                    card.addView(AssistantToolsKt.buildHorizontalRow(this, AssistantToolsKt.buildPrimaryButton(this, active ? "Spegni" : "Accendi", new HeadsetToggleAction(active, this))), AssistantToolsKt.buildTopSpacedParams(this, 12));
                    linearLayout10.addView(card, AssistantToolsKt.buildTopSpacedParams(this, 18));
                    // Returning here also ends refresh, because the card is the last thing added.
                    return;
                }
            }
        }
    }

    /**
     * Builds a rounded card with a tappable header (title, count, spacer, arrow) above a content
     * layout. fill populates the content before the header exists, so the count label comes from
     * the count argument, not from what fill added.
     */
    public final LinearLayout section(String str, boolean collapsed, int count, Function1 fill) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // 8 is GONE and 0 is VISIBLE, so a collapsed section takes no space until it is opened.
        content.setVisibility(collapsed ? 8 : 0);
        content.setPadding(0, AssistantToolsKt.dpToPx(this, 6), 0, 0);
        fill.invoke(content);
        TextView arrow = new TextView(this);
        // "›" marks collapsed and "˅" expanded. The same arrow view goes to the header listener so
        // it can be swapped on each toggle.
        arrow.setText(collapsed ? "›" : "˅");
        arrow.setTextSize(18.0f);
        arrow.setTextColor(AppTheme.colorTextSecondary);
        arrow.setPadding(AssistantToolsKt.dpToPx(this, 8), 0, 0, 0);
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setClickable(true);
        // Tapping the header toggles the content and its arrow.
        header.setOnClickListener(new ActionClickListener(content, 5, arrow));
        TextView titleView = new TextView(this);
        titleView.setText(str);
        titleView.setTextSize(15.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(AppTheme.colorText);
        header.addView(titleView);
        TextView countView = new TextView(this);
        // A count of 0 shows "  (vuoto)" instead of a number, and any positive count is put in
        // parentheses.
        countView.setText(count > 0 ? TextFormat.concat("  (", count, ")") : "  (vuoto)");
        countView.setTextSize(12.0f);
        countView.setTextColor(AppTheme.colorTextSecondary);
        header.addView(countView);
        // A zero-width view with weight 1 takes the leftover width and pushes the arrow to the
        // right edge.
        header.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1.0f));
        header.addView(arrow);
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(AssistantToolsKt.buildRoundedBackground(this, AppTheme.colorToolbar, 14, null));
        card.setPadding(AssistantToolsKt.dpToPx(this, 14), AssistantToolsKt.dpToPx(this, 12), AssistantToolsKt.dpToPx(this, 14), AssistantToolsKt.dpToPx(this, 12));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so header and content fill the card's width
        // and wrap their height.
        card.addView(header, new LinearLayout.LayoutParams(-1, -2));
        card.addView(content, new LinearLayout.LayoutParams(-1, -2));
        return card;
    }

    /**
     * Makes a small rounded text button of at least 40dp by 40dp, with a 4dp start margin, that
     * runs action when tapped.
     */
    public final TextView createButton(int color, String text, Function0 action) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(16.0f);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        int size = AssistantToolsKt.dpToPx(this, 40);
        textView.setMinWidth(size);
        textView.setMinHeight(size);
        textView.setPadding(AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 7), AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 7));
        textView.setBackground(AssistantToolsKt.buildRoundedBackground(this, AppTheme.colorSurfaceVariant, 12, null));
        // The Function0 is wrapped in a ClickActionListener instead of being set as the listener
        // directly.
        textView.setOnClickListener(new ClickActionListener(action, 2));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMarginStart(AssistantToolsKt.dpToPx(this, 4));
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Opens the chat's settings screen and passes only its id under the "chat" extra, so that
     * screen must look the chat up again.
     */
    public final void openChat(Chat agente) {
        startActivity(new Intent(this, ChatConfigActivity.class).putExtra("chat", agente.id));
    }

    /**
     * Handles request 77. The headset feature is switched on only after the microphone is granted,
     * and every other request code just passes to the superclass.
     */
    @Override // android.app.Activity
    public final void onRequestPermissionsResult(int requestCode, String[] permessi, int[] esiti) {
        Intrinsics.checkNotNullParameter(permessi, "permessi");
        Intrinsics.checkNotNullParameter(esiti, "esiti");
        super.onRequestPermissionsResult(requestCode, permessi, esiti);
        // 77 is the microphone request made before enabling the headset buttons.
        if (requestCode == 77) {
            // firstOrNull returns null for an empty result array, which happens when the request
            // is interrupted, so that case counts as denied.
            Integer firstResult = ArraysKt.firstOrNull(esiti);
            // 0 is PERMISSION_GRANTED. The service starts before the flag is saved, and refresh
            // then redraws the card with the "Spegni" label.
            if (firstResult != null && firstResult.intValue() == 0) {
                startForegroundService(new Intent(this, TastiCuffieService.class));
                SharedPreferences sharedPreferences = getSharedPreferences("soway_deposito", 0);
                sharedPreferences.edit().putBoolean("cuffie_attive", true).apply();
                AssistantToolsKt.showToast(this, "Attivo");
                refresh();
                return;
            }
        }
        // Reached for request 77 only when the grant branch above did not return, meaning the
        // result was denied or empty.
        if (requestCode == 77) {
            AssistantToolsKt.showToast(this, "Senza microfono i tasti non possono ascoltarti");
        }
    }
}
