/*
 * Checks the push-message service under Robolectric. The manifest has to route Firebase's
 * messaging event to this class. A new token has to land in the app's preferences. A message that
 * Firebase's own handleIntent receives as a RECEIVE intent has to log its "tipo" extra at INFO
 * level under the SoWayFcm tag.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push messages through Firebase messaging: the new token kept, a delivered message's kind logged. */
@RunWith(RobolectricTestRunner.class)
public class SowayFcmServiceTest {
    @Test
    public void keepsTheNewTokenAndLogsTheKindOfAMessage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // get(0) throws when no service in this package declares the action. Otherwise the first
        // match has to be this class, or the pushes would reach another service.
        assertEquals(SowayFcmService.class.getName(), context.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        SowayFcmService service = Robolectric.buildService(SowayFcmService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT")).create().get();

        // The service is driven directly through its callback rather than through a delivered
        // token event.
        service.onNewToken("abcdefghijklmnopqrstuvwxyz");
        // The empty default makes a missing write fail the comparison instead of throwing.
        assertEquals("abcdefghijklmnopqrstuvwxyz", context.getSharedPreferences("soway_deposito", 0).getString("fcm_token", ""));

        // As Play services delivers it: the RECEIVE intent, through Firebase's own handling.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("tipo", "messaggio_persona").putExtra("google.message_id", "0:1").putExtra("from", "1234"));
        // The match is on the prefix only, so whatever the log line adds after the kind doesn't
        // break the check.
        assertTrue(ShadowLog.getLogsForTag("SoWayFcm").stream()
                .anyMatch(l -> l.type == Log.INFO && l.msg.startsWith("avviso ricevuto, tipo='messaggio_persona'")));
    }
}
