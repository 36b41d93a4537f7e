package app.ui;

import android.widget.Switch;

import com.telravan.assistant.odoo.SeguitiActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Saves a followed channel's switch off the main thread: runs the switch's callback with the new
 * state, then lets SwitchSaveFailure re-enable the switch (and put it back if the save failed).
 */
public final class SwitchUpdater implements Function0 {
    public final Switch toggle;
    public final SeguitiActivity activity;
    public final Function1 callback;
    public final boolean checked;

    public SwitchUpdater(Switch toggle, SeguitiActivity activity, Function1 callback, boolean checked) {
        this.toggle = toggle;
        this.activity = activity;
        this.callback = callback;
        this.checked = checked;
    }

    @Override
    public final Object invoke() {
        boolean ok;
        try {
            callback.invoke(checked);
            ok = true;
        } catch (Throwable th) {
            ok = false;
        }
        SwitchSaveFailure done = new SwitchSaveFailure(toggle, ok, checked, activity);
        done.listener = new ToggleListener(toggle, activity, callback, 1);
        activity.runOnUiThread(done);
        return Unit.INSTANCE;
    }
}
