package app.ui;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Finishes VoiceController.speak when the engine had to be created: on success the engine in
 * ttsHolder becomes VoiceController.tts, with the voice chosen in settings ("voce_scelta"; blank or
 * not installed = the system voice), and the text is spoken; on failure the engine is dropped.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final Ref.ObjectRef ttsHolder;
    public final String text;
    public final Context context;

    public TtsInitListener(Ref.ObjectRef ttsHolder, String text, Context context) {
        this.ttsHolder = ttsHolder;
        this.text = text;
        this.context = context;
    }

    @Override
    public final void onInit(int status) {
        TextToSpeech engine = (TextToSpeech) this.ttsHolder.element;
        if (engine == null) {
            return;
        }
        if (status != TextToSpeech.SUCCESS) {
            try {
                engine.shutdown();
            } catch (Throwable ignored) {
            }
            VoiceController.speaking = false;
            return;
        }
        VoiceController.tts = engine;
        String chosen = this.context.getSharedPreferences("soway_deposito", 0).getString("voce_scelta", "");
        if (chosen != null && !StringsKt.isBlank(chosen)) {
            try {
                for (Voice voice : engine.getVoices()) {
                    if (chosen.equals(voice.getName())) {
                        engine.setVoice(voice);
                        break;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        VoiceController.speak(this.context, this.text);
    }
}
