// Stand-in for the SoWay server's social MCP tool "manageSocialReelFeed": the creators the user
// follows ("seguiti", "segui", "imposta-seguito" for their two switches, "smetti-di-seguire"),
// the comments on a post ("commenti", "commenta"), the reactions ("leggi-voto", "reagisci"), the
// votes on reels ("vota") and the shouts ("urla"). A post is known by its link (else by sito +
// post_id), as the app sends it. What the app sends is stored here and read back.
package stubs;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialReelFeed {
    /** The keys a reaction may have ("genere"). */
    public static final List<String> KINDS = List.of("mi_piace", "cuore", "abbraccio", "risata", "stupore", "tristezza", "rabbia");

    /** The signed-in user's name, and the name the reactions and comments of that user go under. */
    public String userName = "Utente";
    /** Followed creators: chiave, nome, icona, sito, nel_feed, aggiornamenti. */
    public final List<JSONObject> followed = new CopyOnWriteArrayList<>();
    /** Milliseconds the followed list takes to come, as on a slow network. */
    public volatile long followedDelay;
    /** post -> its comments: id, autore, testo, quando, mio, tolto. */
    public final Map<String, List<JSONObject>> comments = new ConcurrentHashMap<>();
    /** post -> (user name -> reaction key). */
    public final Map<String, Map<String, String>> reactions = new ConcurrentHashMap<>();
    /** post -> (user name -> vote on a reel: 1 or -1). */
    public final Map<String, Map<String, Integer>> votes = new ConcurrentHashMap<>();
    /** The shouts received: the post's arguments plus "testo". */
    public final List<JSONObject> shouts = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(100);

    private SocialReelFeed() {
    }

    static SocialReelFeed install(SowayServer server) {
        SocialReelFeed feed = new SocialReelFeed();
        server.tool("manageSocialReelFeed", "Seguiti, commenti, reazioni e urla della bacheca", feed::call);
        return feed;
    }

    /** The key a post is stored under. */
    public static String postKey(JSONObject post) {
        String link = post.optString("link");
        return link.isEmpty() ? post.optString("sito") + "#" + post.optInt("post_id") : link;
    }

    public JSONObject follower(String key) {
        for (JSONObject f : followed) {
            if (f.optString("chiave").equals(key)) {
                return f;
            }
        }
        return null;
    }

    private Object call(JSONObject args) throws Exception {
        String post = postKey(args);
        switch (args.optString("action")) {
            case "seguiti":
                Thread.sleep(followedDelay);
                return new JSONObject().put("seguiti", new JSONArray(followed));
            case "segui": {
                String key = args.optString("chiave").trim();
                if (key.isEmpty()) {
                    return new JSONObject().put("ok", false).put("errore", "chiave mancante");
                }
                if (follower(key) == null) {
                    followed.add(new JSONObject().put("chiave", key).put("nome", args.optString("nome"))
                            .put("icona", args.optString("icona")).put("sito", args.optString("sito"))
                            .put("nel_feed", true).put("aggiornamenti", true));
                }
                return new JSONObject().put("ok", true);
            }
            case "imposta-seguito": {
                JSONObject f = follower(args.optString("chiave"));
                if (f == null) {
                    return new JSONObject().put("ok", false).put("errore", "non lo segui");
                }
                for (String flag : List.of("nel_feed", "aggiornamenti")) {
                    if (args.has(flag)) {
                        f.put(flag, args.getBoolean(flag));
                    }
                }
                return new JSONObject().put("ok", true);
            }
            case "smetti-di-seguire":
                return new JSONObject().put("ok", followed.remove(follower(args.optString("chiave"))));
            case "commenti": {
                JSONArray list = new JSONArray();
                int shown = 0;
                for (JSONObject c : comments.getOrDefault(post, List.of())) {
                    list.put(new JSONObject(c.toString()).put("mio", userName.equals(c.optString("autore"))));
                    shown += c.optBoolean("tolto") ? 0 : 1;
                }
                return new JSONObject().put("commenti", list).put("totale", shown);
            }
            case "commenta": {
                String text = args.optString("testo").trim();
                if (text.isEmpty()) {
                    return new JSONObject().put("ok", false).put("errore", "testo vuoto");
                }
                JSONObject c = new JSONObject().put("id", ids.incrementAndGet()).put("autore", userName).put("testo", text)
                        .put("quando", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)).put("tolto", false);
                comments.computeIfAbsent(post, k -> new CopyOnWriteArrayList<>()).add(c);
                return new JSONObject().put("ok", true).put("id", c.getInt("id"));
            }
            case "reagisci": {
                String kind = args.optString("genere");
                if (!KINDS.contains(kind)) {
                    return new JSONObject().put("ok", false).put("errore", "reazione sconosciuta");
                }
                Map<String, String> byUser = reactions.computeIfAbsent(post, k -> new ConcurrentHashMap<>());
                // The same reaction again takes it back.
                if (kind.equals(byUser.get(userName))) {
                    byUser.remove(userName);
                } else {
                    byUser.put(userName, kind);
                }
                return vote(post);
            }
            case "leggi-voto":
                return vote(post);
            case "vota": {
                // 1 likes, -1 dislikes; the same vote again takes it back. The reply is the vote held.
                int vote = args.optInt("voto");
                if (vote != 1 && vote != -1) {
                    return new JSONObject().put("ok", false).put("errore", "voto non valido");
                }
                Map<String, Integer> byUser = votes.computeIfAbsent(post, k -> new ConcurrentHashMap<>());
                if (Integer.valueOf(vote).equals(byUser.get(userName))) {
                    byUser.remove(userName);
                } else {
                    byUser.put(userName, vote);
                }
                return new JSONObject().put("ok", true).put("voto", byUser.getOrDefault(userName, 0));
            }
            case "urla": {
                shouts.add(new JSONObject(args.toString()));
                return new JSONObject().put("ok", true);
            }
            default:
                return new JSONObject().put("ok", false).put("errore", "azione sconosciuta: " + args.optString("action"));
        }
    }

    private JSONObject vote(String post) throws Exception {
        Map<String, String> byUser = reactions.getOrDefault(post, Map.of());
        return new JSONObject().put("la_mia_reazione", byUser.getOrDefault(userName, ""))
                .put("quante_reazioni", byUser.size());
    }
}
