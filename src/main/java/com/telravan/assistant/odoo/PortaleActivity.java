/*
 * Opens a connection's site in an embedded WebView beneath a small toolbar. It looks up the
 * connection from the "fonte" intent extra, derives the site root and picks a start URL. It then
 * configures the WebView with JavaScript, storage, a cached user agent and cookies, including
 * third-party ones. Finally it wraps the toolbar and WebView in the app page. The back key steps
 * through the WebView's history, and pausing flushes cookies to storage.
 */
package com.telravan.assistant.odoo;


import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.listeners.ViewActionRunner;

import app.ui.PortalClickListener;
import app.ui.PortalWebViewClient;
import app.ui.AssistantHelpers;
import app.ui.AppTheme;
import app.ui.Connection;
import app.ui.SowayUtils;
import app.ui.ConnectionType;
import app.ui.Screen;
import kotlin.text.StringsKt;

/**
 * Portale integrato di un sito: un WebView con i cookie accettati (anche
 * quelli di terze parti), sotto una barra con il nome della connessione,
 * il pulsante "esci" e quello per aprire la pagina fuori.
 */
public final class PortaleActivity extends Activity {

    public WebView webView; public TextView titleView; public static int DEFAULT_VALUE;
    /**
     * Converts dp to pixels by the screen density, truncating; at density 2.75, dp(14) is 38.5,
     * which becomes 38.
     */
    public final int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    @Override public final void onCreate(Bundle b) { super.onCreate(b); AppTheme.applyTheme(this);
        String fonteId = getIntent().getStringExtra("fonte");
        // A missing "fonte" extra is passed on as an empty id rather than null.
        Connection fonte = AssistantHelpers.findConnectionById(this, fonteId != null ? fonteId : "");
        // When the connection is not found, the activity ends before any WebView exists, so
        // webView stays null. onBackPressed guards against that.
        if (fonte == null) { Toast.makeText(this, "Connessione non trovata", Toast.LENGTH_SHORT).show(); finish(); return; }
        // Trailing slashes are stripped first, then an ending "/wp-json" (8 characters) is
        // removed. For example, "site/wp-json/" becomes "site/wp-json" and then "site".
        String base = StringsKt.trimEnd(fonte.baseUrl, new char[] {'/'}); if (base.endsWith("/wp-json")) base = base.substring(0, base.length() - 8);
        String target = getIntent().getStringExtra("url");
        if (target == null) target = "";
        // A supplied "url" is kept only if it starts with the site root. Otherwise the page is
        // chosen from the "dove" extra.
        if (!target.startsWith(base)) {
            String path;
            if ("casa".equals(getIntent().getStringExtra("dove"))) path = "/";
            else if ("casa-backend".equals(getIntent().getStringExtra("dove"))) path = "/wp-admin/";
            else if ("abbonamento".equals(getIntent().getStringExtra("dove"))) path = "/mio/abbonamento";
            else path = (fonte.type == ConnectionType.WORDPRESS || fonte.type == ConnectionType.WWW_NETWORK) ? "/wp-admin/profile.php" : "/mio";
            target = base + path; }

        CookieManager.getInstance().setAcceptCookie(true);
        WebView w = new WebView(this); webView = w;
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setDomStorageEnabled(true);
        w.getSettings().setDatabaseEnabled(true);
        // User agent di sistema con il suffisso dell'app, calcolato una volta sola
        String ua = AssistantHelpers.userAgent;
        // The system user agent is used with the suffix appended. The fixed string is the fallback
        // when there is no app context, when the call throws, or when the result is blank.
        if (ua == null) {
            Context ctx = AssistantHelpers.appContext;
            String sistema = null;
            if (ctx != null) {
                try { sistema = WebSettings.getDefaultUserAgent(ctx); } catch (Throwable e) { sistema = null; }
            }
            ua = sistema != null && !StringsKt.isBlank(sistema) ? sistema.concat(" SoWay/1.0")
                : "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0";
            AssistantHelpers.userAgent = ua;
        }
        w.getSettings().setUserAgentString(ua);
        w.getSettings().setUseWideViewPort(true); w.getSettings().setLoadWithOverviewMode(true);
        w.getSettings().setBuiltInZoomControls(true); w.getSettings().setDisplayZoomControls(false);
        // Third-party cookies are enabled per WebView, so this has to come after w is created.
        CookieManager.getInstance().setAcceptThirdPartyCookies(w, true);
        w.setWebViewClient(new PortalWebViewClient(this, fonte));
        w.setWebChromeClient(new WebChromeClient());
        w.loadUrl(target);

        TextView handle = new TextView(this); titleView = handle; handle.setText(fonte.name); handle.setTextSize(14); handle.setTextColor(AppTheme.colorText); handle.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout top = new LinearLayout(this); top.setOrientation(LinearLayout.HORIZONTAL); top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(AppTheme.colorToolbar); top.setPadding(dp(14), dp(10), dp(10), dp(10));
        // The title has zero width and weight 1, so it fills the free space and pushes "esci" and
        // the arrow to the right edge.
        top.addView(handle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView esci = new TextView(this); esci.setText("esci"); esci.setTextSize(12); esci.setTextColor(AppTheme.colorTextSecondary); esci.setPadding(dp(10), dp(4), dp(10), dp(4));
        esci.setOnClickListener(new PortalClickListener(this, fonte));
        top.addView(esci);
        TextView apri = new TextView(this); apri.setText("\u2197"); apri.setTextSize(16); apri.setTextColor(AppTheme.colorPrimary); apri.setPadding(dp(8), dp(2), dp(6), dp(2));
        apri.setOnClickListener(new PortalClickListener(apri, this, fonte));
        top.addView(apri);
        LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); col.setBackgroundColor(AppTheme.colorBackground);
        // The toolbar spans the full width (-1) and wraps its height (-2).
        col.addView(top, new LinearLayout.LayoutParams(-1, -2));
        // The WebView has zero height with weight 1, so it fills all the space below the toolbar.
        col.addView(w, new LinearLayout.LayoutParams(-1, 0, 1f));
        // The page label is the connection name cut to at most 14 characters.
        setContentView(SowayUtils.wrapPage(this, Screen.CONNETTI, col, "", StringsKt.take(fonte.name, 14), new ViewActionRunner(this, 13)));
    }

    /**
     * Back first walks back through pages loaded in the WebView and only closes the activity when
     * there is no history left.
     */
    @Override public final void onBackPressed() { if (webView != null && webView.canGoBack()) webView.goBack(); else super.onBackPressed(); }
    /**
     * Flushing on pause writes the session's cookies to persistent storage, so a login survives if
     * the process is killed.
     */
    @Override public final void onPause() { super.onPause(); CookieManager.getInstance().flush(); }
}
