/*
 * Adapts Android speech-recognition callbacks to two functions supplied at construction: onReady
 * when the recognizer is ready, and onResult with the recognized text or null. Input-level updates
 * are normalized into WakeWordListener.lastVolume and announced through WakeWordListener.callback.
 * Both the result path and the error path clear VoiceController.listening before calling onResult,
 * and they release the recognizer only after onResult returns.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class SpeechListener implements RecognitionListener {
    public final kotlin.jvm.functions.Function1 onResult;
    public final kotlin.jvm.functions.Function0 onReady;

    public SpeechListener(kotlin.jvm.functions.Function0 onReady, kotlin.jvm.functions.Function1 onResult) {
        this.onReady = onReady;
        this.onResult = onResult;
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
        this.onReady.invoke();
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
        TextToSpeech it = VoiceController.tts;
        // Normalize the RMS level into the 0..1 range
        WakeWordListener.lastVolume = RangesKt.coerceIn((rmsdB + 2.0f) / 12.0f, 0.0f, 1.0f);
        // With the mapping above, -2 dB gives 0, 4 dB gives 0.5, and 10 dB or more gives 1; the
        // registered callback, if any, is then invoked with no arguments.
        kotlin.jvm.functions.Function0 levelListener = WakeWordListener.callback;
        if (levelListener != null) {
            levelListener.invoke();
        }
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onError(int error) {
        TextToSpeech tts2 = VoiceController.tts;
        // Every error code is reported the same way, as a null result, so callers cannot tell an
        // error from an empty recognition.
        VoiceController.listening = false;
        this.onResult.invoke((String) null);
        TextToSpeech tts3 = VoiceController.tts;
        VoiceController.releaseRecognizer();
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
    }

    @Override
    public final void onResults(Bundle results) {
        TextToSpeech tts2 = VoiceController.tts;
        VoiceController.listening = false;
        String trim;
        ArrayList<String> matches;
        String single;
        // Only the first candidate in the results list is used; a missing bundle, list or first
        // entry all lead to null.
        if (results != null && (matches = results.getStringArrayList("results_recognition")) != null
                && (single = (String) CollectionsKt.firstOrNull(matches)) != null) {
            // Trimming turns "  accendi luce " into "accendi luce", while an all-space result
            // becomes empty and is then reported as null below.
            trim = StringsKt.trim(single).toString();
        } else {
            trim = null;
        }
        // Empty recognition results are reported as null
        this.onResult.invoke(trim != null && trim.length() != 0 ? trim : null);
        TextToSpeech tts3 = VoiceController.tts;
        VoiceController.releaseRecognizer();
    }
}
