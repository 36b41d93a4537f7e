package com.telravan.assistant.odoo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The overlay media player for the streams, playlists and videos found in a chat reply.
 */
public final class LettoreService extends Service {
    public static int defaultFlags;
    public android.view.WindowManager wm;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
