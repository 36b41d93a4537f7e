package app.ui;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telravan.assistant.odoo.PortaleActivity;

import kotlin.text.StringsKt;

public final class PortalWebViewClient extends WebViewClient {
    public final PortaleActivity activity;
    public final Connection state;

    public PortalWebViewClient(PortaleActivity activity, Connection connection) {
        this.activity = activity;
        this.state = connection;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String str) {
        PortaleActivity portaleActivity = this.activity;
        TextView textView = portaleActivity.titleView;
        if (textView != null) {
            // Login pages show a fixed label; every other page, including a null URL, shows the
            // connection name.
            textView.setText(str != null && StringsKt.contains(str, "/web/login", false) ? "accesso al gestionale" : this.state.name);
        }
        // Flushes cookies to storage after every page load so the session survives the process.
        CookieManager.getInstance().flush();
    }
}
