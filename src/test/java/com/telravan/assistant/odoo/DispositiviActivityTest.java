/*
 * Runs the device page under Robolectric against a local test server. Each test seeds the server's
 * fleet, stores a signed-in connection, builds the activity and waits for the tool tester card,
 * then checks the device cards, the toasts or the tester's answer line. All lookups go through
 * `shown`, which searches only `bodyLayout`, and through `card`, which climbs from a name label to
 * its card. Steps that reach the server are followed by `Wait.until`, because their results appear
 * only after the server answers.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import app.ui.AssistantHelpers;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.SowayServer;

/** The devices registered on the SoWay stand-in: the list, a new pairing code, the tool tester. */
@RunWith(RobolectricTestRunner.class)
public class DispositiviActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    /**
     * Started while the test instance is built, so the server is up before any test body or
     * `openSignedIn` uses its URL or tokens.
     */
    private final SowayServer server = standIns.start(new SowayServer());
    private final Application app = RuntimeEnvironment.getApplication();

    private DispositiviActivity openSignedIn() {
        // Stores a connection that carries a freshly issued token, so the page opens signed in.
        // Without it the page shows the sign-in message checked in the last test.
        AssistantHelpers.upsertConnection(app, Stored.soway("soway", "SoWay", server.url(), server.issueToken()));
        DispositiviActivity activity = Robolectric.buildActivity(DispositiviActivity.class).setup().get();
        // The tester title appears once the page has built its body, so lookups made earlier could
        // find nothing.
        Wait.until(() -> shown(activity, "Prova uno strumento") != null);
        return activity;
    }

    private static TextView shown(DispositiviActivity activity, String text) {
        // Returns null when no such text is shown, which lets callers use it with `assertNotNull`
        // and, through `Views.text`, with `assertNull`.
        return Views.text(activity.bodyLayout, text);
    }

    /** The card of the device with that name. */
    private static View card(DispositiviActivity activity, String name) {
        // Takes the name label's grandparent as the card. If the name is absent, this throws a
        // NullPointerException instead of failing an assertion.
        return (View) shown(activity, name).getParent().getParent();
    }

    @Test
    public void theRegisteredDevicesShowAsCards() throws Exception {
        // Only this device gets a status and a mode, so its card shows "risponde" and a mode row,
        // while the second card shows "muto" and no mode row.
        JSONObject phone = server.fleet.addDevice("Telefono di Marta", "telefono").put("status", "online")
                .put("mode", "agente").put("last_seen", "2026-01-12 10:00:00");
        server.fleet.addDevice("Cassa del bar", "iot").put("pos_config_name", "Bar").put("url", "https://cassa.example");
        DispositiviActivity activity = openSignedIn();

        assertNotNull(shown(activity, "la sessione principale \u00b7 " + server.url().substring(7)));
        View first = card(activity, "Telefono di Marta");
        assertNotNull(Views.text(first, "risponde"));
        assertNotNull(Views.text(first, "numero: " + phone.getInt("id")));
        assertNotNull(Views.text(first, "tipo: telefono"));
        assertNotNull(Views.text(first, "modo: agente"));
        assertNotNull(Views.text(first, "ultimo segnale: 2026-01-12 10:00:00"));
        View second = card(activity, "Cassa del bar");
        assertNotNull(Views.text(second, "muto"));
        assertNotNull(Views.text(second, "cassa: Bar"));
        assertNotNull(Views.text(second, "indirizzo: https://cassa.example"));
        // With no mode on the device, the card has no mode row at all rather than an empty "modo:
        // " row.
        assertNull(Views.text(second, "modo: "));
    }

    @Test
    public void aDeviceGetsANewPairingCodeFromTheServer() throws Exception {
        JSONObject phone = server.fleet.addDevice("Telefono di Marta", "telefono");
        DispositiviActivity activity = openSignedIn();

        Views.button(card(activity, "Telefono di Marta"), "Rigenera il codice").performClick();

        // This toast is read right after the click, so it must be shown before the server answers.
        assertEquals("Chiedo un codice nuovo\u2026", ShadowToast.getTextOfLatestToast());
        // Waits for three things: the server has stored a code on the device record, `loading` is
        // cleared, and the final toast has replaced the first one.
        Wait.until(() -> phone.has("codice") && !activity.loading
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Nuovo codice"));
        assertEquals("Nuovo codice per Telefono di Marta: " + phone.getString("codice") + ". Vale un quarto d'ora.",
                ShadowToast.getTextOfLatestToast());
        // The issued code must be exactly six digits.
        assertTrue(phone.getString("codice").matches("\\d{6}"));
    }

    @Test
    public void aToolRunsWithItsArgumentsAndItsAnswerShows() throws Exception {
        // Gives `vehicles_list` one vehicle to return in the second run.
        server.fleet.addVehicle("Panda", "auto");
        DispositiviActivity activity = openSignedIn();
        View tester = Views.card(activity, "Prova uno strumento");
        TextView answer = Views.text(tester, "La risposta compare qui.");

        // With the fields as the page fills them, a run returns a JSON object whose `name` field
        // is checked.
        Views.button(tester, "Esegui").performClick();
        Wait.until(() -> answer.getText().toString().startsWith("{"));
        assertEquals("Marta Rossi", new JSONObject(answer.getText().toString()).getString("name"));

        Views.field(tester, "nome dello strumento").setText("vehicles_list");
        // With a limit of 1 and a single vehicle, the answer still has to contain that vehicle.
        Views.field(tester, "argomenti in JSON").setText("{\"limite\": 1}");
        Views.button(tester, "Esegui").performClick();
        Wait.until(() -> answer.getText().toString().contains("Panda"));
    }

    @Test
    public void theTesterRefusesWhatItCannotSendAndShowsWhatTheServerRefuses() {
        DispositiviActivity activity = openSignedIn();
        View tester = Views.card(activity, "Prova uno strumento");
        TextView answer = Views.text(tester, "La risposta compare qui.");

        Views.field(tester, "argomenti in JSON").setText("{limite: ");
        Views.button(tester, "Esegui").performClick();
        assertEquals("Gli argomenti non sono JSON valido", ShadowToast.getTextOfLatestToast());
        // The arguments are still invalid JSON here, yet the toast is about the name. So the name
        // is checked before the arguments.
        Views.field(tester, "nome dello strumento").setText("");
        Views.button(tester, "Esegui").performClick();
        assertEquals("Scrivi il nome dello strumento", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server, so the answer still holds its placeholder.
        assertEquals("La risposta compare qui.", answer.getText().toString());

        Views.field(tester, "nome dello strumento").setText("teletrasporto");
        // Empty arguments are accepted and the call goes out. The server's refusal of the unknown
        // tool shows in the answer after the "Non ha risposto: " prefix.
        Views.field(tester, "argomenti in JSON").setText("");
        Views.button(tester, "Esegui").performClick();
        Wait.until(() -> answer.getText().toString().startsWith("Non ha risposto"));
        assertEquals("Non ha risposto: MCP tools/call: strumento sconosciuto: teletrasporto", answer.getText().toString());
    }

    @Test
    public void withNoDevicesThePageSaysHowToPairOne() {
        DispositiviActivity activity = openSignedIn();

        assertNotNull(shown(activity, "Nessun dispositivo accoppiato.\n\nSi accoppiano dalla rotella in alto, sotto Agente: il gestionale genera un codice a sei cifre che dura un quarto d'ora."));
    }

    @Test
    public void aDeviceWithoutANumberGetsNoCode() throws Exception {
        // Without an id, the page refuses locally with a toast and sends no request.
        server.fleet.addDevice("Senza numero", "telefono").remove("id");
        DispositiviActivity activity = openSignedIn();

        Views.button(card(activity, "Senza numero"), "Rigenera il codice").performClick();

        assertEquals("Questo dispositivo non ha un numero", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSigningInThePageSaysWhereToSignIn() {
        // No connection is stored, so the page is built without `openSignedIn` and shows where to
        // sign in.
        DispositiviActivity activity = Robolectric.buildActivity(DispositiviActivity.class).setup().get();

        assertNotNull(shown(activity, "Non sei ancora entrato nel tuo gestionale.\n\nI dispositivi stanno li': apri Connetti e fai l'accesso."));
    }
}
