package app;

import com.telravan.assistant.odoo.AccessoActivity;
import com.telravan.assistant.odoo.ChatListActivity;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;
import com.telravan.assistant.odoo.DashboardActivity;
import com.telravan.assistant.odoo.OdooSetupActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind picks the screen: 0 AccessoActivity, 1 and 4 ConnessioniActivity, 2 ChatListActivity, 3
 * OdooSetupActivity, any other value ConfigActivity.
 */
public final class DashboardAction implements Function0 {
    public final int kind;
    public final DashboardActivity activity;

    public DashboardAction(DashboardActivity dashboardActivity, int kind) {
        this.kind = kind;
        this.activity = dashboardActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                this.activity.openScreen(AccessoActivity.class);
                return Unit.INSTANCE;
            }
            case 1: {
                this.activity.openScreen(ConnessioniActivity.class);
                return Unit.INSTANCE;
            }
            case 2: {
                this.activity.openScreen(ChatListActivity.class);
                return Unit.INSTANCE;
            }
            case 3: {
                this.activity.openScreen(OdooSetupActivity.class);
                return Unit.INSTANCE;
            }
            case 4: {
                // Kind 4 opens the same screen as kind 1.
                this.activity.openScreen(ConnessioniActivity.class);
                return Unit.INSTANCE;
            }
            // Every kind outside 0 to 4 lands here, so an unknown kind opens ConfigActivity.
            default: {
                this.activity.openScreen(ConfigActivity.class);
                return Unit.INSTANCE;
            }
        }
    }
}
