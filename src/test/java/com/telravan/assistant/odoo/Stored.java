package com.telravan.assistant.odoo;

import android.content.SharedPreferences;

import app.ui.Chat;
import app.ui.Connection;
import app.ui.ConnectionType;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;

/** What the app finds stored, as the user left it: its connections, its chats and their conversations. */
final class Stored {
    private Stored() {
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** A SoWay connection signed in with the token. */
    static Connection soway(String id, String name, String base, String token) {
        return new Connection(id, ConnectionType.SOWAY, name, base, token, "", "", "", "", "", "", 0, 0, true, 0L, null);
    }

    /** A WordPress site's connection with the API token and user code the site issued to that user. */
    static Connection site(String id, String name, String base, String token, String userCode, int userId) {
        return new Connection(id, ConnectionType.WORDPRESS, name, base, "", "", "", "", token, userCode, "", 0, userId, true, 0L, null);
    }

    /** A chat with only a name: no sources, tools or model. */
    static Chat chat(String id, String name) {
        return new Chat(id, name, Collections.emptyList(), Collections.emptyList(), "", "", "", "", -1.0, 0, "", 0);
    }

    /** These connections and no others. */
    static void connections(Connection... connections) {
        JSONArray all = new JSONArray();
        for (Connection c : connections) {
            all.put(c.toJson());
        }
        prefs("soway_deposito").edit().putString("connessioni", all.toString()).commit();
    }

    /** These chats and no others. */
    static void chats(Chat... chats) {
        JSONArray all = new JSONArray();
        for (Chat c : chats) {
            all.put(c.toJson());
        }
        prefs("soway_deposito").edit().putString("chat", all.toString()).commit();
    }

    /** The conversation saved for the chat. */
    static JSONArray conversation(String chatId) {
        try {
            return new JSONArray(prefs("soway_conversazioni").getString(chatId, "[]"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
