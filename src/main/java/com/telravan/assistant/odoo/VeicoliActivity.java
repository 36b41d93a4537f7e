/*
 * Shows the vehicles from the user's connected server account on a scrolling screen, and lets the
 * user pick a paired Bluetooth adapter for one vehicle. onCreate builds the layout around the
 * corpo container and then calls loadVehicles at once. loadVehicles either shows a sign-in prompt
 * or starts a cache-backed async fetch. It hands this activity and one shared BoolRef to both the
 * result handler and the callback. setBody and createMessageView are how any status text replaces
 * what corpo shows.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.listeners.ViewActionRunner;

import app.runner.TextFormat;

import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Connection;
import app.ui.DeviceListCall;
import app.ui.DeviceListCallback;
import app.ui.DialogClickHandler;
import app.ui.ObdClient;
import app.ui.Screen;
import app.ui.SowayUtils;
import app.ui.VeicoliListHandler;
import app.ui.WaitElapsedTicker;

import java.util.ArrayList;
import java.util.List;


import logging.ErrorLogger;

import org.json.JSONObject;

import refs.BoolRef;


import tuples.Pair2;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class VeicoliActivity extends Activity {

    public static final int baseCode = 0;
    public LinearLayout corpo;
    /**
     * Checked first in loadVehicles so a second call while a fetch is pending returns at once. It
     * is volatile so a change made on another thread is seen here.
     */
    public volatile boolean requestInFlight = false;

    public final void loadVehicles() {
        if (requestInFlight) return;
        Connection odoo = AssistantHelpers.defaultConnection(this);
        // A missing connection and a blank token both mean the user hasn't signed in, so no
        // request starts and requestInFlight stays false.
        if (odoo == null || StringsKt.isBlank(odoo.mcpToken)) {
            setBody(createMessageView("Non sei ancora entrato nel tuo gestionale.\n\nI veicoli stanno li': apri Connetti e fai l'accesso."));
            return;
        }
        requestInFlight = true;

        // The key carries the server's base URL, so each server has its own cached list: base URL
        // B gives "veicoli|B|vehicles_list".
        String key = TextFormat.concat("veicoli|", odoo.baseUrl, "|vehicles_list");
        BoolRef wasReached = new BoolRef();
        TextView messageView = createMessageView("Chiedo i veicoli a " + odoo.name + "…");
        // Il messaggio d'attesa si vede solo se in cache non c'è ancora niente
        if (AssistantHelpers.readCachedText(this, key) == null) setBody(messageView);
        long started = System.currentTimeMillis();
        // The ticker runs one second later with the view, connection and start time. It is posted
        // even when cached text exists and the view isn't on screen.
        messageView.postDelayed(new WaitElapsedTicker(this, messageView, odoo, started), 1000L);

        // The call, the handler and the callback all run under the same cache key. The handler and
        // the callback get the same BoolRef, so both work with one shared flag.
        AssistantHelpers.loadCachedAsync(this, key, new DeviceListCall(odoo, 1), new VeicoliListHandler(this, wasReached), new DeviceListCallback(this, wasReached, odoo, 1));
    }

    public final void showToast(String msg) { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); }

    /**
     * Clearing first means the body always holds just the one view passed in.
     */
    public final void setBody(TextView vista) {
        corpo.removeAllViews();
        corpo.addView(vista);
    }

    public final TextView createMessageView(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(13.5f);
        view.setTextColor(AppTheme.colorTextSecondary);
        // Sizes are given in dp and converted to pixels: 6 dp on the sides and 26 dp above and
        // below.
        view.setPadding(AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 26), AssistantToolsKt.dpToPx(this, 6), AssistantToolsKt.dpToPx(this, 26));
        return view;
    }

    public final void chooseBluetoothAdapter(JSONObject veicolo) {
        // From API 31 the paired list needs BLUETOOTH_CONNECT; once granted, the user taps again.
        if (android.os.Build.VERSION.SDK_INT >= 31 && checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
            requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT"}, 89);
            return;
        }
        if (!ObdClient.isBluetoothEnabled(this)) {
            showToast("Accendi il Bluetooth");
            return;
        }
        // Each element is read as a Pair2, and its two parts become the two lines of a dialog
        // entry.
        final List dispositivi = ObdClient.getPairedDevices(this);
        if (dispositivi.isEmpty()) {
            showToast("Nessun dispositivo accoppiato: accoppia prima l'adattatore");
            // Opens the system Bluetooth settings so the user can pair an adapter. A failure to
            // launch is only logged, because the toast has already told the user what to do.
            try { startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS")); }
            catch (Throwable t) { ErrorLogger.log(t); }
            return;
        }
        ArrayList<String> etichette = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dispositivi, 10));
        for (Object elemento : dispositivi) {
            e9.e_2 d = (e9.e_2) elemento;
            etichette.add(d.first + "\n" + d.second);
        }
        String[] voci = etichette.toArray(new String[0]);
        // The item order matches dispositivi, which DialogClickHandler receives along with the
        // vehicle, so a tapped index can be mapped back to a device. "Annulla" is the cancel label
        // and has no listener.
        AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(this)
                .setTitle("Quale adattatore e' su " + veicolo.optString("nome") + "?")
                .setItems(voci, new DialogClickHandler(dispositivi, this, veicolo, 10)).setNegativeButton("Annulla", null));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTheme.applyTheme(this);

        corpo = new LinearLayout(this);
        corpo.setOrientation(LinearLayout.VERTICAL);
        corpo.setPadding(AssistantToolsKt.dpToPx(this, 14), AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 14), AssistantToolsKt.dpToPx(this, 24));

        LinearLayout radice = new LinearLayout(this);
        radice.setOrientation(LinearLayout.VERTICAL);
        radice.setBackgroundColor(AppTheme.colorBackground);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(corpo);
        scroll.setFillViewport(true);
        // A height of 0 with weight 1 makes the scroll view take all the space left in radice, and
        // fillViewport stretches corpo to at least the visible height.
        radice.addView(scroll, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        ViewActionRunner azione = new ViewActionRunner(this, 16);
        setContentView(SowayUtils.wrapPage(this, Screen.ALTRO, radice, "", "Veicoli", azione));
        // Loading starts right away, so the screen opens on the sign-in prompt, the cached data or
        // the wait message.
        loadVehicles();
    }
}
