// Stand-in for the SoWay/Odoo server's people-chat API /odoo-gpt/v1/manageChatEsterno (JSON body
// {"params": {...}}, reply {"result": {...}}): its directory of the devices that can be written to,
// per site and WordPress user. "directory-registra" stores a device's row (odoo_base, device_id,
// chiave_pubblica, impronta) for a site's user; "directory-cerca" gives the rows of a site's user.
package stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatEsterno {
    /** The directory rows: sito, wp_user_id, odoo_base, device_id, chiave_pubblica, impronta. */
    public final List<JSONObject> directory = new CopyOnWriteArrayList<>();

    private ChatEsterno() {
    }

    static ChatEsterno install(SowayServer server) {
        ChatEsterno c = new ChatEsterno();
        server.route("/odoo-gpt/v1/manageChatEsterno", c::call);
        return c;
    }

    private StubServer.Reply call(StubServer.Request r) throws Exception {
        JSONObject p = r.json().optJSONObject("params");
        if (p == null) {
            return StubServer.json(400, new JSONObject().put("error", "params mancante"));
        }
        JSONObject result = new JSONObject();
        switch (p.optString("action")) {
            case "directory-registra": {
                if (p.optString("sito").isEmpty() || p.optInt("wp_user_id") <= 0 || p.optString("device_id").isEmpty()) {
                    result.put("ok", false).put("errore", "sito, wp_user_id e device_id servono");
                    break;
                }
                directory.removeIf(row -> same(row, p) && row.optString("device_id").equals(p.optString("device_id")));
                JSONObject row = new JSONObject();
                for (String key : new String[] {"sito", "wp_user_id", "odoo_base", "device_id", "chiave_pubblica", "impronta"}) {
                    row.put(key, p.opt(key));
                }
                directory.add(row);
                result.put("ok", true);
                break;
            }
            case "directory-cerca": {
                JSONArray found = new JSONArray();
                for (JSONObject row : directory) {
                    if (same(row, p)) {
                        found.put(new JSONObject().put("device_id", row.optString("device_id"))
                                .put("chiave_pubblica", row.optString("chiave_pubblica")).put("impronta", row.optString("impronta")));
                    }
                }
                result.put("ok", true).put("trovati", found);
                break;
            }
            default:
                result.put("ok", false).put("errore", "azione sconosciuta");
        }
        return StubServer.json(200, new JSONObject().put("jsonrpc", "2.0").put("result", result));
    }

    /** The same site (as the app names it: its host) and the same WordPress user. */
    private static boolean same(JSONObject row, JSONObject p) {
        return row.optString("sito").equalsIgnoreCase(p.optString("sito")) && row.optInt("wp_user_id") == p.optInt("wp_user_id");
    }
}
