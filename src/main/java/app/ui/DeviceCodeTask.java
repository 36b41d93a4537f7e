package app.ui;

import org.json.JSONObject;

import com.telravan.assistant.odoo.DispositiviActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Asks the server for a new pairing code for one device (MCP tool regenerate_pairing_code) and
 * hands the reply, or the failure, to the screen through UiCallback kind 5. Run on a worker
 * thread.
 */
public final class DeviceCodeTask implements Function0<Unit> {
    public final DispositiviActivity activity;
    public final Connection account;
    public final int deviceId;
    public final int kind;

    public DeviceCodeTask(DispositiviActivity activity, Connection account, int deviceId, int kind) {
        this.activity = activity;
        this.account = account;
        this.deviceId = deviceId;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        Object result;
        try {
            result = McpClient.callTool(account.baseUrl, account.mcpToken, "regenerate_pairing_code",
                    new JSONObject().put("device_id", deviceId), 25000);
        } catch (Throwable th) {
            result = w8.a_2.h(th);
        }
        activity.runOnUiThread(new UiCallback(result, 5, activity));
        return Unit.INSTANCE;
    }
}
