/*
 * Handles footer taps, and kind picks the destination: 0 opens the setup screen, 1 the board, and
 * every other kind opens the intent from followedActivityIntent. Each navigation calls
 * overridePendingTransition(0, 0), so screens switch without an animation. Kinds 0 and 1 finish
 * the current activity after starting the next one. The other kinds leave it on the back stack.
 * Tapping the board entry while already on the board scrolls it to the top instead, and the
 * default kind does nothing on SeguitiActivity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;

import com.telravan.assistant.odoo.BachecaActivity;
import com.telravan.assistant.odoo.OdooSetupActivity;
import com.telravan.assistant.odoo.SeguitiActivity;
import errors.ErrorLogger;
import kotlin.jvm.internal.Intrinsics;

/**
 * Il piè di pagina delle schermate del ramo: l'agente, la bacheca, i seguiti.
 */
public final class NavClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public NavClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = this.activity;
        int kind = this.kind;
        switch (kind) {
            case 0:
                // SINGLE_TOP with REORDER_TO_FRONT brings an existing setup screen forward instead
                // of stacking a new one, and finish() removes the screen that was tapped.
                activity.startActivity(new Intent(activity, OdooSetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                activity.overridePendingTransition(0, 0);
                activity.finish();
                return;
            case 1:
                // Already on the board, so it scrolls instead of relaunching; any throw, such as
                // scrollView not yet set, is caught so the tap cannot crash the screen.
                if (activity instanceof BachecaActivity) {
                    // già in bacheca: torna in cima
                    BachecaActivity bacheca = (BachecaActivity) activity;
                    try {
                        ScrollView scrollView = bacheca.scrollView;
                        if (scrollView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scorri");
                            throw null;
                        }
                        scrollView.smoothScrollTo(0, 0);
                    } catch (Throwable e) {
                        ErrorLogger.createFailure(e);
                    }
                } else {
                    // CLEAR_TOP also removes activities above an existing board instance before it
                    // is brought to the front.
                    activity.startActivity(new Intent(activity, BachecaActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    activity.overridePendingTransition(0, 0);
                    activity.finish();
                }
                return;
            case 2:
                {
                    // Kinds 2 and 3 behave identically: the followed screen is brought forward and
                    // the current screen is not finished.
                    activity.startActivity(AssistantToolsKt.followedActivityIntent(activity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    activity.overridePendingTransition(0, 0);
                    return;
                }
            case 3:
                {
                    activity.startActivity(AssistantToolsKt.followedActivityIntent(activity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    activity.overridePendingTransition(0, 0);
                    return;
                }
            default:
                // Skips navigation when already on SeguitiActivity, so tapping it there does
                // nothing.
                if (!(activity instanceof SeguitiActivity)) {
                    activity.startActivity(AssistantToolsKt.followedActivityIntent(activity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    activity.overridePendingTransition(0, 0);
                }
                return;
        }
    }
}
