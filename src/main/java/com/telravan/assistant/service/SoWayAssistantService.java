/*
 * Voice interaction service for the device; when the system reports it ready, it only logs an
 * informational line.
 */
package com.telravan.assistant.service;

import android.service.voice.VoiceInteractionService;
import android.util.Log;

public final class SoWayAssistantService extends VoiceInteractionService {
    private static final String TAG = "SoWayAssistente";

    @Override
    public final void onReady() {
        super.onReady();
        Log.i(TAG, "SoWay e' l'assistente di questo telefono");
    }
}
