/*
 * Mode 0 closes the site activity. Any other mode finds the page being shown: the WebView's
 * current URL, otherwise the intent's "url" extra. For that page it opens a dialog titled with the
 * URL's host, holding a label inside a scroll view. It then starts a ChatTask with mode 11 on a
 * new thread, handing it the URL, the label's container and the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telravan.assistant.odoo.SitoActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

public final class SitoSaveTask implements Function0 {
    /**
     * 0 finishes the activity; every other value takes the dialog path.
     */
    public final int mode;
    public final SitoActivity activity;

    public SitoSaveTask(SitoActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                SitoActivity activity = this.activity;
                activity.finish();
                return unit;
            default:
                SitoActivity activity2 = this.activity;
                // web is set up later than construction. Reading it before then throws
                // UninitializedPropertyAccessException instead of going on with null.
                WebView web = activity2.web;
                if (web == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                // getUrl() can be null before any page has loaded. The intent extra is then used,
                // and "" is used when that extra is absent too.
                String url = web.getUrl();
                if (url == null) {
                    url = activity2.getIntent().getStringExtra("url");
                    if (url == null) {
                        url = "";
                    }
                }
                // A blank URL shows no dialog and starts no thread.
                if (!StringsKt.isBlank(url)) {
                    LinearLayout pill = new LinearLayout(activity2);
                    pill.setOrientation(LinearLayout.VERTICAL);
                    pill.setPadding(activity2.toPx(8), activity2.toPx(12), activity2.toPx(8), activity2.toPx(12));
                    TextView label = new TextView(activity2);
                    label.setText("Sto guardando…");
                    label.setTextSize(14.0f);
                    label.setTextColor(AppTheme.colorTextSecondary);
                    label.setPadding(activity2.toPx(12), activity2.toPx(10), activity2.toPx(12), activity2.toPx(10));
                    pill.addView(label);
                    AlertDialog.Builder newAlertBuilder = AssistantToolsKt.newAlertBuilder(activity2);
                    // getHost() is null for URLs with no host part, and the dialog title is then
                    // empty.
                    String host = Uri.parse(url).getHost();
                    if (host == null) {
                        host = "";
                    }
                    ScrollView scroll = new ScrollView(activity2);
                    scroll.addView(pill);
                    // A null listener on "Chiudi" only dismisses the dialog.
                    AlertDialog create = newAlertBuilder.setTitle(host).setView(scroll).setNegativeButton("Chiudi", null).create();
                    Intrinsics.checkNotNull(create);
                    create.show();
                    AssistantToolsKt.styleDialog(create);
                    // The thread gets the same pill layout and dialog that are shown here, along
                    // with the URL.
                    ThreadsKt.thread(true, false, null, null, -1, new ChatTask(activity2, url, pill, create, 11));
                }
                return unit;
        }
    }
}
