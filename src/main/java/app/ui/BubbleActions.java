package app.ui;

import com.telravan.assistant.odoo.ChatBubbleService;

/**
 * What a long press on the orb does: it opens the panel if needed and shows the list of chats to
 * switch to.
 */
public final class BubbleActions {
    private BubbleActions() {
    }

    public static void handleLongPress(ChatBubbleService service) {
        if (service.panelView == null) {
            service.togglePanel();
        }
        new ChatBubbleAction(service, 2).invoke();
    }
}
