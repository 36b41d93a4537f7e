/*
 * Builds a search screen where the user types a query, picks a mode (people, content or tag) and
 * toggles which active connections of type WORDPRESS are searched, with that site selection kept
 * in shared preferences. Text edits, tab taps, clearing the tag and site-chip taps all lead to
 * scheduleSearch, which debounces by posting a DelayedTask on a main-thread handler after
 * cancelling the earlier one. searchSite queries one site for the current mode and caches that
 * site's version data for two minutes. It also caches results per host, mode, query and tag for 24
 * hours, valid only while the version is unchanged. addSiteInfo stamps each result with the site's
 * name and id, and searchSite reads the shared fields currentType and currentTag at the moment it
 * runs.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.DelayedTask;


import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Connection;
import app.ui.ConnectionType;
import app.ui.SearchMode;
import app.ui.SowayUtils;

/**
 * Schermata Cerca: interroga i siti WordPress attivi (persone, contenuti, tag).
 */
public final class CercaActivity extends Activity {

    public EditText queryField;
    public LinearLayout typeRow;
    public LinearLayout siteRow;
    public LinearLayout tagFilterRow;
    public LinearLayout resultsLayout;

    /**
     * Selects which tab is highlighted, whether the tag chip is shown, and which endpoint and
     * version key searchSite uses.
     */
    public SearchMode currentType = SearchMode.CONTENUTI;
    /**
     * Empty means no tag filter; the tag is sent only in CONTENUTI mode but is part of every
     * results cache key.
     */
    public String currentTag = "";
    /**
     * Ids of the connections to search; filled in onCreate and written back to preferences each
     * time a site chip is tapped.
     */
    public Set<String> selectedSites;
    /**
     * Bound to the main looper, so the debounced tasks posted here run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile int searchCounter = 0;
    /**
     * Last task posted by scheduleSearch, kept so the next call can cancel it before it fires.
     */
    public DelayedTask pendingSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every section below is added to this container in order: field, type tabs, site chips,
        // tag filter, results.
        ViewGroup root = AssistantToolsKt.showSettingsPage(this, "Cerca", null);

        // Carica le sorgenti WordPress attive.
        List<Connection> connections = AssistantHelpers.loadConnections(this);
        // Only connections that are both active and of type WORDPRESS can ever be selected.
        List<String> activeIds = new ArrayList<>();
        for (Connection c : connections) {
            if (c.active && c.type == ConnectionType.WORDPRESS) {
                activeIds.add(c.id);
            }
        }
        // LinkedHashSet keeps the connections' order and drops duplicate ids.
        Set<String> allSites = new LinkedHashSet<>(activeIds);
        // Returns null when nothing was ever saved, which differs from a saved empty set: null
        // selects every site, while an empty set selects none.
        Set<String> saved = getSharedPreferences("cerca_siti_selezionati", MODE_PRIVATE)
                .getStringSet("cerca_siti_selezionati", null);
        selectedSites = new LinkedHashSet<>();
        if (saved != null) {
            // Selezione salvata, limitata ai siti ancora attivi
            for (String id : saved) {
                // Drops saved ids whose connection is no longer active, e.g. saved {a, x} with
                // active {a, b} gives {a}.
                if (allSites.contains(id)) selectedSites.add(id);
            }
            selectedSites.addAll(kotlin.collections.CollectionsKt.intersect(allSites, saved));
        } else {
            // First run: all active sites start selected.
            selectedSites.addAll(allSites);
        }

        // Campo di ricerca
        queryField = AssistantToolsKt.buildInputField(this, "Cerca persone, articoli, tag…", null, 0, 14);
        root.addView(queryField);
        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, deletions included, restarts the 450 ms debounce; the query length is
                // not checked here.
                scheduleSearch(false);
            }
        });

        // Tipo di ricerca (Persone / Contenuti / Tag)
        typeRow = new LinearLayout(this);
        typeRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(typeRow, AssistantToolsKt.buildTopSpacedParams(this, 10));
        // Needs typeRow to exist, since buildTypeTabs clears and refills it.
        buildTypeTabs();

        // Siti WordPress (scroll orizzontale)
        siteRow = new LinearLayout(this);
        siteRow.setOrientation(LinearLayout.HORIZONTAL);
        HorizontalScrollView siteScroll = new HorizontalScrollView(this);
        siteScroll.addView(siteRow);
        siteScroll.setHorizontalScrollBarEnabled(false);
        root.addView(siteScroll, AssistantToolsKt.buildTopSpacedParams(this, 8));
        // Must run after selectedSites is filled, because each chip's checked state is read from
        // it.
        updateSiteChips();

        // Filtro tag (solo per tipo Contenuti)
        tagFilterRow = new LinearLayout(this);
        tagFilterRow.setOrientation(LinearLayout.HORIZONTAL);
        HorizontalScrollView tagScroll = new HorizontalScrollView(this);
        tagScroll.addView(tagFilterRow);
        tagScroll.setHorizontalScrollBarEnabled(false);
        root.addView(tagScroll, AssistantToolsKt.buildTopSpacedParams(this, 6));

        // Area risultati
        resultsLayout = new LinearLayout(this);
        resultsLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(resultsLayout, AssistantToolsKt.buildTopSpacedParams(this, 14));
        resultsLayout.addView(AssistantToolsKt.buildDescription(this,
                "Scrivi almeno due lettere. Cerca sui siti spuntati qui sopra - tocca un sito per togliere o rimettere la spunta."));
    }

    /**
     * Static but bound to the activity passed in; the button is highlighted only when its mode
     * equals the current one.
     */
    public static TextView createTypeButton(CercaActivity activity, SearchMode mode, String label) {
        TextView btn = new TextView(activity);
        btn.setText(label);
        btn.setTextSize(13);
        boolean selected = mode == activity.currentType;
        btn.setTextColor(selected ? AppTheme.colorNavigationBar : AppTheme.colorText);
        btn.setBackground(AssistantToolsKt.buildRoundedBackground(activity,
                selected ? AppTheme.colorPrimary : AppTheme.colorSurfaceVariant, 14, null));
        btn.setPadding(AssistantToolsKt.dpToPx(activity, 14), AssistantToolsKt.dpToPx(activity, 8),
                AssistantToolsKt.dpToPx(activity, 14), AssistantToolsKt.dpToPx(activity, 8));
        btn.setOnClickListener(v -> {
            activity.currentType = mode;
            // Tabs are rebuilt so the highlight moves, because each button's colours are fixed
            // when it is created.
            activity.buildTypeTabs();
            activity.updateSiteChips();
            // Hides the tag chip outside CONTENUTI mode and shows it again when returning.
            activity.updateTagFilter();
            if (activity.queryField != null) {
                String q = activity.queryField.getText() == null ? "" : activity.queryField.getText().toString().trim();
                // Any non-empty trimmed query triggers a search; in TAG mode a one-letter query
                // such as "a" fails the first test but passes the second.
                if (mode == SearchMode.TAG && q.length() >= 2) {
                    activity.scheduleSearch(false);
                } else if (!q.isEmpty()) {
                    activity.scheduleSearch(false);
                }
            }
        });
        return btn;
    }

    /**
     * Rebuilds all three tabs from scratch; only the second and third get an 8 dp start margin.
     */
    public final void buildTypeTabs() {
        typeRow.removeAllViews();
        typeRow.addView(createTypeButton(this, SearchMode.PERSONE, "Persone"));
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p2.setMarginStart(AssistantToolsKt.dpToPx(this, 8));
        typeRow.addView(createTypeButton(this, SearchMode.CONTENUTI, "Contenuti"), p2);
        LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p3.setMarginStart(AssistantToolsKt.dpToPx(this, 8));
        typeRow.addView(createTypeButton(this, SearchMode.TAG, "Tag"), p3);
    }

    public final void updateTagFilter() {
        tagFilterRow.removeAllViews();
        // Row stays empty unless mode is CONTENUTI and currentTag is not blank.
        if (currentType != SearchMode.CONTENUTI || isBlank(currentTag)) return;
        LinearLayout chip = new LinearLayout(this);
        chip.setOrientation(LinearLayout.HORIZONTAL);
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setBackground(AssistantToolsKt.buildRoundedBackground(this, AppTheme.colorSurface, 14, null));
        chip.setPadding(AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 6),
                AssistantToolsKt.dpToPx(this, 8), AssistantToolsKt.dpToPx(this, 6));
        TextView tv = new TextView(this);
        // Shows the tag prefixed with "#", followed by a tappable ✕ that removes the filter.
        tv.setText("#" + currentTag);
        tv.setTextSize(12.5f);
        tv.setTextColor(AppTheme.colorPrimaryDark);
        chip.addView(tv);
        TextView clear = new TextView(this);
        clear.setText("  ✕");
        clear.setTextSize(12.5f);
        clear.setTextColor(AppTheme.colorPrimaryDark);
        clear.setOnClickListener(v -> {
            // Clearing the tag and rebuilding leaves the row empty, then searches again with the
            // debounce if the query is non-empty.
            currentTag = "";
            updateTagFilter();
            if (queryField != null) {
                String q = queryField.getText() == null ? "" : queryField.getText().toString().trim();
                if (!q.isEmpty()) scheduleSearch(false);
            }
        });
        chip.addView(clear);
        tagFilterRow.addView(chip);
    }

    // ── Chip siti ────────────────────────────────────────────────────
    public final void updateSiteChips() {
        siteRow.removeAllViews();
        // Connections are reloaded on every rebuild rather than reusing the list read in onCreate.
        List<Connection> sites = AssistantHelpers.loadConnections(this);
        List<Connection> wpSites = new ArrayList<>();
        for (Connection c : sites) {
            if (c.active && c.type == ConnectionType.WORDPRESS) wpSites.add(c);
        }
        // With zero or one site no chips are drawn, so the selection cannot be changed from this
        // row.
        if (wpSites.size() <= 1) return;

        for (int i = 0; i < wpSites.size(); i++) {
            Connection c = wpSites.get(i);
            // Captured when the chip is built; the click toggles from this value and the rebuild
            // then shows the new state.
            boolean active = selectedSites.contains(c.id);
            TextView chip = new TextView(this);
            chip.setText((active ? "☑ " : "☐ ") + c.name);
            chip.setTextSize(12.5f);
            chip.setTextColor(active ? AppTheme.colorNavigationBar : AppTheme.colorText);
            chip.setBackground(AssistantToolsKt.buildRoundedBackground(this,
                    active ? AppTheme.colorPrimary : AppTheme.colorSurfaceVariant, 14, null));
            chip.setPadding(AssistantToolsKt.dpToPx(this, 12), AssistantToolsKt.dpToPx(this, 7),
                    AssistantToolsKt.dpToPx(this, 12), AssistantToolsKt.dpToPx(this, 7));
            chip.setOnClickListener(v -> {
                if (active) selectedSites.remove(c.id); else selectedSites.add(c.id);
                // Saves a copy of the set, so later changes to selectedSites do not touch the
                // stored value.
                getSharedPreferences("cerca_siti_selezionati", MODE_PRIVATE).edit().putStringSet("cerca_siti_selezionati", new LinkedHashSet<>(selectedSites)).apply();
                updateSiteChips();
                String q = queryField.getText() == null ? "" : queryField.getText().toString().trim();
                // Site changes search with no delay, but only once the query has at least two
                // characters.
                if (q.length() >= 2) scheduleSearch(true);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every chip except the first gets a 6 dp gap before it.
            if (i > 0) params.setMarginStart(AssistantToolsKt.dpToPx(this, 6));
            siteRow.addView(chip, params);
        }
    }

    // ── Ricerca con debounce ─────────────────────────────────────────
    public final void scheduleSearch(boolean immediate) {
        // Cancelling first means only the latest request fires: edits at 0 ms and 200 ms leave a
        // single task, run at 650 ms.
        if (pendingSearch != null) mainHandler.removeCallbacks(pendingSearch);
        pendingSearch = new DelayedTask(this, 27);
        // Even an immediate request is posted, so it runs after the current message finishes.
        mainHandler.postDelayed(pendingSearch, immediate ? 0L : 450L);
    }

    /**
     * Cerca su un singolo sito: legge la versione dei dati del sito (in cache per
     * 2 minuti), riusa i risultati in cache se la versione coincide (validi 24 ore),
     * altrimenti interroga il sito. Ogni risultato riceve _sito/_sitoId.
     */
    public final JSONArray searchSite(Connection site, String query) throws JSONException {
        String base = site.baseUrl;
        String host = base.trim();
        if (host.startsWith("https://")) host = host.substring("https://".length());
        if (host.startsWith("http://")) host = host.substring("http://".length());
        while (host.endsWith("/")) host = host.substring(0, host.length() - 1);
        host = host.toLowerCase(Locale.ROOT);

        // Leggi versione (con cache di 2 minuti)
        JSONObject versionData = null;
        // One preferences file holds both version entries ("ver|host") and result entries
        // ("ris|…").
        SharedPreferences prefs = getSharedPreferences("soway_cerca_cache", MODE_PRIVATE);
        String cachedVersion = prefs.getString("ver|" + host, null);
        if (cachedVersion != null) {
            JSONObject cached = null;
            // A stored entry that is not valid JSON is treated as a cache miss.
            try { cached = new JSONObject(cachedVersion); } catch (Throwable ignored) {}
            // An entry older than 120,000 ms (two minutes) is ignored; a missing "quando" reads as
            // 0 and so always counts as stale.
            if (cached != null && System.currentTimeMillis() - cached.optLong("quando") <= 120_000) {
                versionData = cached.optJSONObject("dati");
            }
        }
        if (versionData == null) {
            try {
                // Any failure of the version call is swallowed, and the search goes on without a
                // version.
                versionData = SowayUtils.callSearchApi(site, "versione", new JSONObject());
            } catch (Throwable e) {
                // ignora: si prosegue senza versione
                versionData = null;
            }
            // A reply without "ok" true is discarded, so only a good reply is stored in the cache.
            if (versionData != null && !versionData.optBoolean("ok")) {
                versionData = null;
            }
            if (versionData != null) {
                JSONObject entry = new JSONObject()
                        .put("quando", System.currentTimeMillis())
                        .put("dati", versionData);
                prefs.edit().putString("ver|" + host, entry.toString()).apply();
            }
        }

        // Determina la versione per questo tipo
        String versionKey = switch (currentType) {
            case PERSONE -> "persone_versione";
            case CONTENUTI -> "contenuti_versione";
            case TAG -> "tag_versione";
        };
        // Empty when there is no version data or the field is missing, which skips both reading
        // and writing the results cache.
        String currentVersion = versionData != null ? versionData.optString(versionKey) : "";

        // Controlla se in cache
        if (!isBlank(currentVersion)) {
            String tipo = currentType.name();
            String tag = currentTag;
            // For host "my.site", CONTENUTI, query " Rossi " and no tag, the key is
            // "ris|my.site|CONTENUTI|rossi|"; the request itself still sends the query untrimmed.
            String resultsKey = "ris|" + host + "|" + tipo + "|" + query.trim().toLowerCase(Locale.ROOT)
                    + "|" + tag.trim().toLowerCase(Locale.ROOT);
            String cachedResults = prefs.getString(resultsKey, null);
            JSONArray cached = null;
            if (cachedResults != null) {
                JSONObject entry = null;
                try { entry = new JSONObject(cachedResults); } catch (Throwable ignored) {}
                // A hit needs the same version and an age of at most 86,400,000 ms (24 hours), so
                // a changed site version invalidates it.
                if (entry != null && currentVersion.equals(entry.optString("versione"))
                        && System.currentTimeMillis() - entry.optLong("quando") <= 86_400_000L) {
                    cached = entry.optJSONArray("dati");
                }
            }
            if (cached != null) {
                return addSiteInfo(cached, site);
            }
        }

        // Chiamata al sito per il tipo scelto
        JSONObject payload;
        // Exceptions from these calls are not caught here and reach the caller; only the content
        // search sends the tag.
        switch (currentType) {
            case PERSONE:
                payload = new JSONObject().put("q", query);
                payload = SowayUtils.callSearchApi(site, "persone", payload);
                break;
            case CONTENUTI:
                payload = new JSONObject().put("q", query).put("tag", currentTag);
                payload = SowayUtils.callSearchApi(site, "contenuti", payload);
                break;
            case TAG:
                payload = new JSONObject().put("q", query);
                payload = SowayUtils.callSearchApi(site, "tag", payload);
                break;
            default:
                // Gives the switch statement a definite assignment of payload on every path.
                throw new IllegalStateException();
        }
        JSONArray results = payload.optJSONArray("trovati");
        // A reply without "trovati" becomes an empty array, which is then cached like any other
        // result.
        if (results == null) results = new JSONArray();

        // Salva i risultati in cache
        if (!isBlank(currentVersion)) {
            String tipo = currentType.name();
            String tag = currentTag;
            JSONObject entry = new JSONObject()
                    .put("quando", System.currentTimeMillis())
                    .put("versione", currentVersion)
                    .put("dati", results);
            String resultsKey = "ris|" + host + "|" + tipo + "|" + query.trim().toLowerCase(Locale.ROOT)
                    + "|" + tag.trim().toLowerCase(Locale.ROOT);
            prefs.edit().putString(resultsKey, entry.toString()).apply();
        }

        return addSiteInfo(results, site);
    }

    /**
     * Builds a new array: each row is copied through its JSON text, so the input or cached array
     * is not changed, and non-object entries become {} carrying only _sito and _sitoId.
     */
    public static JSONArray addSiteInfo(JSONArray results, Connection site) throws JSONException {
        JSONArray tagged = new JSONArray();
        for (int i = 0; i < results.length(); i++) {
            JSONObject row = results.optJSONObject(i);
            tagged.put(new JSONObject(row == null ? "{}" : row.toString())
                    .put("_sito", site.name)
                    .put("_sitoId", site.id));
        }
        return tagged;
    }

    /**
     * True for an empty or all-whitespace string; text must not be null, since length() is called
     * on it.
     */
    private static boolean isBlank(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }

}
