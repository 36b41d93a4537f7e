/*
 * Builds the permission status page. onCreate makes the settings column, and buildContent refills
 * it on every resume and after every permission result, so each card shows the state as it is now.
 * runtime cards ask through the system dialog with request code 92. special cards open a settings
 * screen. card draws one entry: title, purpose, a green or red state line, and a button only when
 * something is missing.
 */
package com.telravan.assistant.odoo;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravan.assistant.bridge.accessibility.AgentVoiceAccessibilityService;

import app.ui.AppTheme;
import app.ui.AssistantToolsKt;
import kotlin.jvm.functions.Function0;

/**
 * The permissions the app asks for (menu "Autorizzazioni"): each permission and role the app uses
 * elsewhere, what it is for, whether it is granted, and the button that asks for it (the
 * system's dialog for the runtime ones, the settings page for the others).
 */
public final class PermessiActivity extends Activity {
    /** The page's column of cards. */
    public LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentLayout is set only here. buildContent depends on it, which works because onResume
        // always runs after onCreate.
        contentLayout = AssistantToolsKt.showSettingsPage(this, "Autorizzazioni", null);
    }

    /** Builds the page on every return: back from a settings page, the states may have changed. */
    @Override
    protected void onResume() {
        super.onResume();
        buildContent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Redraws whatever the request code is, so the cards reflect the answer the user just gave
        // in the system dialog.
        buildContent();
    }

    public void buildContent() {
        // Cleared first because buildContent runs on each resume and permission result; without
        // this the cards would pile up once per visit.
        contentLayout.removeAllViews();
        contentLayout.addView(AssistantToolsKt.buildDescription(this, "Che cosa usa SoWay sul telefono, a che cosa gli serve e se gliel'hai dato."));
        runtime("Microfono", "Sentire la parola di sveglia e quello che dici alle chat.", Manifest.permission.RECORD_AUDIO);
        // The Bluetooth card exists only from API 31, where BLUETOOTH_CONNECT and BLUETOOTH_SCAN
        // are runtime permissions; on older systems it is left out.
        if (Build.VERSION.SDK_INT >= 31) {
            runtime("Bluetooth", "Le cuffie che comandano le chat, la centralina dell'auto, i dispositivi Bluetooth che l'agente legge e comanda.",
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        }
        runtime("Fotocamera", "I fotogrammi che mandi ai modelli che vedono e quelli che l'agente scatta.", Manifest.permission.CAMERA);
        // The notifications card exists only from API 33, where POST_NOTIFICATIONS is a runtime
        // permission.
        if (Build.VERSION.SDK_INT >= 33) {
            runtime("Notifiche", "Far vedere che l'agente e l'ascolto sono accesi.", Manifest.permission.POST_NOTIFICATIONS);
        }
        Uri pkg = Uri.parse("package:" + getPackageName());
        special("Sopra le altre app", "La bolla della chat, che resta a portata anche fuori dall'app.",
                Settings.canDrawOverlays(this), new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg));
        special("Batteria senza limiti", "L'agente e l'ascolto continuano a girare con lo schermo spento.",
                getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(getPackageName()),
                new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pkg));
        String enabled = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        String service = new ComponentName(this, AgentVoiceAccessibilityService.class).flattenToString();
        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of flattened component names.
        // Wrapping both sides in colons matches whole entries only, so "a/.X:b/.Y" becomes
        // ":a/.X:b/.Y:", which contains ":b/.Y:" but not a name that only shares a prefix. A null
        // list counts as not granted.
        special("Accessibilita'", "Le schermate che l'agente cattura.",
                enabled != null && (":" + enabled + ":").contains(":" + service + ":"), new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        RoleManager roles = getSystemService(RoleManager.class);
        // A null RoleManager counts as not granted. The button opens the voice input settings
        // rather than asking for the role directly.
        special("Assistente del telefono", "SoWay risponde quando tieni premuto il tasto home o chiami l'assistente.",
                roles != null && roles.isRoleHeld(RoleManager.ROLE_ASSISTANT), new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
    }

    /** A runtime permission: granted when all of its parts are; the button asks for them. */
    private void runtime(String title, String purpose, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // One denied part makes the whole card denied. For example, Bluetooth with CONNECT
            // granted and SCAN denied shows "non concesso", and the button asks for both again.
            granted &= checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        card(title, purpose, granted, "Concedi", () -> {
            // Asks for all of the card's permissions in one dialog. The answer comes back to
            // onRequestPermissionsResult, which redraws the page.
            requestPermissions(permissions, 92);
            return null;
        });
    }

    /** A special permission or role: granted or not, the button opens its settings page. */
    private void special(String title, String purpose, boolean granted, Intent settings) {
        card(title, purpose, granted, "Apri le impostazioni", () -> {
            try {
                startActivity(settings);
            } catch (RuntimeException e) {
                AssistantToolsKt.showToast(this, "Non riesco ad aprire le impostazioni");
            }
            return null;
        });
    }

    private void card(String title, String purpose, boolean granted, String action, Function0<Object> ask) {
        LinearLayout card = AssistantToolsKt.buildCard(this);
        card.addView(AssistantToolsKt.buildSectionTitle(this, title));
        card.addView(AssistantToolsKt.buildDescription(this, purpose));
        TextView state = AssistantToolsKt.buildSubtitle(this, granted ? "✓  concesso" : "•  non concesso");
        state.setTextColor(granted ? AppTheme.colorSuccess : AppTheme.colorError);
        card.addView(state);
        // A granted card shows only its state, with no button.
        if (!granted) {
            card.addView(AssistantToolsKt.buildOutlineButton(this, action, AppTheme.colorPrimary, ask), AssistantToolsKt.buildTopSpacedParams(this, 4));
        }
        contentLayout.addView(card, AssistantToolsKt.buildTopSpacedParams(this, 12));
    }
}
