/*
 * WebView client for SitoActivity. After each page finishes loading, it shows the page's host in
 * the activity's address text. It keeps http and https links inside the WebView and hands every
 * other scheme to the system as a VIEW intent.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.errors.ErrorHandler;

import com.telravan.assistant.odoo.SitoActivity;

import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public final class PageWebViewClient extends WebViewClient {
    public final SitoActivity activity;

    public PageWebViewClient(SitoActivity sitoActivity) {
        this.activity = sitoActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        // A null WebView throws here with the name "v".
        Intrinsics.checkNotNullParameter(webView, "v");
        SitoActivity sitoActivity = this.activity;
        TextView textView = sitoActivity.indirizzo;
        // The address view must be set before a page finishes loading, or an
        // uninitialized-property exception is thrown.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("indirizzo");
            throw null;
        }
        // URLs without a host, such as about:blank, show an empty address.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            host = "";
        }
        textView.setText(host);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "v");
        Intrinsics.checkNotNullParameter(webResourceRequest, "r");
        // The scheme is lowercased with Locale.ROOT, so "HTTPS" also matches. A missing scheme
        // stays null and matches neither.
        String scheme = webResourceRequest.getUrl().getScheme();
        if (scheme != null) {
            scheme = scheme.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(scheme, "toLowerCase(...)");
        } else {
            scheme = null;
        }
        if (Intrinsics.areEqual(scheme, "http") || Intrinsics.areEqual(scheme, "https")) {
            // Returning false lets the WebView load the link itself.
            return false;
        }
        SitoActivity sitoActivity = this.activity;
        try {
            // Schemes such as mailto or tel go to whatever app handles them.
            sitoActivity.startActivity(new Intent("android.intent.action.VIEW", webResourceRequest.getUrl()));
            // Both paths return true, so the WebView never tries to load a non-web scheme. If no
            // app can open it, the error goes to ErrorHandler.
            return true;
        } catch (Throwable error) {
            ErrorHandler.handle(error);
            return true;
        }
    }
}
