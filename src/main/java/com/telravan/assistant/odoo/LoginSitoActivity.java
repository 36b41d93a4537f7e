package com.telravan.assistant.odoo;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;

/**
 * Signs in to a WordPress site in the app (extras "url": the page to open, "sito": the site's
 * name). The WebView keeps the site's cookies, as PortaleActivity does; once the site has set its
 * login cookie the screen closes, and the caller can go on as the signed-in user.
 */
public final class LoginSitoActivity extends Activity {

    public WebView webView;

    @Override public final void onCreate(Bundle b) { super.onCreate(b); AssistantHelpers.setupActivity(this);
        String url = getIntent().getStringExtra("url");
        String sito = getIntent().getStringExtra("sito");
        if (url == null || url.trim().isEmpty()) { finish(); return; }
        if (sito == null) sito = "";
        final String nome = sito;

        CookieManager.getInstance().setAcceptCookie(true);
        WebView w = new WebView(this); webView = w;
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setDomStorageEnabled(true);
        String ua = AssistantHelpers.userAgent;
        w.getSettings().setUserAgentString(ua != null ? ua : w.getSettings().getUserAgentString() + " SoWay/1.0");
        CookieManager.getInstance().setAcceptThirdPartyCookies(w, true);
        w.setWebChromeClient(new WebChromeClient());
        w.setWebViewClient(new WebViewClient() {
            // WordPress sets its "wordpress_logged_in_…" cookie when the sign-in succeeds.
            @Override public void onPageFinished(WebView view, String page) {
                CookieManager.getInstance().flush();
                String cookies = page == null ? null : CookieManager.getInstance().getCookie(page);
                if (cookies != null && cookies.contains("wordpress_logged_in_") && !isFinishing()) {
                    Toast.makeText(LoginSitoActivity.this, "Accesso fatto su " + nome, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        w.loadUrl(url);

        int p = AssistantToolsKt.dpToPx(this, 10);
        TextView titolo = new TextView(this); titolo.setText("Accedi a " + nome); titolo.setTextSize(14); titolo.setTextColor(AppTheme.colorText); titolo.setTypeface(Typeface.DEFAULT_BOLD);
        TextView chiudi = new TextView(this); chiudi.setText("\u2715"); chiudi.setTextSize(17); chiudi.setTextColor(AppTheme.colorText); chiudi.setPadding(p, 0, p, 0);
        chiudi.setOnClickListener(v -> finish());
        LinearLayout top = new LinearLayout(this); top.setOrientation(LinearLayout.HORIZONTAL); top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(AppTheme.colorToolbar); top.setPadding(p, p, p, p);
        top.addView(chiudi);
        top.addView(titolo, new LinearLayout.LayoutParams(0, -2, 1f));
        LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); col.setBackgroundColor(AppTheme.colorBackground);
        col.addView(top, new LinearLayout.LayoutParams(-1, -2));
        col.addView(w, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(col);
    }

    /** Back walks the page history first. */
    @Override public final void onBackPressed() { if (webView != null && webView.canGoBack()) webView.goBack(); else super.onBackPressed(); }

    /** Keeps the sign-in when the process is killed. */
    @Override public final void onPause() { super.onPause(); CookieManager.getInstance().flush(); }
}
