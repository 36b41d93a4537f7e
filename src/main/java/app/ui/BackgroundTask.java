/*
 * Reads, then saves, in that order on the calling thread, and reaches the screen only through
 * runOnUiThread. A throw in either step is turned into a value by w8.a_2.h. Either way, each
 * step's outcome flows on as a value, to the e9.f check or to StatusResultRunnable.
 */
package app.ui;

import com.telravan.assistant.odoo.VeicoliActivity;

import java.io.Serializable;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Reads a vehicle's ECU through its OBD adapter and saves the reading on the user's server
 * (MCP "vehicles_save_obd_reading"), telling the vehicles screen how it went. Blocks: run it on a
 * worker thread.
 */
public final class BackgroundTask implements Function0 {
    public final VeicoliActivity activity;
    public final int vehicleId;
    public final String obdMac;

    public BackgroundTask(VeicoliActivity activity, int vehicleId, String obdMac) {
        this.activity = activity;
        this.vehicleId = vehicleId;
        this.obdMac = obdMac;
    }

    @Override
    public final Object invoke() {
        VeicoliActivity activity = this.activity;
        Object reading;
        try {
            reading = ObdClient.readVehicleData(activity, this.obdMac);
        } catch (Throwable th) {
            reading = w8.a_2.h(th);
        }
        // A result of type e9.f stops the task at UiCallback kind 17, before any connection is
        // looked up.
        if (reading instanceof e9.f) {
            activity.runOnUiThread(new UiCallback(activity, 17, reading));
            return Unit.INSTANCE;
        }
        Connection account = AssistantHelpers.defaultConnection(activity);
        // With no default connection or a blank MCP token, VeicoliNotifier kind 0 is shown and
        // nothing is saved.
        if (account == null || StringsKt.isBlank(account.mcpToken)) {
            activity.runOnUiThread(new VeicoliNotifier(activity, 0));
            return Unit.INSTANCE;
        }
        // Kind 1 is posted before the blocking server call starts.
        activity.runOnUiThread(new VeicoliNotifier(activity, 1));
        Serializable saved;
        try {
            JSONObject args = new JSONObject().put("vehicle_id", this.vehicleId).put("lettura", reading);
            saved = McpClient.callTool(account.baseUrl, account.mcpToken, "vehicles_save_obd_reading", args, 25000);
        } catch (Throwable th) {
            saved = w8.a_2.h(th);
        }
        activity.runOnUiThread(new StatusResultRunnable(saved, activity, 0));
        return Unit.INSTANCE;
    }
}
