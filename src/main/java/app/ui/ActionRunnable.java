/*
 * Runs one of three voice actions chosen by mode. Mode 0 starts listening with a
 * ScreenActionCallback built from the text, and mode 1 hands the text to
 * VoiceController.handleUserText. Any other mode plays the text through playBridgeVoice, falling
 * back to VoiceController.speak.
 */
package app.ui;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public final class ActionRunnable implements Runnable {

    public final int mode;
    public final Context context;
    public final String text;

    public ActionRunnable(final int mode, final Context context, final String text) {
        this.mode = mode;
        this.context = context;
        this.text = text;
    }

    @Override
    public final void run() {
        final String text = this.text;
        final Context context = this.context;
        switch (this.mode) {
            case 0: {
                final ScreenActionCallback callback = new ScreenActionCallback(context, 1, text);
                VoiceController.startListening(context, new ResourceFactory(4), callback);
                break;
            }
            case 1: {
                final TextToSpeech tts = VoiceController.tts;
                VoiceController.handleUserText(context, text);
                break;
            }
            default: {
                // Every mode other than 0 or 1 lands here, and speak runs only when the bridge
                // voice call returns false.
                if (!AssistantToolsKt.playBridgeVoice(context, text)) {
                    final TextToSpeech tts = VoiceController.tts;
                    VoiceController.speak(context, text);
                }
                break;
            }
        }
    }
}
