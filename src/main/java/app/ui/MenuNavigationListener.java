/*
 * Popup menu handler that maps the clicked item id to an activity class and opens it from the
 * current activity. Ids 1, 2, 3 and 5 open ConfigActivity, PermessiActivity, OdooSetupActivity and
 * SeguitiActivity; every other id, 4 included, opens DashboardActivity. Each click reports itself
 * as handled by returning true.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.DashboardActivity;
import com.telravan.assistant.odoo.OdooSetupActivity;
import com.telravan.assistant.odoo.PermessiActivity;
import com.telravan.assistant.odoo.SeguitiActivity;

public final class MenuNavigationListener implements PopupMenu.OnMenuItemClickListener {
    public final Activity activity;

    public MenuNavigationListener(Activity activity) {
        this.activity = activity;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Class<?> cls;
        int itemId = menuItem.getItemId();
        if (itemId != 1) {
            if (itemId != 2) {
                if (itemId == 3) {
                    cls = OdooSetupActivity.class;
                } else if (itemId != 5) {
                    cls = DashboardActivity.class;
                } else {
                    cls = SeguitiActivity.class;
                }
            } else {
                cls = PermessiActivity.class;
            }
        } else {
            cls = ConfigActivity.class;
        }
        Activity activity = this.activity;
        // Picking the screen already shown does nothing, so the current activity is not relaunched
        // over itself.
        if (!activity.getClass().equals(cls)) {
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing instance of the target forward
            // instead of stacking a new copy. Passing 0, 0 to overridePendingTransition removes
            // the switch animation.
            activity.startActivity(new Intent(activity, cls).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            activity.overridePendingTransition(0, 0);
        }
        return true;
    }
}
