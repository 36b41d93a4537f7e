/*
 * Provides a no-argument callback that opens PortaleActivity for one connection, passing the
 * connection's id as the "fonte" extra. The id given to the constructor picks the variant. 0 adds
 * no "dove" extra, 1 adds "casa", and any other value adds "casa-backend". It returns Unit, so it
 * fits where a Kotlin function taking nothing and returning Unit is expected.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;


import com.telravan.assistant.odoo.OdooSetupActivity;
import com.telravan.assistant.odoo.PortaleActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PortalLauncher implements Function0 {
    public final int $id;
    public final OdooSetupActivity activity;
    public final Connection connection;

    public PortalLauncher(OdooSetupActivity activity, Connection connection, int id) {
        this.$id = id;
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public final Object invoke() {
        Object unit = Unit.INSTANCE;
        Connection connection = this.connection;
        // The setup activity is both the Context for building the Intent and the component that
        // starts it, so the portal opens on top of it.
        Context context = this.activity;
        switch (this.$id) {
            case 0:
                context.startActivity(new Intent(context, PortaleActivity.class).putExtra("fonte", connection.id));
                return unit;
            case 1:
                context.startActivity(new Intent(context, PortaleActivity.class).putExtra("fonte", connection.id).putExtra("dove", "casa"));
                return unit;
            // Every id other than 0 and 1 lands here; for example, both 2 and -1 open the portal
            // with "casa-backend".
            default:
                context.startActivity(new Intent(context, PortaleActivity.class).putExtra("fonte", connection.id).putExtra("dove", "casa-backend"));
                return unit;
        }
    }
}
