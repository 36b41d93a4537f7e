package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.ActionClickListener;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Chat;
import app.ui.ChatBollaAction;
import app.ui.ChatCallback;
import app.ui.ChatCopyListener;
import app.ui.ChatPreferenceListener;
import app.ui.ChatScrollRunnable;
import app.ui.CollapseToggleListener;
import app.ui.DialogChoiceListener;
import app.ui.FoundItem;
import app.ui.ReadingMode;
import app.ui.Screen;
import app.ui.SowayUtils;
import app.ui.StreamUrlParser;
import kotlin.Unit;
import kotlin.text.MatchResult;

/**
 * The conversation screen of one AI chat (extra "chat": its id).
 */
public final class ChatBollaActivity extends Activity {
    public Chat chat;
    /** The page under the header; child 0 is the header. */
    public LinearLayout contentLayout;
    /** The conversation, inside scrollView. */
    public LinearLayout flusso;
    public ScrollView scrollView;
    public EditText inputField;
    /** Counts the messages sent; a turn started under an older count is stale. */
    public int messageCount;
    /** True while a turn runs; messages sent meanwhile wait in messages. */
    public boolean responding;
    /** Messages not yet sent to the model: e9.e_2 pairs (text, image data URI or null). */
    public final ArrayList messages = new ArrayList();
    /** True when the header shows only the chat's name. */
    public boolean collapsed;
    /** The "quando_<id>" stamp of the conversation on screen. */
    public long shownAt;
    /** Where the camera writes the photo being taken (request 4802). */
    public Uri pendingPhotoUri;
    /** The card offering a stream found in a reply; null while none is shown. */
    public View resultCard;
    /** Reloads the conversation when the voice queue or the bubble has written it (kept: prefs hold it weakly). */
    private final ChatPreferenceListener conversationListener = new ChatPreferenceListener(this);

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        AssistantHelpers.setupActivity(this);
        String id = getIntent().getStringExtra("chat");
        Chat found = id != null ? AssistantHelpers.findChatById(this, id) : null;
        // Without a known chat there is nothing to show.
        if (found == null) {
            finish();
            return;
        }
        chat = found;
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(AppTheme.colorBackground);
        contentLayout.addView(buildHeader(), new LinearLayout.LayoutParams(-1, -2));
        flusso = new LinearLayout(this);
        flusso.setOrientation(LinearLayout.VERTICAL);
        flusso.setPadding(AssistantToolsKt.dpToPx(this, 16), AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 16), AssistantToolsKt.dpToPx(this, 10));
        scrollView = new ScrollView(this);
        scrollView.addView(flusso);
        contentLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));

        inputField = AssistantToolsKt.buildInputField(this, "Scrivi\u2026", null, 0, 14);
        inputField.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        Button send = AssistantToolsKt.buildPrimaryButton(this, "Invia", () -> {
            new ChatScrollRunnable(this, 5).run();
            return Unit.INSTANCE;
        });
        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setPadding(AssistantToolsKt.dpToPx(this, 16), AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 16), AssistantToolsKt.dpToPx(this, 10));
        bottom.addView(AssistantToolsKt.buildHorizontalRow(this, inputField, send));
        TextView picture = roundButton("\ud83d\uddbc");
        picture.setOnClickListener(v -> AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(this)
                .setTitle("Fai vedere una foto")
                .setItems(new String[]{"Dalla galleria", "Scatta una foto"}, new DialogChoiceListener(this, 1)).setNegativeButton("Annulla", null)));
        TextView mic = roundButton("\ud83c\udfa4");
        mic.setOnClickListener(new ActionClickListener(mic, 2, this));
        TextView edit = roundButton("\u270e Modifica");
        edit.setOnClickListener(v -> new ChatBollaAction(this, 5).invoke());
        TextView clear = roundButton("Pulisci");
        clear.setOnClickListener(v -> new ChatBollaAction(this, 2).invoke());
        bottom.addView(AssistantToolsKt.buildHorizontalRow(this, picture, mic, edit, clear), AssistantToolsKt.buildTopSpacedParams(this, 8));
        contentLayout.addView(bottom, new LinearLayout.LayoutParams(-1, -2));
        setContentView(SowayUtils.wrapPage(this, Screen.CHAT, contentLayout, "", "", null));

        shownAt = -1L;
        refreshIfChanged();
        if (flusso.getChildCount() == 0) {
            showIntro();
        }
        getSharedPreferences("soway_conversazioni", 0).registerOnSharedPreferenceChangeListener(conversationListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getSharedPreferences("soway_conversazioni", 0).unregisterOnSharedPreferenceChangeListener(conversationListener);
    }

    /** A small round button of the bar under the field. */
    private TextView roundButton(String label) {
        TextView button = new TextView(this);
        button.setText(label);
        button.setTextSize(16f);
        button.setTextColor(AppTheme.colorText);
        button.setBackground(AssistantToolsKt.buildRoundedBackground(this, AppTheme.colorSurfaceVariant, 22, null));
        button.setPadding(AssistantToolsKt.dpToPx(this, 13), AssistantToolsKt.dpToPx(this, 8), AssistantToolsKt.dpToPx(this, 13), AssistantToolsKt.dpToPx(this, 8));
        return button;
    }

    /** The picture from the gallery (4801) or the camera (4802) goes to the model with what the field holds. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = requestCode == 4801 ? (data != null ? data.getData() : null) : requestCode == 4802 ? pendingPhotoUri : null;
        if (uri == null) {
            return;
        }
        AssistantToolsKt.showToast(this, "Preparo l'immagine\u2026");
        new Thread(() -> {
            String path = SowayUtils.prepareImageForSending(this, uri);
            String image = path != null ? SowayUtils.imageFileToDataUri(path) : null;
            runOnUiThread(() -> sendPicture(image));
        }).start();
    }

    /** Queues the picture (a data URI) with the typed text, which may be empty, as sendMessage does. */
    public void sendPicture(String image) {
        if (image == null) {
            AssistantToolsKt.showToast(this, "Non riesco a leggere l'immagine");
            return;
        }
        String text = inputField.getText().toString().trim();
        inputField.setText("");
        addBubble("tu", text.isEmpty() ? "\ud83d\uddbc" : "\ud83d\uddbc  " + text);
        messages.add(new e9.e_2(text, image));
        messageCount++;
        new ChatScrollRunnable(this, 2).run();
    }

    /** Offers the first stream or playlist a reply links to; tapping it plays it (ActionClickListener kind 1). */
    public void showResultCard(String reply) {
        ArrayList<String> links = new ArrayList<>();
        StreamUrlParser.urlPattern.f(reply, match -> {
            links.add(((MatchResult) match).getValue());
            return "";
        });
        FoundItem item = null;
        for (int i = 0; i < links.size() && item == null; i++) {
            item = StreamUrlParser.parseStreamUrl(links.get(i));
        }
        if (item == null) {
            return;
        }
        removeResultCard();
        LinearLayout card = AssistantToolsKt.buildCard(this);
        card.addView(AssistantToolsKt.buildSubtitle(this, item.title));
        Button play = AssistantToolsKt.buildPrimaryButton(this, item.genre == ReadingMode.ELENCO ? "Scegli un canale" : "\u25b6  Riproduci", () -> Unit.INSTANCE);
        play.setOnClickListener(new ActionClickListener(this, 1, item));
        card.addView(play, AssistantToolsKt.buildTopSpacedParams(this, 6));
        flusso.addView(card, AssistantToolsKt.buildTopSpacedParams(this, 8));
        resultCard = card;
        scrollView.post(new ChatScrollRunnable(this, 0));
    }

    /** Takes the found-stream card off the conversation once its stream is playing. */
    public void removeResultCard() {
        if (resultCard != null) {
            flusso.removeView(resultCard);
            resultCard = null;
        }
    }

    /**
     * Asks again with the last question edited: the conversation goes back to before that
     * question, then text is sent in its place.
     */
    public void retryLastMessage(String text) {
        JSONArray history = AssistantHelpers.loadConversation(this, chat.id);
        int last = history.length();
        for (int i = 0; i < history.length(); i++) {
            JSONObject message = history.optJSONObject(i);
            if (message != null && "user".equals(message.optString("role"))) last = i;
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < last; i++) kept.put(history.opt(i));
        saveConversation(kept);
        shownAt = -1L;
        refreshIfChanged();
        inputField.setText(text);
        sendMessage();
    }

    /** Shows text on the status line and keeps that line at the end of the conversation. */
    public static void appendMessageView(TextView status, ChatBollaActivity activity, String text) {
        status.setText(text);
        activity.flusso.removeView(status);
        activity.flusso.addView(status);
        activity.scrollView.post(new ChatScrollRunnable(activity, 0));
    }

    /** Closes a section made by addCollapsibleSection and gives it a new title. */
    public static void collapseSection(View section, String title) {
        ((ViewGroup) section).getChildAt(1).setVisibility(View.GONE);
        ((TextView) ((ViewGroup) section).getChildAt(0)).setText("\u25b8  " + title);
    }

    /** One JSON value as shown in a "key=value" preview. */
    public static String formatValue(Object value) {
        return String.valueOf(value);
    }

    /**
     * At most max lines of a tool's text: a JSON object as "key=value" lines (ChatCallback kind
     * 1), any other text as its own lines.
     */
    public static String formatPreview(int max, String text) {
        ArrayList<String> lines = new ArrayList<>();
        try {
            JSONObject source = new JSONObject(text);
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) lines.add((String) new ChatCallback(source, 1).invoke(keys.next()));
        } catch (Throwable notJson) {
            lines.addAll(Arrays.asList(String.valueOf(text).split("\n")));
        }
        return String.join("\n", lines.subList(0, Math.min(max, lines.size())));
    }

    /** Expanded (false) shows the model under the chat's name; collapsed (true) only the name. */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        new ChatScrollRunnable(this, 3).run();
    }

    public View buildHeader() {
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackgroundColor(AppTheme.colorToolbar);
        header.addView(AssistantToolsKt.buildHeaderRow(this, chat.name,
                new e9.e_2(collapsed ? "\u25be" : "\u25b4", new ChatBollaAction(this, collapsed ? 0 : 1))));
        if (!collapsed) {
            TextView model = AssistantToolsKt.buildDescription(this, chat.model);
            model.setPadding(AssistantToolsKt.dpToPx(this, 16), 0, AssistantToolsKt.dpToPx(this, 16), AssistantToolsKt.dpToPx(this, 8));
            header.addView(model);
        }
        return header;
    }

    public void showIntro() {
        TextView intro = AssistantToolsKt.buildDescription(this, "Scrivi qui sotto per parlare con " + chat.name + ".");
        intro.setOnClickListener(v -> new ChatBollaAction(this, 4).invoke());
        flusso.addView(intro);
    }

    /** Puts question (when given) in the input field and moves the focus there. */
    public void ask(String question) {
        if (question != null) {
            inputField.setText(question);
        }
        inputField.requestFocus();
    }

    /** Queues the typed text and sends the queue unless a turn is running. */
    public void sendMessage() {
        String text = inputField.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        inputField.setText("");
        addBubble("tu", text);
        messages.add(new e9.e_2(text, null));
        messageCount++;
        new ChatScrollRunnable(this, 2).run();
    }

    /** A message in the conversation; sender is "tu", "sistema" or the chat's name. */
    public TextView addBubble(String sender, String text) {
        TextView bubble = new TextView(this);
        bubble.setText(text);
        bubble.setTextSize(15f);
        bubble.setTextColor("tu".equals(sender) ? AppTheme.onAccent : AppTheme.colorText);
        bubble.setBackground(AssistantToolsKt.buildRoundedBackground(this,
                "tu".equals(sender) ? AppTheme.colorPrimary : AppTheme.colorSurfaceVariant, 14, null));
        int pad = AssistantToolsKt.dpToPx(this, 10);
        bubble.setPadding(pad, pad, pad, pad);
        bubble.setOnLongClickListener(new ChatCopyListener(bubble, this, sender));
        flusso.addView(bubble, AssistantToolsKt.buildTopSpacedParams(this, 8));
        scrollView.post(new ChatScrollRunnable(this, 0));
        return bubble;
    }

    /** An open section at the end of the conversation: a title that folds it, and its text. */
    public LinearLayout addCollapsibleSection(String title) {
        LinearLayout section = new LinearLayout(this);
        section.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(this);
        header.setText("\u25be  " + title);
        header.setTextColor(AppTheme.colorTextSecondary);
        TextView content = new TextView(this);
        content.setTextSize(12.5f);
        content.setTextColor(AppTheme.colorTextSecondary);
        header.setOnClickListener(new CollapseToggleListener(content, header, 0));
        section.addView(header);
        section.addView(content);
        flusso.addView(section, AssistantToolsKt.buildTopSpacedParams(this, 6));
        return section;
    }

    public void setExpandedText(View section, String text) {
        ((TextView) ((ViewGroup) section).getChildAt(1)).setText(text);
    }

    public void saveConversation(JSONArray history) {
        AssistantHelpers.saveConversation(this, chat.id, history);
        shownAt = getSharedPreferences("soway_conversazioni", 0).getLong("quando_" + chat.id, 0L);
    }

    /** Shows the stored conversation again when someone else (voice, bubble) has changed it. */
    public void refreshIfChanged() {
        long at = getSharedPreferences("soway_conversazioni", 0).getLong("quando_" + chat.id, 0L);
        if (responding || at == shownAt) {
            return;
        }
        shownAt = at;
        JSONArray history = AssistantHelpers.loadConversation(this, chat.id);
        flusso.removeAllViews();
        for (int i = 0; i < history.length(); i++) {
            JSONObject message = history.optJSONObject(i);
            if (message == null || message.optBoolean("sw_interno")) {
                continue;
            }
            String text = AssistantHelpers.messageText(message);
            if (message.optString("role").equals("user")) {
                addBubble("tu", text);
            } else if (message.optString("role").equals("assistant") && !text.isEmpty()) {
                addBubble(chat.name, text);
            }
        }
    }
}
