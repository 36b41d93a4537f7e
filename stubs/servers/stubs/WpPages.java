// Stand-in for a WordPress site's public pages (what its theme serves as HTML): the home, and each
// page, post and category at its "link", built from the site's lists. Each reply carries an ETag
// computed from its HTML; a request whose If-None-Match still matches gets 304 and no body.
package stubs;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WpPages {
    private final WordPressSite site;
    /** The paths answered 304, in order. */
    public final List<String> notModified = new CopyOnWriteArrayList<>();

    private WpPages(WordPressSite site) {
        this.site = site;
    }

    static WpPages install(WordPressSite site) {
        WpPages p = new WpPages(site);
        site.route("/", p::page);
        return p;
    }

    private StubServer.Reply page(StubServer.Request r) throws Exception {
        String html = r.path.equals("/") && r.query.isEmpty() ? home() : null;
        for (List<JSONObject> list : List.of(site.pages, site.posts)) {
            for (JSONObject item : list) {
                JSONObject content = item.optJSONObject("content");
                html = html != null || !at(item, r) ? html : document(title(item), content == null ? "" : content.optString("rendered"));
            }
        }
        for (JSONObject item : site.categories) {
            html = html != null || !at(item, r) ? html : document(item.optString("name"), links(site.posts, item.optInt("id")));
        }
        if (html == null) {
            return new StubServer.Reply(404, "text/html; charset=utf-8", document("Pagina non trovata", ""));
        }
        String etag = "\"" + sha1(html) + "\"";
        if (etag.equals(r.header("If-None-Match"))) {
            notModified.add(r.path);
            return new StubServer.Reply(304, "text/html; charset=utf-8", "").header("ETag", etag);
        }
        return new StubServer.Reply(200, "text/html; charset=utf-8", html).header("ETag", etag);
    }

    private String home() {
        return document(site.name, links(site.pages, -1) + links(site.posts, -1));
    }

    /** Whether the item's link is the request's path and query. */
    private static boolean at(JSONObject item, StubServer.Request r) {
        URI link = URI.create(item.optString("link", "/"));
        String path = link.getPath() == null || link.getPath().isEmpty() ? "/" : link.getPath();
        Map<String, String> query = StubServer.parse(link.getRawQuery());
        return path.equals(r.path) && query.equals(r.query);
    }

    /** A list of links to the items (to those in category, unless it is -1). */
    private static String links(List<JSONObject> items, int category) {
        StringBuilder out = new StringBuilder("<ul>");
        for (JSONObject item : items) {
            JSONArray in = item.optJSONArray("categories");
            boolean listed = category < 0;
            for (int i = 0; in != null && i < in.length(); i++) {
                listed |= in.optInt(i) == category;
            }
            if (listed) {
                out.append("<li><a href=\"").append(item.optString("link")).append("\">").append(title(item)).append("</a></li>");
            }
        }
        return out.append("</ul>").toString();
    }

    private static String title(JSONObject item) {
        JSONObject t = item.optJSONObject("title");
        return t == null ? item.optString("name") : t.optString("rendered");
    }

    private static String document(String title, String body) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + Objects.toString(title, "") + "</title></head>"
                + "<body><h1>" + Objects.toString(title, "") + "</h1>" + body + "</body></html>";
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 16);
    }
}
