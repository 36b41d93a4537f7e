/*
 * Mirrors a WebView's load progress onto a ProgressBar and shows the bar only while a load is
 * under way.
 */
package app.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public final class WebProgressClient extends WebChromeClient {
    public final ProgressBar progressBar;

    public WebProgressClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int i) {
        ProgressBar progressBar = this.progressBar;
        progressBar.setProgress(i);
        // 8 is GONE and 0 is VISIBLE. The bar shows only for progress from 1 to 99, so 0 and 100
        // hide it and 50 shows it.
        progressBar.setVisibility((1 > i || i >= 100) ? 8 : 0);
    }
}
