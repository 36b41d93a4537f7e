/*
 * Runs one of two network actions for a feed item and posts the outcome to the UI thread. The
 * four-argument constructor sets mode 0, which follows the item's author and then updates a toggle
 * view. The five-argument constructor sets mode 1, which saves a reaction and refreshes a reaction
 * view. In both branches failures are caught and reported with a message on the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.widget.TextView;

import com.telravan.assistant.odoo.BachecaActivity;

import java.util.List;

import org.json.JSONObject;

import app.dispatch.DispatchTask;
import app.reaction.ReactionRunnable;
import app.runner.TaskRunner;
import app.toggle.ToggleRunnable;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BachecaSaveAction implements Function0 {
    public final int mode;
    public final TextView view;
    public final BachecaActivity activity;
    public final String genre;
    public final JSONObject json;

    public BachecaSaveAction(TextView textView, BachecaActivity bachecaActivity, String str, JSONObject jSONObject) {
        this.mode = 0;
        this.view = textView;
        this.activity = bachecaActivity;
        this.genre = str;
        this.json = jSONObject;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        TextView view = this.view;
        String genre = this.genre;
        JSONObject json = this.json;
        Activity activity = this.activity;

        switch (mode) {
            case 0:
                Object treeObserver;
                try {
                    // optString yields an empty string for a missing key, so a sparse item still
                    // reaches SowayUtils.follow with empty fields rather than failing here.
                    String authorName = json.optString("autore");
                    Intrinsics.checkNotNullExpressionValue(authorName, "optString(...)");
                    String authorIcon = json.optString("autore_icona");
                    Intrinsics.checkNotNullExpressionValue(authorIcon, "optString(...)");
                    String siteName = json.optString("sito_nome");
                    Intrinsics.checkNotNullExpressionValue(siteName, "optString(...)");
                    treeObserver = SowayUtils.follow(activity, genre, authorName, authorIcon, siteName);
                } catch (Throwable th) {
                    treeObserver = w8.a_2.h(th);
                }

                // A non-null Throwable means the follow failed; the error is shown and the result
                // is forced to false so the toggle below still receives a boolean.
                Throwable thrown = e9.g_2.a(treeObserver);
                if (thrown != null) {
                    activity.runOnUiThread(new TaskRunner(activity, 25, thrown));
                    treeObserver = Boolean.FALSE;
                }
                boolean followed = (Boolean) treeObserver;
                // The per-site follow runs only after a successful follow, and its own failure is
                // ignored, so the toggle still updates.
                if (followed) {
                    try {
                        SowayUtils.followAuthorOnSite(activity, json);
                    } catch (Throwable th) {
                        w8.a_2.h(th);
                    }
                }
                activity.runOnUiThread(new ToggleRunnable(followed, view, 1));
                return unit;

            default:
                Object result;
                try {
                    Intrinsics.checkNotNullParameter(genre, "genere");
                    // The item is copied through its string form, so adding genere leaves the
                    // JSONObject held by this action unchanged.
                    JSONObject payload = new JSONObject(json.toString()).put("genere", genre);
                    Intrinsics.checkNotNullExpressionValue(payload, "put(...)");
                    result = SocialFeed.postSocialAction(activity, "reagisci", payload);
                } catch (Throwable th) {
                    result = w8.a_2.h(th);
                }

                if (!(result instanceof e9.f)) {
                    JSONObject response = (JSONObject) result;
                    String icon = response.optString("la_mia_reazione");
                    // A blank la_mia_reazione becomes null, and a missing quante_reazioni becomes
                    // 0.
                    if (StringsKt.isBlank(icon)) icon = null;
                    int reactionsAvailable = response.optInt("quante_reazioni", 0);
                    activity.runOnUiThread(new ReactionRunnable(view, reactionsAvailable, icon, 2));
                }

                // This check is separate from the one above, so a failed post shows the message
                // and never touches the reaction view.
                Throwable paymentFailed = e9.g_2.a(result);
                if (paymentFailed != null) {
                    activity.runOnUiThread(new DispatchTask(activity, paymentFailed, "Non riesco a salvare la reazione.", 9));
                }
                return unit;
        }
    }

    /**
     * Selects mode 1; view is taken from the last argument.
     */
    public BachecaSaveAction(TextView textView, BachecaActivity bachecaActivity, JSONObject jSONObject, String str, TextView textView2) {
        this.mode = 1;
        this.activity = bachecaActivity;
        this.json = jSONObject;
        this.genre = str;
        this.view = textView2;
    }
}
