// Stand-in for the social parts of a WordPress site with the app's plugin: the REST index
// /wp-json/ (the site's name and icon), the images it links (site icon, authors' avatars), the
// plugin's follow route (/wp-json/wp-gpt/v1/manage-follow: the signed-in user follows a creator of
// the site) and its articles tool (/wp-json/wp-gpt/v1/manage-articles-with-user-code: create-post
// adds a post by the signed-in user to the site's posts). Its data lives in this object.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WpSocial {
    private final WordPressSite site;
    /** The site's name in the REST index. */
    public String siteName = "Sito";
    /** "follower user id:creator user id" for each follow made through the plugin. */
    public final Set<String> follows = ConcurrentHashMap.newKeySet();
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
        return s;
    }

    private StubServer.Reply index(StubServer.Request r) throws Exception {
        if (!r.path.equals("/wp-json/") && !r.path.equals("/wp-json")) {
            return StubServer.json(404, new JSONObject().put("code", "rest_no_route"));
        }
        return StubServer.json(200, new JSONObject().put("name", siteName).put("url", site.url())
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
        if (!"segui".equals(body.optString("action"))) {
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
        if (!"create-post".equals(body.optString("action"))) {
            return StubServer.json(400, new JSONObject().put("messaggio", "azione sconosciuta"));
        }
        if (body.optString("title").trim().isEmpty() && body.optString("content").trim().isEmpty()) {
            return StubServer.json(400, new JSONObject().put("messaggio", "articolo vuoto"));
        }
        JSONArray categories = body.optJSONArray("categories");
        JSONObject post = site.addPost(ids.incrementAndGet(), LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                body.optString("title"), body.optString("content"), user)
                .put("status", body.optString("status", "draft")).put("categories", categories == null ? new JSONArray() : categories);
        return StubServer.json(200, new JSONObject().put("ok", true).put("id", post.getInt("id")).put("link", post.getString("link")));
    }
}
