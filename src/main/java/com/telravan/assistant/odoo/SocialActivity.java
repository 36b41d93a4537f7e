/*
 * Shows one social area of a connected site as a tabbed page: a journal web page, the user's own
 * posts and a board. onCreate resolves the area and its connection from the "fonte" intent extra
 * and picks the opening section. It then builds the header, the tab bar and a scrolling body, and
 * calls loadContent. loadContent clears the body and fills it for the current section. The post
 * and board sections send JSON requests through sendRequest on a background thread and hand a
 * callback along with each request. area, source and body are set in onCreate, and the other
 * methods read them afterwards.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.view.Gravity;

import collections.CollectionUtils;

import app.ui.ActionClickListener;
import app.ui.ActionTask;
import app.ui.AppTheme;
import app.ui.AreaInfo;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Connection;
import core.PostDialogClickListener;
import app.ui.Screen;
import app.ui.ScreenActionCallback;
import app.ui.SocialClickListener;
import app.ui.SocialRefreshCallback;
import app.ui.LinkClickListener;
import app.ui.SowayUtils;

import errors.ErrorLogger;

import kotlin.jvm.functions.Function1;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import math.MathUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import ranges.IntRange;
import ranges.IntRangeIterator;

import result.Failure;


import text.StringUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class SocialActivity extends Activity {
    public static final int initialFlag;
    /**
     * Set in onCreate before any view is built; its capabilities decide which tabs exist, tools
     * feed findPostAction, journal feeds the "diario" view and label is the page title.
     */
    public AreaInfo area;
    public Connection source;
    public LinearLayout body;
    public ScrollView scroll;
    /**
     * Key of the section on show; loadContent treats "diario" and "bacheca" specially and every
     * other value as the posts view, so the "post" default only matters if onCreate never runs its
     * selection.
     */
    public String section = "post";

    static {
        initialFlag = 0;
    }

    public static final void addTab(SocialActivity activity, LinearLayout linearLayout, String str, String str2) {
        // A section the area does not list among its capabilities gets no tab at all, so only
        // supported sections can be chosen.
        if (!activity.area.capabilities.contains(str)) {
            return;
        }
        TextView textView = new TextView(activity);
        textView.setText(str2);
        textView.setTextSize(13.0f);
        // The tab whose key equals the current section is drawn highlighted; colours are fixed
        // when the tab is created and do not follow later changes to section.
        textView.setTextColor(Intrinsics.areEqual(activity.section, str) ? AppTheme.colorNavigationBar : AppTheme.colorTextSecondary);
        textView.setBackground(activity.roundedBackground(Intrinsics.areEqual(activity.section, str) ? AppTheme.colorPrimary : AppTheme.colorSurfaceVariant, 14));
        textView.setPadding(activity.dp(14), activity.dp(7), activity.dp(14), activity.dp(7));
        // The click listener receives the section key of this tab.
        textView.setOnClickListener(new LinkClickListener(activity, str));
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMarginEnd(activity.dp(6));
        linearLayout.addView(textView, layoutParams);
    }

    // Accepts either a bare JSON array or an object that wraps the list under one of several keys.
    public static List parseItems(String str) {
        Object parsed;
        try {
            // An object is tried first; only if that parse fails is the text read as a bare array.
            parsed = new JSONObject(str);
        } catch (Throwable th) {
            parsed = ErrorLogger.createFailure(th);
        }
        // A parse failure is turned into null here, which sends control to the array branch.
        JSONObject jSONObject = (JSONObject) (parsed instanceof Failure ? null : parsed);
        List emptyList = EmptyList.INSTANCE;
        Object fallback = emptyList;
        if (jSONObject == null) {
            Object listResult;
            try {
                JSONArray jSONArray = new JSONArray(str);
                // Only elements that are JSON objects are kept; numbers, strings or nested arrays
                // are silently skipped, so an array of three with one string yields two items.
                IntRange range = MathUtils.until(0, jSONArray.length());
                ArrayList arrayList = new ArrayList<>();
                listResult = arrayList;
                Iterator iterator = range.iterator();
                while (((IntRangeIterator) iterator).hasNext) {
                    JSONObject item = jSONArray.optJSONObject(((IntRangeIterator) iterator).nextInt());
                    if (item != null) {
                        arrayList.add(item);
                    }
                }
            } catch (Throwable th) {
                listResult = ErrorLogger.createFailure(th);
            }
            // Text that is neither a valid object nor a valid array ends here with the empty list.
            return (List) (!(listResult instanceof Failure) ? listResult : fallback);
        }
        // Keys are checked in this order and the first one holding an array wins, even when that
        // array is empty; for an object with "data" as an empty array and "items" as a full one,
        // the result is empty.
        for (String key : (List<String>) CollectionsKt.listOf(new String[]{"posts", "articoli", "data", "results", "items", "entities"})) {
            JSONArray jSONArray = jSONObject.optJSONArray(key);
            if (jSONArray != null) {
                IntRange range = MathUtils.until(0, jSONArray.length());
                ArrayList arrayList = new ArrayList<>();
                Iterator iterator = range.iterator();
                while (true) {
                    IntRangeIterator rangeIterator = (IntRangeIterator) iterator;
                    if (!rangeIterator.hasNext) {
                        return arrayList;
                    }
                    JSONObject item = jSONArray.optJSONObject(rangeIterator.nextInt());
                    if (item != null) {
                        arrayList.add(item);
                    }
                }
            }
        }
        // An object with none of the keys holding an array gives the shared empty list.
        return emptyList;
    }

    public final EditText newEditText(String str, int i, String str2) {
        EditText editText = new EditText(this);
        editText.setHint(str);
        editText.setText(str2);
        editText.setBackground(roundedBackground(AppTheme.colorSurfaceVariant, 12));
        editText.setPadding(dp(14), dp(11), dp(14), dp(11));
        editText.setTextColor(AppTheme.colorText);
        editText.setHintTextColor(AppTheme.colorTextSecondary);
        editText.setTextSize(14.0f);
        // One line, or less, keeps the EditText defaults; a larger count allows between i and
        // three times i lines, so 8 gives 8 to 24.
        if (i > 1) {
            editText.setMinLines(i);
            editText.setMaxLines(i * 3);
            editText.setSingleLine(false);
        }
        return editText;
    }

    public final void sendRequest(JSONObject jSONObject, Function1 function1) {
        // Starts a new non-daemon thread right away with default priority; the request, the
        // callback and the code 10 are passed to ActionTask, which runs off the UI thread.
        ThreadsKt.thread(true, false, null, null, -1, new ActionTask((Object) this, (Object) jSONObject, (Object) function1, 10));
    }

    public final void showEditDialog(JSONObject jSONObject) {
        String content = "";
        String title;
        // A null post means a new article, so both fields start empty; org.json's optString
        // returns an empty string for a missing key.
        if (jSONObject == null || (title = jSONObject.optString("title")) == null) {
            title = "";
        }
        EditText editTextNewEditText = newEditText("Titolo", 1, title);
        if (jSONObject != null) {
            String strOptString = jSONObject.optString("content");
            if (strOptString != null) {
                content = strOptString;
            }
        }
        EditText editTextNewEditText2 = newEditText("Contenuto", 8, content);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dp(20), dp(10), dp(20), 0);
        linearLayout.addView(editTextNewEditText);
        linearLayout.addView(editTextNewEditText2);
        // The dialog title tells a new article from an edit by whether a post was passed in.
        AlertDialog.Builder builderTitle = AssistantToolsKt.newAlertBuilder(this).setTitle(jSONObject == null ? "Articolo nuovo" : "Modifica");
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(linearLayout);
        // Both action buttons get the original post and the two fields; their listeners differ
        // only in the last flag, 0 for the draft button and 1 for the publish button, and cancel
        // has no listener.
        AssistantToolsKt.showStyledDialog(builderTitle.setView(scrollView)
                .setPositiveButton("Salva come bozza", new PostDialogClickListener(this, jSONObject, editTextNewEditText, editTextNewEditText2, 0))
                .setNeutralButton("Pubblica", new PostDialogClickListener(this, jSONObject, editTextNewEditText, editTextNewEditText2, 1)).setNegativeButton("Annulla", null));
    }

    public final void loadContent() {
        try {
            LinearLayout linearLayout = this.body;
            // Clearing first means repeated calls replace the section's views instead of stacking
            // them.
            linearLayout.removeAllViews();
            String str = this.section;
            if (Intrinsics.areEqual(str, "diario")) {
                if (StringUtils.isNullOrBlank(this.area.journal)) {
                    this.body.addView(newMessageView("Questo sito non ha indicato l'indirizzo della tua pagina."));
                    return;
                }
                // A journal starting with "http" (case-sensitive) is used as is; otherwise it is
                // joined to the connection base URL with exactly one slash, so a base ending in
                // "/" and a journal "/diario" meet as base + "/diario".
                String url = StringsKt.startsWith(this.area.journal, "http", false) ? this.area.journal : StringsKt.trimEnd(this.source.baseUrl, new char[] {'/'}) + "/" + StringsKt.trimStart(this.area.journal, new char[] {'/'});
                LinearLayout linearLayout3 = this.body;
                WebView webView = new WebView(this);
                // JavaScript and DOM storage are enabled so the site's own page scripts can run
                // inside the view.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                WebSettings settings = webView.getSettings();
                // The user agent is built once from the system default and cached for later pages.
                String userAgent = AssistantHelpers.userAgent;
                if (userAgent == null) {
                    Context context = AssistantHelpers.appContext;
                    String defaultAgent;
                    if (context != null) {
                        Object agentResult;
                        try {
                            agentResult = WebSettings.getDefaultUserAgent(context);
                        } catch (Throwable th) {
                            agentResult = ErrorLogger.createFailure(th);
                        }
                        defaultAgent = (String) (agentResult instanceof Failure ? null : agentResult);
                    } else {
                        defaultAgent = null;
                    }
                    // With no app context, a failed lookup or a blank default, the fixed agent
                    // string is used instead; both forms end with the " SoWay/1.0" suffix.
                    if (defaultAgent != null && !StringUtils.isNullOrBlank(defaultAgent)) {
                        userAgent = defaultAgent.concat(" SoWay/1.0");
                    } else {
                        userAgent = "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0";
                    }
                    // Stored in the shared static field, so later web views in any screen skip the
                    // lookup.
                    AssistantHelpers.userAgent = userAgent;
                }
                settings.setUserAgentString(userAgent);
                // A plain WebViewClient keeps link navigation inside this view instead of handing
                // it to an outside browser.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
                // The view gets a fixed height of 560dp because it sits inside a ScrollView, where
                // a match-parent height would not fill the screen.
                linearLayout3.addView(webView, new LinearLayout.LayoutParams(-1, dp(560)));
                LinearLayout linearLayout4 = this.body;
                TextView textView = new TextView(this);
                textView.setText("Apri nel browser");
                textView.setTextSize(12.5f);
                textView.setTextColor(AppTheme.colorPrimary);
                textView.setPadding(0, dp(10), 0, 0);
                // The link listener gets the same resolved URL that the web view loaded.
                textView.setOnClickListener(new LinkClickListener(textView, this, url));
                linearLayout4.addView(textView);
                return;
            }
            if (Intrinsics.areEqual(str, "bacheca")) {
                LinearLayout linearLayout5 = this.body;
                // The loading message stays in the body while the request runs; the refresh
                // callback with mode 1 is handed the activity to act on the reply.
                linearLayout5.addView(newMessageView("Carico la bacheca…"));
                JSONObject jSONObjectPut = new JSONObject().put("action", "bacheca");
                sendRequest(jSONObjectPut, new SocialRefreshCallback(this, 1));
                return;
            }
            // Any section other than "diario" and "bacheca" lands here and shows the posts view.
            LinearLayout linearLayout6 = this.body;
            TextView textView2 = new TextView(this);
            textView2.setText("＋  Scrivi un articolo");
            textView2.setTextSize(14.0f);
            textView2.setTextColor(AppTheme.colorNavigationBar);
            textView2.setBackground(roundedBackground(AppTheme.colorPrimary, 14));
            textView2.setGravity(Gravity.CENTER);
            textView2.setPadding(dp(14), dp(11), dp(14), dp(11));
            // Both buttons use SocialClickListener on this activity, told apart only by the code 0
            // for writing and 1 for asking the assistant.
            textView2.setOnClickListener(new SocialClickListener(this, 0));
            linearLayout6.addView(textView2, new LinearLayout.LayoutParams(-1, -2));
            LinearLayout linearLayout7 = this.body;
            TextView textView3 = new TextView(this);
            textView3.setText("💬  Chiedi all'assistente di ".concat(this.area.label));
            textView3.setTextSize(13.0f);
            textView3.setTextColor(AppTheme.colorPrimary);
            textView3.setBackground(roundedBackground(AppTheme.colorSurfaceVariant, 14));
            textView3.setGravity(Gravity.CENTER);
            textView3.setPadding(dp(14), dp(10), dp(14), dp(10));
            textView3.setOnClickListener(new SocialClickListener(this, 1));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = dp(8);
            linearLayout7.addView(textView3, layoutParams);
            // The message view is kept in a variable because it is passed to the callback along
            // with the activity.
            TextView textViewNewMessageView = newMessageView("Cerco i tuoi articoli…");
            LinearLayout linearLayout8 = this.body;
            linearLayout8.addView(textViewNewMessageView);
            // The search asks for at most 30 posts.
            JSONObject jSONObjectPut2 = new JSONObject().put("action", "search-post").put("limit", 30);
            sendRequest(jSONObjectPut2, new ScreenActionCallback(textViewNewMessageView, 7, this));
        } catch (Throwable th) {
            // Any throwable, including a JSONException from put, leaves as is without being
            // wrapped.
            throw sneakyThrow(th);
        }
    }

    public final int dp(int i) {
        // The result is truncated, not rounded: with density 2.75, dp(14) is 38.5, which becomes
        // 38 pixels.
        return (int) (i * getResources().getDisplayMetrics().density);
    }

    public final LinearLayout buildTabBar() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(dp(14), dp(6), dp(14), dp(6));
        // Tab order is fixed here; addTab drops any whose key is not a capability, so an area with
        // only "post" shows a single tab.
        addTab(this, linearLayout, "diario", "Diario");
        addTab(this, linearLayout, "post", "I miei post");
        addTab(this, linearLayout, "bacheca", "Bacheca");
        return linearLayout;
    }

    public final TextView newMessageView(String str) {
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(13.0f);
        textView.setTextColor(AppTheme.colorTextSecondary);
        textView.setPadding(dp(2), dp(14), dp(2), dp(14));
        return textView;
    }

    public final String findPostAction() {
        String action = null;
        Iterator iterator = this.area.tools.iterator();
        while (iterator.hasNext()) {
            String tool = (String) iterator.next();
            // The first pass looks only for the user-code article tool, so it wins over an earlier
            // "post" tool; with tools "list-posts" and "manage-articles-with-user-code-v2" the
            // second is returned.
            if (StringsKt.contains(tool, "articles-with-user-code", false)) {
                action = tool;
                break;
            }
        }
        if (action != null) {
            return action;
        }
        Iterator iterator2 = this.area.tools.iterator();
        while (iterator2.hasNext()) {
            String tool = (String) iterator2.next();
            // Only if the first pass finds nothing does any tool containing "post" count; both
            // matches are case-sensitive.
            if (StringsKt.contains(tool, "post", false)) {
                action = tool;
                break;
            }
        }
        // With no matching tool the fixed default action name is returned, so the result is never
        // null.
        return action == null ? "manage-articles-with-user-code" : action;
    }

    public final void savePost(JSONObject jSONObject, String str, String str2, String str3) {
        try {
            // A blank title stops the save with a toast and sends no request; blank content is
            // allowed.
            if (StringUtils.isNullOrBlank(str)) {
                Toast.makeText(this, "Serve almeno il titolo", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jSONObjectO = new JSONObject().put("title", str).put("content", str2).put("status", str3);
            String str4 = "update-post";
            // A post passed in means an update; a null post creates a new one.
            if (jSONObject != null) {
                jSONObjectO.put("action", str4);
                // The lower-case "id" is read first, then "ID", then 0; a post with only "ID" of
                // 42 sends 42.
                jSONObjectO.put("id", jSONObject.optInt("id", jSONObject.optInt("ID")));
            } else {
                jSONObjectO.put("action", "create-post");
            }
            // Only the exact status "publish" shows the publishing toast; every other status shows
            // the saving one.
            Toast.makeText(this, str3.equals("publish") ? "Pubblico…" : "Salvo…", Toast.LENGTH_SHORT).show();
            // The refresh callback here uses mode 0, unlike the board load, which uses mode 1.
            sendRequest(jSONObjectO, new SocialRefreshCallback(this, 0));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * z marks the user's own posts: it adds the edit link and hides the author.
     */
    public final LinearLayout buildPostCard(JSONObject jSONObject, boolean z) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackground(roundedBackground(AppTheme.colorToolbar, 14));
        linearLayout.setPadding(dp(14), dp(12), dp(14), dp(12));
        TextView textView = new TextView(this);
        String strOptString = jSONObject.optString("title");
        // A blank or missing title is shown as a placeholder, so every card has a headline.
        textView.setText(StringUtils.isNullOrBlank(strOptString) ? "(senza titolo)" : strOptString);
        textView.setTextSize(15.0f);
        textView.setTextColor(AppTheme.colorText);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        linearLayout.addView(textView);
        String strOptString2 = jSONObject.optString("status");
        String author = null;
        // A status is shown only when it is set and differs from "publish", so only drafts and
        // similar states get flagged.
        if (StringUtils.isNullOrBlank(strOptString2) || strOptString2.equals("publish")) {
            strOptString2 = null;
        }
        String strOptString3 = jSONObject.optString("date");
        // Only the first ten characters of the date are kept, which trims a date-time string to
        // its date part.
        String strTake = !StringUtils.isNullOrBlank(strOptString3) ? StringsKt.take(strOptString3, 10) : null;
        String strOptString4 = jSONObject.optString("author");
        if (!z) {
            if (!StringUtils.isNullOrBlank(strOptString4)) {
                author = strOptString4;
            }
        }
        // Missing parts are dropped before joining with " · "; a draft with a date on the user's
        // own list reads as the status, the separator, then the date.
        String strJoin = CollectionUtils.join(ArraysKt.filterNotNull(new String[]{strOptString2, strTake, author}), " · ", null, null, null, 62);
        // When status, date and author are all missing the meta line is omitted.
        if (!StringUtils.isNullOrBlank(strJoin)) {
            TextView textView2 = new TextView(this);
            textView2.setText(strJoin);
            textView2.setTextSize(11.5f);
            textView2.setTextColor(AppTheme.colorTextSecondary);
            textView2.setPadding(0, dp(3), 0, 0);
            linearLayout.addView(textView2);
        }
        if (z) {
            TextView textView3 = new TextView(this);
            textView3.setText("✎  Modifica");
            textView3.setTextSize(12.5f);
            textView3.setTextColor(AppTheme.colorPrimary);
            textView3.setPadding(0, dp(8), 0, 0);
            // The edit listener gets code 11 and the post itself.
            textView3.setOnClickListener(new ActionClickListener(this, 11, jSONObject));
            linearLayout.addView(textView3);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = dp(8);
        // Layout params are set on the card itself, so a caller can add it without passing params
        // and still get the 8dp gap.
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    public final GradientDrawable roundedBackground(int i, int i2) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        // The radius argument is in dp and goes through dp() like every other size.
        gradientDrawable.setCornerRadius(dp(i2));
        return gradientDrawable;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppTheme.applyTheme(this);
        String stringExtra = getIntent().getStringExtra("fonte");
        // A missing "fonte" extra becomes an empty id, which is still passed to both lookups.
        if (stringExtra == null) {
            stringExtra = "";
        }
        AreaInfo areaInfoLoadSocialSource = AssistantToolsKt.loadSocialSource(this, stringExtra);
        Connection connectionFindConnectionById = AssistantHelpers.findConnectionById(this, stringExtra);
        // The area and the connection must both resolve; otherwise the activity closes before any
        // field or view is set.
        if (areaInfoLoadSocialSource == null || connectionFindConnectionById == null) {
            Toast.makeText(this, "Area non disponibile", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        List capabilities = areaInfoLoadSocialSource.capabilities;
        this.area = areaInfoLoadSocialSource;
        this.source = connectionFindConnectionById;
        String action = getIntent().getStringExtra("parte");
        // A requested section the area does not support is ignored; the first capability is used
        // instead, and "post" only when the list is empty.
        if (action != null && !capabilities.contains(action)) {
            action = null;
        }
        if (action == null) {
            action = (String) CollectionsKt.firstOrNull(capabilities);
            if (action == null) {
                action = "post";
            }
        }
        this.section = action;
        LinearLayout linearLayoutAppendLine = new LinearLayout(this);
        linearLayoutAppendLine.setOrientation(LinearLayout.VERTICAL);
        linearLayoutAppendLine.setPadding(dp(14), dp(10), dp(14), dp(16));
        this.body = linearLayoutAppendLine;
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(this.body);
        // fillViewport lets the body stretch to the scroll view's full height even when it has
        // little content.
        scrollView.setFillViewport(true);
        this.scroll = scrollView;
        String str = this.area.sourceId;
        LinearLayout linearLayoutAppendLine2 = new LinearLayout(this);
        linearLayoutAppendLine2.setOrientation(LinearLayout.VERTICAL);
        linearLayoutAppendLine2.setBackgroundColor(AppTheme.colorBackground);
        String str2 = this.area.label;
        LinearLayout linearLayoutAppendLine3 = new LinearLayout(this);
        linearLayoutAppendLine3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutAppendLine3.setGravity(Gravity.CENTER_VERTICAL);
        linearLayoutAppendLine3.setBackgroundColor(AppTheme.colorToolbar);
        linearLayoutAppendLine3.setPadding(dp(14), dp(12), dp(14), dp(12));
        TextView textView = new TextView(this);
        textView.setText(str2);
        textView.setTextSize(17.0f);
        textView.setTextColor(AppTheme.colorText);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Weight 1 with zero width makes the label take all space left over by the connection name
        // on its right.
        linearLayoutAppendLine3.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView textView2 = new TextView(this);
        textView2.setText(this.source.name);
        textView2.setTextSize(11.5f);
        textView2.setTextColor(AppTheme.colorTextSecondary);
        linearLayoutAppendLine3.addView(textView2);
        linearLayoutAppendLine2.addView(linearLayoutAppendLine3, new LinearLayout.LayoutParams(-1, -2));
        linearLayoutAppendLine2.addView(buildTabBar(), new LinearLayout.LayoutParams(-1, -2));
        // Height 0 with weight 1 gives the scroll view whatever space the header and tab bar
        // leave.
        linearLayoutAppendLine2.addView(this.scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(SowayUtils.wrapPage(this, Screen.SOCIAL, linearLayoutAppendLine2, str, "", null));
        // Content is loaded last, after body, area, source and section are all set.
        loadContent();
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the throwable leaves unchanged; the
        // RuntimeException return type lets callers write "throw sneakyThrow(th)" so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
