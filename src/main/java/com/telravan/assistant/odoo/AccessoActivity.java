package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.ui.AssistantToolsKt;

/**
 * Signs in to a SoWay space, or registers one.
 */
public final class AccessoActivity extends Activity {
    public static int NO_FLAGS;

    /** Opens url in the browser. */
    public void openBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (RuntimeException e) {
            AssistantToolsKt.showToast(this, "Non riesco ad aprire il browser");
        }
    }
}
