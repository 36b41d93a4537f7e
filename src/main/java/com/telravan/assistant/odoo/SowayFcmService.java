package com.telravan.assistant.odoo;

import android.os.BaseBundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import maps.KeyValueMap;

import push.PushMessage;

import text.StringUtils;

/**
 * Push messages only signal that something is waiting. This service logs them and stores the
 * device token.
 */
public final class SowayFcmService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(PushMessage message) {
        // When no data map is attached, one is built from the extras. It keeps string values only
        // and drops the transport's own keys, then is cached on the message.
        if (message.data == null) {
            BaseBundle baseBundle = message.extras;
            KeyValueMap keyValueMap = new KeyValueMap(0);
            for (String str : baseBundle.keySet()) {
                Object obj = baseBundle.get(str);
                if ((obj instanceof String) && !str.startsWith("google.") && !str.startsWith("gcm.") && !str.equals("from") && !str.equals("message_type") && !str.equals("collapse_key")) {
                    keyValueMap.put(str, (String) obj);
                }
            }
            message.data = keyValueMap;
        }
        String str2 = (String) message.data.get("tipo");
        // The message carries only its type; the content itself has to be fetched elsewhere.
        Log.i("SoWayFcm", "avviso ricevuto, tipo='" + (str2 != null ? str2 : "") + "' - da andare a scaricare, non e' qui dentro");
    }

    @Override
    public final void onNewToken(String str) {
        // Mode 0 keeps the preferences private to the app. apply writes in the background.
        getSharedPreferences("soway_deposito", 0).edit().putString("fcm_token", str).apply();
        // Only the first 12 characters of the token reach the log.
        Log.i("SoWayFcm", "nuovo token FCM salvato (" + StringUtils.take(12, str) + "…)");
    }
}
