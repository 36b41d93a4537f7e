package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.toggle.ToggleRunnable;
import app.ui.ActionClickListener2;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.BachecaActionListener;
import app.ui.BachecaSaveAction;
import app.ui.BachecaTask;
import app.ui.BoardClickListener;
import app.ui.ChatTask;
import app.ui.Clip;
import app.ui.Connection;
import app.ui.ConnectionType;
import app.ui.ImageLoadAction;
import app.ui.NavClickListener;
import app.ui.Screen;
import app.ui.ScrollOnLayoutTask;
import app.ui.SowayUtils;
import app.ui.TouchScrollView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.concurrent.ThreadsKt;

/**
 * The home screen: the feed of the followed sources (the active WordPress and WwW Network
 * connections). On open, and on the rail's refresh, BachecaTask fetches each source's logo, posts
 * and comments since the last date and stores them (soway_bacheca); refreshFeed shows what is
 * stored: the strips of reels and authors, then one card per post or comment, newest first.
 */
public final class BachecaActivity extends Activity {
    /** True while a finger is down on an auto-scroll strip. */
    public boolean refreshing;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The page's scroll view ("scorri"). */
    public ScrollView scrollView;

    /** A refresh of the feed is running: set by BachecaTask, cleared by DispatchTask kind 7. */
    public boolean started;
    /** The feed's cards ("corpo"). */
    public ViewGroup container;
    /** The strips' scroll loops, armed again on resume. */
    private final ArrayList<ScrollOnLayoutTask> strips = new ArrayList<>();
    private boolean paused;
    /** Pictures load one at a time: two loads of one picture would race on its cache file. */
    private final ExecutorService pictures = Executors.newSingleThreadExecutor(work -> {
        Thread thread = new Thread(work, "bacheca-immagini");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AssistantHelpers.setupActivity(this);
        LinearLayout corpo = new LinearLayout(this);
        corpo.setOrientation(LinearLayout.VERTICAL);
        corpo.setPadding(dp(12), dp(8), dp(12), dp(24));
        container = corpo;
        scrollView = new ScrollView(this);
        scrollView.addView(corpo);
        scrollView.setFillViewport(true);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(AppTheme.colorBackground);
        page.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1f));
        page.addView(footer(), new LinearLayout.LayoutParams(-1, -2));
        setContentView(SowayUtils.wrapPage(this, Screen.HOME, page, "", "Bacheca", new BachecaTask(this, 3)));
        ThreadsKt.thread(true, false, null, null, -1, new BachecaTask(this, 1));
        ThreadsKt.thread(true, false, null, null, -1, new BachecaTask(this, 2));
        // The refresh starts first, so the stored feed shown below says it is loading when empty.
        new BachecaTask(this, 3).invoke();
        refreshFeed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            for (ScrollOnLayoutTask strip : strips) strip.container.post(strip);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pictures.shutdownNow();
    }

    /** Loads a picture into view off the UI thread; kind 0 as it is, 1 cut round. */
    private void picture(String url, String key, ImageView view, int kind) {
        ImageLoadAction load = new ImageLoadAction(this, url, key, view, kind);
        pictures.execute(load::invoke);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** The footer: the agent, the board, the creators followed, a new post on the sites. */
    private LinearLayout footer() {
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(AppTheme.colorSurface);
        String[] labels = {"Agente", "Bacheca", "Chi segui", "Crea post"};
        for (int i = 0; i < labels.length; i++) {
            TextView button = new TextView(this);
            button.setText(labels[i]);
            button.setTextSize(13f);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(i == 1 ? AppTheme.colorPrimary : AppTheme.colorTextSecondary);
            if (i == 1) button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setPadding(0, dp(12), 0, dp(12));
            button.setOnClickListener(i == 3 ? v -> startActivity(new Intent(this, CreaPostActivity.class)) : new NavClickListener(this, i));
            bar.addView(button, new LinearLayout.LayoutParams(0, -2, 1f));
        }
        return bar;
    }

    /** Opens a post, author or site page in the in-app viewer. */
    public void openUrl(String url) {
        if (url == null || url.trim().isEmpty()) return;
        startActivity(new Intent(this, SitoActivity.class).putExtra("url", url));
    }

    /** The sources of the feed: the active WordPress and WwW Network connections. */
    public ArrayList<Connection> getFollowedSources() {
        ArrayList<Connection> sources = new ArrayList<>();
        for (Connection c : AssistantHelpers.loadConnections(this)) {
            if (c.active && (c.type == ConnectionType.WORDPRESS || c.type == ConnectionType.WWW_NETWORK)) sources.add(c);
        }
        return sources;
    }

    private static String siteRoot(Connection c) {
        String base = c.baseUrl.trim();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base.endsWith("/wp-json") ? base.substring(0, base.length() - 8) : base;
    }

    /**
     * The id of the site's "verticale" tag (its vertical videos), looked up once and kept in
     * soway_bacheca "tagvert_<id>", the cache AppBridge reads for the reels; 0 when there is none.
     */
    public int fetchCategoryId(Connection c) throws JSONException {
        SharedPreferences prefs = getSharedPreferences("soway_bacheca", 0);
        int tag = prefs.getInt("tagvert_" + c.id, -1);
        if (tag < 0) {
            JSONObject found = new JSONArray(SowayUtils.httpGet(siteRoot(c) + "/wp-json/wp/v2/tags?slug=verticale")).optJSONObject(0);
            tag = found != null ? found.optInt("id") : 0;
            prefs.edit().putInt("tagvert_" + c.id, tag).apply();
        }
        return tag;
    }

    private static String text(String html) {
        return Html.fromHtml(html, 0).toString().trim();
    }

    private static String either(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value;
    }

    /**
     * The site's posts newer than since (all recent ones when blank), as feed entries: id and
     * date, title, excerpt, link and cover, the site, the author, the vertical video when there is
     * one, and the reference keys SoWay uses (link, sito, post_id, autore_chiave). The plugin's
     * card ("vt_scheda") is preferred, the REST post and its embedded author fill the gaps.
     */
    public JSONArray fetchPosts(Connection c, String since) throws Exception {
        JSONArray posts = new JSONArray(SowayUtils.httpGet(siteRoot(c)
                + "/wp-json/wp/v2/posts?_embed=1&per_page=20&orderby=date&order=desc"
                + (since.trim().isEmpty() ? "" : "&after=" + URLEncoder.encode(since, "UTF-8"))));
        JSONArray entries = new JSONArray();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.optJSONObject(i);
            if (post == null) continue;
            JSONObject card = post.optJSONObject("vt_scheda") != null ? post.optJSONObject("vt_scheda") : new JSONObject();
            JSONObject a = card.optJSONObject("autore") != null ? card.optJSONObject("autore") : new JSONObject();
            JSONObject s = card.optJSONObject("sito") != null ? card.optJSONObject("sito") : new JSONObject();
            JSONObject embedded = post.optJSONObject("_embedded");
            JSONArray authors = embedded != null ? embedded.optJSONArray("author") : null;
            JSONObject author = authors != null && authors.optJSONObject(0) != null ? authors.optJSONObject(0) : new JSONObject();
            JSONObject avatars = author.optJSONObject("avatar_urls");
            JSONObject title = post.optJSONObject("title");
            JSONObject excerpt = post.optJSONObject("excerpt") != null ? post.optJSONObject("excerpt") : post.optJSONObject("content");
            String name = either(a.optString("nome"), author.optString("name"));
            // The author's key as AppBridge makes it: the card's, else "nome:" and the name.
            String key = either(a.optString("chiave"), name.trim().isEmpty() ? "" : "nome:" + name.trim().toLowerCase(Locale.ROOT));
            String summary = excerpt != null ? text(excerpt.optString("rendered")) : "";
            JSONObject entry = new JSONObject().put("id", post.optInt("id")).put("date", post.optString("date"))
                    .put("titolo", either(card.optString("titolo"), text(title != null ? title.optString("rendered") : "")))
                    .put("estratto", summary.length() > 200 ? summary.substring(0, 200) + "\u2026" : summary)
                    .put("link", either(card.optString("link"), post.optString("link"))).put("copertina", card.optString("copertina"))
                    .put("sito", c.id).put("post_id", post.optInt("id")).put("sito_url", siteRoot(c))
                    .put("sito_nome", either(s.optString("nome"), c.name)).put("sito_logo", s.optString("logo"))
                    .put("autore", name).put("autore_chiave", key)
                    .put("autore_icona", either(a.optString("icona"), avatars != null ? avatars.optString("96") : ""))
                    .put("autore_ripiego", a.optBoolean("icona_ripiego")).put("autore_iniziali", a.optString("iniziali"))
                    .put("autore_url", either(a.optString("url"), author.optString("link")));
            JSONObject video = card.optJSONObject("video");
            if (video != null && video.optBoolean("verticale")) {
                JSONObject user = card.optJSONObject("utente");
                entry.put("video", video).put("riconosciuto", user != null && user.optBoolean("riconosciuto"));
            }
            entries.put(entry);
        }
        return entries;
    }

    /**
     * The site's comments newer than since, as feed entries with the comment text. Their ids are
     * negative, so they never collide with a post's id in the stored feed.
     */
    public JSONArray fetchComments(Connection c, String since) throws Exception {
        JSONArray comments = new JSONArray(SowayUtils.httpGet(siteRoot(c)
                + "/wp-json/wp/v2/comments?per_page=20&orderby=date&order=desc"
                + (since.trim().isEmpty() ? "" : "&after=" + URLEncoder.encode(since, "UTF-8"))));
        JSONArray entries = new JSONArray();
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.optJSONObject(i);
            if (comment == null) continue;
            JSONObject content = comment.optJSONObject("content");
            entries.put(new JSONObject().put("id", -comment.optInt("id")).put("date", comment.optString("date"))
                    .put("testo", text(content != null ? content.optString("rendered") : ""))
                    .put("link", comment.optString("link")).put("sito", c.id).put("post_id", comment.optInt("post")).put("sito_nome", c.name)
                    .put("autore", comment.optString("author_name")).put("autore_url", comment.optString("author_url")));
        }
        return entries;
    }

    /** A stored post with a vertical video as the clip ReelActivity plays. */
    private static Clip clipOf(JSONObject post) {
        JSONObject video = post.optJSONObject("video");
        String source = video.optString("fonte");
        return new Clip(post.optString("sito"), post.optInt("post_id"), post.optString("link"), post.optString("titolo"),
                post.optString("date"), post.optString("copertina"), post.optString("autore_chiave"), post.optString("autore"),
                post.optString("autore_icona"), post.optBoolean("autore_ripiego"), post.optString("autore_iniziali"),
                post.optString("autore_url"), post.optString("sito_nome"), post.optString("sito_logo"), source,
                either(video.optString("piattaforma"), source), video.optString("url"), video.optBoolean("noleggio"),
                video.optBoolean("riproducibile"), post.optBoolean("riconosciuto"));
    }

    /**
     * Rebuilds container from the stored feed of every source (soway_bacheca "post_<id>"),
     * newest first: the strip of reels and the strip of authors, then at most 40 cards; each post
     * card gets its reactions, comments, shout and follow actions, and its counts are read off
     * the UI thread.
     */
    public void refreshFeed() {
        handler.removeCallbacksAndMessages(null);
        strips.clear();
        ArrayList<JSONObject> feed = new ArrayList<>();
        for (Connection c : getFollowedSources()) {
            try {
                JSONArray stored = new JSONArray(getSharedPreferences("soway_bacheca", 0).getString("post_" + c.id, "[]"));
                for (int i = 0; i < stored.length(); i++) if (stored.optJSONObject(i) != null) feed.add(stored.optJSONObject(i));
            } catch (JSONException unreadable) {
                // An unreadable stored feed shows nothing for that source.
            }
        }
        feed.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        container.removeAllViews();
        if (feed.isEmpty()) {
            container.addView(AssistantToolsKt.buildDescription(this, started ? "Carico la bacheca\u2026"
                    : "Ancora niente in bacheca: collega un sito per vedere i suoi post."));
            return;
        }
        ArrayList<Clip> clips = new ArrayList<>();
        ArrayList<JSONObject> authors = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (JSONObject post : feed) {
            if (post.optJSONObject("video") != null) clips.add(clipOf(post));
            if (post.optInt("id") > 0 && !post.optString("autore_chiave").isEmpty() && seen.add(post.optString("autore_chiave"))) authors.add(post);
        }
        if (!clips.isEmpty()) addStrip(reelStrip(clips), true);
        if (authors.size() > 1) addStrip(authorStrip(authors), false);
        HashMap<String, String> titles = new HashMap<>();
        for (JSONObject post : feed) if (post.optInt("id") > 0) titles.put(post.optString("sito") + "#" + post.optInt("post_id"), post.optString("titolo"));
        for (JSONObject post : feed.subList(0, Math.min(40, feed.size()))) {
            LinearLayout card = post.optInt("id") > 0 ? postCard(post) : commentCard(post, titles.get(post.optString("sito") + "#" + post.optInt("post_id")));
            container.addView(card, AssistantToolsKt.buildTopSpacedParams(this, container.getChildCount() == 0 ? 0 : 10));
        }
    }

    /** A strip that scrolls by itself: its items three times over, so that it can loop. */
    private void addStrip(ArrayList<View> items, boolean forward) {
        TouchScrollView strip = new TouchScrollView(this);
        strip.setHorizontalScrollBarEnabled(false);
        LinearLayout content = new LinearLayout(this);
        for (int round = 0; round < 3; round++) {
            for (View item : items) {
                if (round > 0) item = copyOf(item);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.setMarginEnd(dp(8));
                content.addView(item, params);
            }
        }
        strip.addView(content);
        ScrollOnLayoutTask loop = new ScrollOnLayoutTask(content, 3, forward, strip, this);
        strips.add(loop);
        if (!paused) content.post(loop);
        container.addView(strip, AssistantToolsKt.buildTopSpacedParams(this, container.getChildCount() == 0 ? 0 : 10));
    }

    /** Another view like item: the strips are built by builders that can run again. */
    private View copyOf(View item) {
        return ((StripItem) item.getTag()).build();
    }

    private interface StripItem {
        View build();
    }

    private ArrayList<View> reelStrip(ArrayList<Clip> clips) {
        ArrayList<View> items = new ArrayList<>();
        for (int i = 0; i < clips.size(); i++) {
            final int index = i;
            StripItem builder = new StripItem() {
                @Override
                public View build() {
                    Clip clip = clips.get(index);
                    LinearLayout item = new LinearLayout(BachecaActivity.this);
                    item.setOrientation(LinearLayout.VERTICAL);
                    ImageView cover = new ImageView(BachecaActivity.this);
                    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cover.setBackground(AssistantToolsKt.buildRoundedBackground(BachecaActivity.this, AppTheme.colorSurfaceVariant, 10, null));
                    cover.setClipToOutline(true);
                    if (!clip.cover.isEmpty()) picture(clip.cover, "reel_" + Integer.toHexString(clip.cover.hashCode()), cover, 0);
                    item.addView(cover, new LinearLayout.LayoutParams(dp(96), dp(150)));
                    TextView label = new TextView(BachecaActivity.this);
                    label.setText(clip.title);
                    label.setTextSize(11f);
                    label.setMaxLines(2);
                    label.setTextColor(AppTheme.colorText);
                    item.addView(label, new LinearLayout.LayoutParams(dp(96), -2));
                    item.setOnClickListener(v -> startActivity(AssistantHelpers.INSTANCE.buildReelIntent(BachecaActivity.this, clips, index)));
                    item.setTag(this);
                    return item;
                }
            };
            items.add(builder.build());
        }
        return items;
    }

    private ArrayList<View> authorStrip(ArrayList<JSONObject> authors) {
        ArrayList<View> items = new ArrayList<>();
        for (JSONObject post : authors) {
            StripItem builder = new StripItem() {
                @Override
                public View build() {
                    LinearLayout item = new LinearLayout(BachecaActivity.this);
                    item.setOrientation(LinearLayout.VERTICAL);
                    item.setGravity(Gravity.CENTER_HORIZONTAL);
                    item.addView(avatar(post, 48), new LinearLayout.LayoutParams(dp(48), dp(48)));
                    TextView name = new TextView(BachecaActivity.this);
                    name.setText(post.optString("autore"));
                    name.setTextSize(11f);
                    name.setMaxLines(1);
                    name.setGravity(Gravity.CENTER);
                    name.setTextColor(AppTheme.colorTextSecondary);
                    item.addView(name, new LinearLayout.LayoutParams(dp(64), -2));
                    item.setOnClickListener(new BoardClickListener(BachecaActivity.this, post.optString("autore_url"), 2));
                    item.setTag(this);
                    return item;
                }
            };
            items.add(builder.build());
        }
        return items;
    }

    /** The author's round picture, loaded off the UI thread. */
    private ImageView avatar(JSONObject post, int size) {
        ImageView view = new ImageView(this);
        view.setBackground(AssistantToolsKt.buildRoundedBackground(this, AppTheme.colorSurfaceVariant, size / 2, null));
        String icon = post.optString("autore_icona");
        if (!icon.isEmpty()) picture(icon, "volto_" + Integer.toHexString(post.optString("autore_chiave").hashCode()), view, 1);
        return view;
    }

    private TextView line(String value, float size, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    private LinearLayout postCard(JSONObject post) {
        LinearLayout card = AssistantToolsKt.buildCard(this);
        LinearLayout site = new LinearLayout(this);
        site.setGravity(Gravity.CENTER_VERTICAL);
        Bitmap logo = SowayUtils.loadCachedLogo(this, "logo_" + post.optString("sito") + ".png");
        if (logo != null) {
            ImageView logoView = new ImageView(this);
            logoView.setImageBitmap(logo);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(20), dp(20));
            params.setMarginEnd(dp(6));
            site.addView(logoView, params);
        }
        site.addView(line(post.optString("sito_nome"), 12f, AppTheme.colorTextSecondary, true));
        site.setOnClickListener(new BoardClickListener(this, post.optString("sito_url"), 3));
        card.addView(site);
        LinearLayout byline = new LinearLayout(this);
        byline.setGravity(Gravity.CENTER_VERTICAL);
        byline.setPadding(0, dp(8), 0, dp(6));
        LinearLayout.LayoutParams face = new LinearLayout.LayoutParams(dp(28), dp(28));
        face.setMarginEnd(dp(8));
        byline.addView(avatar(post, 28), face);
        String date = post.optString("date");
        byline.addView(line(post.optString("autore") + " \u00b7 " + date.substring(0, Math.min(10, date.length())), 12.5f, AppTheme.colorTextSecondary, false));
        byline.setOnClickListener(new BoardClickListener(this, post.optString("autore_url"), 1));
        card.addView(byline);
        TextView title = line(post.optString("titolo"), 16f, AppTheme.colorText, true);
        title.setOnClickListener(new BoardClickListener(this, post.optString("link"), 0));
        card.addView(title);
        if (!post.optString("copertina").isEmpty()) {
            ImageView cover = new ImageView(this);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setOnClickListener(new BoardClickListener(this, post.optString("link"), 4));
            picture(post.optString("copertina"), "copertina_" + Integer.toHexString(post.optString("copertina").hashCode()), cover, 0);
            card.addView(cover, AssistantToolsKt.buildTopSpacedParams(this, 8));
        }
        if (!post.optString("estratto").isEmpty()) {
            TextView summary = line(post.optString("estratto"), 13.5f, AppTheme.colorText, false);
            summary.setPadding(0, dp(6), 0, 0);
            card.addView(summary);
        }
        LinearLayout actions = new LinearLayout(this);
        actions.setPadding(0, dp(10), 0, 0);
        TextView reaction = feedAction(actions, "\ud83e\udd0d  Reazione");
        reaction.setOnClickListener(new ActionClickListener2(this, post, reaction, 0));
        TextView comments = feedAction(actions, "\ud83d\udcac  Commenta");
        comments.setOnClickListener(new BachecaActionListener(this, post, 0));
        feedAction(actions, "\ud83d\udce3  Urla").setOnClickListener(new BachecaActionListener(this, post, 1));
        String key = post.optString("autore_chiave");
        if (!key.isEmpty()) {
            TextView follow = feedAction(actions, "Segui");
            HashSet<String> followed = SowayUtils.followedKeys;
            if (followed != null && followed.contains(key)) new ToggleRunnable(true, follow, 1).run();
            follow.setOnClickListener(v -> ThreadsKt.thread(true, false, null, null, -1, new BachecaSaveAction(follow, this, key, post)));
        }
        card.addView(actions);
        ThreadsKt.thread(true, false, null, null, -1, new ChatTask(this, post, reaction, comments, 0));
        return card;
    }

    private LinearLayout commentCard(JSONObject comment, String postTitle) {
        LinearLayout card = AssistantToolsKt.buildCard(this);
        card.addView(line("\ud83d\udcac  " + comment.optString("autore") + " ha commentato"
                + (postTitle == null || postTitle.isEmpty() ? "" : " \u00ab" + postTitle + "\u00bb"), 12.5f, AppTheme.colorTextSecondary, false));
        TextView body = line(comment.optString("testo"), 14f, AppTheme.colorText, false);
        body.setPadding(0, dp(4), 0, 0);
        card.addView(body);
        card.setOnClickListener(new BoardClickListener(this, comment.optString("link"), 5));
        return card;
    }

    private TextView feedAction(LinearLayout row, String label) {
        TextView action = new TextView(this);
        action.setText(label);
        action.setTextSize(12.5f);
        action.setTextColor(AppTheme.colorPrimary);
        action.setPadding(0, dp(4), dp(14), dp(4));
        row.addView(action);
        return action;
    }

    /** dp to pixels for this screen, truncated. */
    public int dp(int value) {
        return SowayUtils.dpToPx(this, value);
    }
}
