// Stand-in for the SoWay/Odoo server's people-chat API /odoo-gpt/v1/manageChatEsterno (JSON body
// {"params": {...}}, reply {"result": {...}}): its directory of the devices that can be written to,
// per site and WordPress user. "directory-registra" stores a device's row (odoo_base, device_id,
// chiave_pubblica, impronta) for a site's user; "directory-cerca" gives the rows of a site's user.
// Its mailbox: "invia" keeps an envelope for one of its devices (from the directory or the MCP
// tool "chiavi_pubblica") and gives its id; "ricevi" gives a device, with a pick-up token from the
// MCP tool "chat_token_ritiro", the envelopes it has not confirmed; "conferma" marks them
// delivered; "stato" tells a sender which of its envelopes were delivered.
package stubs;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatEsterno {
    /** The directory rows: sito, wp_user_id, odoo_base, device_id, chiave_pubblica, impronta. */
    public final List<JSONObject> directory = new CopyOnWriteArrayList<>();
    /** The user's own devices, by device_id, as "chiavi_pubblica" stored them (chiave_pubblica, impronta, nome). */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** The envelopes held: id, destinatario_device, mittente_device, busta, consegnata. */
    public final List<JSONObject> envelopes = new CopyOnWriteArrayList<>();
    /** Pick-up token -> the device it was given to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    private ChatEsterno() {
    }

    static ChatEsterno install(SowayServer server) {
        ChatEsterno c = new ChatEsterno();
        server.route("/odoo-gpt/v1/manageChatEsterno", c::call);
        server.tool("chiavi_pubblica", "Registra la chiave pubblica di un telefono dell'utente", c::publishKey);
        server.tool("chat_token_ritiro", "Un token per ritirare i messaggi di un telefono dell'utente", c::pickUpToken);
        return c;
    }

    private Object publishKey(JSONObject args) throws Exception {
        if (args.optString("device_id").isEmpty() || args.optString("chiave_pubblica").isEmpty()) {
            return new JSONObject().put("ok", false).put("errore", "device_id e chiave_pubblica servono");
        }
        devices.put(args.optString("device_id"), new JSONObject().put("chiave_pubblica", args.optString("chiave_pubblica"))
                .put("impronta", args.optString("impronta")).put("nome", args.optString("nome")));
        return new JSONObject().put("ok", true).put("device_id", args.optString("device_id"));
    }

    private Object pickUpToken(JSONObject args) throws Exception {
        if (!devices.containsKey(args.optString("device_id"))) {
            return new JSONObject().put("ok", false).put("errore", "telefono sconosciuto: pubblica prima la chiave");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, args.optString("device_id"));
        return new JSONObject().put("ok", true).put("token", token);
    }

    /** One of this server's devices: its key was published here, or it has a directory row. */
    private boolean known(String device) {
        return devices.containsKey(device) || directory.stream().anyMatch(row -> row.optString("device_id").equals(device));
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
            case "invia": {
                if (!known(p.optString("destinatario_device"))) {
                    result.put("ok", false).put("errore", "destinatario sconosciuto");
                    break;
                }
                if (p.optString("mittente_device").isEmpty() || p.optString("busta").isEmpty()) {
                    result.put("ok", false).put("errore", "mittente_device e busta servono");
                    break;
                }
                int id = ids.incrementAndGet();
                envelopes.add(new JSONObject().put("id", id).put("destinatario_device", p.optString("destinatario_device"))
                        .put("mittente_device", p.optString("mittente_device")).put("busta", p.optString("busta")).put("consegnata", false));
                result.put("ok", true).put("id", id);
                break;
            }
            case "ricevi":
            case "conferma": {
                String device = p.optString("destinatario_device");
                if (device.isEmpty() || !device.equals(tokens.get(p.optString("token")))) {
                    result.put("ok", false).put("errore", "token non valido");
                    break;
                }
                JSONArray asked = p.optJSONArray("ids");
                JSONArray out = new JSONArray();
                int confirmed = 0;
                for (JSONObject e : envelopes) {
                    if (!e.optString("destinatario_device").equals(device) || e.optBoolean("consegnata")) {
                        continue;
                    }
                    if (p.optString("action").equals("ricevi")) {
                        out.put(new JSONObject().put("id", e.optInt("id")).put("mittente_device", e.optString("mittente_device"))
                                .put("busta", e.optString("busta")));
                    } else if (has(asked, e.optInt("id"))) {
                        e.put("consegnata", true);
                        confirmed++;
                    }
                }
                result.put("ok", true);
                if (p.optString("action").equals("ricevi")) {
                    result.put("buste", out);
                } else {
                    result.put("confermate", confirmed);
                }
                break;
            }
            case "stato": {
                JSONArray asked = p.optJSONArray("ids");
                JSONObject state = new JSONObject();
                for (JSONObject e : envelopes) {
                    if (e.optString("mittente_device").equals(p.optString("mittente_device"))
                            && has(asked, e.optInt("id"))) {
                        state.put(String.valueOf(e.optInt("id")), new JSONObject().put("consegnata", e.optBoolean("consegnata")));
                    }
                }
                result.put("ok", true).put("stato", state);
                break;
            }
            default:
                result.put("ok", false).put("errore", "azione sconosciuta");
        }
        return StubServer.json(200, new JSONObject().put("jsonrpc", "2.0").put("result", result));
    }

    private static boolean has(JSONArray ids, int id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    /** The same site (as the app names it: its host) and the same WordPress user. */
    private static boolean same(JSONObject row, JSONObject p) {
        return row.optString("sito").equalsIgnoreCase(p.optString("sito")) && row.optInt("wp_user_id") == p.optInt("wp_user_id");
    }
}
