/*
 * Runs one of three chat-list actions for a single chat, chosen by kind when the action is built:
 * kind 0 opens the conversation screen, kind 1 calls openChat, and any other kind starts deletion.
 * Nothing is deleted here; the code either explains that the chat is protected or asks for
 * confirmation, and both dialogs hand the follow-up to ChatDeleteListener. invoke returns Unit on
 * every path.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;

import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.ChatListActivity;

import org.json.JSONArray;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ChatListAction implements Function0 {
    public final int kind;
    public final ChatListActivity activity;
    public final Chat chat;

    public ChatListAction(ChatListActivity activity, Chat chat, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.chat = chat;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object unit = Unit.INSTANCE;
        final Chat chat = this.chat;
        final ChatListActivity chatListActivity = this.activity;
        switch (kind) {
            case 0: {
                // An unconfigured chat does not open the conversation: a toast is shown and
                // openChat runs instead; otherwise ChatBollaActivity starts with the chat id under
                // the extra "chat".
                if (!chat.isConfigured()) {
                    AssistantToolsKt.showToast(chatListActivity, "Manca il modello: aprine le impostazioni");
                    chatListActivity.openChat(chat);
                    return unit;
                }
                chatListActivity.startActivity(new Intent(chatListActivity, ChatBollaActivity.class).putExtra("chat", chat.id));
                return unit;
            }
            case 1: {
                chatListActivity.openChat(chat);
                return unit;
            }
            default: {
                String id = chat.id;
                String name = chat.name;
                Intrinsics.checkNotNullParameter(id, "id");
                // Chats created by the app itself cannot be deleted.
                if (id.equals("marvin") || id.equals("soway") || StringsKt.startsWith(id, "casa_", false)) {
                    AlertDialog.Builder neutralButton = AssistantToolsKt.newAlertBuilder(chatListActivity).setTitle("\"" + name + "\" non si elimina").setMessage("L'ha creata l'app, non tu, e le chiamate che qui hanno funzionato servono a capire cosa fare nelle altre chat. Puoi cambiarne le impostazioni, o spegnerne la parola di sveglia.").setPositiveButton("Ho capito", null).setNeutralButton("Apri le impostazioni", new ChatDeleteListener(chatListActivity, chat, 0));
                    Intrinsics.checkNotNullExpressionValue(neutralButton, "setNeutralButton(...)");
                    AssistantToolsKt.showStyledDialog(neutralButton);
                    return unit;
                }
                Intrinsics.checkNotNullParameter(id, "chatId");
                // The entries for this chat id are read from the "soway_ricette" preferences as a
                // JSON array string, defaulting to "[]", so a chat with nothing stored counts 0.
                Object recipes;
                try {
                    recipes = new JSONArray(chatListActivity.getSharedPreferences("soway_ricette", 0).getString(id, "[]"));
                } catch (Throwable th) {
                    recipes = w8.a_2.h(th);
                }
                // A parse failure is caught and passed to w8.a_2.h; when the result is an e9.f
                // instance an empty array stands in, so the confirmation still opens with a count
                // of 0.
                final int length = ((JSONArray) (recipes instanceof e9.f ? new JSONArray() : recipes)).length();
                // The count appears in the message only when above zero, and a blank name becomes
                // "questa chat"; the delete itself runs in ChatDeleteListener kind 1.
                AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(chatListActivity).setTitle("Elimino \"" + ((Object) (StringsKt.isBlank(name) ? "questa chat" : name)) + "\"?").setMessage("Sparisce la conversazione" + (length > 0 ? a7.n_2.h(" e le ", length, " chiamate che qui avevano funzionato") : "") + ". Non si torna indietro.").setPositiveButton("Elimina", new ChatDeleteListener(chatListActivity, chat, 1)).setNegativeButton("Lascia stare", null));
                return unit;
            }
        }
    }
}
