/*
 * A click listener for the social screen with two behaviours fixed by the constructor. Kind 0
 * opens url in an external viewer through a view intent. Kind 1 treats url as a section name: it
 * reloads the activity content and replaces the tab bar so the bar matches the new section.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.errors.ErrorHandler;

import com.telravan.assistant.odoo.SocialActivity;
import kotlin.jvm.internal.Intrinsics;

public final class LinkClickListener implements View.OnClickListener {

    public final int kind;
    public final SocialActivity activity;
    public final String url;

    public LinkClickListener(TextView textView, SocialActivity activity, String url) {
        this.kind = 0;
        this.activity = activity;
        this.url = url;
    }

    public LinkClickListener(SocialActivity activity, String url) {
        this.kind = 1;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        int clickType = this.kind;
        String link = this.url;
        SocialActivity context = this.activity;
        switch (clickType) {
            case 0: {
                try {
                    // A failure to start the view intent, for example when no app handles the
                    // link, is caught and reported instead of crashing the click.
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    context.startActivity(intent);
                } catch (Throwable ignore) {
                    ErrorHandler.failure(ignore);
                }
                return;
            }
            default: {
                // The section is set before loadContent so the reload uses it.
                context.section = link;
                context.loadContent();
                View body = context.body;
                ViewGroup wrapper = null;
                if (body == null) {
                    // An unset body throws UninitializedPropertyAccessException instead of
                    // continuing with a null view.
                    Intrinsics.throwUninitializedPropertyAccessException("corpo");
                    throw null;
                }
                ViewParent parent = body.getParent();
                View parentView = (parent instanceof View) ? (View) parent : null;
                // Walks two levels up from the body to the outer layout; only a LinearLayout there
                // is changed, and otherwise the tab bar is left as it is.
                ViewParent grandParent = parentView != null ? parentView.getParent() : null;
                if (grandParent instanceof LinearLayout) {
                    wrapper = (LinearLayout) grandParent;
                }
                // Swap the tab bar that sits at index 1 of the outer layout
                if (wrapper != null) {
                    wrapper.removeViewAt(1);

                    View newTabBar = context.buildTabBar();
                    // The rebuilt bar is inserted at index 1 again, with full width (-1 is
                    // MATCH_PARENT) and wrap-content height (-2).
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    wrapper.addView(newTabBar, 1, params);
                }
                return;
            }
        }
    }
}
