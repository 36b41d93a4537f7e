/*
 * Click handler that asks a ChatBubbleService to switch to a chat. The constructor used decides
 * whether the switch always happens or is skipped when the chat is already the current one.
 */
package app.ui;

import android.view.View;

import com.telravan.assistant.odoo.ChatBubbleService;
import kotlin.jvm.internal.Intrinsics;


public final class BubbleClickListener implements View.OnClickListener {
    public final int branch;
    public final ChatBubbleService service;
    public final Chat item;

    @Override
    public final void onClick(View v) {
        // Branch 0 always switches. Any other branch compares ids first. With no current chat the
        // compared id is null, so an item whose id is also null is not switched to either.
        switch (this.branch) {
            case 0:
                ChatBubbleService service = this.service;
                Chat item = this.item;
                service.switchChat(item);
                return;
            default:
                Chat item3 = this.item;
                ChatBubbleService service5 = this.service;
                if (!Intrinsics.areEqual(item3.id, service5.currentChat != null ? service5.currentChat.id : null)) {
                    service5.switchChat(item3);
                    return;
                }
                return;
        }
    }

    /**
     * The two constructors differ only in argument order: (Chat, service) selects the id-checking
     * branch 1, and (service, Chat) selects the unconditional branch 0.
     */
    public BubbleClickListener(Chat chat, ChatBubbleService chatBubbleService) {
        this.branch = 1;
        this.item = chat;
        this.service = chatBubbleService;
    }

    public BubbleClickListener(ChatBubbleService chatBubbleService, Chat chat) {
        this.branch = 0;
        this.service = chatBubbleService;
        this.item = chat;
    }
}
