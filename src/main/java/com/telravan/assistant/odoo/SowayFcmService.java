/*
 * Receives Firebase Cloud Messaging events: it logs the "tipo" value of each incoming message and
 * stores each new registration token in private shared preferences.
 */
package com.telravan.assistant.odoo;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kotlin.text.StringsKt;

public final class SowayFcmService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // The data map keeps string values only, without the transport's own keys.
        String str2 = message.getData().get("tipo");
        Log.i("SoWayFcm", "avviso ricevuto, tipo='" + (str2 != null ? str2 : "") + "' - da andare a scaricare, non e' qui dentro");
    }

    @Override
    public final void onNewToken(String str) {
        // Mode 0 is MODE_PRIVATE; apply writes in the background without blocking.
        getSharedPreferences("soway_deposito", 0).edit().putString("fcm_token", str).apply();
        // Only the first 12 characters of the token go to the log.
        Log.i("SoWayFcm", "nuovo token FCM salvato (" + StringsKt.take(str, 12) + "…)");
    }
}
