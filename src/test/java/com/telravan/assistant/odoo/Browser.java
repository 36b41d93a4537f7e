package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a sign-in in the browser: opens the page the app asked for, takes the
 * redirect the server answers with, and hands it to the app's activity that the manifest names
 * for it, as the phone would.
 */
final class Browser {
    private Browser() {
    }

    /** The VIEW intent of the page's redirect, aimed at the app's activity that handles it. */
    static Intent open(Intent view) throws Exception {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(view.getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        page.disconnect();
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0);
        assertNotNull("no activity takes " + back.getData(), handler);
        return back.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
    }
}
