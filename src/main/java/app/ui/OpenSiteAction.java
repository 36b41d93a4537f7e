/*
 * Runs one of two actions for a site screen, chosen by constructor. The constructor taking a
 * LinearLayout sets mode 0, which opens the WebView's current page, or url when none is loaded, in
 * an external app. The two-argument constructor sets mode 1, which checks whether url has changed
 * and, if so, posts any non-blank cached body to the activity through DispatchTask.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.telravan.assistant.odoo.SitoActivity;

import app.dispatch.DispatchTask;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class OpenSiteAction implements Function0 {
    public final int mode;
    public final SitoActivity activity;
    public final String url;

    public OpenSiteAction(LinearLayout linearLayout, SitoActivity sitoActivity, String str) {
        this.mode = 0;
        this.activity = sitoActivity;
        this.url = str;
    }

    public OpenSiteAction(SitoActivity sitoActivity, String str) {
        this.mode = 1;
        this.activity = sitoActivity;
        this.url = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        String url = this.url;
        SitoActivity activity = this.activity;

        switch (mode) {
            case 0:
                try {
                    // A missing web view, or no app able to handle the VIEW intent, throws; the
                    // catch swallows it, so the action then does nothing.
                    WebView web = activity.web;
                    if (web == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    String current = web.getUrl();
                    if (current == null) current = url;
                    Uri uri = Uri.parse(current);
                    activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                } catch (Throwable th) {
                    w8.a_2.h(th);
                }
                return unit;

            default:
                Object result;
                try {
                    result = SowayUtils.hasChanged(activity, url);
                } catch (Throwable th) {
                    result = w8.a_2.h(th);
                }
                
                // A failed change check counts as unchanged, so the cache is not read.
                if ((Boolean) (result instanceof e9.f ? Boolean.FALSE : result)) {
                    Object cached;
                    try {
                        Intrinsics.checkNotNullParameter(url, "url");
                        // A null page leaves cached null, and a failed read stores a value of type
                        // e9.f, which the cast below turns into null, so either case skips the
                        // update.
                        CachedPage page = SowayUtils.readCachedPage(activity, url);
                        if (page != null) {
                            cached = page.body;
                        } else {
                            cached = null;
                        }
                    } catch (Throwable th) {
                        cached = w8.a_2.h(th);
                    }
                    
                    String content = (String) (!(cached instanceof e9.f) ? cached : null);
                    
                    // Content is posted to the UI thread only when it is non-null and passes the
                    // StringsKt.isBlank test.
                    if (content != null && !StringsKt.isBlank(content)) {
                        // runOnUiThread runs the task at once if the caller is already on the UI
                        // thread; otherwise it queues the task there.
                        activity.runOnUiThread(new DispatchTask(activity, url, content, 25));
                    }
                }
                return unit;
        }
    }
}
