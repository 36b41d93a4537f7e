package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public abstract class SocialFeed {

    /**
     * Each entry pairs a reaction key with the emoji shown for it.
     */
    public static final List reactions = CollectionsKt.listOf(new e9.e_2[] {
        new e9.e_2("mi_piace", "\ud83d\udc4d"),
        new e9.e_2("cuore", "\u2764\ufe0f"),
        new e9.e_2("abbraccio", "\ud83e\udd17"),
        new e9.e_2("risata", "\ud83d\ude06"),
        new e9.e_2("stupore", "\ud83d\ude2e"),
        new e9.e_2("tristezza", "\ud83d\ude22"),
        new e9.e_2("rabbia", "\ud83d\ude21")
    });

    /**
     * Fetches comments with action "commenti" and returns early when the response has no
     * "commenti" array. Entries that are not objects are dropped, and an author for which StringsKt.isBlank
     * holds is shown as "Qualcuno". A second pass keeps only comments whose text does not satisfy
     * StringsKt.isBlank.
     */
    public static List loadComments(final Context context, final JSONObject jsonObject) throws JSONException {
        final JSONArray optJSONArray = postSocialAction(context, "commenti", jsonObject).optJSONArray("commenti");
        if (optJSONArray == null) {
            return EmptyList.INSTANCE;
        }
        final int length = optJSONArray.length();
        int i = 0;
        final x9.a_2 range = m6.a_2.y(0, length);
        final ArrayList comments = new ArrayList<>();
        final Iterator iterator = range.iterator();
        while (true) {
            final x9.b_2 rangeIterator = (x9.b_2) iterator;
            if (!rangeIterator.c) {
                break;
            }
            final JSONObject item = optJSONArray.optJSONObject(rangeIterator.nextInt());
            SocialComment comment = null;
            // Removed comments are skipped.
            if (item != null && !item.optBoolean("tolto")) {
                final int id = item.optInt("id");
                String author = item.optString("autore");
                if (StringsKt.isBlank(author)) {
                    author = "Qualcuno";
                }
                final String text = StringsKt.trim(item.optString("testo")).toString();
                final String when = StringsKt.take(item.optString("quando"), 10);
                final boolean mine = item.optBoolean("mio");
                comment = new SocialComment(id, author, text, when, mine);
            }
            if (comment != null) {
                comments.add(comment);
            }
        }
        final ArrayList visible = new ArrayList<>();
        final int size = comments.size();
        while (i < size) {
            final Object o = comments.get(i);
            i++;
            if (!StringsKt.isBlank(((SocialComment) o).text)) {
                visible.add(o);
            }
        }
        return visible;
    }

    /**
     * Sends a copy of jsonObject with "action" set to s, so the caller's object stays unchanged
     * and any "action" key it had is replaced. Throws SocialNonCollegatoException when no connection qualifies.
     */
    public static JSONObject postSocialAction(final Context context, final String s, final JSONObject jsonObject) throws JSONException {
        // Reactions and comments go through the first connected SoWay connection.
        final ArrayList connections = AssistantHelpers.loadConnections(context);
        final int size = connections.size();
        int i = 0;
        Object found;
        Connection connection;
        // found is left null only when the list runs out without a match.
        do {
            if (i >= size) {
                found = null;
                break;
            }
            found = connections.get(i);
            i++;
            connection = (Connection) found;
        } while (!connection.active || connection.type != ConnectionType.SOWAY);
        final Connection soway = (Connection) found;
        if (soway == null) {
            throw new app.social.SocialNonCollegatoException("SoWay non \u00e8 collegato: reazioni e commenti stanno l\u00ec, non sul sito da cui arriva il post.");
        }
        final JSONObject args = new JSONObject(jsonObject.toString()).put("action", s);
        final String url = soway.baseUrl;
        final String token = soway.mcpToken;
        final String callTool = McpClient.callTool(url, token, "manageSocialReelFeed", args, 90000);
        Object result;
        try {
            result = new JSONObject(callTool);
        } catch (Throwable error) {
            result = w8.a_2.h(error);
        }
        // An unreadable response becomes an empty object.
        return (JSONObject) (e9.g_2.a(result) != null ? new JSONObject() : result);
    }
}
