package com.telravan.assistant.odoo;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ActionClickListener;
import app.ui.ActionClickListener2;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.BubbleClickListener2;
import app.ui.BubbleTouchListener;
import app.ui.Chat;
import app.ui.ChatBubbleAction;
import app.ui.ChatBubbleTask;
import app.ui.ChatBubbleUpdateTask;
import app.ui.ChatCallback;
import app.ui.ChatTask;
import app.ui.ClickActionListener;
import app.ui.CollapseToggleListener;
import app.ui.GestureHandler;
import app.ui.ResourceFactory;
import app.ui.SowayUtils;
import app.ui.UiCallback;
import app.ui.VoiceController;
import app.ui.VoiceOrbView;
import app.ui.WakeWordListener;
import app.runtime.BoolRef;
import eu.workingwithweb.sowai.R;
import kotlin.concurrent.ThreadsKt;

/**
 * The floating chat bubble: an overlay orb with a small chat panel.
 */
public final class ChatBubbleService extends Service {
    /** True while the service lives. */
    public static boolean running;
    public WindowManager windowManager;
    /** The panel's conversation; its only child holds the rows. Null while the panel is closed. */
    public ScrollView scrollView;
    public VoiceOrbView bubbleView;
    /** The open panel: header, conversation, input row (the chat list goes in at index 2). */
    public ViewGroup panelView;
    public Chat currentChat;
    /** The current chat's conversation, as stored in "soway_conversazioni". */
    public JSONArray history = new JSONArray();
    /** True while a turn runs. */
    public boolean busy;
    /** What the microphone heard lately, shown while "debug_voce" is on. */
    public TextView debugText;
    /** Path of the image to send with the next message, or null. */
    public String pendingAttachment;
    public View attachmentPreview;
    /** Taps on the orb so far, and when the last one came. */
    public int counter;
    public long lastTime;
    /** How long a tap waits for the next one, in ms. */
    public long delayMs = 400L;
    public ChatBubbleTask pendingTask;
    /** The main-thread Handler. */
    public final Lazy dispatcher = LazyKt.lazy(new ResourceFactory(0));

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        AssistantHelpers.appContext = getApplicationContext();
        AppTheme.applyTheme(this);
        windowManager = getSystemService(WindowManager.class);
    }

    /**
     * Shows the orb on its first start; "chat" switches the bubble to that chat (the orb flashes
     * green), "allegato" is a picture from ScegliImmagineActivity for the next message.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AssistantToolsKt.startForegroundNotice(this, 4, "bolla", "Bolla", R.drawable.ic_bolla, "La bolla e' attiva", 0);
        // The chip in the page frame starts the bubble without asking for the permission first.
        if (!Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "Serve il permesso 'Mostra sopra le altre app'", Toast.LENGTH_SHORT).show();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (bubbleView == null) {
            showOrb();
        }
        String chatId = intent != null ? intent.getStringExtra("chat") : null;
        Chat chat = chatId != null ? AssistantHelpers.findChatById(this, chatId) : null;
        if (chat != null) {
            switchChat(chat);
            new UiCallback(bubbleView, 0, this).run();
        }
        String attachment = intent != null ? intent.getStringExtra("allegato") : null;
        if (attachment != null) {
            pendingAttachment = attachment;
            ((Handler) dispatcher.getValue()).post(new ChatBubbleTask(this, 2));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (pendingTask != null) {
            ((Handler) dispatcher.getValue()).removeCallbacks(pendingTask);
        }
        if (WakeWordListener.callback instanceof ChatBubbleAction) {
            WakeWordListener.callback = null;
        }
        VoiceController.pendingReply = null;
        AssistantHelpers.bubbleChatId = "";
        for (View view : new View[]{panelView, debugText, bubbleView}) {
            if (view != null) {
                removeViewSafely(view);
            }
        }
        panelView = null;
        scrollView = null;
        debugText = null;
        bubbleView = null;
        super.onDestroy();
    }

    /**
     * Adds the orb at the right side of the screen: dragged it snaps to the nearest side, tapped
     * once it opens the panel, twice the chat screen, three times it turns listening off or on; a
     * long press shows the chats. With "debug_voce" on, what the microphone heard is shown above.
     */
    private void showOrb() {
        int size = dp(62);
        VoiceOrbView orb = new VoiceOrbView(this);
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(AppTheme.colorPrimary);
        orb.setBackground(disc);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = getResources().getDisplayMetrics().widthPixels - size - dp(10);
        params.y = dp(180);
        GestureDetector detector = new GestureDetector(this, new GestureHandler(this, 0));
        orb.setOnTouchListener(new BubbleTouchListener(new t9.n_2(), new t9.n_2(), new t9.o_2(), params, new t9.o_2(),
                new BoolRef(), orb, this, size, detector));
        windowManager.addView(orb, params);
        bubbleView = orb;
        WakeWordListener.callback = new ChatBubbleAction(this, 0);
        VoiceController.pendingReply = new ChatBubbleAction(this, 1);
        new ChatBubbleUpdateTask(this, WakeWordListener.lastVolume).run();
        if (getSharedPreferences("soway_deposito", 0).getBoolean("debug_voce", false)) {
            debugText = new TextView(this);
            debugText.setTextSize(11f);
            debugText.setTextColor(AppTheme.colorText);
            debugText.setBackground(roundedBackground(AppTheme.colorSurface, 8));
            debugText.setPadding(dp(8), dp(6), dp(8), dp(6));
            WindowManager.LayoutParams top = new WindowManager.LayoutParams(-1, -2,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            top.gravity = Gravity.TOP;
            windowManager.addView(debugText, top);
            updateDebugText();
        }
    }

    /**
     * Adds a collapsed row to the conversation: a "▸  text" label that shows or hides the detail
     * set by attachDetail.
     */
    public View makeRow(String text) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        TextView detail = new TextView(this);
        detail.setVisibility(View.GONE);
        label.setOnClickListener(new CollapseToggleListener(detail, label, 1));
        row.addView(label);
        row.addView(detail);
        setRowText(row, text);
        if (scrollView != null) {
            ((ViewGroup) scrollView.getChildAt(0)).addView(row);
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
        return row;
    }

    /** Sets the text a row made by makeRow shows when opened. */
    public void attachDetail(View row, String detail) {
        ((TextView) ((ViewGroup) row).getChildAt(1)).setText(detail);
    }

    /** Sets the label of a row made by makeRow, after the arrow CollapseToggleListener swaps. */
    public static void setRowText(View row, String text) {
        ((TextView) ((ViewGroup) row).getChildAt(0)).setText("\u25b8  " + text);
    }

    /** A message row whose text (set by updateStatusText) opens on tap. */
    public View addExpandableMessage(String title) {
        return makeRow(title);
    }

    public void updateStatusText(View message, String text) {
        attachDetail(message, text);
    }

    public static void setHeaderText(View message, String title) {
        setRowText(message, title);
    }

    public void addMessage(String sender, String text) {
        if (scrollView == null) {
            return;
        }
        TextView message = new TextView(this);
        message.setText(sender + ": " + text);
        message.setTextColor(AppTheme.colorText);
        message.setPadding(0, dp(4), 0, dp(4));
        ((ViewGroup) scrollView.getChildAt(0)).addView(message);
        scrollView.post(new ChatBubbleTask(this, 1));
    }

    public int dp(int value) {
        return AssistantToolsKt.dpToPx(this, value);
    }

    public Drawable roundedBackground(int color, int radiusDp) {
        return AssistantToolsKt.buildRoundedBackground(this, color, radiusDp, null);
    }

    public View createIconButton(String glyph, Function0 onTap) {
        TextView button = new TextView(this);
        button.setText(glyph);
        button.setTextSize(17f);
        button.setTextColor(AppTheme.colorText);
        button.setPadding(dp(8), dp(4), dp(8), dp(4));
        button.setOnClickListener(new ClickActionListener(onTap, 2));
        return button;
    }

    /** Takes a window off the screen; a view that is not shown is ignored. */
    public void removeViewSafely(View view) {
        try {
            windowManager.removeView(view);
        } catch (Throwable ignored) {
            // Not shown.
        }
    }

    public List<Chat> loadChats() {
        return AssistantHelpers.loadChats(this);
    }

    /** Runs task on the main thread. */
    public void postMessageTask(Function0 task) {
        ((Handler) dispatcher.getValue()).post(task::invoke);
    }

    public void switchChat(Chat chat) {
        currentChat = chat;
        // With the bubble open only its chat's wake word counts (VoiceRecognitionListener).
        AssistantHelpers.bubbleChatId = chat.id;
        history = AssistantHelpers.loadConversation(this, chat.id);
        if (panelView != null) {
            togglePanel();
            togglePanel();
        }
    }

    /** Opens the panel (header, conversation, input row) in the middle of the screen, or closes it. */
    public void togglePanel() {
        if (panelView != null) {
            new ChatBubbleAction(this, 3).invoke();
            scrollView = null;
            return;
        }
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(roundedBackground(AppTheme.colorSurface, 16));
        panel.setPadding(dp(10), dp(10), dp(10), dp(10));
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText(currentChat != null ? currentChat.name : "Nessuna chat");
        title.setTextColor(AppTheme.colorText);
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        header.addView(createIconButton("\u2630", new ChatBubbleAction(this, 2)));
        header.addView(createIconButton("\u2715", new ChatBubbleAction(this, 3)));
        header.addView(createIconButton("\u2298", new ChatBubbleAction(this, 4)));
        panel.addView(header);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(this);
        scrollView.addView(rows);
        panel.addView(scrollView, new LinearLayout.LayoutParams(-1, dp(260)));
        EditText input = new EditText(this);
        input.setHint("Scrivi\u2026");
        TextView send = new TextView(this);
        send.setText("\u27a4");
        send.setTextSize(20f);
        send.setTextColor(AppTheme.colorPrimary);
        send.setPadding(dp(8), 0, dp(4), 0);
        send.setOnClickListener(new ActionClickListener(this, 3, input));
        TextView mic = new TextView(this);
        mic.setText("\ud83c\udfa4");
        mic.setPadding(dp(7), dp(5), dp(7), dp(5));
        mic.setBackground(roundedBackground(AppTheme.colorSurfaceVariant, 16));
        mic.setOnClickListener(new ActionClickListener2(mic, this, input));
        TextView attach = new TextView(this);
        attach.setText("\ud83d\uddbc");
        attach.setPadding(dp(7), dp(5), dp(4), dp(5));
        attach.setOnClickListener(new BubbleClickListener2(this, 1));
        LinearLayout inputRow = new LinearLayout(this);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.addView(mic);
        inputRow.addView(attach);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, -2, 1f));
        inputRow.addView(send);
        panel.addView(inputRow);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(dp(300), -2,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        windowManager.addView(panel, params);
        panelView = panel;
        if (pendingAttachment != null) {
            showAttachmentPreview();
        }
        String name = currentChat != null ? currentChat.name : "";
        for (int i = 0; i < history.length(); i++) {
            JSONObject message = history.optJSONObject(i);
            String text = message != null ? AssistantHelpers.messageText(message) : "";
            if (message == null || message.optBoolean("sw_interno") || text.isEmpty()) {
                continue;
            }
            if (message.optString("role").equals("user")) {
                addMessage("Tu", text);
            } else if (message.optString("role").equals("assistant")) {
                addMessage(name, text);
            }
        }
    }

    /** Shows, above the input row, that an image goes with the next message; a tap drops it. */
    public void showAttachmentPreview() {
        TextView preview = new TextView(this);
        preview.setText("\ud83d\uddbc  immagine allegata   \u2715");
        preview.setTextColor(AppTheme.colorTextSecondary);
        preview.setOnClickListener(new BubbleClickListener2(this, 2));
        if (attachmentPreview != null) {
            panelView.removeView(attachmentPreview);
        }
        attachmentPreview = preview;
        panelView.addView(preview, panelView.getChildCount() - 1);
    }

    /** Shows what the microphone heard in the last "debug_secondi" seconds, one timed line each. */
    public void updateDebugText() {
        long since = System.currentTimeMillis() - 1000L * getSharedPreferences("soway_deposito", 0).getInt("debug_secondi", 30);
        ArrayList recent = new ArrayList();
        synchronized (WakeWordListener.history) {
            for (Object entry : WakeWordListener.history) {
                if (((Number) ((e9.e_2) entry).a).longValue() >= since) {
                    recent.add(entry);
                }
            }
        }
        debugText.setText(f9.k_2.P(recent, "\n", null, null, new ChatCallback(new SimpleDateFormat("HH:mm:ss", Locale.ITALY), 3), 30));
    }

    /** Sends the typed text, with the pending image, to the current chat in the background. */
    public void sendMessage(EditText input) {
        String text = input.getText().toString().trim();
        String image = pendingAttachment != null ? SowayUtils.imageFileToDataUri(pendingAttachment) : null;
        if (busy || (text.isEmpty() && image == null)) {
            return;
        }
        input.setText("");
        new BubbleClickListener2(this, 2).onClick(input);
        addMessage("Tu", text);
        try {
            JSONObject message = new JSONObject().put("role", "user");
            if (image == null) {
                message.put("content", text);
            } else {
                message.put("content", new JSONArray().put(new JSONObject().put("type", "text").put("text", text))
                        .put(new JSONObject().put("type", "image_url").put("image_url", new JSONObject().put("url", image))));
            }
            history.put(message);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        busy = true;
        TextView status = new TextView(this);
        status.setTextColor(AppTheme.colorTextSecondary);
        if (scrollView != null) {
            ((ViewGroup) scrollView.getChildAt(0)).addView(status);
        }
        ThreadsKt.thread(true, false, null, null, -1, new ChatTask(this, new StringBuilder(), status, new t9.p_2(), 3));
    }

    /** Opens the image picker (or the camera) for the current chat. */
    public void openImagePicker(boolean camera) {
        Intent intent = new Intent(this, ScegliImmagineActivity.class).putExtra("scatta", camera)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (currentChat != null) {
            intent.putExtra("chat", currentChat.id);
        }
        startActivity(intent);
    }
}
