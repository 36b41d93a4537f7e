package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import app.ui.AssistantHelpers;
import app.ui.Connection;
import app.ui.ConnectionType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.SowayServer;

/** The welcome sign-in: "Accedi" signs in to the typed SoWay space in the browser, "Registrati" opens its sign-up page. */
@RunWith(RobolectricTestRunner.class)
public class AccessoActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SowayServer soway = standIns.start(new SowayServer());

    @Test
    public void signingInFromTheWelcomeScreenLinksTheSowaySpace() throws Exception {
        AccessoActivity activity = Robolectric.buildActivity(AccessoActivity.class).setup().get();

        field(activity).setText(soway.url() + "/");
        Views.text(activity.getWindow().getDecorView(), "Accedi").performClick();
        assertEquals("Preparo l'accesso…", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(OAuthRedirectActivity.class, Browser.open(Wait.startedActivity())).setup();
        assertEquals(OdooSetupActivity.class.getName(), Wait.startedActivity().getComponent().getClassName());

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Collegato a "));
        Connection space = AssistantHelpers.loadConnections(context).get(0);
        assertEquals(ConnectionType.SOWAY, space.type);
        assertEquals(soway.url(), space.baseUrl);
        assertTrue(soway.accessTokens.containsKey(space.mcpToken));
        assertTrue(soway.refreshTokens.containsKey(space.mcpRefresh));
        assertTrue(space.isActive());
        Robolectric.buildActivity(ConnessioniActivity.class).setup();
        assertEquals(1, AssistantHelpers.loadConnections(context).stream().filter(c -> c.type == ConnectionType.SOWAY).count());
    }

    @Test
    public void registerOpensTheSignUpPageOfTheTypedSpaceOrOfThePortal() {
        AccessoActivity activity = Robolectric.buildActivity(AccessoActivity.class).setup().get();

        field(activity).setText("https://spazio.example/");
        Views.text(activity.getWindow().getDecorView(), "Registrati").performClick();
        assertEquals("https://spazio.example/registrati", Wait.startedActivity().getDataString());

        field(activity).setText("");
        Views.text(activity.getWindow().getDecorView(), "Registrati").performClick();
        assertEquals("https://portal.example/registrati", Wait.startedActivity().getDataString());
    }

    @Test
    public void anAddressWithoutHttpIsRefused() {
        AccessoActivity activity = Robolectric.buildActivity(AccessoActivity.class).setup().get();

        field(activity).setText("spazio.example");
        Views.text(activity.getWindow().getDecorView(), "Accedi").performClick();

        assertEquals("L'indirizzo deve iniziare con http", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(soway.clients.isEmpty());
    }

    private static EditText field(AccessoActivity activity) {
        return Views.find(activity.getWindow().getDecorView(), EditText.class);
    }
}
