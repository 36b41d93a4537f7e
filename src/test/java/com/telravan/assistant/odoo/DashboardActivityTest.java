/*
 * Tests DashboardActivity's setup checklist. Each card is found by its title, its status is the
 * card's third child, and its button is the first Button inside it. Stored seeds connections,
 * chats and the odoo_agent preferences before the activity is built, because the statuses are read
 * when the activity is set up.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ui.Chat;
import app.ui.Connection;
import app.ui.ConnectionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The setup checklist: the six cards' statuses follow what is stored, and each button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * The order of TITLES matches the screens array and the expected status lists.
     */
    private static final String[] TITLES = {"Il tuo spazio SoWay", "Connetti", "Chat", "Agente", "Siti WordPress", "Configurazione"};

    @Test
    public void withNothingStoredEveryStepIsStillToDo() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        assertEquals(Arrays.asList("•  nessuno spazio collegato", "•  ancora nessuna", "•  nessuna chat",
                "facoltativo  ·  non accoppiato", "facoltativo  ·  nessun sito", "facoltativo  ·  niente di predefinito"),
                statuses(activity));
    }

    @Test
    public void statusesFollowTheStoredConnectionsChatsAndAgent() throws Exception {
        // SOWAY has an MCP token, so it shows as connected. ODOO has a nonzero expiredAt, which
        // counts as one access to redo. WORDPRESS has a wpToken, which counts as one site.
        Stored.connections(connection("a1", ConnectionType.SOWAY, "tok", "", 0L),
                connection("b2", ConnectionType.ODOO, "old", "", 1700000000000L),
                connection("c3", ConnectionType.WORDPRESS, "", "wp", 0L));
        // The chat references connection a1, the SoWay one, and is counted as one ready chat.
        Stored.chats(new Chat("x1", "Casa", Collections.singletonList("a1"), Collections.emptyList(), "http://127.0.0.1:1/v1", "k", "modello-a", "", -1.0, 0, "", 0));
        // commit() writes synchronously, so the preferences are in place before the activity reads
        // them. chat_model becomes the Configurazione status.
        Stored.prefs("odoo_agent").edit().putInt("device_id", 7).putString("token", "t")
                .putString("base_url", "http://127.0.0.1:1").putBoolean("attivo", true).putString("chat_model", "modello-b").commit();

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        assertEquals(Arrays.asList("✓  collegato", "!  1 da rifare: l'accesso e' scaduto", "✓  1 pronte",
                "✓  accoppiato, attivo", "✓  1 siti", "facoltativo  ·  modello-b"), statuses(activity));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Class<?>[] screens = {AccessoActivity.class, ConnessioniActivity.class, ChatListActivity.class,
                OdooSetupActivity.class, ConnessioniActivity.class, ConfigActivity.class};

        for (int i = 0; i < TITLES.length; i++) {
            Views.find(card(activity, TITLES[i]), Button.class).performClick();
            // The title is the assertion message, so a failure names the card whose button opened
            // the wrong screen.
            assertEquals(TITLES[i], screens[i].getName(),
                    Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static Connection connection(String id, ConnectionType type, String mcpToken, String wpToken, long expiredAt) {
        // The id doubles as the name. The argument before the last is expiredAt, and 0 counts as
        // not expired.
        return new Connection(id, type, id, "http://127.0.0.1:1", mcpToken, "", "", "", wpToken, "", "", 0, 0, true, expiredAt, null);
    }

    private static List<String> statuses(Activity activity) {
        List<String> out = new ArrayList<>();
        for (String title : TITLES) {
            out.add(((TextView) card(activity, title).getChildAt(2)).getText().toString());
        }
        return out;
    }

    /** The card whose heading row shows the title. */
    private static ViewGroup card(Activity activity, String title) {
        // Views.card matches the view showing the title. Its parent is the whole card, so child
        // and button lookups cover every row.
        return (ViewGroup) Views.card(activity, title).getParent();
    }
}
