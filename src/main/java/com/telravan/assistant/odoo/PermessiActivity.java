package com.telravan.assistant.odoo;

import android.app.Activity;

/**
 * The permissions the app asks for (menu "Autorizzazioni").
 */
public final class PermessiActivity extends Activity {
}
