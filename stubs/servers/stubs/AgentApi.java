// Stand-in for the agent API of the user's SoWay/Odoo server (under /odoo-gpt/v1/agent): the
// server issues six-digit pairing codes good for a quarter of an hour, /pair turns a code it issued
// into a device (id and token), /poll hands a paired device the commands queued for it, /result
// stores what the device answers to each command.
package stubs;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AgentApi {
    /** A paired phone: what it sent on pairing and when it last asked for commands. */
    public static final class Device {
        public final int id;
        public final String token;
        public final JSONObject capabilities;
        public volatile long lastSeen;

        Device(int id, String token, JSONObject capabilities) {
            this.id = id;
            this.token = token;
            this.capabilities = capabilities;
        }
    }

    /** code -> expiry time in ms. */
    private final Map<String, Long> codes = new ConcurrentHashMap<>();
    /** Paired devices by token. */
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Commands not yet handed out, per device id. */
    private final Map<Integer, List<JSONObject>> queues = new ConcurrentHashMap<>();
    /** What the devices answered, by command id. */
    public final Map<Integer, JSONObject> results = new ConcurrentHashMap<>();
    private final AtomicInteger nextDevice = new AtomicInteger(1);
    private final AtomicInteger nextCommand = new AtomicInteger(1);
    private final SecureRandom random = new SecureRandom();

    public AgentApi(StubServer server) {
        server.route("/odoo-gpt/v1/agent/pair", this::pair);
        server.route("/odoo-gpt/v1/agent/poll", this::poll);
        server.route("/odoo-gpt/v1/agent/result", this::result);
    }

    /** A new pairing code, as the server's "Dispositivi" page makes one. */
    public String issueCode() {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(code, System.currentTimeMillis() + 15 * 60 * 1000L);
        return code;
    }

    /** A phone paired already, as if it had sent an issued code. */
    public Device addDevice() {
        Device device = new Device(nextDevice.getAndIncrement(), UUID.randomUUID().toString(), null);
        devices.put(device.token, device);
        return device;
    }

    /** Queues a command (a phone tool and its arguments) for a device; returns its id. */
    public int queue(int deviceId, String tool, JSONObject args) throws Exception {
        int id = nextCommand.getAndIncrement();
        queues.computeIfAbsent(deviceId, k -> new ArrayList<>())
                .add(new JSONObject().put("id", id).put("tool", tool).put("args", args));
        return id;
    }

    private StubServer.Reply pair(StubServer.Request r) throws Exception {
        JSONObject body = r.json();
        Long expiry = codes.remove(body.optString("pairing_code"));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return StubServer.json(400, new JSONObject().put("ok", false).put("error", "codice non valido o scaduto"));
        }
        Device device = new Device(nextDevice.getAndIncrement(), UUID.randomUUID().toString(),
                body.optJSONObject("capabilities"));
        devices.put(device.token, device);
        return StubServer.json(200, new JSONObject().put("ok", true).put("device_id", device.id).put("token", device.token));
    }

    private Device device(StubServer.Request r) {
        Device device = devices.get(r.bearer());
        if (device != null) {
            device.lastSeen = System.currentTimeMillis();
        }
        return device;
    }

    private StubServer.Reply poll(StubServer.Request r) throws Exception {
        Device device = device(r);
        if (device == null) {
            return StubServer.json(401, new JSONObject().put("ok", false).put("error", "dispositivo non accoppiato"));
        }
        JSONArray commands = new JSONArray();
        List<JSONObject> queue = queues.remove(device.id);
        if (queue != null) {
            queue.forEach(commands::put);
        }
        return StubServer.json(200, new JSONObject().put("ok", true).put("commands", commands));
    }

    private StubServer.Reply result(StubServer.Request r) throws Exception {
        if (device(r) == null) {
            return StubServer.json(401, new JSONObject().put("ok", false).put("error", "dispositivo non accoppiato"));
        }
        JSONObject body = r.json();
        results.put(body.optInt("command_id"), body);
        return StubServer.json(200, new JSONObject().put("ok", true));
    }
}
