// Stand-in for the SoWay/Odoo server's vehicle and device MCP tools: "vehicles_list" (the user's
// vehicles with their OBD adapter, last ECU reading and next deadline), "vehicles_set_obd_adapter"
// (binds an adapter to a vehicle), "vehicles_save_obd_reading" (stores an ECU reading as the
// vehicle's last one), "list_devices" (the devices registered on the server), "regenerate_pairing_code"
// (a new six-digit code from the agent API for one device) and "whoami" (the signed-in user, for the
// devices screen's tool tester). The records live here; what the app sends is stored and read back.
package stubs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FleetTools {
    /** The user's vehicles: id, nome, tipo, km, obd_mac, obd_nome, prossima_scadenza, centralina… */
    public final List<JSONObject> vehicles = new CopyOnWriteArrayList<>();
    /** Every reading saved: vehicle_id, lettura (as the app sent it), quando. */
    public final List<JSONObject> readings = new CopyOnWriteArrayList<>();
    /** The registered devices: id, name, status, device_type, mode, last_seen, url, pos_config_name, codice. */
    public final List<JSONObject> devices = new CopyOnWriteArrayList<>();
    /** The signed-in user, as whoami tells it. */
    public String userName = "Marta Rossi";
    public String login = "marta@example.com";
    /** How long vehicles_list takes to answer, in ms (a slow server). */
    public volatile long listDelayMs;
    private final AtomicInteger ids = new AtomicInteger(1);
    private final AgentApi agent;

    private FleetTools(AgentApi agent) {
        this.agent = agent;
    }

    static FleetTools install(SowayServer server) {
        FleetTools fleet = new FleetTools(server.agent);
        server.tool("vehicles_list", "I veicoli dell'utente", fleet::list);
        server.tool("vehicles_set_obd_adapter", "Collega un adattatore OBD a un veicolo", fleet::setAdapter);
        server.tool("vehicles_save_obd_reading", "Salva una lettura della centralina", fleet::saveReading);
        server.tool("list_devices", "I dispositivi registrati", args -> new JSONArray(fleet.devices));
        server.tool("regenerate_pairing_code", "Un nuovo codice di abbinamento per un dispositivo", fleet::regenerate);
        server.tool("whoami", "Chi sei", args -> new JSONObject().put("name", fleet.userName).put("login", fleet.login));
        return fleet;
    }

    /** A vehicle of the given kind (auto, moto, barca, monopattino); returns its record to adjust. */
    public JSONObject addVehicle(String name, String kind) throws Exception {
        JSONObject vehicle = new JSONObject().put("id", ids.getAndIncrement()).put("nome", name).put("tipo", kind);
        vehicles.add(vehicle);
        return vehicle;
    }

    /** A registered device; returns its record to adjust. */
    public JSONObject addDevice(String name, String type) throws Exception {
        JSONObject device = new JSONObject().put("id", ids.getAndIncrement()).put("name", name).put("device_type", type)
                .put("status", "offline");
        devices.add(device);
        return device;
    }

    public JSONObject vehicle(int id) {
        for (JSONObject vehicle : vehicles) {
            if (vehicle.optInt("id") == id) {
                return vehicle;
            }
        }
        throw new IllegalArgumentException("nessun veicolo con id " + id);
    }

    private Object list(JSONObject args) throws Exception {
        Thread.sleep(listDelayMs);
        return new JSONArray(vehicles);
    }

    private Object setAdapter(JSONObject args) throws Exception {
        vehicle(args.getInt("vehicle_id")).put("obd_mac", args.getString("obd_mac")).put("obd_nome", args.optString("obd_nome"));
        return "Adattatore collegato";
    }

    private Object saveReading(JSONObject args) throws Exception {
        JSONObject vehicle = vehicle(args.getInt("vehicle_id"));
        JSONObject reading = args.getJSONObject("lettura");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String when = format.format(new Date());
        readings.add(new JSONObject().put("vehicle_id", vehicle.getInt("id")).put("lettura", reading).put("quando", when));
        vehicle.put("centralina", new JSONObject(reading.toString()).put("quando", when));
        return "Lettura salvata";
    }

    private Object regenerate(JSONObject args) throws Exception {
        for (JSONObject device : devices) {
            if (device.optInt("id") == args.optInt("device_id")) {
                String code = agent.issueCode();
                device.put("codice", code);
                return "Nuovo codice per " + device.optString("name") + ": " + code + ". Vale un quarto d'ora.";
            }
        }
        throw new IllegalArgumentException("nessun dispositivo con id " + args.optInt("device_id"));
    }
}
