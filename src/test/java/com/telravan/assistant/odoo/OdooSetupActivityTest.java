/*
 * Tests the agent setup screen against a local test server. It covers the sidebar's navigation,
 * pairing with a code the server issued, and the start, stop, unlink and app-settings buttons. All
 * taps go through `click`, which idles the main looper around a depth-first search for a clickable
 * TextView with that exact text. Results are checked in the "odoo_agent" preferences, in the
 * toasts, and in the started and stopped services and activities that the shadow application
 * queues. Pairing waits on the final toast because it depends on the server's answer.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.AgentApi;
import stubs.SowayServer;

/** The agent screen: its sidebar, pairing with a code the server issued, start, stop and unlink. */
@RunWith(RobolectricTestRunner.class)
public class OdooSetupActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final SowayServer server = standIns.start(new SowayServer());
    private final SharedPreferences agent = RuntimeEnvironment.getApplication().getSharedPreferences("odoo_agent", 0);

    @Test
    public void sidebarOpensTheScreensAndTheChosenSitesSectionsAndServicePages() throws Exception {
        // Saves one site connection with id "s1". Its section in "soway_aree" has the label "Il
        // blog" and one active service, "Negozio", with a single page, and the sidebar builds its
        // entries from these.
        Stored.connections(Stored.site("s1", "Blog", "http://127.0.0.1:1", "wp", "", 0));
        JSONObject page = new JSONObject().put("etichetta", "Ordini").put("url", "http://127.0.0.1:1/ordini");
        RuntimeEnvironment.getApplication().getSharedPreferences("soway_aree", 0).edit().putString("s1", new JSONObject()
                .put("etichetta", "Il blog").put("fonteNome", "Blog").put("servizi", new JSONArray().put(new JSONObject()
                        .put("etichetta", "Negozio").put("attivo", true).put("pagine", new JSONArray().put(page)))).toString()).commit();
        OdooSetupActivity activity = Robolectric.buildActivity(OdooSetupActivity.class).setup().get();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());

        // "Altro…" has to be opened before "Veicoli" can be tapped.
        click(activity, "Altro…");
        click(activity, "Veicoli");
        assertEquals(VeicoliActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        click(activity, "Il blog");
        // Sub-entries of a site's section start with three spaces, and `find` compares exact text,
        // so the spaces are part of the label.
        click(activity, "   Diario");
        Intent social = app.getNextStartedActivity();
        assertEquals(SocialActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("s1", social.getStringExtra("fonte"));
        assertEquals("diario", social.getStringExtra("parte"));
        click(activity, "   Negozio");
        // A service with pages opens a dialog listing them; item 0 is its only page.
        AlertDialog pages = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(pages).clickOnItem(0);
        Intent portal = app.getNextStartedActivity();
        assertEquals(PortaleActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/ordini", portal.getStringExtra("url"));
    }

    @Test
    public void pairsWithACodeTheServerIssuedAndStartsTheAgent() throws Exception {
        String code = server.agent.issueCode();
        OdooSetupActivity activity = Robolectric.buildActivity(OdooSetupActivity.class).setup().get();

        // Entered with a trailing slash, but `base_url` is expected without it.
        activity.urlInput.setText(server.url() + "/");
        activity.codeInput.setText(code);
        click(activity, "Accoppia");
        Wait.until(() -> "Accoppiato".equals(ShadowToast.getTextOfLatestToast()));

        // Pairing registers exactly one device, so the first value is the paired one.
        AgentApi.Device device = server.agent.devices.values().iterator().next();
        assertEquals(device.id, agent.getInt("device_id", 0));
        assertEquals(device.token, agent.getString("token", ""));
        assertEquals(server.url(), agent.getString("base_url", ""));
        assertTrue(agent.getBoolean("attivo", false));
        // The capabilities sent at pairing must list the phone's Bluetooth tools.
        assertTrue(device.capabilities.getJSONArray("tools").toString().contains("bluetooth-leggi"));
        // Pairing may start other services too, so `startedService` skips to the agent's intent.
        assertEquals(OdooAgentService.class.getName(), startedService(OdooAgentService.class).getComponent().getClassName());
        // The code field is cleared after a successful pairing.
        assertEquals("", activity.codeInput.getText().toString());
        assertEquals("accoppiato, attivo", activity.statusView.getText().toString());
    }

    @Test
    public void refusesMissingOrWrongInputAndAPairingTheServerRefuses() {
        OdooSetupActivity activity = Robolectric.buildActivity(OdooSetupActivity.class).setup().get();

        activity.urlInput.setText(server.url());
        click(activity, "Accoppia");
        assertEquals("Servono indirizzo e codice", ShadowToast.getTextOfLatestToast());
        activity.urlInput.setText("127.0.0.1");
        activity.codeInput.setText("123456");
        click(activity, "Accoppia");
        assertEquals("L'indirizzo deve iniziare con http", ShadowToast.getTextOfLatestToast());
        click(activity, "Salva indirizzo");
        assertEquals("L'indirizzo deve iniziare con https://", ShadowToast.getTextOfLatestToast());
        click(activity, "Avvia");
        assertEquals("Prima accoppia il telefono", ShadowToast.getTextOfLatestToast());

        activity.urlInput.setText(server.url());
        // The address is now valid, but "123456" was never issued, so the server refuses it and
        // nothing is stored.
        click(activity, "Accoppia");
        Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Non riuscito"));
        assertEquals("Non riuscito: codice non valido o scaduto", ShadowToast.getTextOfLatestToast());
        assertEquals(0, agent.getInt("device_id", 0));
        assertEquals("non accoppiato", activity.statusView.getText().toString());
    }

    @Test
    public void savesTheAddressStartsStopsAndUnlinksTheAgent() {
        OdooSetupActivity activity = Robolectric.buildActivity(OdooSetupActivity.class).setup().get();
        activity.urlInput.setText(server.url() + "//");
        click(activity, "Salva indirizzo");
        assertEquals("Indirizzo salvato", ShadowToast.getTextOfLatestToast());
        assertEquals(server.url(), agent.getString("base_url", ""));
        assertEquals(server.url(), activity.urlInput.getText().toString());
        // Writes an id and token directly, so "Avvia" finds the phone paired without a real
        // pairing.
        agent.edit().putInt("device_id", 3).putString("token", "t").commit();

        click(activity, "Avvia");
        assertEquals("Agente avviato", ShadowToast.getTextOfLatestToast());
        assertTrue(agent.getBoolean("attivo", false));
        assertNotNull(startedService(OdooAgentService.class));
        assertEquals("accoppiato, attivo", activity.statusView.getText().toString());
        click(activity, "Ferma");
        assertEquals("Agente fermato", ShadowToast.getTextOfLatestToast());
        assertFalse(agent.getBoolean("attivo", true));
        // Stopping queues two stops, the agent first and then the wake word service, and the
        // asserts dequeue them in that order.
        assertEquals(OdooAgentService.class.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
        assertEquals(WakeWordService.class.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
        click(activity, "Scollega");
        assertEquals("Scollegato", ShadowToast.getTextOfLatestToast());
        assertEquals(OdooAgentService.class.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
        assertEquals(WakeWordService.class.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
        // Unlinking clears every agent preference, not only the pairing.
        assertTrue(agent.getAll().isEmpty());
        assertEquals("", activity.urlInput.getText().toString());
        assertEquals("non accoppiato", activity.statusView.getText().toString());
        // Clears earlier started activities so the next one read is the settings screen.
        shadowApp().clearNextStartedActivities();
        click(activity, "Impostazioni dell'app");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowApp().getNextStartedActivity().getAction());
    }

    private static ShadowApplication shadowApp() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The first started service of that class, skipping the others (wake word). */
    private static Intent startedService(Class<?> cls) {
        // Consumes the queued intents as it scans, so the ones it skips cannot be read again
        // later.
        for (Intent i; (i = shadowApp().getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Taps the view showing exactly that text. */
    private static void click(Activity activity, String text) {
        // Idles before the search so pending layout work is done, and again after the tap so its
        // posted results run before the caller asserts.
        ShadowLooper.idleMainLooper();
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // Requires a click listener, so a non-clickable label with the same text is skipped. The
        // first match in depth-first child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = find(((ViewGroup) view).getChildAt(i), text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
