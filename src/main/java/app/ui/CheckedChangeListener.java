/*
 * Stores a site's on/off choice whenever its switch is toggled, keyed by the id of the connection
 * this listener was built for, in the enabledSites map of the activity that owns it.
 */
package app.ui;

import android.widget.CompoundButton;

import com.telravan.assistant.odoo.CreaPostActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Connection item;
    public final CreaPostActivity activity;

    public CheckedChangeListener(CreaPostActivity creaPostActivity, Connection connection) {
        this.activity = creaPostActivity;
        this.item = connection;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.enabledSites.put(this.item.id, Boolean.valueOf(isChecked));
    }
}
