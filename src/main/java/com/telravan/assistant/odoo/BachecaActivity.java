package com.telravan.assistant.odoo;

import android.app.Activity;

/**
 * The home screen: the feed of the followed sources.
 */
public final class BachecaActivity extends Activity {
    public static int ZERO;
    public static int initialValue;
    /** True while a finger is down on an auto-scroll strip. */
    public boolean refreshing;
    public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    /** The page's scroll view ("scorri"). */
    public android.widget.ScrollView scrollView;

    /** A refresh of the feed is running: set by BachecaTask, cleared by DispatchTask kind 7. */
    public boolean started;
    /** The feed's cards ("corpo"). */
    public android.view.ViewGroup container;

    /** Opens a post, author or site page in the in-app viewer. */
    public void openUrl(String url) {
        if (url == null || url.trim().isEmpty()) return;
        startActivity(new android.content.Intent(this, SitoActivity.class).putExtra("url", url));
    }

    /** The sources of the feed: the active WordPress and WwW Network connections. */
    public java.util.ArrayList<app.ui.Connection> getFollowedSources() {
        java.util.ArrayList<app.ui.Connection> sources = new java.util.ArrayList<>();
        for (app.ui.Connection c : app.ui.AssistantHelpers.loadConnections(this)) {
            if (c.active && (c.type == app.ui.ConnectionType.WORDPRESS || c.type == app.ui.ConnectionType.WWW_NETWORK)) sources.add(c);
        }
        return sources;
    }

    private static String siteRoot(app.ui.Connection c) {
        String base = c.baseUrl.trim();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base.endsWith("/wp-json") ? base.substring(0, base.length() - 8) : base;
    }

    /**
     * The id of the site's "verticale" tag (its vertical videos), looked up once and kept in
     * soway_bacheca "tagvert_<id>", the cache AppBridge reads for the reels; 0 when there is none.
     */
    public int fetchCategoryId(app.ui.Connection c) throws org.json.JSONException {
        android.content.SharedPreferences prefs = getSharedPreferences("soway_bacheca", 0);
        int tag = prefs.getInt("tagvert_" + c.id, -1);
        if (tag < 0) {
            org.json.JSONObject found = new org.json.JSONArray(app.ui.SowayUtils.httpGet(siteRoot(c) + "/wp-json/wp/v2/tags?slug=verticale")).optJSONObject(0);
            tag = found != null ? found.optInt("id") : 0;
            prefs.edit().putInt("tagvert_" + c.id, tag).apply();
        }
        return tag;
    }

    /**
     * The site's posts newer than since (all recent ones when blank), as feed entries: id and
     * date, title and link, the site, the author, and the reference keys SoWay uses (link, sito,
     * post_id, autore_chiave).
     */
    public org.json.JSONArray fetchPosts(app.ui.Connection c, String since) throws Exception {
        org.json.JSONArray posts = new org.json.JSONArray(app.ui.SowayUtils.httpGet(siteRoot(c)
                + "/wp-json/wp/v2/posts?_embed=1&per_page=20&orderby=date&order=desc"
                + (since.trim().isEmpty() ? "" : "&after=" + java.net.URLEncoder.encode(since, "UTF-8"))));
        org.json.JSONArray entries = new org.json.JSONArray();
        for (int i = 0; i < posts.length(); i++) {
            org.json.JSONObject post = posts.optJSONObject(i);
            if (post == null) continue;
            org.json.JSONObject embedded = post.optJSONObject("_embedded");
            org.json.JSONArray authors = embedded != null ? embedded.optJSONArray("author") : null;
            org.json.JSONObject author = authors != null && authors.optJSONObject(0) != null ? authors.optJSONObject(0) : new org.json.JSONObject();
            org.json.JSONObject avatars = author.optJSONObject("avatar_urls");
            org.json.JSONObject title = post.optJSONObject("title");
            entries.put(new org.json.JSONObject().put("id", post.optInt("id")).put("date", post.optString("date"))
                    .put("titolo", android.text.Html.fromHtml(title != null ? title.optString("rendered") : "", 0).toString().trim())
                    .put("link", post.optString("link")).put("sito", c.id).put("post_id", post.optInt("id")).put("sito_nome", c.name)
                    .put("autore", author.optString("name")).put("autore_icona", avatars != null ? avatars.optString("96") : "")
                    .put("autore_url", author.optString("link"))
                    .put("autore_chiave", app.ui.AssistantHelpers.normalizeBaseUrl(c.baseUrl) + ":" + post.optInt("author")));
        }
        return entries;
    }

    /**
     * The site's comments newer than since, as feed entries with the comment text. Their ids are
     * negative, so they never collide with a post's id in the stored feed.
     */
    public org.json.JSONArray fetchComments(app.ui.Connection c, String since) throws Exception {
        org.json.JSONArray comments = new org.json.JSONArray(app.ui.SowayUtils.httpGet(siteRoot(c)
                + "/wp-json/wp/v2/comments?per_page=20&orderby=date&order=desc"
                + (since.trim().isEmpty() ? "" : "&after=" + java.net.URLEncoder.encode(since, "UTF-8"))));
        org.json.JSONArray entries = new org.json.JSONArray();
        for (int i = 0; i < comments.length(); i++) {
            org.json.JSONObject comment = comments.optJSONObject(i);
            if (comment == null) continue;
            org.json.JSONObject content = comment.optJSONObject("content");
            entries.put(new org.json.JSONObject().put("id", -comment.optInt("id")).put("date", comment.optString("date"))
                    .put("testo", android.text.Html.fromHtml(content != null ? content.optString("rendered") : "", 0).toString().trim())
                    .put("link", comment.optString("link")).put("sito", c.id).put("post_id", comment.optInt("post")).put("sito_nome", c.name)
                    .put("autore", comment.optString("author_name")).put("autore_url", comment.optString("author_url")));
        }
        return entries;
    }

    /**
     * Rebuilds container from the stored feed of every source (soway_bacheca "post_<id>"),
     * newest first, at most 40 cards; each post card gets its reactions, comments, shout and
     * follow actions, and its counts are read off the UI thread.
     */
    public void refreshFeed() {
        java.util.ArrayList<org.json.JSONObject> feed = new java.util.ArrayList<>();
        for (app.ui.Connection c : getFollowedSources()) {
            try {
                org.json.JSONArray stored = new org.json.JSONArray(getSharedPreferences("soway_bacheca", 0).getString("post_" + c.id, "[]"));
                for (int i = 0; i < stored.length(); i++) if (stored.optJSONObject(i) != null) feed.add(stored.optJSONObject(i));
            } catch (org.json.JSONException unreadable) {
                // An unreadable stored feed shows nothing for that source.
            }
        }
        feed.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        container.removeAllViews();
        if (feed.isEmpty()) {
            container.addView(app.ui.AssistantToolsKt.buildDescription(this, "Ancora niente in bacheca: collega un sito per vedere i suoi post."));
            return;
        }
        for (org.json.JSONObject post : feed.subList(0, Math.min(40, feed.size()))) {
            android.widget.LinearLayout card = app.ui.AssistantToolsKt.buildCard(this);
            String titolo = post.optString("titolo");
            android.widget.TextView title = new android.widget.TextView(this);
            title.setText(titolo.isEmpty() ? post.optString("testo") : titolo);
            title.setTextSize(15f);
            title.setTextColor(app.ui.AppTheme.colorText);
            if (!titolo.isEmpty()) title.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
            title.setOnClickListener(new app.ui.BoardClickListener(this, post.optString("link"), 0));
            card.addView(title);
            android.widget.TextView byline = new android.widget.TextView(this);
            String date = post.optString("date");
            byline.setText(post.optString("autore") + " \u00b7 " + post.optString("sito_nome") + " \u00b7 " + date.substring(0, Math.min(10, date.length())));
            byline.setTextSize(12f);
            byline.setTextColor(app.ui.AppTheme.colorTextSecondary);
            byline.setOnClickListener(new app.ui.BoardClickListener(this, post.optString("autore_url"), 1));
            card.addView(byline);
            if (post.optInt("id") > 0) {
                android.widget.LinearLayout actions = new android.widget.LinearLayout(this);
                actions.setPadding(0, dp(8), 0, 0);
                android.widget.TextView reaction = feedAction(actions, "\ud83e\udd0d  Reazione");
                reaction.setOnClickListener(new app.ui.ActionClickListener2(this, post, reaction, 0));
                android.widget.TextView comments = feedAction(actions, "\ud83d\udcac  Commenta");
                comments.setOnClickListener(new app.ui.BachecaActionListener(this, post, 0));
                feedAction(actions, "\ud83d\udce3  Urla").setOnClickListener(new app.ui.BachecaActionListener(this, post, 1));
                android.widget.TextView follow = feedAction(actions, "Segui");
                follow.setOnClickListener(v -> m5.q_2.m(31, null, new app.ui.BachecaSaveAction(follow, this, post.optString("autore_chiave"), post)));
                card.addView(actions);
                m5.q_2.m(31, null, new app.ui.ChatTask(this, post, reaction, comments, 0));
            }
            container.addView(card, app.ui.AssistantToolsKt.buildTopSpacedParams(this, container.getChildCount() == 0 ? 0 : 10));
        }
    }

    private android.widget.TextView feedAction(android.widget.LinearLayout row, String label) {
        android.widget.TextView action = new android.widget.TextView(this);
        action.setText(label);
        action.setTextSize(12.5f);
        action.setTextColor(app.ui.AppTheme.colorPrimary);
        action.setPadding(0, 0, dp(14), 0);
        row.addView(action);
        return action;
    }

    /** dp to pixels for this screen, truncated. */
    public int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
