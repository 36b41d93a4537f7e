package com.telravan.assistant.odoo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.agent.AgentManager;
import app.ui.AgentPrefs;
import app.ui.AreaInfo;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.ClickActionListener;
import app.ui.ConfigAction;
import app.ui.Connection;
import app.ui.ConnectionType;
import app.ui.DialogClickHandler;
import app.ui.OdooNavigationAction;
import app.ui.OdooSetupAction;
import app.ui.PortalLauncher;
import app.ui.ServiceItem;
import app.ui.SetupAction;
import app.ui.SetupClickListener;
import app.ui.SowayUtils;
import app.ui.ToolDispatcher;
import app.ui.core.BuiltInTool;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;

/**
 * The agent screen: pairs the phone with the user's server and starts or stops the agent.
 */
public final class OdooSetupActivity extends Activity {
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

    /**
     * The page: a bar with the title and the header chips (SetupAction kind 1), the sidebar
     * (SetupAction kind 0) and the agent's cards: pairing (address, code), start/stop/unlink, and
     * the way to the app's settings, the configuration and the board.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AssistantHelpers.setupActivity(this);
        store = new AgentPrefs(this);
        float density = getResources().getDisplayMetrics().density;
        int pad = AssistantToolsKt.dpToPx(this, 16);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(AppTheme.colorToolbar);
        bar.setPadding(pad, AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 10));
        TextView title = AssistantToolsKt.buildSectionTitle(this, "Agente");
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        LinearLayout chips = new LinearLayout(this);
        chips.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(chips);
        headerBuilder = new SetupAction(chips, this, density, 1);
        headerBuilder.invoke();

        LinearLayout sidebar = new LinearLayout(this);
        sidebar.setOrientation(LinearLayout.VERTICAL);
        sidebar.setPadding(AssistantToolsKt.dpToPx(this, 12), AssistantToolsKt.dpToPx(this, 8), AssistantToolsKt.dpToPx(this, 8), pad);
        sidebarBuilder = new SetupAction(sidebar, this, density, 0);
        sidebarBuilder.invoke();
        ScrollView sideScroll = new ScrollView(this);
        sideScroll.setBackgroundColor(AppTheme.colorSurface);
        sideScroll.addView(sidebar);

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        LinearLayout pairing = AssistantToolsKt.buildCard(this);
        pairing.addView(AssistantToolsKt.buildSectionTitle(this, "Accoppia il telefono"));
        pairing.addView(AssistantToolsKt.buildDescription(this, "Il gestionale genera un codice a sei cifre che dura un quarto d'ora: scrivi qui il suo indirizzo e il codice. Accoppiato, il gestionale puo' usare gli strumenti di questo telefono."));
        pairing.addView(AssistantToolsKt.buildSubtitle(this, "Indirizzo del gestionale"));
        urlInput = AssistantToolsKt.buildInputField(this, "https://…", store.getBaseUrl(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, 8);
        pairing.addView(urlInput);
        pairing.addView(AssistantToolsKt.buildSubtitle(this, "Codice di accoppiamento"));
        codeInput = AssistantToolsKt.buildInputField(this, "000000", "", InputType.TYPE_CLASS_NUMBER, 8);
        pairing.addView(codeInput);
        pairing.addView(AssistantToolsKt.buildHorizontalRow(this, button("Accoppia", true, 0), button("Salva indirizzo", false, 1)), AssistantToolsKt.buildTopSpacedParams(this, 12));
        statusView = AssistantToolsKt.buildDescription(this, "");
        pairing.addView(statusView, AssistantToolsKt.buildTopSpacedParams(this, 8));
        body.addView(pairing);
        LinearLayout agent = AssistantToolsKt.buildCard(this);
        agent.addView(AssistantToolsKt.buildSectionTitle(this, "L'agente"));
        agent.addView(AssistantToolsKt.buildDescription(this, "Gira in sottofondo: chiede al gestionale che cosa fare e gli risponde con gli strumenti del telefono."));
        agent.addView(AssistantToolsKt.buildHorizontalRow(this, button("Avvia", true, 2), button("Ferma", false, 4), button("Scollega", false, 5)), AssistantToolsKt.buildTopSpacedParams(this, 12));
        body.addView(agent, AssistantToolsKt.buildTopSpacedParams(this, 12));
        body.addView(AssistantToolsKt.buildHorizontalRow(this, button("Impostazioni dell'app", false, 3), button("Configurazione", false, 6), button("Bacheca", false, 7)), AssistantToolsKt.buildTopSpacedParams(this, 12));
        ScrollView bodyScroll = new ScrollView(this);
        bodyScroll.addView(body);

        LinearLayout row = new LinearLayout(this);
        row.addView(sideScroll, new LinearLayout.LayoutParams(AssistantToolsKt.dpToPx(this, 150), -1));
        row.addView(bodyScroll, new LinearLayout.LayoutParams(0, -1, 1f));
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(AppTheme.colorBackground);
        page.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        page.addView(row, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(page);
        updateStatus();
        // The sites linked without reading their manifest get their areas now (network).
        ThreadsKt.thread(true, false, null, null, -1, new OdooNavigationAction(this, 0));
    }

    /** A button of this screen running SetupClickListener action. */
    private Button button(String label, boolean primary, int action) {
        Button button = primary ? AssistantToolsKt.buildPrimaryButton(this, label, () -> null)
                : AssistantToolsKt.buildOutlineButton(this, label, AppTheme.colorPrimary, () -> null);
        button.setOnClickListener(new SetupClickListener(this, action));
        return button;
    }

    /** The microphone asked for by "Avvia" (91): once granted, the wake word can listen. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 91 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AssistantToolsKt.startWakeWordService(this);
        }
    }

    /** The agent API client over this phone's pairing. */
    public AgentManager getClient() {
        return new AgentManager(store);
    }

    public void showToast(String text) {
        AssistantToolsKt.showToast(this, text);
    }

    /** Shows on the status line whether the phone is paired and the agent on. */
    public void updateStatus() {
        showStatus(store.isConfigured() ? "accoppiato".concat(store.prefs.getBoolean("attivo", false) ? ", attivo" : ", fermo") : "non accoppiato");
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
     * Fills the sidebar: the chats, the connections (when shown, each opens its portal), the
     * rarer screens once expanded, and the sites' social areas. The chosen site shows its diary,
     * posts, board, portal and the pages of its active services; a site that is a home also
     * offers its home, and once that is chosen, the home's site and back end.
     */
    public static void populateSidebar(LinearLayout container, OdooSetupActivity activity, float density) {
        container.removeAllViews();
        sidebarRow(container, activity, density, "Chat", false, new OdooNavigationAction(activity, 6));
        sidebarRow(container, activity, density, (activity.connectionsVisible ? "▾ " : "▸ ") + "Connessioni", false, new OdooNavigationAction(activity, 2));
        if (activity.connectionsVisible) {
            sidebarRow(container, activity, density, "   Gestisci", false, new OdooNavigationAction(activity, 5));
            for (Connection c : AssistantHelpers.loadConnections(activity)) {
                if (c.active && c.type != ConnectionType.TELEFONO) {
                    sidebarRow(container, activity, density, "   " + c.name, false, new PortalLauncher(activity, c, 0));
                }
            }
        }
        if (activity.expanded) {
            String[] labels = {"Veicoli", "Accessori", "Case", "Dispositivi", "Rubrica"};
            int[] indexes = {3, 4, 8, 9, 10};
            for (int i = 0; i < labels.length; i++) {
                sidebarRow(container, activity, density, labels[i], false, new OdooNavigationAction(activity, indexes[i]));
            }
        }
        sidebarRow(container, activity, density, activity.expanded ? "Meno" : "Altro…", false, new OdooNavigationAction(activity, 7));
        ArrayList<AreaInfo> areas = AssistantToolsKt.loadActiveSocialSources(activity);
        if (!areas.isEmpty()) {
            container.addView(AssistantToolsKt.buildSubtitle(activity, "Siti"));
        }
        for (AreaInfo area : areas) {
            boolean selected = area.sourceId.equals(activity.selectedSiteId);
            sidebarRow(container, activity, density, area.label, selected, new ConfigAction(false, activity, area));
            if (!selected) {
                continue;
            }
            // The sections the area offers ("puo"; all of them when it names none), then its portal.
            String[] sections = {"diario", "post", "bacheca"};
            for (int mode = 0; mode < sections.length; mode++) {
                if (area.capabilities.isEmpty() || area.capabilities.contains(sections[mode])) {
                    String label = Character.toUpperCase(sections[mode].charAt(0)) + sections[mode].substring(1);
                    sidebarRow(container, activity, density, "   " + label, false, new OdooSetupAction(activity, area, mode));
                }
            }
            sidebarRow(container, activity, density, "   Portale", false, new OdooSetupAction(activity, area, 3));
            for (Object item : area.services) {
                ServiceItem service = (ServiceItem) item;
                if (service.active && !service.pages.isEmpty()) {
                    sidebarRow(container, activity, density, "   " + service.label, false, () -> activity.showServicePages(service, area));
                }
            }
            Connection site = AssistantHelpers.findConnectionById(activity, area.sourceId);
            if (site != null && AssistantHelpers.isCaseEnabled(activity, area.sourceId)) {
                boolean home = area.sourceId.equals(activity.homeSiteId);
                sidebarRow(container, activity, density, "   Casa", home, new ConfigAction(true, activity, area));
                if (home) {
                    sidebarRow(container, activity, density, "      Il sito", false, new PortalLauncher(activity, site, 1));
                    sidebarRow(container, activity, density, "      La gestione", false, new PortalLauncher(activity, site, 2));
                }
            }
        }
    }

    /** One tappable line of the sidebar, in the accent colour when chosen. */
    private static void sidebarRow(LinearLayout container, OdooSetupActivity activity, float density, String label, boolean chosen, Function0 onTap) {
        TextView row = new TextView(activity);
        row.setText(label);
        row.setTextColor(chosen ? AppTheme.colorPrimary : AppTheme.colorText);
        row.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
        row.setOnClickListener(new ClickActionListener(onTap, 3));
        container.addView(row);
    }

    /** The pages of a site's service, to open one in the portal (DialogClickHandler kind 7). */
    public Unit showServicePages(ServiceItem service, AreaInfo area) {
        String[] labels = new String[service.pages.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(((e9.Pair) service.pages.get(i)).first);
        }
        AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(this).setTitle(service.label)
                .setItems(labels, new DialogClickHandler(service, this, area, 7)));
        return Unit.INSTANCE;
    }

    /** Opens a service page of an area in its portal. */
    public static void openPortal(OdooSetupActivity activity, AreaInfo area, String pageUrl) {
        activity.startActivity(new Intent(activity, PortaleActivity.class).putExtra("fonte", area.sourceId).putExtra("url", pageUrl));
    }

    /** Shows text on the status line. */
    public void showStatus(String text) {
        if (statusView != null) statusView.setText(text);
    }

    /** What this phone offers the agent, sent on pairing: among it, the names of its tools. */
    public JSONObject deviceCapabilities() {
        JSONObject capabilities = new JSONObject();
        JSONArray tools = new JSONArray();
        for (Object spec : ToolDispatcher.buildToolSpecs()) {
            tools.put(((BuiltInTool) spec).first);
        }
        try {
            capabilities.put("tools", tools);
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
