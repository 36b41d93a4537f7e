// Stand-in for a WordPress site with the app's plugin: the REST reads the app makes under
// /wp-json/wp/v2 (users, posts, comments, tags, categories, pages) answered from the lists held
// here, and the plugin's own routes under /wp-json/wp-gpt/v1, added with plugin(). Calls that need
// the user carry "Authorization: Bearer <token>" and "X-User-Code: <code>" that the site issued.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordPressSite extends StubServer {
    /** The site's name, as its REST index and the plugin's manifest give it. */
    public String name = "Sito";
    public final List<JSONObject> users = new CopyOnWriteArrayList<>();
    public final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    public final List<JSONObject> comments = new CopyOnWriteArrayList<>();
    public final List<JSONObject> tags = new CopyOnWriteArrayList<>();
    public final List<JSONObject> categories = new CopyOnWriteArrayList<>();
    public final List<JSONObject> pages = new CopyOnWriteArrayList<>();
    /** API token -> user id, and user code -> user id. */
    public final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    public final Map<String, Integer> userCodes = new ConcurrentHashMap<>();
    private final Map<String, Handler> plugin = new ConcurrentHashMap<>();
    /** The plugin's tools manifest and credential rotation, with their data. */
    public final WpGptPlugin wpGpt;
    /** The REST index, images, follows and articles tool, with their data. */
    public final WpSocial social;
    /** The public pages as HTML, with ETags (304 when unchanged). */
    public final WpPages html;

    public WordPressSite() {
        route("/wp-json/wp/v2/", this::rest);
        route("/wp-json/wp-gpt/v1/", r -> {
            Handler h = plugin.get(r.path.substring("/wp-json/wp-gpt/v1/".length()));
            return h == null ? json(404, "{\"code\":\"rest_no_route\"}") : h.handle(r);
        });
        wpGpt = WpGptPlugin.install(this);
        social = WpSocial.install(this);
        html = WpPages.install(this);
    }

    /** A plugin route under /wp-json/wp-gpt/v1/. */
    public void plugin(String name, Handler handler) {
        plugin.put(name, handler);
    }

    /** A user with an API token and a user code for the app. */
    public JSONObject addUser(int id, String name, String token, String userCode) throws Exception {
        JSONObject user = new JSONObject().put("id", id).put("name", name).put("slug", name.toLowerCase().replace(' ', '-'))
                .put("link", url() + "/author/" + name.toLowerCase().replace(' ', '-')).put("avatar_urls", new JSONObject().put("96", url() + "/avatar/" + id + ".png"));
        users.add(user);
        tokens.put(token, id);
        userCodes.put(userCode, id);
        return user;
    }

    public JSONObject addPost(int id, String date, String title, String content, int author, int... tagIds) throws Exception {
        JSONArray tagList = new JSONArray();
        for (int t : tagIds) {
            tagList.put(t);
        }
        JSONObject post = new JSONObject().put("id", id).put("date", date).put("link", url() + "/?p=" + id)
                .put("author", author).put("tags", tagList)
                .put("title", new JSONObject().put("rendered", title)).put("content", new JSONObject().put("rendered", content));
        posts.add(post);
        return post;
    }

    /** The user the request's token and user code stand for, or -1. */
    public int userOf(Request r) {
        Integer byToken = tokens.get(r.bearer());
        Integer byCode = userCodes.get(r.header("X-User-Code").isEmpty() ? r.query.getOrDefault("user_code", "") : r.header("X-User-Code"));
        return byToken != null && byToken.equals(byCode) ? byToken : -1;
    }

    JSONObject user(int id) {
        for (JSONObject u : users) {
            if (u.optInt("id") == id) {
                return u;
            }
        }
        return null;
    }

    private Reply rest(Request r) throws Exception {
        String what = r.path.substring("/wp-json/wp/v2/".length());
        if (what.equals("users/me")) {
            JSONObject me = user(userOf(r));
            return me == null ? json(401, new JSONObject().put("code", "rest_not_logged_in")) : json(200, me);
        }
        List<JSONObject> source;
        switch (what) {
            case "users": source = users; break;
            case "posts": source = posts; break;
            case "comments": source = comments; break;
            case "tags": source = tags; break;
            case "categories": source = categories; break;
            case "pages": source = pages; break;
            default: return json(404, new JSONObject().put("code", "rest_no_route"));
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : source) {
            if (matches(item, r.query)) {
                out.add(what.equals("posts") && r.query.containsKey("_embed") ? embed(item) : item);
            }
        }
        out.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        int perPage = Integer.parseInt(r.query.getOrDefault("per_page", "10"));
        int from = Math.min((Integer.parseInt(r.query.getOrDefault("page", "1")) - 1) * perPage, out.size());
        return json(200, new JSONArray(out.subList(from, Math.min(from + perPage, out.size()))));
    }

    private static boolean matches(JSONObject item, Map<String, String> q) {
        if (q.containsKey("slug") && !q.get("slug").equals(item.optString("slug"))) return false;
        if (q.containsKey("after") && item.optString("date").compareTo(q.get("after")) <= 0) return false;
        if (q.containsKey("post") && item.optInt("post") != Integer.parseInt(q.get("post"))) return false;
        if (q.containsKey("parent") && item.optInt("parent") != Integer.parseInt(q.get("parent"))) return false;
        if (q.containsKey("tags")) {
            JSONArray t = item.optJSONArray("tags");
            boolean found = false;
            for (int i = 0; t != null && i < t.length(); i++) {
                found |= String.valueOf(t.optInt(i)).equals(q.get("tags"));
            }
            if (!found) return false;
        }
        return true;
    }

    private JSONObject embed(JSONObject post) throws Exception {
        JSONObject author = user(post.optInt("author"));
        return new JSONObject(post.toString()).put("_embedded",
                new JSONObject().put("author", new JSONArray().put(author == null ? new JSONObject() : author)));
    }
}
