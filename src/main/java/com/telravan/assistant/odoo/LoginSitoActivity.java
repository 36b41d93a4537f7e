package com.telravan.assistant.odoo;

import android.app.Activity;

/**
 * Signs in to a WordPress site in the app (extras "url": the page to open, "sito": the site's
 * name).
 */
public final class LoginSitoActivity extends Activity {
}
