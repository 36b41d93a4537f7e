/*
 * Passes a listening level to the bubble service's orb view and sets the orb's state from
 * WakeWordListener's flags, then refreshes the debug text when it exists. Nothing happens while
 * the service has no bubble view.
 */
package app.ui;

import android.os.Handler;

import com.telravan.assistant.odoo.ChatBubbleService;

public final class ChatBubbleUpdateTask implements Runnable {
    public final ChatBubbleService service;
    public final float level;

    public ChatBubbleUpdateTask(ChatBubbleService service, float level) {
        this.service = service;
        this.level = level;
    }

    @Override
    public final void run() {
        ChatBubbleService service = this.service;
        float level = this.level;
        VoiceOrbView voiceOrbView = service.bubbleView;
        if (voiceOrbView != null) {
            voiceOrbView.setLivelloAscolto(level);
            
            // Muted takes precedence over running: muted gives OCCUPATO, otherwise running gives
            // ASCOLTA, and neither gives FERMO.
            ListeningState stato;
            if (WakeWordListener.muted) {
                stato = ListeningState.OCCUPATO;
            } else if (WakeWordListener.running) {
                stato = ListeningState.ASCOLTA;
            } else {
                stato = ListeningState.FERMO;
            }
            
            voiceOrbView.setStato(stato);
            voiceOrbView.setAttivo(WakeWordListener.muted);
            
            if (service.debugText != null) {
                service.updateDebugText();
            }
        }
    }
}
