// Stand-in for the social parts of a WordPress site with the app's plugin: the REST index
// /wp-json/ (the site's name and icon), the images it links (site icon, authors' avatars), the
// plugin's follow route (/wp-json/wp-gpt/v1/manage-follow: the signed-in user follows a creator of
// the site ("segui"), asks whether a user follows a creator and, if so, that creator's Odoo
// ("verifica"), tells the site its own Odoo ("dove-sono")), its articles tool
// (/wp-json/wp-gpt/v1/manage-articles-with-user-code: create-post, update-post and search-post on
// the signed-in user's posts, "bacheca" the posts of the creators the user follows) and its search
// (/wp-json/wp-gpt/v1/manage-search: people, contents and tags matching a text, and the versions
// of those lists). Its data lives in this object and in the site's lists.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WpSocial {
    private final WordPressSite site;
    /** "follower user id:creator user id" for each follow made through the plugin. */
    public final Set<String> follows = ConcurrentHashMap.newKeySet();
    /** The actions asked of the search, in order. */
    public final List<String> searches = new CopyOnWriteArrayList<>();
    /** user id -> the address of that user's Odoo, as the user told the site ("dove-sono"). */
    public final Map<Integer, String> odooBases = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    private WpSocial(WordPressSite site) {
        this.site = site;
    }

    static WpSocial install(WordPressSite site) {
        WpSocial s = new WpSocial(site);
        site.route("/wp-json/", s::index);
        site.route("/media/", r -> image(new Color(0x2F6FEB)));
        site.route("/avatar/", r -> image(new Color(0xE8A33D)));
        site.plugin("manage-follow", s::follow);
        site.plugin("manage-articles-with-user-code", s::articles);
        site.plugin("manage-search", s::search);
        return s;
    }

    private StubServer.Reply index(StubServer.Request r) throws Exception {
        if (!r.path.equals("/wp-json/") && !r.path.equals("/wp-json")) {
            return StubServer.json(404, new JSONObject().put("code", "rest_no_route"));
        }
        return StubServer.json(200, new JSONObject().put("name", site.name).put("url", site.url())
                .put("site_icon_url", site.url() + "/media/icona.png"));
    }

    /** A 96 px PNG disc of one colour. */
    private static StubServer.Reply image(Color color) throws Exception {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillOval(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Reply(200, "image/png", "").bytes(out.toByteArray());
    }

    private StubServer.Reply follow(StubServer.Request r) throws Exception {
        int user = site.userOf(r);
        if (user < 0) {
            return StubServer.json(401, new JSONObject().put("messaggio", "non sei collegato"));
        }
        JSONObject body = r.json();
        int creator = body.optInt("creatore_wp_user_id");
        switch (body.optString("action")) {
            case "dove-sono":
                if (body.optString("odoo_base").trim().isEmpty()) {
                    return StubServer.json(400, new JSONObject().put("messaggio", "odoo_base mancante"));
                }
                odooBases.put(user, body.optString("odoo_base").trim());
                return StubServer.json(200, new JSONObject().put("ok", true));
            case "verifica": {
                if (body.optInt("seguace_wp_user_id", user) != user) {
                    return StubServer.json(403, new JSONObject().put("messaggio", "puoi chiedere solo per te"));
                }
                // A follower learns the creator's Odoo; anyone else only that there is no follow.
                boolean follows = this.follows.contains(user + ":" + creator);
                JSONObject reply = new JSONObject().put("ok", true).put("segue", follows);
                return StubServer.json(200, follows ? reply.put("odoo_base", odooBases.getOrDefault(creator, "")) : reply);
            }
            case "segui":
                break;
            default:
                return StubServer.json(400, new JSONObject().put("messaggio", "azione sconosciuta"));
        }
        if (creator <= 0 || creator == user) {
            return StubServer.json(400, new JSONObject().put("messaggio", "creatore non valido"));
        }
        follows.add(user + ":" + creator);
        return StubServer.json(200, new JSONObject().put("ok", true));
    }

    private StubServer.Reply articles(StubServer.Request r) throws Exception {
        int user = site.userOf(r);
        if (user < 0) {
            return StubServer.json(401, new JSONObject().put("messaggio", "non sei collegato"));
        }
        JSONObject body = r.json();
        switch (body.optString("action")) {
            case "search-post": {
                // The user's own posts, drafts too, newest first.
                JSONArray out = new JSONArray();
                for (JSONObject post : newestFirst()) {
                    if (post.optInt("author") == user && out.length() < body.optInt("limit", 10)) {
                        out.put(article(post));
                    }
                }
                return StubServer.json(200, new JSONObject().put("posts", out));
            }
            case "bacheca": {
                // The published posts of the creators the user follows on this site.
                JSONArray out = new JSONArray();
                for (JSONObject post : newestFirst()) {
                    if (follows.contains(user + ":" + post.optInt("author")) && "publish".equals(post.optString("status", "publish"))) {
                        out.put(article(post));
                    }
                }
                return StubServer.json(200, new JSONObject().put("posts", out));
            }
            case "update-post": {
                JSONObject post = null;
                for (JSONObject p : site.posts) {
                    post = p.optInt("id") == body.optInt("id") ? p : post;
                }
                if (post == null || post.optInt("author") != user) {
                    return StubServer.json(404, new JSONObject().put("messaggio", "articolo non trovato"));
                }
                post.put("title", new JSONObject().put("rendered", body.optString("title", post.getJSONObject("title").optString("rendered"))))
                        .put("content", new JSONObject().put("rendered", body.optString("content", post.getJSONObject("content").optString("rendered"))))
                        .put("status", body.optString("status", post.optString("status", "publish")));
                return StubServer.json(200, new JSONObject().put("ok", true).put("id", post.getInt("id")));
            }
            case "create-post":
                break;
            default:
                return StubServer.json(400, new JSONObject().put("messaggio", "azione sconosciuta"));
        }
        if (body.optString("title").trim().isEmpty() && body.optString("content").trim().isEmpty()) {
            return StubServer.json(400, new JSONObject().put("messaggio", "articolo vuoto"));
        }
        JSONArray categories = body.optJSONArray("categories");
        JSONArray tagNames = body.optJSONArray("tags");
        int[] tagIds = new int[tagNames == null ? 0 : tagNames.length()];
        for (int i = 0; i < tagIds.length; i++) {
            tagIds[i] = tag(tagNames.optString(i));
        }
        JSONObject post = site.addPost(ids.incrementAndGet(), LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                body.optString("title"), body.optString("content"), user, tagIds)
                .put("status", body.optString("status", "draft")).put("categories", categories == null ? new JSONArray() : categories);
        return StubServer.json(200, new JSONObject().put("ok", true).put("id", post.getInt("id")).put("link", post.getString("link")));
    }

    /** The id of the site's tag with that name, added when the site has none. */
    private synchronized int tag(String name) throws Exception {
        for (JSONObject t : site.tags) {
            if (t.optString("name").equalsIgnoreCase(name.trim())) {
                return t.getInt("id");
            }
        }
        int id = ids.incrementAndGet();
        site.tags.add(new JSONObject().put("id", id).put("name", name.trim()).put("slug", name.trim().toLowerCase().replace(' ', '-')));
        return id;
    }

    private List<JSONObject> newestFirst() {
        List<JSONObject> posts = new ArrayList<>(site.posts);
        posts.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        return posts;
    }

    /** A post as the plugin's tools give it: plain title and content, the author's name. */
    private JSONObject article(JSONObject post) throws Exception {
        JSONObject author = site.user(post.optInt("author"));
        return new JSONObject().put("id", post.getInt("id")).put("title", post.getJSONObject("title").optString("rendered"))
                .put("content", post.getJSONObject("content").optString("rendered")).put("status", post.optString("status", "publish"))
                .put("date", post.optString("date")).put("link", post.optString("link")).put("author", author == null ? "" : author.optString("name"));
    }

    /**
     * "versione": a version of each list (people, contents, tags) that changes with it; "persone",
     * "contenuti" (optionally with a tag slug) and "tag": what matches the text "q".
     */
    private StubServer.Reply search(StubServer.Request r) throws Exception {
        if (site.userOf(r) < 0) {
            return StubServer.json(401, new JSONObject().put("messaggio", "non sei collegato"));
        }
        JSONObject body = r.json();
        searches.add(body.optString("action"));
        String q = body.optString("q").trim().toLowerCase();
        JSONArray found = new JSONArray();
        switch (body.optString("action")) {
            case "versione":
                return StubServer.json(200, new JSONObject().put("ok", true).put("persone_versione", version(site.users))
                        .put("contenuti_versione", version(site.posts)).put("tag_versione", version(site.tags)));
            case "persone":
                for (JSONObject u : site.users) {
                    if (u.optString("name").toLowerCase().contains(q) || u.optString("slug").contains(q)) {
                        found.put(new JSONObject().put("id", u.getInt("id")).put("nome", u.optString("name"))
                                .put("slug", u.optString("slug")).put("link", u.optString("link")));
                    }
                }
                break;
            case "contenuti": {
                int tag = -1;
                for (JSONObject t : site.tags) {
                    tag = t.optString("slug").equals(body.optString("tag")) ? t.getInt("id") : tag;
                }
                for (JSONObject post : newestFirst()) {
                    JSONObject a = article(post);
                    boolean tagged = body.optString("tag").isEmpty();
                    for (int i = 0; post.optJSONArray("tags") != null && i < post.optJSONArray("tags").length(); i++) {
                        tagged |= post.optJSONArray("tags").optInt(i) == tag;
                    }
                    if ("publish".equals(a.optString("status")) && tagged
                            && (a.optString("title").toLowerCase().contains(q) || a.optString("content").toLowerCase().contains(q))) {
                        found.put(new JSONObject().put("id", a.getInt("id")).put("title", a.optString("title"))
                                .put("link", a.optString("link")).put("date", a.optString("date")));
                    }
                }
                break;
            }
            case "tag":
                for (JSONObject t : site.tags) {
                    if (t.optString("name").toLowerCase().contains(q) || t.optString("slug").contains(q)) {
                        found.put(new JSONObject().put("id", t.getInt("id")).put("nome", t.optString("name")).put("slug", t.optString("slug")));
                    }
                }
                break;
            default:
                return StubServer.json(400, new JSONObject().put("messaggio", "azione sconosciuta"));
        }
        return StubServer.json(200, new JSONObject().put("ok", true).put("trovati", found));
    }

    private static String version(List<JSONObject> list) {
        return Integer.toHexString(list.toString().hashCode());
    }
}
