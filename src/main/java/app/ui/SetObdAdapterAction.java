/*
 * Sends a vehicle's OBD adapter address and name to the connection's server through the
 * vehicles_set_obd_adapter tool, then reports the outcome on the UI thread through
 * StatusResultRunnable.
 */
package app.ui;

import com.telravan.assistant.odoo.VeicoliActivity;

import java.io.Serializable;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SetObdAdapterAction implements Function0 {
    public final VeicoliActivity activity;
    public final Connection account;
    public final int vehicleId;
    public final String obdMac;
    public final String obdName;

    public SetObdAdapterAction(VeicoliActivity activity, Connection account, int vehicleId, String obdMac, String obdName) {
        this.activity = activity;
        this.account = account;
        this.vehicleId = vehicleId;
        this.obdMac = obdMac;
        this.obdName = obdName;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Connection acc = this.account;
        int vId = this.vehicleId;
        String mac = this.obdMac;
        String name = this.obdName;

        Serializable result;
        try {
            String url = acc.baseUrl;
            String token = acc.mcpToken;
            
            // org.json removes a key whose value is null, so a null MAC or name is left out of the
            // arguments rather than sent as null.
            JSONObject args = new JSONObject()
                .put("vehicle_id", vId)
                .put("obd_mac", mac)
                .put("obd_nome", name);
                
            Intrinsics.checkNotNullExpressionValue(args, "put(...)");
            // The connection's base URL and mcpToken are passed, with 25000 as the final argument.
            result = McpClient.callTool(url, token, "vehicles_set_obd_adapter", args, 25000);
        } catch (Throwable th) {
            result = w8.a_2.h(th);
        }
        
        // result holds either the tool's reply or whatever the catch stored for a thrown error,
        // and either one is passed on, so the UI is always updated.
        activity.runOnUiThread(new StatusResultRunnable(result, activity, 1));
        return Unit.INSTANCE;
    }
}
