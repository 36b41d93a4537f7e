/*
 * Runs ConnessioniActivity under Robolectric against a stubs.SowayServer and a
 * stubs.WordPressSite, checking each connection card's rows and buttons and what each action
 * stores through AssistantHelpers. A test seeds connections and chats with Stored and opens the
 * screen, then clicks a card's emoji button or "Aggiungi". It fills the dialog's fields in order
 * with type, confirms with press, and reads the stored Connection back by name. card finds a card
 * by its first TextView and texts flattens it into its visible non-editable strings, so most
 * assertions compare whole cards. The sign-in tests follow the browser intent through Browser.open
 * into OAuthRedirectActivity, and Wait covers the background calls to the servers.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AssistantHelpers;
import app.ui.Chat;
import app.ui.Connection;
import app.ui.ConnectionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.SowayServer;
import stubs.WordPressSite;

/** The Connessioni screen: its cards, adding, signing in, checking, renaming, tools and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ConnessioniActivityTest {
    /**
     * Declared before the servers below, since field initialisers run in order and the servers are
     * started through this rule.
     */
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SowayServer soway = standIns.start(new SowayServer());
    private final WordPressSite site = standIns.start(new WordPressSite());

    @Test
    public void listShowsOneCardPerConnectionAddsThePhoneAndMigratesTheOldServerOnce() throws Exception {
        // Settings for a single server stored in "odoo_agent"; opening the screen turns them into
        // a connection of type SOWAY.
        context.getSharedPreferences("odoo_agent", 0).edit().putString("base_url", soway.url()).putString("mcp_token", "vecchio")
                .putString("chat_endpoint", "http://127.0.0.1:1/v1").putString("chat_model", "m").commit();
        // Three connections are stored. After opening there are 5: the migrated server and "Questo
        // telefono" are added.
        Stored.connections(site("wp1", "Blog", "tok", "codice", Collections.emptyList()),
                connection("od1", ConnectionType.ODOO, "Palestra", "http://127.0.0.1:2", "scaduto", "", 1700000000000L, null),
                connection("od2", ConnectionType.ODOO, "Negozio", "http://127.0.0.1:3", "", "", 0L, null));

        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();
        // A second opening leaves the count at 5, so the migration and the phone connection are
        // each added only once.
        Robolectric.buildActivity(ConnessioniActivity.class).setup();

        List<Connection> stored = AssistantHelpers.loadConnections(context);
        assertEquals(5, stored.size());
        Connection migrated = stored.stream().filter(c -> c.type == ConnectionType.SOWAY).findFirst().get();
        assertEquals(Arrays.asList(migrated.name, "SoWay  ·  " + soway.url(), "collegata", "Gestisci il tuo abbonamento →",
                "strumenti: tutti (mai scelto)", "↪", "✎", "⚙", "🗑"), texts(card(activity, migrated.name)));
        // The migrated connection becomes the only source of the first stored chat.
        assertEquals(Collections.singletonList(migrated.id), AssistantHelpers.loadChats(context).get(0).sources);
        // The site was stored with an empty tool list, which reads "nessuno strumento acceso"; a
        // null list, as on the other cards, reads "tutti (mai scelto)".
        assertEquals(Arrays.asList("Blog", "WordPress  ·  " + site.url(), "collegata",
                "nessuno strumento acceso: la chat non vedra' niente", "🔎", "🔑", "✎", "⚙", "🗑"), texts(card(activity, "Blog")));
        // A non-zero expiredAt shows the expired status with the sign-in button. An empty token,
        // as on the next card, shows "non collegata" with no tools row and no tools button.
        assertEquals(Arrays.asList("Palestra", "Odoo  ·  http://127.0.0.1:2", "accesso scaduto — rientra",
                "strumenti: tutti (mai scelto)", "🔐", "✎", "⚙", "🗑"), texts(card(activity, "Palestra")));
        assertEquals(Arrays.asList("Negozio", "Odoo  ·  http://127.0.0.1:3", "non collegata", "🔐", "✎", "🗑"),
                texts(card(activity, "Negozio")));
        assertEquals(Arrays.asList("Questo telefono", "Telefono  ·  locale", "collegata", "strumenti: tutti (mai scelto)",
                "↪", "✎", "⚙", "🗑"), texts(card(activity, "Questo telefono")));
    }

    @Test
    public void addingASowayConnectionSavesItAndOpensItsSignInInTheBrowser() throws Exception {
        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();

        click(Views.text(activity.getWindow().getDecorView(), "Aggiungi"));
        // Item 0 of the add list is the form for this server type, whose address field is
        // prefilled with an example address.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://acme.example", fields(form).get(0).getText().toString());
        // The address is typed with a trailing slash; the stored baseUrl has none.
        fields(form).get(0).setText(soway.url() + "/");
        fields(form).get(1).setText("Ufficio");
        press(form);

        Connection added = byName("Ufficio");
        assertEquals(ConnectionType.SOWAY, added.type);
        assertEquals(soway.url(), added.baseUrl);
        assertEquals("non collegata", texts(card(activity, "Ufficio")).get(2));
        // After saving, the app registers a client on the server and opens its authorize URL. The
        // client_id matches the stored clientId, and the state begins with the connection id
        // followed by "|".
        Intent browser = browserIntent();
        Uri authorize = browser.getData();
        assertEquals(soway.url() + "/odoo-gpt/mcp/authorize", authorize.toString().substring(0, authorize.toString().indexOf('?')));
        assertEquals(byName("Ufficio").clientId, authorize.getQueryParameter("client_id"));
        assertTrue(soway.clients.containsKey(authorize.getQueryParameter("client_id")));
        assertTrue(authorize.getQueryParameter("state").startsWith(added.id + "|"));
    }

    @Test
    public void signingInExchangesTheCodeAndTheConnectionShowsConnected() throws Exception {
        Stored.connections(connection("so1", ConnectionType.SOWAY, "Ufficio", soway.url(), "", "", 0L, null));
        ActivityController<ConnessioniActivity> screen = Robolectric.buildActivity(ConnessioniActivity.class).setup();

        click(Views.text(card(screen.get(), "Ufficio"), "🔐"));
        // Browser.open turns the opened page into the redirect back to the app, and
        // OAuthRedirectActivity exchanges the code for tokens.
        Robolectric.buildActivity(OAuthRedirectActivity.class, Browser.open(browserIntent())).setup();
        Intent next = Wait.startedActivity();

        Connection signedIn = byName("Ufficio");
        assertTrue(soway.accessTokens.containsKey(signedIn.mcpToken));
        assertTrue(soway.refreshTokens.containsKey(signedIn.mcpRefresh));
        // The pending state is cleared to "" once used; the "?" default tells a missing key apart
        // from an empty one.
        assertEquals("", context.getSharedPreferences("odoo_agent", 0).getString("oauth_state", "?"));
        assertEquals("Collegato a Ufficio: strumenti attivi", ShadowToast.getTextOfLatestToast());
        assertEquals(OdooSetupActivity.class.getName(), next.getComponent().getClassName());
        // pause and resume rebuild the cards from storage.
        screen.pause().resume();
        assertEquals(Arrays.asList("Ufficio", "SoWay  ·  " + soway.url(), "collegata", "Gestisci il tuo abbonamento →",
                "strumenti: tutti (mai scelto)", "↪", "✎", "⚙", "🗑"), texts(card(screen.get(), "Ufficio")));
    }

    @Test
    public void aRedirectWithAnotherStateIsRefused() throws Exception {
        Stored.connections(connection("so1", ConnectionType.SOWAY, "Ufficio", soway.url(), "", "", 0L, null));
        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();
        click(Views.text(card(activity, "Ufficio"), "🔐"));
        Intent back = Browser.open(browserIntent());

        // Keeps the real code but changes the state to "so1|altro", a value the app did not issue;
        // the redirect is refused and no tokens are issued.
        Uri forged = back.getData().buildUpon().clearQuery().appendQueryParameter("code", back.getData().getQueryParameter("code"))
                .appendQueryParameter("state", "so1|altro").build();
        Robolectric.buildActivity(OAuthRedirectActivity.class, back.setData(forged)).setup();

        assertEquals("Accesso non riuscito: risposta non valida", ShadowToast.getTextOfLatestToast());
        assertEquals("", byName("Ufficio").mcpToken);
        assertTrue(soway.accessTokens.isEmpty());
    }

    @Test
    public void aSiteAddedByHandIsCheckedGetsItsRenewalKeyAndItsAreaAndSiteChats() throws Exception {
        // A chat already exists, so adding the site creates its area and site chats alongside it.
        Stored.chats(new Chat("c1", "Casa", Collections.emptyList(), Collections.emptyList(), "http://127.0.0.1:1/v1", "k", "modello", "", -1.0, 0, "", 0));
        site.addUser(7, "Anna", "tok-anna", "codice-anna");
        site.name = "Il blog di Anna";
        site.wpGpt.pluginVersion = "2.1";
        site.wpGpt.roles.put(7, "Editore");
        site.wpGpt.tool("scrivi-articolo", "Scrive un articolo", "/articoli", "POST");
        site.wpGpt.tool("leggi-articoli", "Legge gli articoli", "/articoli", "GET");
        site.wpGpt.area = new JSONObject().put("etichetta", "Diario di Anna").put("puo", new JSONArray().put("scrivere"));
        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();

        click(Views.text(activity.getWindow().getDecorView(), "Aggiungi"));
        // Item 2 is the site form, whose fields are, in order: address, name, token, user code and
        // a last field left empty.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        type(fields(form), site.url(), "Blog", "tok-anna", "codice-anna", "");
        press(form);
        // Saving checks the site in the background; the form is replaced by a report dialog when
        // the check is done.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != form);

        Connection added = byName("Blog");
        assertEquals(7, added.wpUserId);
        // The renewal key stored on the connection maps to user 7 on the site.
        assertEquals(Integer.valueOf(7), site.wpGpt.renewalKeys.get(added.wpRenewal));
        // A null tool list means the tools were never chosen.
        assertNull(added.grantedAccess);
        ShadowAlertDialog report = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Blog", report.getTitle().toString());
        // The report joins the site name, plugin version, role and route count, which here is 2
        // for the two tools.
        assertEquals("Il blog di Anna · plugin 2.1 · ruolo Editore · 2 rotte", report.getMessage().toString());
        assertEquals("Area Diario di Anna attiva: la trovi nel menu", ShadowToast.getTextOfLatestToast());
        // The area chat has id "area_" plus the connection id, and its tools are every site tool
        // prefixed with the connection id and ":".
        Chat area = AssistantHelpers.findChatById(context, "area_" + added.id);
        assertEquals(Arrays.asList(added.id + ":scrivi-articolo", added.id + ":leggi-articoli"), area.tools);
        assertEquals(Collections.singletonList(added.id), AssistantHelpers.findChatById(context, "sito_" + added.id).sources);
    }

    @Test
    public void aWwwNetworkSiteWithAHomeIsLinkedToItsHomeChat() throws Exception {
        Stored.chats(new Chat("c1", "Casa", Collections.emptyList(), Collections.emptyList(), "http://127.0.0.1:1/v1", "k", "modello", "", -1.0, 0, "", 0));
        site.addUser(3, "Bea", "tok-bea", "codice-bea");
        site.wpGpt.tool("homeassistant", "La casa", "/casa", "POST");
        site.wpGpt.home = new JSONObject().put("attiva", true).put("nome", "Casa al mare");
        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();

        click(Views.text(activity.getWindow().getDecorView(), "Aggiungi"));
        // Item 3 adds a site of type WWW_NETWORK.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        type(fields(form), site.url(), "Mare", "tok-bea", "codice-bea", "");
        press(form);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != form);

        Connection added = byName("Mare");
        assertEquals(ConnectionType.WWW_NETWORK, added.type);
        // An active home creates the chat "casa_" plus the connection id, holding only the
        // homeassistant tool.
        Chat home = AssistantHelpers.findChatById(context, "casa_" + added.id);
        assertEquals(Collections.singletonList(added.id + ":homeassistant"), home.tools);
        assertEquals("Casa collegata alla chat Mare", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInputsTheFormsCheckAreRefused() throws Exception {
        Stored.connections(connection("so1", ConnectionType.SOWAY, "Ufficio", soway.url(), "tok", "", 0L, null));
        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();

        click(Views.text(activity.getWindow().getDecorView(), "Aggiungi"));
        // Item 1 is the address form: an address without "http" is refused.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
        type(fields(address), "palestra.example", "Palestra");
        press(address);
        assertEquals("L'indirizzo deve iniziare con http", ShadowToast.getTextOfLatestToast());

        click(Views.text(activity.getWindow().getDecorView(), "Aggiungi"));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog siteForm = ShadowAlertDialog.getLatestAlertDialog();
        // An empty token is refused even with the address and user code filled in.
        type(fields(siteForm), site.url(), "Blog", "", "codice", "");
        press(siteForm);
        assertEquals("Servono indirizzo e token", ShadowToast.getTextOfLatestToast());

        click(Views.text(card(activity, "Ufficio"), "✎"));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // The edit dialog also refuses an address that does not start with "http".
        type(fields(edit), "Altro nome", "ftp://altrove");
        press(edit);
        assertEquals("L'indirizzo deve iniziare con http", ShadowToast.getTextOfLatestToast());

        // None of the refused forms stored anything or opened any page.
        assertEquals(Arrays.asList("Ufficio", "Questo telefono"), names());
        assertEquals("tok", byName("Ufficio").mcpToken);
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theStatusButtonShowsWhatTheSiteSays() throws Exception {
        site.addUser(7, "Anna", "tok-anna", "codice-anna");
        site.name = "Il blog di Anna";
        site.wpGpt.roles.put(7, "Autore");
        site.wpGpt.tool("leggi-articoli", "Legge gli articoli", "/articoli", "GET");
        Stored.connections(site("wp1", "Blog", "tok-anna", "codice-anna", null));
        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();

        click(Views.text(card(activity, "Blog"), "🔎"));
        assertEquals("Chiedo al sito…", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog status = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Stato di Blog", status.getTitle().toString());
        assertEquals("Il blog di Anna · plugin 1.0 · ruolo Autore · 1 rotte", status.getMessage().toString());
    }

    @Test
    public void renamingKeepsTheAccessAndANewAddressDropsIt() throws Exception {
        Stored.connections(connection("so1", ConnectionType.SOWAY, "Ufficio", soway.url(), "tok", "ref", 0L, Collections.singletonList("a")));
        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();

        click(Views.text(card(activity, "Ufficio"), "✎"));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Modifica Ufficio", Shadows.shadowOf(rename).getTitle().toString());
        // Renaming while keeping the same address leaves the token and the connected state in
        // place.
        type(fields(rename), "Sede", soway.url());
        press(rename);
        assertEquals("tok", byName("Sede").mcpToken);
        assertEquals("collegata", texts(card(activity, "Sede")).get(2));

        click(Views.text(card(activity, "Sede"), "✎"));
        AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
        // A new address keeps the id but clears the token, refresh token, client id and client
        // secret, so the card goes back to "non collegata".
        type(fields(move), "Sede", "http://127.0.0.1:9");
        press(move);
        Connection moved = byName("Sede");
        assertEquals("so1", moved.id);
        assertEquals(Arrays.asList("http://127.0.0.1:9", "", "", "", ""),
                Arrays.asList(moved.baseUrl, moved.mcpToken, moved.mcpRefresh, moved.clientId, moved.clientSecret));
        assertEquals(Arrays.asList("Sede", "SoWay  ·  http://127.0.0.1:9", "non collegata", "🔐", "✎", "🗑"),
                texts(card(activity, "Sede")));
    }

    @Test
    public void theToolPickerStoresTheToolsTheConnectionGrants() throws Exception {
        // Three tools on the server; the connection below gets a token the server has issued, so
        // listing them succeeds.
        soway.tool("fatture", "Le fatture", args -> "[]");
        soway.tool("clienti", "I clienti", args -> "[]");
        soway.tool("ordini", "Gli ordini", args -> "[]");
        Stored.connections(connection("so1", ConnectionType.SOWAY, "Ufficio", soway.url(), soway.issueToken(), "", 0L, null));
        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();

        click(Views.text(card(activity, "Ufficio"), "⚙"));
        assertEquals("Leggo gli strumenti di Ufficio…", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ufficio · cosa offre", Shadows.shadowOf(picker).getTitle().toString());
        List<String> offered = new ArrayList<>();
        // Collects the label of every checkbox the picker offers.
        for (TextView box : Views.all(picker.getWindow().getDecorView(), CheckBox.class)) {
            offered.add(box.getText().toString());
        }
        // The stored list afterwards is the offered list minus "clienti", so the click unchecks
        // it.
        click(Views.text(picker.getWindow().getDecorView(), "clienti"));
        press(picker);

        offered.remove("clienti");
        assertEquals(offered, byName("Ufficio").grantedAccess);
        // The toast counts the tools switched on out of all the offered tools, here 2 of 3.
        assertEquals(offered.size() + " accesi su " + (offered.size() + 1), ShadowToast.getTextOfLatestToast());
        assertEquals(offered.size() + " strumenti accesi", texts(card(activity, "Ufficio")).get(4));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndARejectedOneMarksTheConnectionExpired() throws Exception {
        soway.tool("fatture", "Le fatture", args -> "[]");
        soway.clients.put("cli-1", "segreto");
        soway.refreshTokens.put("rinnovo-1", "cli-1");
        // The access token "vecchio" is unknown to the server, but the refresh token "rinnovo-1"
        // is registered for client "cli-1" with its secret.
        Connection stale = new Connection("so1", ConnectionType.SOWAY, "Ufficio", soway.url(), "vecchio", "rinnovo-1",
                "cli-1", "segreto", "", "", "", 0, 0, true, 0L, null);
        Stored.connections(stale);
        ActivityController<ConnessioniActivity> screen = Robolectric.buildActivity(ConnessioniActivity.class).setup();

        click(Views.text(card(screen.get(), "Ufficio"), "⚙"));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The refresh used up the old refresh token, and the new access and refresh tokens are
        // stored on the connection.
        assertFalse(soway.refreshTokens.containsKey("rinnovo-1"));
        press(ShadowAlertDialog.getLatestAlertDialog());
        Connection refreshed = byName("Ufficio");
        assertTrue(refreshed.grantedAccess.contains("fatture"));
        assertTrue(soway.accessTokens.containsKey(refreshed.mcpToken));
        assertTrue(soway.refreshTokens.containsKey(refreshed.mcpRefresh));

        // Reset so that the null check below sees only a dialog opened after this point.
        ShadowAlertDialog.reset();
        // With the access token expired and no refresh token accepted, the connection gets a
        // positive expiredAt, a toast tells the user to sign in again, and no picker opens.
        soway.expireAccessTokens();
        soway.refreshTokens.clear();
        click(Views.text(card(screen.get(), "Ufficio"), "⚙"));
        Wait.until(() -> byName("Ufficio").expiredAt > 0);
        Wait.until(() -> "Ufficio: l'accesso e' scaduto, rientra".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        screen.pause().resume();
        // After the rebuild the card shows the expired status and the sign-in button.
        assertEquals(Arrays.asList("accesso scaduto — rientra", "🔐"),
                Arrays.asList(texts(card(screen.get(), "Ufficio")).get(2), texts(card(screen.get(), "Ufficio")).get(5)));
    }

    @Test
    public void deletingRemovesTheConnectionAndItsPlaceInTheChats() throws Exception {
        Stored.connections(connection("so1", ConnectionType.SOWAY, "Ufficio", soway.url(), "tok", "", 0L, null),
                site("wp1", "Blog", "t", "c", null));
        // The chat uses both connections as sources.
        Stored.chats(new Chat("c1", "Lavoro", Arrays.asList("so1", "wp1"), Collections.emptyList(), "", "", "", "", -1.0, 0, "", 0));
        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();

        // Deleting takes no confirmation and also removes the connection from every chat's
        // sources.
        click(Views.text(card(activity, "Ufficio"), "🗑"));

        assertEquals(Arrays.asList("Blog", "Questo telefono"), names());
        assertEquals(Collections.singletonList("wp1"), AssistantHelpers.findChatById(context, "c1").sources);
        assertEquals("Eliminata", ShadowToast.getTextOfLatestToast());
        assertNull(card(activity, "Ufficio"));
    }

    @Test
    public void theSubscriptionRowOpensTheSpacesSubscriptionPage() throws Exception {
        Stored.connections(connection("so1", ConnectionType.SOWAY, "Ufficio", soway.url(), "tok", "", 0L, null));
        ConnessioniActivity activity = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();

        ((View) Views.text(card(activity, "Ufficio"), "Gestisci il tuo abbonamento →").getParent()).performClick();

        Intent portal = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PortaleActivity.class.getName(), portal.getComponent().getClassName());
        // The portal opens with the connection id in "fonte" and the section name in "dove".
        assertEquals(Arrays.asList("so1", "abbonamento"), Arrays.asList(portal.getStringExtra("fonte"), portal.getStringExtra("dove")));
    }

    // ---- helpers ----

    private static Connection connection(String id, ConnectionType type, String name, String base, String mcpToken,
            String mcpRefresh, long expiredAt, List<String> tools) {
        // The remaining constructor slots get empty strings, zeros and true as they stand.
        return new Connection(id, type, name, base, mcpToken, mcpRefresh, "", "", "", "", "", 0, 0, true, expiredAt, tools);
    }

    private Connection site(String id, String name, String token, String userCode, List<String> tools) {
        // The address is always the running site's, and the token and user code go into their own
        // slots.
        return new Connection(id, ConnectionType.WORDPRESS, name, site.url(), "", "", "", "", token, userCode, "", 0, 0, true, 0L, tools);
    }

    private Connection byName(String name) {
        for (Connection c : AssistantHelpers.loadConnections(context)) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        // Fails the test with the missing name rather than returning null.
        throw new AssertionError("no connection " + name);
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (Connection c : AssistantHelpers.loadConnections(context)) {
            out.add(c.name);
        }
        return out;
    }

    /** The sign-in page the app opened in the browser. */
    private static Intent browserIntent() {
        Intent view = Wait.startedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    /** The card whose first line is the connection's name, or null. */
    private static ViewGroup card(ConnessioniActivity activity, String name) {
        // Looks only at the direct children of dentro that are LinearLayouts whose first child is
        // a TextView with exactly that text.
        for (int i = 0; i < activity.dentro.getChildCount(); i++) {
            View child = activity.dentro.getChildAt(i);
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof TextView
                    && name.contentEquals(((TextView) ((LinearLayout) child).getChildAt(0)).getText())) {
                return (ViewGroup) child;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // EditTexts are skipped so typed values stay out; the depth-first walk keeps the on-screen
        // order, which the list assertions rely on.
        if (view instanceof TextView && !(view instanceof EditText)) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void click(TextView view) {
        assertNotNull(view);
        view.performClick();
    }

    private static List<EditText> fields(AlertDialog dialog) {
        return Views.all(dialog.getWindow().getDecorView(), EditText.class);
    }

    /** Presses the dialog's positive button; its listener runs from the main looper. */
    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Values go to the fields in order. Fewer values leave the later fields as they are, and more
     * values than fields throw IndexOutOfBoundsException.
     */
    private static void type(List<EditText> fields, String... values) {
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
    }
}
