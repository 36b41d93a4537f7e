/*
 * Builds the switchboard screen for the default chat: title, subtitle, an animated FaceView, a
 * status line, a row of call buttons, a text field, and buttons for sending a photo or a message.
 * Call state lives in the shared static fields AssistantHelpers.lastError, which holds the chat id
 * set by setCallState, and AssistantHelpers.stopRequested, which serves as the video flag.
 * setCallState toggles both fields, then rebuilds the button row through refreshCallButtons and
 * rewrites the status via updateStatus; while a video call is open, an orb panel replaces the
 * avatar. The video button appears only when ModelCatalog reports that the resolved model accepts
 * video, and a model not yet cached triggers a catalog lookup instead. Returned images are
 * processed on a background thread, and onPause clears an open call when the activity is
 * finishing.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;


import app.ui.ActionTask;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.CentralinoMenuAction;
import app.ui.Chat;
import app.ui.ChatCallback;
import app.ui.ContentType;
import app.ui.FaceView;
import app.ui.ModelCatalog;
import app.ui.Screen;
import app.ui.ScreenActionCallback;
import app.ui.SowayUtils;
import app.ui.WakeWordListener;
import kotlin.concurrent.ThreadsKt;

/**
 * Schermata del centralino: faccia animata, stato testuale, bottoni di chiamata
 * e campo di testo con i bottoni per foto e invio.
 */
public final class CentralinoActivity extends Activity {
    /**
     * Used as the image URI when onActivityResult receives request code 4812.
     */
    public Uri pendingImageUri;
    /**
     * The chat that a returned image is sent to. While this is null, onActivityResult ignores the
     * result.
     */
    public Chat pendingTarget;
    public TextView statusView;
    public FaceView avatar;
    /**
     * The current call-button row. refreshCallButtons replaces it, so re-read this field rather
     * than holding on to an older reference.
     */
    public LinearLayout callButtons;
    /**
     * Non-null only while a video panel is inserted next to the avatar. setCallState uses null to
     * tell whether one is shown.
     */
    public LinearLayout videoCallPanel;
    public EditText inputField;

    /**
     * Picks one of four messages: video call when lastError is "marvin" and stopRequested is set;
     * voice call when only lastError is "marvin"; otherwise microphone off or listening, depending
     * on the "ascolto_spento" flag in "soway_deposito". statusView must already be assigned, which
     * onCreate does before its own call.
     */
    public final void updateStatus() {
        TextView s = statusView;
        if (AssistantHelpers.lastError.equals("marvin") && AssistantHelpers.stopRequested) {
            s.setText("In videochiamata: parla, ti sente");
        } else if (AssistantHelpers.lastError.equals("marvin")) {
            s.setText("In chiamata: parla, ti sente");
        } else {
            boolean micOff = getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false);
            s.setText(micOff ? "Microfono spento. Premi la cornetta per accenderlo." : "In ascolto della parola di sveglia.");
        }
    }

    /**
     * Toggles a call on this chat. If the chat is not the current one, or the video flag differs,
     * it becomes the current call with that flag; pressing the same kind again ends it. For
     * example, with a voice call open on chat X, pressing video on X finds the flags differ, so
     * the call switches to video instead of ending.
     */
    public final void setCallState(Chat chat, boolean video) {
        if (!AssistantHelpers.lastError.equals(chat.id) || AssistantHelpers.stopRequested != video) {
            // se il microfono era spento una telefonata deve funzionare comunque
            if (getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false)) {
                getSharedPreferences("soway_deposito", 0).edit().putBoolean("ascolto_spento", false).apply();
                AssistantToolsKt.startWakeWordService(this);
            }
            AssistantHelpers.lastError = chat.id;
            AssistantHelpers.stopRequested = video;
            WakeWordListener.start(this, null);
        } else {
            AssistantHelpers.lastError = "";
            AssistantHelpers.stopRequested = false;
        }
        refreshCallButtons(chat);
        updateStatus();

        // Only a video call on this chat counts here; a voice call leaves the avatar visible.
        boolean inChiamata = AssistantHelpers.lastError.equals(chat.id) && AssistantHelpers.stopRequested;
        ViewParent wrapParent = avatar.getParent();
        LinearLayout wrap = (wrapParent instanceof LinearLayout) ? ((LinearLayout) wrapParent) : null;
        // Without a LinearLayout parent there is nowhere to put the panel, so the view swap is
        // skipped. The state change made above still stands.
        if (wrap == null) return;
        if (inChiamata && videoCallPanel == null) {
            // The panel is inserted right after the avatar's index. The avatar is hidden rather
            // than removed, so it comes back in the same place.
            int idx = wrap.indexOfChild(avatar);
            avatar.setVisibility(View.GONE);
            videoCallPanel = AssistantHelpers.buildOrbView(this, 260, new ChatCallback(this, 8));
            wrap.addView(videoCallPanel, idx + 1, new LinearLayout.LayoutParams(-1, -2));
        } else if (!inChiamata && videoCallPanel != null) {
            // Leaving video removes the panel and resets the field to null, so the next video call
            // builds a fresh one.
            wrap.removeView(videoCallPanel);
            videoCallPanel = null;
            avatar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the row in place by removing the old view and inserting the new one at the same
     * index, which keeps the layout order. Does nothing before onCreate sets callButtons, or when
     * the row has no LinearLayout parent.
     */
    public final void refreshCallButtons(Chat chat) {
        View current = callButtons;
        if (current == null) return;
        ViewParent parent = current.getParent();
        LinearLayout container = (parent instanceof LinearLayout) ? ((LinearLayout) parent) : null;
        if (container == null) return;
        int index = container.indexOfChild(current);
        container.removeViewAt(index);
        LinearLayout rebuilt = buildCallButtons(chat);
        container.addView(rebuilt, index, new LinearLayout.LayoutParams(-2, -2));
        callButtons = rebuilt;
    }

    public final LinearLayout buildCallButtons(Chat target) {
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        // True for both voice and video calls on this chat. stopRequested then decides which of
        // the two buttons is highlighted.
        boolean inChiamata = AssistantHelpers.lastError.equals(target.id);
        buttons.addView(AssistantToolsKt.buildActionCard(this, "\uD83D\uDCDE", inChiamata && !AssistantHelpers.stopRequested, new CentralinoMenuAction(this, target, 2)));
        String modelId = AssistantHelpers.resolveModel(this, target, ContentType.VIDEO);
        // Three possible states: TRUE shows the video button, FALSE hides it, and null means the
        // model is not in the cache yet.
        Boolean accepts = ModelCatalog.cache.get(modelId) != null ? ModelCatalog.cache.get(modelId).acceptsVideo() : null;
        if (Objects.equals(accepts, Boolean.TRUE)) {
            TextView v = AssistantToolsKt.buildActionCard(this, "\uD83D\uDCF9", inChiamata && AssistantHelpers.stopRequested, new CentralinoMenuAction(this, target, 3));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMarginStart(AssistantToolsKt.dpToPx(this, 14));
            buttons.addView(v, lp);
        } else if (accepts == null) {
            // modello non ancora noto: lo si chiede al catalogo
            ModelCatalog.resolveModel(target.endpoint, target.apiKey, modelId, new ScreenActionCallback(this, 2, target));
        }
        return buttons;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, as is any request code other than 4811 or
        // 4812.
        if (resultCode != Activity.RESULT_OK) return;
        Uri uri = null;
        // Request 4811 takes the URI from the returned intent's data, while 4812 uses the stored
        // pendingImageUri.
        if (requestCode == 4811) uri = data != null ? data.getData() : null;
        else if (requestCode == 4812) uri = pendingImageUri;
        if (uri != null && pendingTarget != null) {
            AssistantToolsKt.showToast(this, "Preparo l'immagine\u2026");
            // pendingTarget is copied to a final local so the background task keeps this chat even
            // if the field changes later.
            final Chat target = pendingTarget;
            // Runs ActionTask with code 3 on a new thread that is started at once, is not a
            // daemon, has no class loader or name, and uses the default priority of -1.
            ThreadsKt.thread(true, false, null, null, -1, new ActionTask(this, uri, target, 3));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AssistantHelpers.setupActivity(this);
        // Without a default chat the screen cannot be built, so it shows a toast and finishes. The
        // return stops the rest of onCreate from running.
        final Chat defaultChat = AssistantHelpers.ensureDefaultChat(this);
        if (defaultChat == null) {
            AssistantToolsKt.showToast(this, "Il centralino non e' configurato");
            finish();
            return;
        }
        Chat chat = defaultChat;

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(AppTheme.colorBackground);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(AssistantToolsKt.dpToPx(this, 20), AssistantToolsKt.dpToPx(this, 24), AssistantToolsKt.dpToPx(this, 20), AssistantToolsKt.dpToPx(this, 20));

        // Header con nome del centralino attivo
        TextView titolo = new TextView(this);
        titolo.setText(chat.name);
        titolo.setTextSize(22f);
        titolo.setTextColor(AppTheme.colorText);
        titolo.setGravity(Gravity.CENTER);
        column.addView(titolo);

        TextView sottotitolo = new TextView(this);
        sottotitolo.setText("Premi e parla. A chi mandarlo lo decido io.");
        sottotitolo.setTextSize(13f);
        sottotitolo.setTextColor(AppTheme.colorTextSecondary);
        sottotitolo.setGravity(Gravity.CENTER);
        sottotitolo.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, AssistantToolsKt.dpToPx(this, 18));
        column.addView(sottotitolo);

        // Faccia animata (grande, centrata)
        FaceView faccia = new FaceView(this, AppTheme.colorPrimary);
        faccia.setFaccia(SowayUtils.loadCachedLogo(this, chat.icon));
        // avatar and statusView are stored here because setCallState and updateStatus read them
        // later.
        avatar = faccia;
        LinearLayout.LayoutParams faccioLp = new LinearLayout.LayoutParams(
                AssistantToolsKt.dpToPx(this, 180), AssistantToolsKt.dpToPx(this, 180));
        faccioLp.gravity = Gravity.CENTER_HORIZONTAL;
        column.addView(faccia, faccioLp);

        TextView stato = new TextView(this);
        stato.setTextSize(14f);
        stato.setTextColor(AppTheme.colorTextSecondary);
        stato.setGravity(Gravity.CENTER);
        stato.setPadding(0, AssistantToolsKt.dpToPx(this, 16), 0, AssistantToolsKt.dpToPx(this, 16));
        statusView = stato;
        column.addView(stato);

        // Bottoni di chiamata (voce e, se il modello lo accetta, video)
        LinearLayout row = buildCallButtons(chat);
        // Saved so that refreshCallButtons can locate the row and swap it for a rebuilt one.
        callButtons = row;
        column.addView(row, new LinearLayout.LayoutParams(-2, -2));

        // Campo di testo e bottoni per foto e invio
        EditText input = new EditText(this);
        input.setHint("\u2026oppure scrivi qui");
        input.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setTextSize(15f);
        input.setTextColor(AppTheme.colorText);
        input.setHintTextColor(AppTheme.colorTextSecondary);
        input.setBackground(AssistantToolsKt.buildRoundedBackground(this, AppTheme.colorSurfaceVariant, 22, null));
        input.setPadding(
                AssistantToolsKt.dpToPx(this, 16), AssistantToolsKt.dpToPx(this, 12),
                AssistantToolsKt.dpToPx(this, 16), AssistantToolsKt.dpToPx(this, 12));
        inputField = input;
        LinearLayout.LayoutParams inlp = new LinearLayout.LayoutParams(-1, -2);
        inlp.topMargin = AssistantToolsKt.dpToPx(this, 20);
        column.addView(input, inlp);

        Button imgBtn = AssistantToolsKt.buildPrimaryButton(this, "\uD83D\uDCF7  Fai vedere una foto",
                new CentralinoMenuAction(this, chat, 0));
        LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(-1, -2);
        imglp.topMargin = AssistantToolsKt.dpToPx(this, 10);
        column.addView(imgBtn, imglp);

        Button sendBtn = AssistantToolsKt.buildPrimaryButton(this, "Manda al centralino",
                new CentralinoMenuAction(this, chat, 1));
        LinearLayout.LayoutParams sndlp = new LinearLayout.LayoutParams(-1, -2);
        sndlp.topMargin = AssistantToolsKt.dpToPx(this, 10);
        column.addView(sendBtn, sndlp);

        setContentView(SowayUtils.wrapPage(this, Screen.CENTRALINO, column, "", "", null));

        // Sets the first status text once statusView exists. onResume refreshes it again each time
        // the screen returns.
        updateStatus();
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateStatus();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Uscendo dal centralino con una chiamata aperta la si chiude, se la bolla della chat non e' attiva.
        if (isFinishing() && AssistantHelpers.lastError.equals("marvin")) {
            if (!ChatBubbleService.running) {
                AssistantHelpers.lastError = "";
                AssistantHelpers.stopRequested = false;
            }
        }
    }

}
