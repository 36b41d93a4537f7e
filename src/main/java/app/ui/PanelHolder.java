package app.ui;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * frame, webView and icon stay null until assigned; root is fixed.
 */
public final class PanelHolder extends x3.v0_2 {

    public FrameLayout frame;
    public WebView webView;
    public ImageView icon;
    public final FrameLayout root;

    public PanelHolder(FrameLayout root) {
        super(root);
        this.root = root;
    }
}
