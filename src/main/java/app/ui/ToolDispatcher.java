package app.ui;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.util.Base64;

import app.ui.core.BuiltInTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tools of this phone itself, offered by the "Questo telefono" connection (ConnectionType
 * TELEFONO): Bluetooth LE, the local network, the camera and the screen. Each spec is a
 * BuiltInTool (name, what it does, parameters as a JSON schema); runTool runs one by name on the
 * calling thread (the calls block) and returns its JSON result as text, or null for a name that is
 * not a phone tool. Failures are thrown to the caller.
 */
public final class ToolDispatcher {

    /** The phone's built-in tools that run outside the specs (ToolCatalog.collectTools). */
    public static final Set<String> phoneToolNames = new LinkedHashSet<>(Arrays.asList("memoria-degli-strumenti", "centralino-delle-chat"));

    private ToolDispatcher() {
    }

    public static ArrayList buildToolSpecs() {
        String[] mac = {"mac", "string", "indirizzo MAC del dispositivo, es. AA:BB:CC:DD:EE:FF"};
        String[] servizio = {"servizio", "string", "UUID del servizio (anche corto, es. 180f)"};
        String[] caratteristica = {"caratteristica", "string", "UUID della caratteristica (anche corto)"};
        String[] timeout = {"timeout", "integer", "attesa massima della connessione in ms (12000)"};
        ArrayList specs = new ArrayList();
        specs.add(new BuiltInTool("bluetooth-cerca", "Cerca i dispositivi Bluetooth LE vicini: mac, nome e rssi di ognuno.",
                schema(new String[]{}, new String[]{"durata_ms", "integer", "durata della ricerca in ms (5000, al massimo 30000)"})));
        specs.add(new BuiltInTool("bluetooth-servizi", "Elenca servizi e caratteristiche GATT di un dispositivo Bluetooth LE.",
                schema(new String[]{"mac"}, mac, timeout)));
        specs.add(new BuiltInTool("bluetooth-leggi", "Legge il valore (esadecimale) di una caratteristica GATT di un dispositivo Bluetooth LE.",
                schema(new String[]{"mac", "servizio", "caratteristica"}, mac, servizio, caratteristica, timeout)));
        specs.add(new BuiltInTool("bluetooth-scrivi", "Scrive un valore esadecimale in una caratteristica GATT di un dispositivo Bluetooth LE.",
                schema(new String[]{"mac", "servizio", "caratteristica", "valore_hex"}, mac, servizio, caratteristica,
                        new String[]{"valore_hex", "string", "byte da scrivere in esadecimale, es. 0a ff 01"}, timeout)));
        specs.add(new BuiltInTool("rete-locale", "Trova gli apparecchi accesi sulla rete locale (/24): ip e mac di ognuno.",
                schema(new String[]{}, new String[]{"subnet", "string", "i primi tre numeri della rete, es. 192.168.1 (se manca, quella del Wi-Fi)"})));
        specs.add(new BuiltInTool("telecamera-onvif", "Chiede a un apparecchio della rete se e' una telecamera ONVIF: marca, modello, firmware, seriale.",
                schema(new String[]{"ip"}, new String[]{"ip", "string", "indirizzo dell'apparecchio"},
                        new String[]{"porte", "array", "porte da provare in ordine (80, 8080, 2020, 8000)"})));
        specs.add(new BuiltInTool("fotocamera", "Scatta fotogrammi con la fotocamera del telefono (JPEG come data URI).",
                schema(new String[]{}, new String[]{"fotogrammi", "integer", "quanti fotogrammi (1, al massimo 16)"},
                        new String[]{"intervallo_ms", "integer", "pausa fra un fotogramma e l'altro in ms (500)"})));
        specs.add(new BuiltInTool("schermata", "Cattura quello che mostra lo schermo del telefono (PNG come data URI); serve il servizio di accessibilita'.",
                schema(new String[]{})));
        return specs;
    }

    /** A JSON-schema object: each property is {name, type, description}. */
    private static JSONObject schema(String[] required, String[]... properties) {
        try {
            JSONObject props = new JSONObject();
            for (String[] p : properties) {
                props.put(p[0], new JSONObject().put("type", p[1]).put("description", p[2]));
            }
            return new JSONObject().put("type", "object").put("properties", props).put("required", new JSONArray(Arrays.asList(required)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String runTool(Context context, String nome, JSONObject args) throws JSONException, InterruptedException {
        JSONObject result;
        switch (nome) {
            case "bluetooth-cerca": {
                if (!SowayUtils.hasBluetooth(context)) {
                    throw new IllegalStateException("questo telefono non ha il Bluetooth");
                }
                BluetoothLeScanner scanner = ((BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
                if (scanner == null) {
                    throw new IllegalStateException("il Bluetooth e' spento");
                }
                ConcurrentHashMap found = new ConcurrentHashMap();
                BleScanCallback callback = new BleScanCallback(found);
                scanner.startScan(callback);
                try {
                    Thread.sleep(Math.min(Math.max(args.optLong("durata_ms", 5000L), 1000L), 30000L));
                } finally {
                    scanner.stopScan(callback);
                }
                result = new JSONObject().put("trovati", found.size()).put("dispositivi", new JSONArray(found.values()));
                break;
            }
            case "bluetooth-servizi":
                result = SowayUtils.gattServices(context, args);
                break;
            case "bluetooth-leggi": {
                // Like SowayUtils.gattWrite, with a read: BleGattCallback stores the value in
                // lastValue and opens discoveryLatch.
                String mac = args.optString("mac");
                String servizio = args.optString("servizio");
                String caratteristica = args.optString("caratteristica");
                if (mac.isEmpty() || servizio.isEmpty() || caratteristica.isEmpty()) {
                    throw new IllegalArgumentException("servono 'mac', 'servizio', 'caratteristica'");
                }
                GattConnection ci = new GattConnection(context, mac);
                try {
                    if (!ci.connect(args.optLong("timeout", 12000L))) {
                        throw new RuntimeException("connessione GATT fallita");
                    }
                    BluetoothGattCharacteristic car = ci.findCharacteristic(servizio, caratteristica);
                    if (car == null) {
                        throw new RuntimeException("caratteristica non trovata");
                    }
                    ci.getGatt().readCharacteristic(car);
                    if (!ci.discoveryLatch.await(8, TimeUnit.SECONDS) || ci.lastValue == null) {
                        throw new RuntimeException("timeout lettura");
                    }
                    StringBuilder hex = new StringBuilder();
                    for (byte b : ci.lastValue) {
                        hex.append(String.format("%02x", b & 0xff));
                    }
                    result = new JSONObject().put("mac", mac).put("caratteristica", caratteristica)
                            .put("valore_hex", hex.toString()).put("byte", ci.lastValue.length);
                } finally {
                    ci.closeGatt();
                }
                break;
            }
            case "bluetooth-scrivi":
                result = SowayUtils.gattWrite(context, args);
                break;
            case "rete-locale":
                result = SowayUtils.scanSubnet(context, args);
                break;
            case "telecamera-onvif":
                result = SowayUtils.instance.probeOnvif(args);
                break;
            case "fotocamera": {
                JSONArray frames = new JSONArray(SowayUtils.instance.captureFrames(context, args.optInt("fotogrammi", 1), args.optInt("intervallo_ms", 500)));
                if (frames.length() == 0) {
                    throw new IllegalStateException("nessun fotogramma: manca il permesso della fotocamera o la fotocamera non risponde");
                }
                result = new JSONObject().put("fotogrammi", frames);
                break;
            }
            case "schermata": {
                byte[] png = AssistantHelpers.captureScreen();
                if (png == null) {
                    throw new IllegalStateException("schermata non riuscita: serve Android 11 e il servizio di accessibilita' acceso");
                }
                result = new JSONObject().put("immagine", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP));
                break;
            }
            default:
                return null;
        }
        return result.toString();
    }
}
