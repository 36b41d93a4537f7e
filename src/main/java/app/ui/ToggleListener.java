/*
 * A checked-change listener with two modes. Mode 0 adds or removes a connection id in a selected
 * set and saves the chat config with that set as a list. Any other mode disables the switch and
 * runs SwitchUpdater on a new thread with the new checked state. payload, holder and target are
 * cast differently in each mode, so they must be passed in the order that mode expects.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.Switch;


import com.telravan.assistant.odoo.ChatConfigActivity;
import com.telravan.assistant.odoo.SeguitiActivity;

import java.util.HashSet;
import java.util.List;
import kotlin.concurrent.ThreadsKt;
import kotlin.collections.CollectionsKt;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final Object payload;
    public final Object holder;
    public final Object target;

    public ToggleListener(Object payload, Object holder, Object target, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.holder = holder;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int mode = this.mode;
        Object target = this.target;
        Object holder = this.holder;
        Object payload = this.payload;
        switch (mode) {
            case 0: {
                // The set is changed in place, so later toggles build on earlier ones.
                HashSet selected = (HashSet) payload;
                Connection connection = (Connection) holder;
                ChatConfigActivity activity = (ChatConfigActivity) target;

                String id = connection.id;

                if (isChecked) {
                    // HashSet ignores a duplicate add or the removal of an absent id, so a
                    // repeated event with the same state changes nothing.
                    selected.add(id);
                } else {
                    selected.remove(id);
                }

                Chat currentConfig = activity.config;
                // The list follows HashSet iteration order, not the order in which boxes were
                // ticked.
                List conNames = CollectionsKt.toList(selected);
                Chat updatedConfig = Chat.copy(currentConfig, null, conNames, null, null, null, null, null,
                        null, null, 0, 0, null, 0.0, 0, null, null, null,
                        null, 1048571);

                activity.saveConfig(updatedConfig);
                // While the chat is being created nothing else on the form changes: no rebuild,
                // so what was typed stays.
                if (!activity.creating) activity.buildForm();
                return;
            }
            default: {
                Switch toggle = (Switch) payload;
                SeguitiActivity activity = (SeguitiActivity) holder;
                kotlin.jvm.functions.Function1 type = (kotlin.jvm.functions.Function1) target;


                // The switch is disabled before the background work starts so it cannot be toggled
                // again while that work runs; nothing in this listener enables it again.
                toggle.setEnabled(false);
                // The arguments start the thread at once as a non-daemon thread with the default
                // class loader, name and priority (-1).
                ThreadsKt.thread(true, false, null, null, -1, new SwitchUpdater(toggle, activity, type, isChecked));
            }
        }
    }
}
