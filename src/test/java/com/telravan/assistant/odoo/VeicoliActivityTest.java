/*
 * Tests the vehicles screen against a local SoWay server's fleet and an ELM327 adapter reached
 * through Robolectric's Bluetooth. Cards show each vehicle's km or engine hours, deadlines and
 * last ECU reading. A paired adapter is bound to a vehicle through a chooser and saved on the
 * server. A reading sends the adapter's commands and uploads the decoded values with their raw
 * replies. The other cases cover what stays off the server: an adapter out of reach, a missing
 * token, a missing permission, Bluetooth off, no paired device and an unreachable or slow server.
 * Every test signs in by storing a connection before opening the screen.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.widget.TextView;

import app.ui.AssistantHelpers;
import app.ui.ObdClient;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Elm327Adapter;
import stubs.SowayServer;

/**
 * The vehicles screen against the SoWay stand-in's vehicle tools, and the reading of a car's ECU
 * through the ELM327 stand-in on Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class VeicoliActivityTest {
    /**
     * The same address serves as the paired device and as the vehicle's obd_mac, so the bound
     * vehicle and the paired device match.
     */
    private static final String MAC = "00:1D:A5:68:98:8B";
    @Rule
    public final StandIns standIns = new StandIns();
    /**
     * Declared after standIns, since field initializers run in order. The rule stops the server
     * after each test.
     */
    private final SowayServer server = standIns.start(new SowayServer());
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter bluetooth = app.getSystemService(BluetoothManager.class).getAdapter();
    private final Elm327Adapter car = new Elm327Adapter();

    @Before
    public void bluetoothOn() {
        // Each test starts with the permission granted and Bluetooth on. The permission test takes
        // both away itself.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Shadows.shadowOf(bluetooth).setEnabled(true);
    }

    @After
    public void stop() {
        car.close();
    }

    private void signIn(String token) {
        // Stored under the fixed id "soway". The signed-out test relies on a second call with ""
        // replacing the token of this same connection.
        AssistantHelpers.upsertConnection(app, Stored.soway("soway", "SoWay", server.url(), token));
    }

    private BluetoothDevice pairedAdapter() {
        BluetoothDevice adapter = bluetooth.getRemoteDevice(MAC);
        Shadows.shadowOf(adapter).setName("OBDII");
        // This device becomes the only bonded one, so the chooser lists exactly one entry.
        Shadows.shadowOf(bluetooth).setBondedDevices(Collections.singleton(adapter));
        return adapter;
    }

    private VeicoliActivity open() {
        return Robolectric.buildActivity(VeicoliActivity.class).setup().get();
    }

    private static TextView shown(VeicoliActivity activity, String text) {
        // Returns null when no view shows exactly that text, which is what the waits check for.
        return Views.text(activity.corpo, text);
    }

    private static String utcHoursAgo(int hours) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The L makes the product a long. The timestamp carries no zone, but it is written in UTC.
        // At 50 hours ago the card reads "(2 giorni fa)": two full days and two hours.
        return format.format(new Date(System.currentTimeMillis() - hours * 3600_000L));
    }

    @Test
    public void theVehiclesShowAsCardsWithTheirLastReadingAndDeadlines() throws Exception {
        // A car with km, an upcoming deadline and an ECU reading, a scooter with an expired
        // deadline, and a boat counted in engine hours.
        server.fleet.addVehicle("Panda", "auto").put("km", 84200).put("prossima_scadenza", "2026-03-01")
                .put("giorni_alla_scadenza", 12).put("centralina", new JSONObject().put("codici_errore", "P0420")
                        .put("temperatura_motore", 88).put("batteria_v", 12.4).put("quando", utcHoursAgo(50)));
        server.fleet.addVehicle("Vespa", "moto").put("prossima_scadenza", "2025-12-01").put("scaduto", true);
        server.fleet.addVehicle("Gozzo", "barca").put("ore_moto", 120).put("prossima_scadenza", "2026-09-30")
                .put("giorni_alla_scadenza", 200);
        signIn(server.issueToken());

        VeicoliActivity activity = open();
        Wait.until(() -> shown(activity, "Panda") != null);

        assertNotNull(shown(activity, "84200 km"));
        assertNotNull(shown(activity, "\u26a0 centralina: P0420"));
        // Temperature and voltage joined by a middle dot. No fuel percentage appears, since this
        // reading has none.
        assertNotNull(shown(activity, "88\u00b0  \u00b7  12.4V   (2 giorni fa)"));
        assertNotNull(shown(activity, "scade fra 12 giorni (2026-03-01)"));
        assertNotNull(shown(activity, "scaduto il 2025-12-01"));
        assertNotNull(shown(activity, "120 ore motore"));
        assertNotNull(shown(activity, "prossima scadenza: 2026-09-30"));
        // the car and the scooter get the adapter action, the boat doesn't
        assertEquals(2, Views.all(activity.corpo, TextView.class).stream()
                .filter(v -> v.getText().toString().equals("Collega l'adattatore OBD")).count());
    }

    @Test
    public void anAdapterPairedWithThePhoneIsBoundToTheVehicleOnTheServer() throws Exception {
        // The server's own record of the vehicle, so fields the app writes show up on it at 618.
        JSONObject panda = server.fleet.addVehicle("Panda", "auto");
        pairedAdapter();
        signIn(server.issueToken());
        VeicoliActivity activity = open();
        Wait.until(() -> shown(activity, "Panda") != null);

        shown(activity, "Collega l'adattatore OBD").performClick();
        ShadowAlertDialog chooser = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Quale adattatore e' su Panda?", chooser.getTitle().toString());
        // Each entry is the device name, then its address on a second line.
        assertEquals(Collections.singletonList("OBDII\n" + MAC), Views.labels(chooser.getItems()));
        chooser.clickOnItem(0);

        // This toast shows right after the choice. The one that confirms the binding comes later,
        // from the server's reply.
        assertEquals("Collego\u2026", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> "Adattatore collegato".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MAC, panda.getString("obd_mac"));
        assertEquals("OBDII", panda.getString("obd_nome"));
        // Once bound, the card offers the read action instead.
        Wait.until(() -> shown(activity, "Leggi la centralina") != null);
    }

    @Test
    public void theCarsComputerIsReadThroughItsAdapterAndTheReadingSavedOnTheServer() throws Exception {
        // Already bound, so the card shows "Leggi la centralina" straight away.
        JSONObject panda = server.fleet.addVehicle("Panda", "auto").put("obd_mac", MAC);
        car.speedKmh = 50;
        car.rpm = 2000;
        car.coolantC = 90;
        car.batteryVolts = 12.6;
        car.fuelPct = 40;
        car.odometerKm = 84250;
        // One stored trouble code, which the reading has to carry as codici_errore.
        car.troubleCodes.add("P0133");
        car.plugInto(pairedAdapter());
        signIn(server.issueToken());
        VeicoliActivity activity = open();
        Wait.until(() -> shown(activity, "Leggi la centralina") != null);

        shown(activity, "Leggi la centralina").performClick();
        // Shown right after the click, before any talk with the adapter.
        assertEquals("Parlo con la centralina\u2026 tieni il quadro acceso", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> "Salvata".equals(ShadowToast.getTextOfLatestToast()));

        // The latest toast is by now "Salvata", so the earlier one is looked up in the toast
        // history.
        assertTrue(ShadowToast.showedToast("Letta. La salvo nel gestionale\u2026"));
        // The adapter set-up comes first: reset, echo off, linefeeds off, automatic protocol.
        assertEquals(Arrays.asList("ATZ", "ATE0", "ATL0", "ATSP0"), car.received.subList(0, 4));
        assertEquals(1, server.fleet.readings.size());
        JSONObject reading = server.fleet.readings.get(0).getJSONObject("lettura");
        // The reading is tied to the id the server gave the vehicle.
        assertEquals(panda.getInt("id"), server.fleet.readings.get(0).getInt("vehicle_id"));
        assertEquals(50, reading.getInt("velocita_kmh"));
        assertEquals(2000, reading.getInt("giri_motore"));
        assertEquals(90, reading.getInt("temperatura_motore"));
        assertEquals(12.6, reading.getDouble("batteria_v"), 0.0);
        assertEquals(40, reading.getInt("carburante_pct"));
        assertEquals(84250, reading.getInt("km"));
        assertEquals("P0133", reading.getString("codici_errore"));
        // The adapter's raw reply is kept next to the decoded value: 50 km/h is 32 in hex after
        // the 41 0D reply header.
        assertEquals("41 0D 32", reading.getJSONObject("_grezzi").getString("velocita_kmh"));
        // the card shows the new reading, which the screen asked the server for again
        Wait.until(() -> shown(activity, "\u26a0 centralina: P0133") != null);
        // "(adesso)" marks a reading just taken. The 40% appears because this reading has a fuel
        // level.
        assertNotNull(shown(activity, "90\u00b0  \u00b7  12.6V  \u00b7  40%   (adesso)"));
    }

    /**
     * In the multi-frame form, 00A is hex for 10 bytes: 43, the count 04, and four two-byte codes.
     * The trailing 00s go past that count and are dropped. In the older form, the top two bits of
     * each code's first byte pick its letter: 01 33 gives P0133, 41 05 gives C0105.
     */
    @Test
    public void troubleCodesAreReadInTheFormsTheAdapterGivesThem() {
        // CAN, one frame: 43, the number of codes, the codes
        assertEquals(Collections.singletonList("P0133"), ObdClient.parseDtcCodes("43 01 01 33"));
        // CAN, several frames: the byte count, then numbered frames padded with 00
        assertEquals(Arrays.asList("P0102", "P0113", "P0123", "P0222"),
                ObdClient.parseDtcCodes("00A 0: 43 04 01 02 01 13 1: 01 23 02 22 00 00 00"));
        // the older protocols: no count, three codes per line padded with 00
        assertEquals(Arrays.asList("P0133", "C0105"), ObdClient.parseDtcCodes("43 01 33 41 05 00 00"));
        // A count of zero gives an empty list, not null.
        assertEquals(Collections.emptyList(), ObdClient.parseDtcCodes("43 00"));
        // A reply with no hex bytes at all also gives an empty list.
        assertEquals(Collections.emptyList(), ObdClient.parseDtcCodes("NO DATA"));
    }

    @Test
    public void anAdapterOutOfReachIsToldAndNothingIsSaved() throws Exception {
        server.fleet.addVehicle("Panda", "auto").put("obd_mac", MAC);
        // The device is paired, but its connection fails.
        Elm327Adapter.outOfReach(pairedAdapter());
        signIn(server.issueToken());
        VeicoliActivity activity = open();
        Wait.until(() -> shown(activity, "Leggi la centralina") != null);

        shown(activity, "Leggi la centralina").performClick();

        Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Non risponde"));
        // The toast appends the failure's message after "Non risponde: ".
        assertEquals("Non risponde: read failed, socket might closed or timeout, read ret: -1", ShadowToast.getTextOfLatestToast());
        assertTrue(server.fleet.readings.isEmpty());
    }

    @Test
    public void aReadingTakenWhileSignedOutStaysOffTheServer() throws Exception {
        server.fleet.addVehicle("Panda", "auto").put("obd_mac", MAC);
        car.speedKmh = 0;
        car.plugInto(pairedAdapter());
        signIn(server.issueToken());
        VeicoliActivity activity = open();
        Wait.until(() -> shown(activity, "Leggi la centralina") != null);
        // The screen has already loaded with a valid token. An empty one is stored only now, just
        // before reading.
        signIn("");

        shown(activity, "Leggi la centralina").performClick();

        Wait.until(() -> "Letta, ma non sei collegato: resta sul telefono".equals(ShadowToast.getTextOfLatestToast()));
        // 010D, the speed request, was still sent: the car was read even though nothing was
        // uploaded.
        assertTrue(car.received.contains("010D"));
        assertTrue(server.fleet.readings.isEmpty());
    }

    @Test
    public void theAdapterActionsNeedThePermissionBluetoothOnAndAPairedAdapter() throws Exception {
        server.fleet.addVehicle("Panda", "auto");
        server.fleet.addVehicle("Punto", "auto").put("obd_mac", MAC);
        signIn(server.issueToken());
        VeicoliActivity activity = open();
        Wait.until(() -> shown(activity, "Panda") != null);

        // Without the permission, the click asks for it and opens no chooser.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shown(activity, "Collega l'adattatore OBD").performClick();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT,
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Shadows.shadowOf(bluetooth).setEnabled(false);
        shown(activity, "Collega l'adattatore OBD").performClick();
        assertEquals("Accendi il Bluetooth", ShadowToast.getTextOfLatestToast());
        // Clearing the toast proves that the second click showed the Bluetooth message itself.
        ShadowToast.reset();
        // Punto already has an adapter bound, so this is its read action. It checks Bluetooth
        // before anything else too.
        shown(activity, "Leggi la centralina").performClick();
        assertEquals("Accendi il Bluetooth", ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(bluetooth).setEnabled(true);
        shown(activity, "Collega l'adattatore OBD").performClick();
        // This test never pairs a device, so the app reports it and opens Bluetooth settings.
        assertEquals("Nessun dispositivo accoppiato: accoppia prima l'adattatore", ShadowToast.getTextOfLatestToast());
        assertEquals("android.settings.BLUETOOTH_SETTINGS", Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutSigningInTheScreenSaysWhereToSignIn() {
        VeicoliActivity activity = open();

        // With no connection stored, the screen only explains where to sign in.
        assertNotNull(shown(activity, "Non sei ancora entrato nel tuo gestionale.\n\nI veicoli stanno li': apri Connetti e fai l'accesso."));
        // No request was started.
        assertFalse(activity.requestInFlight);
    }

    @Test
    public void theLastListStaysOnScreenWhenTheServerCannotBeReached() throws Exception {
        server.fleet.addVehicle("Panda", "auto");
        signIn(server.issueToken());
        VeicoliActivity first = open();
        Wait.until(() -> shown(first, "Panda") != null);
        // The second screen finds the server gone.
        server.close();

        VeicoliActivity activity = open();

        // The list is already there before any wait, taken from what the first screen received.
        // The failed refresh below doesn't clear it.
        assertNotNull(shown(activity, "Panda"));
        Wait.until(() -> "Non sono riuscito ad aggiornare l'elenco.".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shown(activity, "Panda"));
    }

    @Test
    public void aSlowServerIsWaitedForWithATickerUntilTheTimeout() throws Exception {
        server.fleet.addVehicle("Panda", "auto");
        // 26 s, one more than the page's 25 s timeout, so the request times out.
        server.fleet.listDelayMs = 26000;
        signIn(server.issueToken());
        VeicoliActivity activity = open();

        assertNotNull(shown(activity, "Chiedo i veicoli a SoWay\u2026"));
        // Advancing the main looper's clock by one second lets the ticker update once.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the seconds waited, once a second
        TextView waiting = (TextView) activity.corpo.getChildAt(0);
        // The actual text is passed as the message, so a failure shows what was on screen.
        assertTrue(waiting.getText().toString(), waiting.getText().toString().matches("Chiedo i veicoli a SoWay\u2026  \\d+s"));

        // The page's wait (25 s) is longer than Wait's.
        Wait.until(30000, () -> !activity.requestInFlight);
        // After the timeout, the screen asks for a retry with the reload button.
        assertNotNull(shown(activity, "SoWay non ha risposto in tempo. Riprova col tasto ricarica."));
    }
}
