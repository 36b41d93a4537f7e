/*
 * Click handler for a portal screen in one of two modes, chosen by constructor. The two-argument
 * constructor sets mode 0, which ends the session: it deletes all cookies, clears the WebView
 * history and loads a page on the connection's site that depends on the connection type. The
 * constructor taking a TextView sets mode 1, which opens the WebView's current page, or the
 * connection's base URL, in an external app and swallows any failure.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.telravan.assistant.odoo.PortaleActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PortalClickListener implements View.OnClickListener {
    public final int mode;
    public final PortaleActivity activity;
    public final Connection account;

    public PortalClickListener(PortaleActivity portaleActivity, Connection connection) {
        this.mode = 0;
        this.activity = portaleActivity;
        this.account = connection;
    }

    public PortalClickListener(TextView textView, PortaleActivity portaleActivity, Connection connection) {
        this.mode = 1;
        this.activity = portaleActivity;
        this.account = connection;
    }


    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        Connection connection = this.account;
        PortaleActivity portaleActivity = this.activity;

        switch (i) {
            case 0:
                // removeAllCookies runs asynchronously and reports to its callback; flush asks
                // CookieManager to write the current cookie state to storage.
                CookieManager.getInstance().removeAllCookies(new BooleanValueCallback());
                CookieManager.getInstance().flush();
                
                WebView webView = portaleActivity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                webView.clearHistory();
                
                String trimmed = StringsKt.trimEnd(connection.baseUrl, '/');
                // Trailing slashes are removed first and then a /wp-json suffix, so a base ending
                // in /wp-json/ reduces to the bare site root.
                String siteUrl = StringsKt.removeSuffix(trimmed, "/wp-json");
                
                WebView loadView = portaleActivity.webView;
                if (loadView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                
                // Type ordinals 2 and 3 load /wp-admin/profile.php on the site root; every other
                // ordinal loads /web/session/logout.
                int ordinal = connection.type.ordinal();
                boolean isWordpress = ordinal == 2 || ordinal == 3;
                String targetUrl;
                if (isWordpress) {
                    targetUrl = siteUrl.concat("/wp-admin/profile.php");
                } else {
                    targetUrl = siteUrl.concat("/web/session/logout");
                }
                
                loadView.loadUrl(targetUrl);
                // The toast appears as soon as the load is requested, not when the page has
                // finished loading.
                Toast.makeText(portaleActivity, "Sessione chiusa", Toast.LENGTH_SHORT).show();
                return;

            default:
                try {
                    WebView web = portaleActivity.webView;
                    if (web == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    String current = web.getUrl();
                    // With no page loaded yet, the unmodified base URL is opened, including any
                    // /wp-json suffix.
                    if (current == null) {
                        current = connection.baseUrl;
                    }
                    Uri parsedUri = Uri.parse(current);
                    Intent intent = new Intent("android.intent.action.VIEW", parsedUri);
                    portaleActivity.startActivity(intent);
                } catch (Throwable th) {
                    w8.a_2.h(th);
                }
                return;
        }
    }
}
