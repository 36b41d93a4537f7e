/*
 * Restarts OdooAgentService as a foreground service once the device has booted. It does this only
 * when the "odoo_agent" preferences hold a positive device id, a non-empty token, a non-empty base
 * URL and a true "attivo" flag.
 */
package com.telravan.assistant.odoo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Objects;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Both the standard boot action and the quick-boot power-on action are accepted. A null
        // intent gives a null action, which matches neither.
        if (Objects.equals(intent != null ? intent.getAction() : null, "android.intent.action.BOOT_COMPLETED") ||
                Objects.equals(intent != null ? intent.getAction() : null, "android.intent.action.QUICKBOOT_POWERON")) {

            // Check if service should be running
            SharedPreferences prefs = context.getSharedPreferences("odoo_agent", Context.MODE_PRIVATE);
            int deviceId = prefs.getInt("device_id", 0);
            String token = prefs.getString("token", "");
            String bu = prefs.getString("base_url", "");
            boolean active = prefs.getBoolean("attivo", false);

            if (deviceId > 0 && token != null && !token.isEmpty() && bu != null && !bu.isEmpty() && active) {
                // Start the service directly
                Intent serviceIntent = new Intent(context, OdooAgentService.class);
                context.startForegroundService(serviceIntent);
            }
        }
    }
}
