package app.ui;

import com.telravan.assistant.odoo.ChatBollaActivity;
import kotlin.jvm.functions.Function0;


/**
 * Vero se il numero di messaggi della bolla non e' piu' quello di prima.
 */
public final class ChatBollaChangedCheck implements Function0 {

    /**
     * n is a snapshot of messageCount taken now. Each invoke reads the live count, so any change,
     * including a drop, makes it true.
     */
    public ChatBollaChangedCheck(ChatBollaActivity chatBollaActivity, int n) {
        this.activity = chatBollaActivity;
        this.previous = n;
    }

    @Override
    public final Object invoke() {
        ChatBollaActivity chatBollaActivity = this.activity;
        int n = this.previous;
        return chatBollaActivity.messageCount != n;
    }

    public final ChatBollaActivity activity;
    public final int previous;
}
