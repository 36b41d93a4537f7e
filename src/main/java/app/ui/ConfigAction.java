/*
 * A no-argument action for four settings toggles, chosen by kind. Kind 0 flips the voice debug
 * flag, saves the debug seconds typed in a field and restarts the bubble. Kind 1 stores the menu
 * closed flag and runs a callback held in a Ref. Kind 2 turns wake-word listening on or off and
 * refills the quick controls. Any higher kind, including the fixed kind 3 of the second
 * constructor, toggles a site selection on the setup screen. The data field is cast to a different
 * type in each branch, so kind and data must be given together.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ui.runtime.Ref;

import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.OdooSetupActivity;
import com.telravan.assistant.odoo.WakeWordService;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ConfigAction implements Function0 {

    /**
     * Values 0, 1 and 2 have their own branches, and every other value takes the site-selection
     * branch.
     */
    public final int kind;
    public final Activity activity;
    /**
     * Its meaning depends on kind: the previous debug state, whether the menu is open, whether
     * listening is on, or whether the home site is the one being toggled.
     */
    public final boolean enabled;
    /**
     * Holds an EditText for kind 0, a Ref whose element is a Function0 for kind 1, a LinearLayout
     * for kind 2 and an AreaInfo otherwise.
     */
    public final Object data;

    public ConfigAction(int kind, Activity activity, Object data, boolean enabled) {
        this.kind = kind;
        this.activity = activity;
        this.enabled = enabled;
        this.data = data;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                boolean wasEnabled = enabled;
                EditText input = (EditText) data;

                ConfigActivity configActivity = (ConfigActivity) activity;


                Context context = configActivity;
                SharedPreferences prefs = context.getSharedPreferences("soway_deposito", 0);
                // The inverse of enabled is stored, so enabled is the debug state before this tap.
                prefs.edit().putBoolean("debug_voce", !wasEnabled).apply();

                String valueText = input.getText().toString();
                Integer seconds = StringsKt.toIntOrNull(valueText);
                // Empty or non-numeric text falls back to 30 seconds.
                int finalSeconds = seconds != null ? seconds.intValue() : 30;

                // The value is clamped to 5..300: typing "2" stores 5, "1000" stores 300 and "abc"
                // stores 30.
                int clampedSeconds = RangesKt.coerceIn(finalSeconds, 5, 300);

                Context contextPrefs = configActivity;
                SharedPreferences prefsSeconds = contextPrefs.getSharedPreferences("soway_deposito", 0);
                prefsSeconds.edit().putInt("debug_secondi", clampedSeconds).apply();

                // The bubble is stopped and then started again only when overlay permission is
                // granted, so it picks up the new settings; without permission it stays stopped.
                AssistantHelpers.stopBubble(configActivity);

                if (Settings.canDrawOverlays(configActivity)) {
                    AssistantHelpers.startBubbleService(configActivity);
                }

                AssistantToolsKt.showToast(configActivity, !wasEnabled ? "Debug acceso: apri la bolla" : "Debug spento");
                // The content is rebuilt so the controls show the values just stored.
                configActivity.buildContent();
                break;
            }
            case 1: {
                boolean open = enabled;
                Ref callbackRef = (Ref) data;
                Context context = this.activity;
                SharedPreferences prefs = context.getSharedPreferences("soway_menu", 0);
                // enabled is the open state and the stored flag means closed, hence the inverse;
                // the callback in the Ref is read when this runs, so the last function assigned to
                // it is the one invoked.
                prefs.edit().putBoolean("chiuso", !open).apply();
                ((kotlin.jvm.functions.Function0) callbackRef.element).invoke();
                break;
            }
            case 2: {
                boolean listening = enabled;
                LinearLayout layout = (LinearLayout) data;

                Context context = (Context) activity;
                Intrinsics.checkNotNullParameter(context, "ctx");

                SharedPreferences prefs = context.getSharedPreferences("soway_deposito", 0);
                // The stored flag means listening is off, so it holds the inverse of the new
                // state.
                prefs.edit().putBoolean("ascolto_spento", !listening).apply();

                // The order is mirrored: switching off stops the listener and then the service,
                // and switching on starts the service and then the listener.
                if (!listening) {
                    WakeWordListener.stop();

                    AssistantToolsKt.stopWakeWordService(context);
                } else {
                    AssistantToolsKt.startWakeWordService(context);
                    WakeWordListener.start(context, null);
                }

                // The quick controls are refilled so they show the new listening state.
                SowayUtils.fillQuickControls(layout, activity);
                break;
            }
            default: {
                boolean isSelected = enabled;
                OdooSetupActivity setupActivity = (OdooSetupActivity) activity;
                AreaInfo model = (AreaInfo) data;

                String siteId = model.sourceId;
                // enabled picks which selection is toggled: true toggles the home site, false
                // toggles the selected site.
                if (isSelected) {
                    String home = setupActivity.homeSiteId;
                    boolean isSame = Intrinsics.areEqual(home, siteId);
                    // Tapping the site that is already home clears it to an empty string;
                    // otherwise it becomes home.
                    setupActivity.homeSiteId = isSame ? "" : siteId;
                } else {
                    String current = setupActivity.selectedSiteId;
                    boolean isSame = Intrinsics.areEqual(current, siteId);
                    setupActivity.selectedSiteId = isSame ? "" : siteId;
                    // Clearing the selected site also clears the home site.
                    if (setupActivity.selectedSiteId.length() == 0) {
                        setupActivity.homeSiteId = "";
                    }
                }

                SetupAction sidebarBuilder = setupActivity.sidebarBuilder;
                // The sidebar builder may still be null, in which case nothing is redrawn; when it
                // is set, running it again redraws the sidebar with the new selection.
                if (sidebarBuilder != null) {
                    sidebarBuilder.invoke();
                }
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * A convenience constructor that fixes kind 3, which routes invoke to the site-selection
     * branch.
     */
    public ConfigAction(boolean enabled, OdooSetupActivity activity, AreaInfo data) {
        this.kind = 3;
        this.enabled = enabled;
        this.activity = activity;
        this.data = data;
    }
}
