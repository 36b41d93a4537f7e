package app.ui;

import android.speech.SpeechRecognizer;

import kotlin.jvm.functions.Function0;

/**
 * Runs on the main thread; kind 2 ends the transcription loop: the recognizer is cancelled,
 * destroyed and dropped, the level falls to 0 and the display (WakeWordListener.callback) is told.
 */
public final class MainThreadRunnable implements Runnable {
    public final int kind;

    public MainThreadRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        SpeechRecognizer recognizer = WakeWordListener.recognizer;
        if (recognizer != null) {
            try {
                recognizer.cancel();
                recognizer.destroy();
            } catch (Throwable ignored) {
            }
        }
        WakeWordListener.recognizer = null;
        WakeWordListener.recognizerStarted = false;
        WakeWordListener.lastVolume = 0f;
        Function0 callback = WakeWordListener.callback;
        if (callback != null) {
            callback.invoke();
        }
    }
}
