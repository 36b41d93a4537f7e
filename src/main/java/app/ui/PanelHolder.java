package app.ui;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * lettore, webView and copertina stay null until assigned; root is fixed.
 */
public final class PanelHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public FrameLayout lettore;
    public WebView webView;
    public ImageView copertina;
    public final FrameLayout root;

    public PanelHolder(FrameLayout root) {
        super(root);
        this.root = root;
    }
}
