/*
 * Tests the agent service against the server's agent API and a simulated Bluetooth LE peripheral.
 * `@Before` grants BLUETOOTH_CONNECT and builds a battery service holding `level`. It also makes
 * any GATT connection to `MAC` offer that service and record its shadow in `lastGatt`. `paired()`
 * writes the "odoo_agent" preferences a paired, active agent needs. Tests then queue commands,
 * start the service, and wait for results keyed by command id. The rounds test skips the service
 * loop and drives single rounds through `ActionTask` to check the idle counter and a refused poll.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.SharedPreferences;

import app.ui.ActionTask;
import app.ui.AgentPrefs;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import stubs.AgentApi;
import stubs.SowayServer;

/**
 * The agent: its rounds against the paired server run the queued commands with the phone's own
 * tools (here on a Bluetooth LE peripheral made of Robolectric's shadows) and post the results;
 * after a boot a paired, active agent starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class OdooAgentServiceTest {
    /**
     * The interceptor is installed only on this address, so every queued Bluetooth command must
     * name it.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    @Rule
    public final StandIns standIns = new StandIns();
    private final SowayServer server = standIns.start(new SowayServer());
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences agent = app.getSharedPreferences("odoo_agent", 0);
    /** The peripheral's battery level: readable and writable. */
    private final BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    private ShadowBluetoothGatt lastGatt;
    private ServiceController<OdooAgentService> service;

    @Before
    public void peripheral() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothGattService battery = new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(level);
        // Starts at 0x42; the write test replaces it with 0x0a 0xff.
        level.setValue(new byte[]{0x42});
        Shadows.shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(MAC))
                .setGattConnectionInterceptor(gatt -> {
                    // Keeps the latest connection's shadow so a test can check afterwards that it
                    // was closed.
                    lastGatt = Shadows.shadowOf(gatt);
                    lastGatt.addDiscoverableService(battery);
                    gatt.connect();
                });
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    /** This phone paired with the stand-in and active. */
    private AgentApi.Device paired() {
        AgentApi.Device device = server.agent.addDevice();
        // Uses `commit`, not `apply`, so the values are stored before the service is created and
        // reads them.
        agent.edit().putString("base_url", server.url()).putInt("device_id", device.id)
                .putString("token", device.token).putBoolean("attivo", true).commit();
        return device;
    }

    @Test
    public void aRoundRunsTheQueuedCommandsWithThePhonesToolsAndPostsTheResults() throws Exception {
        AgentApi.Device device = paired();
        // `queue` returns the command id under which the result later appears in `results`.
        int services = server.agent.queue(device.id, "bluetooth-servizi", new JSONObject().put("mac", MAC));
        int unknown = server.agent.queue(device.id, "teletrasporto", new JSONObject());

        service = Robolectric.buildService(OdooAgentService.class).create().startCommand(0, 1);
        // Waits only for the last queued command, then reads the earlier result without waiting,
        // which relies on the commands running in queue order.
        Wait.until(() -> server.agent.results.containsKey(unknown));

        JSONObject listed = server.agent.results.get(services);
        assertTrue(listed.toString(), listed.getBoolean("ok"));
        JSONObject found = new JSONObject(listed.getString("result")).getJSONArray("servizi").getJSONObject(0);
        assertEquals("0000180f-0000-1000-8000-00805f9b34fb", found.getString("uuid"));
        assertEquals("00002a19-0000-1000-8000-00805f9b34fb", found.getJSONArray("caratteristiche").getJSONObject(0).getString("uuid"));
        JSONObject refused = server.agent.results.get(unknown);
        assertFalse(refused.getBoolean("ok"));
        // An unknown command is reported with ok false and an error, while the other command in
        // the same round still succeeds.
        assertEquals("su questo telefono non esiste uno strumento \"teletrasporto\"", refused.getString("error"));
    }

    @Test
    public void thePhonesToolsWriteAndReadACharacteristic() throws Exception {
        AgentApi.Device device = paired();
        JSONObject target = new JSONObject().put("mac", MAC).put("servizio", "180f").put("caratteristica", "2a19");
        // The write gets its own copy of `target`, so adding "valore_hex" does not change the read
        // command. The written "0a ff" contains a space, but the read returns "0aff".
        int write = server.agent.queue(device.id, "bluetooth-scrivi", new JSONObject(target.toString()).put("valore_hex", "0a ff"));
        int read = server.agent.queue(device.id, "bluetooth-leggi", target);

        service = Robolectric.buildService(OdooAgentService.class).create().startCommand(0, 1);
        Wait.until(() -> server.agent.results.containsKey(read));

        assertTrue(new JSONObject(server.agent.results.get(write).getString("result")).getBoolean("scrittura_ok"));
        JSONObject value = new JSONObject(server.agent.results.get(read).getString("result"));
        assertEquals("0aff", value.getString("valore_hex"));
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, level.getValue());
        // The GATT connection must be closed once the commands have run.
        assertTrue(lastGatt.isClosed());
    }

    @Test
    public void idleRoundsSlowTheLoopAndARefusedPollFailsTheRound() throws Exception {
        AgentApi.Device device = paired();
        // Created but not started, so no loop runs and each `invoke` below is exactly one round.
        OdooAgentService svc = Robolectric.buildService(OdooAgentService.class).create().get();
        svc.odooClient = new AgentPrefs(svc);
        t9.o_2 rounds = new t9.o_2();
        t9.o_2 idle = new t9.o_2();
        // `idle.a` starts at 4. A round with nothing queued takes it to 5, and a round that finds
        // a command resets it to 0.
        idle.a = 4;

        new ActionTask(rounds, svc, idle, 7).invoke();
        assertEquals(5, idle.a);
        server.agent.queue(device.id, "bluetooth-servizi", new JSONObject().put("mac", MAC));
        new ActionTask(rounds, svc, idle, 7).invoke();
        assertEquals(0, idle.a);

        // With a token the server does not accept, the poll gets HTTP 401, and the round throws it
        // as an IllegalStateException.
        agent.edit().putString("token", "revocato").commit();
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> new ActionTask(rounds, svc, idle, 7).invoke());
        assertEquals("HTTP 401", refused.getMessage());
    }

    @Test
    public void aBootStartsAgainOnlyAPairedActiveAgent() {
        paired();
        agent.edit().putBoolean("attivo", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast before the started-service queue is
        // checked.
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(app).getNextStartedService());

        agent.edit().putBoolean("attivo", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(OdooAgentService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
