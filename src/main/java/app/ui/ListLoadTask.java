/*
 * Runs one of two jobs for the followed-items screen, selected by kind. Kind 0 just calls
 * activity.loadContent(). Any other kind loads the followed list with SowayUtils.loadFollowed and,
 * only when that succeeds, calls syncFollowedPartners. It then posts UiCallback with kind 13 to
 * the UI thread, carrying either the list or the failure value.
 */
package app.ui;

import com.telravan.assistant.odoo.SeguitiActivity;
import core.Failure;
import kotlin.Unit;
import errors.ErrorLogger;

import java.io.Serializable;
import java.util.List;
import kotlin.jvm.functions.Function0;

/** Carica i seguiti e ne aggiorna la schermata. */
public final class ListLoadTask implements Function0 {
    public final SeguitiActivity activity;
    public final int kind;

    public ListLoadTask(SeguitiActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        SeguitiActivity activity = this.activity;
        switch (kind) {
            case 0:
                {
                    activity.loadContent();
                    return unit;
                }
            default:
                {
                    Object followed;
                    try {
                        // A throw from the load is caught and becomes a createFailure value rather
                        // than propagating.
                        followed = SowayUtils.loadFollowed(activity);
                    } catch (Throwable e) {
                        followed = ErrorLogger.createFailure(e);
                    }
                    if (!(followed instanceof Failure)) {
                        List list = (List) followed;
                        try {
                            // Sync runs only after a successful load, and its own failure is
                            // swallowed so the load result still reaches the screen.
                            AssistantToolsKt.syncFollowedPartners(activity);
                        } catch (Throwable e) {
                            ErrorLogger.createFailure(e);
                        }
                    }
                    // UiCallback receives the loaded list or the failure value unchanged, on the
                    // UI thread.
                    activity.runOnUiThread(new UiCallback(activity, 13, (Serializable) followed));
                    return unit;
                }
        }
    }
}
