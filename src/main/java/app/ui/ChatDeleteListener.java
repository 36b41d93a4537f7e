/*
 * Dialog click listener that opens a chat in mode 0 and deletes it in any other mode. Deletion
 * filters the stored chat list by id and writes the rest back under "chat". It then removes the
 * chat's id key from two preference files and clears the last grafted marker when it points at
 * this chat. Last, it shows a toast and refreshes the activity.
 */
package app.ui;

import android.content.DialogInterface;

import com.telravan.assistant.odoo.ChatListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import kotlin.jvm.internal.Intrinsics;

public final class ChatDeleteListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final ChatListActivity activity;
    public final Chat chat;

    public ChatDeleteListener(final ChatListActivity activity, final Chat chat, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.chat = chat;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final Chat chat = this.chat;
        final ChatListActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                activity.openChat(chat);
                return;
            }
            default: {
                final String id = chat.id;
                final Iterable chats = AssistantHelpers.loadChats(activity);
                final ArrayList list = new ArrayList<>();
                // Keeps every chat whose id differs from the deleted one, so all entries sharing
                // that id go. An id not in the list leaves the list unchanged.
                for (final Object next : chats) {
                    if (!Intrinsics.areEqual(((Chat) next).id, id)) {
                        list.add(next);
                    }
                }
                final JSONArray jsonArray = new JSONArray();
                for (final Chat remaining : (Iterable<Chat>) list) {
                    jsonArray.put(remaining.toJson());
                }
                AssistantHelpers.saveDeposit(activity, "chat", jsonArray);
                activity.getSharedPreferences("soway_conversazioni", 0).edit().remove(id).apply();
                activity.getSharedPreferences("soway_ricette", 0).edit().remove(id).apply();
                final String lastGrafted = activity.getSharedPreferences("soway_deposito", 0).getString("ultima_innestata", "");
                // A null stored value is treated as empty, so the compare cannot throw, and the
                // marker is reset only when it matches this id.
                if ((lastGrafted == null ? "" : lastGrafted).equals(id)) {
                    activity.getSharedPreferences("soway_deposito", 0).edit().putString("ultima_innestata", "").apply();
                }
                AssistantToolsKt.showToast(activity, "Chat eliminata");
                activity.refresh();
                return;
            }
        }
    }
}
