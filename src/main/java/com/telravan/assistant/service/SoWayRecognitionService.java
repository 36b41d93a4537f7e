/*
 * Speech recognition service that never reports readiness, results or errors back to the caller's
 * listener.
 */
package com.telravan.assistant.service;

import android.content.Intent;
import android.speech.RecognitionService;

// I callback non fanno nulla.
public final class SoWayRecognitionService extends RecognitionService {
    @Override public final void onStartListening(Intent recognizerIntent, Callback listener) {}
    @Override public final void onCancel(Callback listener) {}
    @Override public final void onStopListening(Callback listener) {}
}
