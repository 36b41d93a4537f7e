// Stand-in for the app's WordPress plugin on a WordPressSite: the tools manifest
// (/wp-json/wp-gpt/v1/tools-manifest: the site, the user's role, the plugin's routes, and the
// site's social area and home when it has them) and the credential rotation
// (/wp-json/wp-gpt/v1/manage-credentials-rotation-refresh-token: a renewal key for a signed-in
// user, a new user code for the holder of a renewal key). Its data lives in this object.
package stubs;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WpGptPlugin {
    private final WordPressSite site;
    public String pluginVersion = "1.0";
    /** user id -> role name. */
    public final Map<Integer, String> roles = new ConcurrentHashMap<>();
    /** The plugin's routes, as the manifest lists them: nome, titolo, metodi, percorso. */
    public final List<JSONObject> tools = new CopyOnWriteArrayList<>();
    /** The site's social area ("area") and home ("casa"), or null when it has none. */
    public JSONObject area;
    public JSONObject home;
    /** renewal key -> user id. */
    public final Map<String, Integer> renewalKeys = new ConcurrentHashMap<>();

    private WpGptPlugin(WordPressSite site) {
        this.site = site;
    }

    static WpGptPlugin install(WordPressSite site) {
        WpGptPlugin p = new WpGptPlugin(site);
        site.plugin("tools-manifest", p::manifest);
        site.plugin("manage-credentials-rotation-refresh-token", p::rotation);
        return p;
    }

    public void tool(String name, String title, String path, String... methods) throws Exception {
        tools.add(new JSONObject().put("nome", name).put("titolo", title).put("percorso", path)
                .put("metodi", new JSONArray(methods)));
    }

    private StubServer.Reply manifest(StubServer.Request r) throws Exception {
        int user = site.userOf(r);
        if (user < 0) {
            return StubServer.json(401, new JSONObject().put("code", "rest_forbidden"));
        }
        JSONObject m = new JSONObject()
                .put("sito", new JSONObject().put("nome", site.name).put("versione_plugin", pluginVersion))
                .put("ruolo", new JSONObject().put("nome", roles.getOrDefault(user, "")))
                .put("tool", new JSONArray(tools));
        if (area != null) m.put("area", area);
        if (home != null) m.put("casa", home);
        return StubServer.json(200, m);
    }

    /**
     * "chiedi-rotazione" gives a new renewal key (and, when asked with the old key, a new user
     * code); "riprendi-credenziale" gives a new user code to the holder of the key. The caller is
     * the token's user, with its user code or with its renewal key.
     */
    private StubServer.Reply rotation(StubServer.Request r) throws Exception {
        JSONObject body = r.json();
        String key = body.optString("chiave");
        Integer byToken = site.tokens.get(r.bearer());
        int user = key.isEmpty() ? site.userOf(r) : byToken != null && byToken.equals(renewalKeys.get(key)) ? byToken : -1;
        if (user < 0) {
            return StubServer.json(401, new JSONObject().put("messaggio", "credenziali non valide"));
        }
        if (body.optInt("utente", user) != user) {
            return StubServer.json(403, new JSONObject().put("messaggio", "non puoi agire per un altro utente"));
        }
        if (!"user_code".equals(body.optString("genere"))) {
            return StubServer.json(400, new JSONObject().put("messaggio", "genere sconosciuto"));
        }
        JSONObject reply = new JSONObject();
        String action = body.optString("action");
        if ("chiedi-rotazione".equals(action)) {
            renewalKeys.values().removeIf(u -> u == user);
            String newKey = UUID.randomUUID().toString();
            renewalKeys.put(newKey, user);
            reply.put("chiave_nuova", newKey);
        } else if (!"riprendi-credenziale".equals(action) || key.isEmpty()) {
            return StubServer.json(400, new JSONObject().put("messaggio", "azione sconosciuta"));
        } else {
            reply.put("chiave_nuova", key);
        }
        if (!key.isEmpty()) {
            site.userCodes.values().removeIf(u -> u == user);
            String code = UUID.randomUUID().toString().substring(0, 8);
            site.userCodes.put(code, user);
            reply.put("valore", code);
        }
        return StubServer.json(200, reply);
    }
}
