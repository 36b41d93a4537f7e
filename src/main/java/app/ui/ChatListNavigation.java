/*
 * Turns a tap in the chat list screen into navigation. One class serves several callbacks, chosen
 * by an integer kind, and invoke starts the matching screen from the stored ChatListActivity and
 * returns Unit.
 */
package app.ui;

import android.content.Intent;

import com.telravan.assistant.odoo.ChatConfigActivity;
import com.telravan.assistant.odoo.ChatListActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;
import com.telravan.assistant.odoo.PersoneChatActivity;
import com.telravan.assistant.odoo.RubricaActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ChatListNavigation implements Function0 {
    public final int kind;
    public final ChatListActivity activity;

    @Override
    public final Object invoke() {
        ChatListActivity chatListActivity = this.activity;
        // Kind 1 opens PersoneChatActivity, 2 opens RubricaActivity and 3 opens
        // ConnessioniActivity. Kind 0 and any value outside 0 to 3 both open ChatConfigActivity.
        switch (this.kind) {
            case 0:
                chatListActivity.startActivity(new Intent(chatListActivity, (Class<?>) ChatConfigActivity.class));
                return Unit.INSTANCE;
            case 1:
                chatListActivity.startActivity(new Intent(chatListActivity, (Class<?>) PersoneChatActivity.class));
                return Unit.INSTANCE;
            case 2:
                chatListActivity.startActivity(new Intent(chatListActivity, (Class<?>) RubricaActivity.class));
                return Unit.INSTANCE;
            case 3:
                chatListActivity.startActivity(new Intent(chatListActivity, (Class<?>) ConnessioniActivity.class));
                return Unit.INSTANCE;
            default:
                chatListActivity.startActivity(new Intent(chatListActivity, (Class<?>) ChatConfigActivity.class));
                return Unit.INSTANCE;
        }
    }

    /**
     * The activity comes first and the kind second, which is the reverse of the field order.
     */
    public ChatListNavigation(ChatListActivity chatListActivity, int i) {
        this.kind = i;
        this.activity = chatListActivity;
    }
}
