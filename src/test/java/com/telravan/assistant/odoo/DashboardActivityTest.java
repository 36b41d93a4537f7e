package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ui.Chat;
import app.ui.Connection;
import app.ui.ConnectionType;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The setup checklist: the six cards' statuses follow what is stored, and each button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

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
        Context context = RuntimeEnvironment.getApplication();
        JSONArray connections = new JSONArray()
                .put(connection("a1", ConnectionType.SOWAY, "tok", "", 0L).toJson())
                .put(connection("b2", ConnectionType.ODOO, "old", "", 1700000000000L).toJson())
                .put(connection("c3", ConnectionType.WORDPRESS, "", "wp", 0L).toJson());
        JSONArray chats = new JSONArray()
                .put(new Chat("x1", "Casa", Collections.singletonList("a1"), Collections.emptyList(), "http://127.0.0.1:1/v1", "k", "modello-a", "", -1.0, 0, "", 0).toJson());
        context.getSharedPreferences("soway_deposito", 0).edit()
                .putString("connessioni", connections.toString()).putString("chat", chats.toString()).commit();
        context.getSharedPreferences("odoo_agent", 0).edit().putInt("device_id", 7).putString("token", "t")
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
            find(card(activity, TITLES[i]), Button.class).performClick();
            assertEquals(TITLES[i], screens[i].getName(),
                    Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static Connection connection(String id, ConnectionType type, String mcpToken, String wpToken, long expiresAt) {
        return new Connection(id, type, id, "http://127.0.0.1:1", mcpToken, "", "", "", wpToken, "", "", 0, 0, true, expiresAt, null);
    }

    private static java.util.List<String> statuses(Activity activity) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String title : TITLES) {
            out.add(((TextView) card(activity, title).getChildAt(2)).getText().toString());
        }
        return out;
    }

    /** The card whose heading row shows the title. */
    private static ViewGroup card(Activity activity, String title) {
        ViewGroup found = findCard(activity.getWindow().getDecorView(), title);
        assertNotNull(title, found);
        return found;
    }

    private static ViewGroup findCard(View view, String title) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        if (group.getChildCount() == 4 && group.getChildAt(0) instanceof ViewGroup) {
            ViewGroup heading = (ViewGroup) group.getChildAt(0);
            if (heading.getChildCount() == 2 && heading.getChildAt(1) instanceof TextView
                    && title.contentEquals(((TextView) heading.getChildAt(1)).getText())) {
                return group;
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            ViewGroup inner = findCard(group.getChildAt(i), title);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T inner = find(((ViewGroup) view).getChildAt(i), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
