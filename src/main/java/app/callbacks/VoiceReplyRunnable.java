package app.callbacks;

import com.telravan.assistant.odoo.ConfigActivity;

import app.ui.AssistantToolsKt;

/**
 * Kind 2: tells on the settings screen how the test of the server voice went, after
 * playBridgeVoice returned played.
 */
public final class VoiceReplyRunnable implements Runnable {
    public final boolean played;
    public final ConfigActivity activity;
    public final int kind;

    public VoiceReplyRunnable(boolean played, ConfigActivity activity, int kind) {
        this.played = played;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AssistantToolsKt.showToast(activity, played ? "Il ponte ha risposto"
                : "Il ponte non risponde: controlla l'indirizzo");
    }
}
