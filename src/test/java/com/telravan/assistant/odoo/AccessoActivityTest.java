package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.AssistantHelpers;
import app.ui.Connection;
import app.ui.ConnectionType;

import org.junit.After;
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
    private final Context context = RuntimeEnvironment.getApplication();
    private final SowayServer soway = new SowayServer();

    {
        soway.start();
    }

    @After
    public void stop() {
        soway.close();
    }

    @Test
    public void signingInFromTheWelcomeScreenKeepsTheTokensAndConnessioniShowsTheSpace() throws Exception {
        AccessoActivity activity = Robolectric.buildActivity(AccessoActivity.class).setup().get();

        field(activity).setText(soway.url() + "/");
        find(activity.getWindow().getDecorView(), "Accedi").performClick();
        assertEquals("Preparo l'accesso…", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(OAuthRedirectActivity.class, Browser.open(started())).setup();
        assertEquals(OdooSetupActivity.class.getName(), started().getComponent().getClassName());

        SharedPreferences agent = context.getSharedPreferences("odoo_agent", 0);
        assertEquals(soway.url(), agent.getString("base_url", ""));
        assertTrue(soway.accessTokens.containsKey(agent.getString("mcp_token", "")));
        assertTrue(soway.refreshTokens.containsKey(agent.getString("mcp_refresh", "")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Collegato a "));
        Robolectric.buildActivity(ConnessioniActivity.class).setup();
        Connection space = AssistantHelpers.loadConnections(context).get(0);
        assertEquals(ConnectionType.SOWAY, space.type);
        assertEquals(agent.getString("mcp_token", ""), space.mcpToken);
        assertTrue(space.isActive());
    }

    @Test
    public void registerOpensTheSignUpPageOfTheTypedSpaceOrOfThePortal() {
        AccessoActivity activity = Robolectric.buildActivity(AccessoActivity.class).setup().get();

        field(activity).setText("https://spazio.example/");
        find(activity.getWindow().getDecorView(), "Registrati").performClick();
        assertEquals("https://spazio.example/registrati", started().getDataString());

        field(activity).setText("");
        find(activity.getWindow().getDecorView(), "Registrati").performClick();
        assertEquals("https://portal.example/registrati", started().getDataString());
    }

    @Test
    public void anAddressWithoutHttpIsRefused() {
        AccessoActivity activity = Robolectric.buildActivity(AccessoActivity.class).setup().get();

        field(activity).setText("spazio.example");
        find(activity.getWindow().getDecorView(), "Accedi").performClick();

        assertEquals("L'indirizzo deve iniziare con http", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(soway.clients.isEmpty());
    }

    /** The next activity the app starts, once it has started one. */
    private static Intent started() {
        Wait.until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static EditText field(AccessoActivity activity) {
        return (EditText) first(activity.getWindow().getDecorView(), EditText.class, null);
    }

    private static View find(View root, String text) {
        return first(root, TextView.class, text);
    }

    private static View first(View view, Class<? extends View> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = first(((ViewGroup) view).getChildAt(i), type, text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
