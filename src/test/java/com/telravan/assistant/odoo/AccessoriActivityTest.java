package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.widget.Button;

import app.ui.AccessoryType;
import app.ui.AssistantHelpers;
import app.ui.Device;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering a paired Bluetooth accessory and binding it to a chat. */
@RunWith(RobolectricTestRunner.class)
public class AccessoriActivityTest {
    private static final String HEADSET = "AC:12:2F:00:11:22";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter bluetooth = app.getSystemService(BluetoothManager.class).getAdapter();

    @Before
    public void bluetoothOn() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Shadows.shadowOf(bluetooth).setEnabled(true);
    }

    private void paired(String... namesAndMacs) {
        HashSet<BluetoothDevice> bonded = new HashSet<>();
        for (int i = 0; i < namesAndMacs.length; i += 2) {
            BluetoothDevice device = bluetooth.getRemoteDevice(namesAndMacs[i + 1]);
            Shadows.shadowOf(device).setName(namesAndMacs[i]);
            bonded.add(device);
        }
        Shadows.shadowOf(bluetooth).setBondedDevices(bonded);
    }

    private AccessoriActivity open() {
        return Robolectric.buildActivity(AccessoriActivity.class).setup().get();
    }

    private static ShadowAlertDialog dialog() {
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPairedHeadsetIsRegisteredWithItsType() {
        paired("Jabra Elite", HEADSET, "OBDII", "00:1D:A5:68:98:8B");
        AccessoriActivity activity = open();

        Views.button(activity.getWindow().getDecorView(), "Aggiungi un accessorio").performClick();
        assertEquals("Cosa stai accoppiando?", dialog().getTitle().toString());
        assertEquals(Collections.singletonList("\uD83C\uDFA7  Cuffie"), Views.labels(dialog().getItems()));
        dialog().clickOnItem(0);
        assertEquals("Quale cuffie?", dialog().getTitle().toString());
        List<String> labels = Views.labels(dialog().getItems());
        dialog().clickOnItem(labels.indexOf("Jabra Elite"));

        assertEquals(Collections.singletonList(new Device(HEADSET, "Jabra Elite", AccessoryType.CUFFIE, "")),
                AssistantHelpers.loadAccessories(app));
        assertNotNull(Views.text(activity.listLayout, "\uD83C\uDFA7  Jabra Elite"));
        assertNotNull(Views.text(activity.listLayout, HEADSET + "  \u00b7  nessuna chat"));
    }

    @Test
    public void aRegisteredAccessoryIsBoundToTheChatChosen() {
        AssistantHelpers.saveChat(app, Stored.chat("c1", "Casa"));
        AssistantHelpers.saveChat(app, Stored.chat("c2", "Ufficio"));
        AssistantHelpers.saveAccessory(app, new Device(HEADSET, "Jabra Elite", AccessoryType.CUFFIE, ""));
        AccessoriActivity activity = open();

        Views.button(activity.listLayout, "Lega a una chat").performClick();
        assertEquals("Lega Jabra Elite a quale chat?", dialog().getTitle().toString());
        assertEquals(Arrays.asList("Casa", "Ufficio"), Views.labels(dialog().getItems()));
        dialog().clickOnItem(1);

        assertEquals("c2", AssistantHelpers.loadAccessories(app).get(0).chatId);
        assertNotNull(Views.text(activity.listLayout, HEADSET + "  \u00b7  chat Ufficio"));
    }

    @Test
    public void anAccessoryRegisteredAgainIsMarkedAndReplacedNotDoubled() throws Exception {
        paired("Jabra Elite", HEADSET);
        AssistantHelpers.saveAccessory(app, new Device(HEADSET, "Jabra", AccessoryType.CUFFIE, "c1"));
        AccessoriActivity activity = open();

        Views.button(activity.getWindow().getDecorView(), "Aggiungi un accessorio").performClick();
        dialog().clickOnItem(0);
        assertEquals(Collections.singletonList("Jabra Elite (gia' qui)"), Views.labels(dialog().getItems()));
        dialog().clickOnItem(0);

        JSONArray stored = new JSONArray(app.getSharedPreferences("soway_accessori", 0).getString("lista", ""));
        assertEquals(1, stored.length());
        assertEquals("Jabra Elite", stored.getJSONObject(0).getString("nome"));
        assertEquals(1, Views.all(activity.listLayout, Button.class).size());
    }

    @Test
    public void withoutPairedDevicesTheBluetoothSettingsOpen() {
        paired();
        AccessoriActivity activity = open();

        Views.button(activity.getWindow().getDecorView(), "Aggiungi un accessorio").performClick();
        dialog().clickOnItem(0);

        assertEquals("Nessun dispositivo accoppiato: accoppialo prima dalle impostazioni Bluetooth", ShadowToast.getTextOfLatestToast());
        assertEquals("android.settings.BLUETOOTH_SETTINGS", Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(AssistantHelpers.loadAccessories(app).isEmpty());
    }

    @Test
    public void withoutTheBluetoothPermissionItIsAskedFirst() {
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AccessoriActivity activity = open();

        Views.button(activity.getWindow().getDecorView(), "Aggiungi un accessorio").performClick();

        assertEquals(Manifest.permission.BLUETOOTH_CONNECT,
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutChatsThereIsNothingToBindTo() {
        AssistantHelpers.saveAccessory(app, new Device(HEADSET, "Jabra Elite", AccessoryType.CUFFIE, ""));
        AccessoriActivity activity = open();

        Views.button(activity.listLayout, "Lega a una chat").performClick();

        assertEquals("Non hai ancora nessuna chat", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
