/*
 * Watches shared-preference changes for a ChatBollaActivity, and reacts only when the changed key
 * is the "quando_" key of the activity's current chat, by posting a ChatScrollRunnable of kind 1
 * to the UI thread.
 */
package app.ui;

import android.content.SharedPreferences;

import com.telravan.assistant.odoo.ChatBollaActivity;
import kotlin.jvm.internal.Intrinsics;


public final class ChatPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final ChatBollaActivity activity;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        ChatBollaActivity activity = this.activity;
        Chat chat = activity.chat;
        if (chat != null) {
            String chatId = chat.id;
            Intrinsics.checkNotNullParameter(chatId, "chatId");
            // For example, a chat id of "abc" matches only the key "quando_abc".
            if (Intrinsics.areEqual(key, "quando_" + chatId)) {
                activity.runOnUiThread(new ChatScrollRunnable(activity, 1));
            }
        } else {
            // chat is read as a lateinit property, so a change that arrives before it is set
            // throws the uninitialized-property exception.
            Intrinsics.throwUninitializedPropertyAccessException("chat");
            throw null;
        }
    }

    public ChatPreferenceListener(ChatBollaActivity chatBollaActivity) {
        this.activity = chatBollaActivity;
    }
}
