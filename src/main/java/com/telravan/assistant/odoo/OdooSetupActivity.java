package com.telravan.assistant.odoo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.agent.AgentManager;
import app.ui.AgentPrefs;
import app.ui.AreaInfo;
import app.ui.AppTheme;
import app.ui.AssistantToolsKt;
import app.ui.ClickActionListener;
import app.ui.OdooNavigationAction;
import app.ui.SetupAction;
import app.ui.SowayUtils;
import kotlin.jvm.functions.Function0;

/**
 * The agent screen: pairs the phone with the user's server and starts or stops the agent.
 */
public final class OdooSetupActivity extends Activity {
    public static int NO_FLAGS;
    public static int classInit;
    /** The agent server's address and the pairing code. */
    public EditText urlInput;
    public EditText codeInput;
    /** The pairing ("odoo_agent"). */
    public AgentPrefs store;
    /** They redraw the sidebar (SetupAction kind 0) and the header bar (SetupAction kind 1). */
    public SetupAction sidebarBuilder;
    public SetupAction headerBuilder;
    /** Sidebar state: the connections listed, every entry shown. */
    public boolean connectionsVisible;
    public boolean expanded;
    /** The site chosen in the sidebar and the home site, "" for none. */
    public String selectedSiteId = "";
    public String homeSiteId = "";
    /** The pairing state line. */
    public TextView statusView;

    /** The agent API client over this phone's pairing. */
    public AgentManager getClient() {
        return new AgentManager(new AgentPrefs(this));
    }

    public void showToast(String text) {
        AssistantToolsKt.showToast(this, text);
    }

    /** Shows on the status line whether the phone is paired and the agent on. */
    public void updateStatus() {
        AgentPrefs prefs = new AgentPrefs(this);
        showStatus(prefs.isConfigured() ? "accoppiato".concat(prefs.prefs.getBoolean("attivo", false) ? ", attivo" : ", fermo") : "non accoppiato");
    }

    /** Asks to keep the agent running in the background, unless it already may. */
    public void requestIgnoreBatteryOptimizations() {
        if (getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(getPackageName())) return;
        try {
            startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName())));
        } catch (RuntimeException e) {
            showToast("Non riesco ad aprire le impostazioni della batteria");
        }
    }

    /** Opens this app's page of the system settings. */
    public void openAppSettings() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
    }

    /** A header chip with an icon and a label, highlighted when active. */
    public LinearLayout createMenuRow(boolean active, int iconRes, String label, Function0 onTap) {
        return SowayUtils.Companion.toggleChip(this, active, iconRes, label, 0, onTap);
    }

    /** Opens a section ("diario", "post", "bacheca") of a social area. */
    public void openSocial(AreaInfo area, String section) {
        startActivity(new Intent(this, SocialActivity.class).putExtra("fonte", area.sourceId).putExtra("parte", section));
    }

    /**
     * Fills the sidebar with the screens reached from here (OdooNavigationAction). The areas,
     * sites and portals of the sidebar come with this screen's job.
     */
    public static void populateSidebar(LinearLayout container, OdooSetupActivity activity, float density) {
        container.removeAllViews();
        String[] labels = {"Connessioni", "Chat", "Veicoli", "Accessori", "Case", "Dispositivi", "Rubrica"};
        int[] indexes = {5, 6, 3, 4, 8, 9, 10};
        for (int i = 0; i < labels.length; i++) {
            TextView row = new TextView(activity);
            row.setText(labels[i]);
            row.setTextColor(AppTheme.colorText);
            row.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
            row.setOnClickListener(new ClickActionListener(new OdooNavigationAction(activity, indexes[i]), 3));
            container.addView(row);
        }
    }

    /** Opens a service page of an area in its portal. */
    public static void openPortal(OdooSetupActivity activity, AreaInfo area, String pageUrl) {
        activity.startActivity(new Intent(activity, PortaleActivity.class).putExtra("fonte", area.sourceId).putExtra("url", pageUrl));
    }

    /** Shows text on the status line. */
    public void showStatus(String text) {
        if (statusView != null) statusView.setText(text);
    }

    /** What this phone offers the agent, sent on pairing. */
    public JSONObject deviceCapabilities() {
        JSONObject capabilities = new JSONObject();
        try {
            capabilities.put("model", Build.MANUFACTURER + " " + Build.MODEL)
                    .put("android", Build.VERSION.SDK_INT)
                    .put("microphone", checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    .put("overlay", Settings.canDrawOverlays(this));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return capabilities;
    }
}
