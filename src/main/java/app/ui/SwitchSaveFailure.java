package app.ui;

import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.telravan.assistant.odoo.SeguitiActivity;

/**
 * Applied after a switch save attempt. The switch is re-enabled whether the save worked or not.
 */
public final class SwitchSaveFailure implements Runnable {
    public final Switch toggle;
    public final boolean ok;
    public final boolean wasChecked;
    public final SeguitiActivity activity;
    /** The switch's listener, put back after the revert so that the switch goes on saving. */
    public CompoundButton.OnCheckedChangeListener listener;

    public SwitchSaveFailure(Switch toggle, boolean ok, boolean wasChecked, SeguitiActivity activity) {
        this.toggle = toggle;
        this.ok = ok;
        this.wasChecked = wasChecked;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Switch toggle = this.toggle;
        toggle.setEnabled(true);
        if (!ok) {
            // Rimette lo stato di prima senza far ripartire il salvataggio.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(!wasChecked);
            toggle.setOnCheckedChangeListener(listener);
            // The toast appears only on failure. On success the switch stays as the user set it.
            Toast.makeText(activity, "Non sono riuscito a salvare.", Toast.LENGTH_SHORT).show();
        }
    }
}
