/*
 * Fades the shared VoiceController level by rescheduling itself on the main handler every 55 ms,
 * invoking any pending reply callback at each step; from 1.0 it takes 20 steps, about 1.1 s, to
 * drop to 0.02 or below.
 */
package app.ui;

import android.speech.tts.TextToSpeech;

public final class FadeStepper implements Runnable {
    // Lowers the level step by step until it is nearly zero.
    @Override
    public final void run() {
        TextToSpeech tts = VoiceController.tts;
        if (VoiceController.level > 0.02f) {
            VoiceController.level *= 0.82f;
            ChatBubbleAction chatBubbleAction = VoiceController.pendingReply;
            if (chatBubbleAction != null) {
                chatBubbleAction.invoke();
            }
            VoiceController.mainHandler.postDelayed(this, 55);
        }
    }
}
