package app.tasks;

import app.ui.ChatBubbleAction;
import app.ui.VoiceController;

/**
 * Posted to the main thread; kind 3 follows VoiceController.resetLevel and lets the voice display
 * (VoiceController.pendingReply) show the level just reset.
 */
public final class UpdateTask implements Runnable {
    public final int kind;

    public UpdateTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        ChatBubbleAction display = VoiceController.pendingReply;
        if (display != null) {
            display.invoke();
        }
    }
}
