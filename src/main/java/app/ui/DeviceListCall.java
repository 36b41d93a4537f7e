/*
 * Deferred call that asks McpClient.callTool, for a Connection, for its device list in mode 0 or
 * its vehicle list in any other mode, and returns callTool's result unchanged.
 */
package app.ui;

import com.telravan.assistant.odoo.DispositiviActivity;
import com.telravan.assistant.odoo.VeicoliActivity;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class DeviceListCall implements Function0 {
  public final Connection account;

  public DeviceListCall(Connection connection, int mode) {
    this.mode = mode;
    this.account = connection;
  }

  public final int mode;

  @Override
  public Object invoke() {
    switch (this.mode) {
      case 0: {
        Connection connection = this.account;
        // Neither tool takes arguments, so an empty JSON object is sent along with the
        // connection's base URL and token.
        return McpClient.callTool(connection.baseUrl, connection.mcpToken, "list_devices", new JSONObject(), 25000);
      }
      default: {
        Connection connection = this.account;
        return McpClient.callTool(connection.baseUrl, connection.mcpToken, "vehicles_list", new JSONObject(), 25000);
      }
    }
  }
}
