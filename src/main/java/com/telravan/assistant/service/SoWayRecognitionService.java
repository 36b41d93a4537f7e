/*
 * Speech recognition service of SoWay as the phone's assistant (the system then makes it the
 * phone's recognizer, the app's own listening included): each request is handed to the phone's
 * on-device recognizer and what that reports goes back to the caller's listener. Without one the
 * caller is told at once (ERROR_CLIENT) instead of waiting for ever.
 */
package com.telravan.assistant.service;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

public final class SoWayRecognitionService extends RecognitionService {
    private SpeechRecognizer recognizer;

    @Override public final void onStartListening(Intent recognizerIntent, Callback listener) {
        onCancel(listener);
        if (Build.VERSION.SDK_INT < 31 || !SpeechRecognizer.isOnDeviceRecognitionAvailable(this)) {
            new Forward(listener).onError(SpeechRecognizer.ERROR_CLIENT);
            return;
        }
        recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(this);
        recognizer.setRecognitionListener(new Forward(listener));
        recognizer.startListening(recognizerIntent);
    }
    @Override public final void onCancel(Callback listener) {
        if (recognizer != null) recognizer.destroy();
        recognizer = null;
    }
    @Override public final void onStopListening(Callback listener) {
        if (recognizer != null) recognizer.stopListening();
    }
    @Override public void onDestroy() {
        if (recognizer != null) recognizer.destroy();
        recognizer = null;
        super.onDestroy();
    }

    /** Hands on what the on-device recognizer reports; a caller that has gone away is let go. */
    private static final class Forward implements RecognitionListener {
        private final Callback caller;

        Forward(Callback caller) {
            this.caller = caller;
        }

        @Override public void onReadyForSpeech(Bundle params) {
            try { caller.readyForSpeech(params); } catch (RemoteException gone) { }
        }
        @Override public void onBeginningOfSpeech() {
            try { caller.beginningOfSpeech(); } catch (RemoteException gone) { }
        }
        @Override public void onRmsChanged(float rmsdB) {
            try { caller.rmsChanged(rmsdB); } catch (RemoteException gone) { }
        }
        @Override public void onBufferReceived(byte[] buffer) {
            try { caller.bufferReceived(buffer); } catch (RemoteException gone) { }
        }
        @Override public void onEndOfSpeech() {
            try { caller.endOfSpeech(); } catch (RemoteException gone) { }
        }
        @Override public void onError(int error) {
            try { caller.error(error); } catch (RemoteException gone) { }
        }
        @Override public void onResults(Bundle results) {
            try { caller.results(results); } catch (RemoteException gone) { }
        }
        @Override public void onPartialResults(Bundle partialResults) {
            try { caller.partialResults(partialResults); } catch (RemoteException gone) { }
        }
        @Override public void onEvent(int eventType, Bundle params) {
        }
    }
}
