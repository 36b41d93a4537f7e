package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.CachedPage;
import app.ui.SowayUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import stubs.WordPressSite;

/** The in-app page viewer: the page cache under cacheDir/rete revalidated by ETag, and the site menu. */
@RunWith(RobolectricTestRunner.class)
public class SitoActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final WordPressSite site = standIns.start(new WordPressSite());
    private JSONObject about;

    @Before
    public void setUp() throws Exception {
        // Page 8 is a child of 7, and category 5 is a child of 3, while category 4 has no posts.
        // The expected menu, Home, Chi siamo, Notizie, therefore holds only top-level pages and
        // top-level categories whose count is above zero.
        site.name = "Il blog di Marta";
        about = page(7, "Chi siamo", "<p>Siamo in tre.</p>", 0);
        site.pages.add(about);
        site.pages.add(page(8, "La storia", "<p>Dal 1990.</p>", 7));
        site.categories.add(category(3, "Notizie", 2, 0));
        site.categories.add(category(4, "Vuota", 0, 0));
        site.categories.add(category(5, "Locali", 1, 3));
    }

    private JSONObject page(int id, String title, String content, int parent) throws Exception {
        return new JSONObject().put("id", id).put("parent", parent).put("link", site.url() + "/?page_id=" + id)
                .put("title", new JSONObject().put("rendered", title)).put("content", new JSONObject().put("rendered", content));
    }

    private JSONObject category(int id, String name, int count, int parent) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("count", count).put("parent", parent)
                .put("link", site.url() + "/?cat=" + id);
    }

    private static ActivityController<SitoActivity> open(String url) {
        return Robolectric.buildActivity(SitoActivity.class, new Intent(RuntimeEnvironment.getApplication(), SitoActivity.class)
                .putExtra("url", url)).setup();
    }

    private static ShadowWebView web(SitoActivity sito) {
        return Shadows.shadowOf(sito.web);
    }

    /** Makes the cached copy older than the six hours it is trusted for. */
    private void ageCache() throws Exception {
        // This needs exactly one file in rete and a format whose first line is the save time in
        // milliseconds. It swaps that line for now minus 7 × 3600 × 1000 = 25,200,000 ms and keeps
        // everything from the first newline on. A change to the file format breaks it.
        File file = new File(context.getCacheDir(), "rete").listFiles()[0];
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        long sevenHoursAgo = System.currentTimeMillis() - 7 * 3600 * 1000L;
        Files.write(file.toPath(), (sevenHoursAgo + text.substring(text.indexOf('\n'))).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aPageIsCachedThenServedFromTheCacheAndRevalidatedWithItsETag() throws Exception {
        String url = about.getString("link");
        ActivityController<SitoActivity> first = open(url);
        // Nothing is cached yet, so the WebView is given the URL directly.
        assertEquals(url, web(first.get()).getLastLoadedUrl());
        Wait.until(() -> SowayUtils.readCachedPage(context, url) != null);
        CachedPage cached = SowayUtils.readCachedPage(context, url);
        assertTrue(cached.body.contains("Siamo in tre."));
        // The stored ETag keeps the quotes it has in the HTTP header.
        assertTrue(cached.etag.startsWith("\""));
        // After half a second the live page must still not have been replaced by
        // loadDataWithBaseURL. This shows that the copy cached during this visit is not pushed
        // over the page being shown.
        long settled = System.currentTimeMillis() + 500;
        Wait.until(() -> System.currentTimeMillis() > settled);
        assertNull(web(first.get()).getLastLoadDataWithBaseURL());
        first.pause().stop().destroy();

        ageCache();
        SitoActivity second = open(url).get();
        // The aged copy is shown at once without loadUrl, with the page URL as base so relative
        // links still resolve. Revalidation must then get exactly one not-modified answer, and it
        // must rewrite the timestamp to within the last minute while keeping the same body.
        assertNull(web(second).getLastLoadedUrl());
        assertEquals(cached.body, web(second).getLastLoadDataWithBaseURL().data);
        assertEquals(url, web(second).getLastLoadDataWithBaseURL().baseUrl);
        Wait.until(() -> site.html.notModified.size() == 1);
        Wait.until(() -> System.currentTimeMillis() - SowayUtils.readCachedPage(context, url).timestamp < 60_000);
        assertEquals(cached.body, SowayUtils.readCachedPage(context, url).body);

        // This header button hands the current URL to an outside ACTION_VIEW intent instead of
        // loading it in place.
        Views.text(second.getWindow().getDecorView(), "\u2197").performClick();
        Intent browser = Shadows.shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void aPageThatChangedSinceItWasCachedIsShownAgain() throws Exception {
        String url = about.getString("link");
        open(url);
        Wait.until(() -> SowayUtils.readCachedPage(context, url) != null);
        String oldTag = SowayUtils.readCachedPage(context, url).etag;
        ageCache();
        about.getJSONObject("content").put("rendered", "<p>Ora siamo in quattro.</p>");

        SitoActivity sito = open(url).get();
        Wait.until(() -> web(sito).getLastLoadDataWithBaseURL().data.contains("Ora siamo in quattro."));
        assertTrue(SowayUtils.readCachedPage(context, url).body.contains("Ora siamo in quattro."));
        assertTrue(!oldTag.equals(SowayUtils.readCachedPage(context, url).etag));
        assertTrue(site.html.notModified.isEmpty());
    }

    @Test
    public void theMenuListsHomeTopPagesAndCategoriesWithPostsAndOpensOne() throws Exception {
        String url = about.getString("link");
        SitoActivity sito = open(url).get();
        Wait.until(() -> SowayUtils.readCachedPage(context, url) != null);

        Views.text(sito.getWindow().getDecorView(), "\u2630").performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The menu dialog first shows the single row "Sto guardando…". Its parent is the list that
        // the loaded items later fill, so the test waits for that row to be replaced.
        LinearLayout list = (LinearLayout) Views.text(menu.getWindow().getDecorView(), "Sto guardando\u2026").getParent();
        Wait.until(() -> !"Sto guardando\u2026".contentEquals(((TextView) list.getChildAt(0)).getText()));
        assertEquals(Arrays.asList("Home", "Chi siamo", "Notizie"), texts(list));

        // Child 2 is Notizie. Choosing it must close the dialog, load the category URL in the same
        // WebView, and cache that page too.
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!menu.isShowing());
        assertEquals(site.url() + "/?cat=3", web(sito).getLastLoadedUrl());
        Wait.until(() -> SowayUtils.readCachedPage(context, site.url() + "/?cat=3") != null);
        assertTrue(SowayUtils.readCachedPage(context, site.url() + "/?cat=3").body.contains("<h1>Notizie</h1>"));
    }

    @Test
    public void withoutAnAddressTheViewerClosesAndWithTheSiteDownItJustLoadsThePage() throws Exception {
        // An address that is only spaces finishes the activity at once.
        assertTrue(open("  ").get().isFinishing());

        WordPressSite gone = new WordPressSite();
        gone.start();
        String url = gone.url() + "/?page_id=7";
        gone.close();
        SitoActivity sito = open(url).get();
        assertEquals(url, web(sito).getLastLoadedUrl());
        long settled = System.currentTimeMillis() + 1500;
        Wait.until(() -> System.currentTimeMillis() > settled);
        assertNull(web(sito).getLastLoadDataWithBaseURL());
        assertNull(SowayUtils.readCachedPage(context, url));
    }

    @Test
    public void theHomeTrimsThePageCacheToFortyMegabytesOldestFirst() throws Exception {
        // Three files of 15 × 1024 × 1024 bytes make 45 MiB, above the 40 MiB limit. Their times
        // are a minute apart, with pagina0 the oldest, so removing that one alone brings the total
        // to 30 MiB and keeps the other two.
        File dir = new File(context.getCacheDir(), "rete");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            File page = new File(dir, "pagina" + i);
            try (RandomAccessFile file = new RandomAccessFile(page, "rw")) {
                file.setLength(15L * 1024 * 1024);
            }
            page.setLastModified(1_700_000_000_000L + i * 60_000L);
        }

        Robolectric.buildActivity(BachecaActivity.class).setup();
        Wait.until(() -> !new File(dir, "pagina0").exists());
        assertTrue(new File(dir, "pagina1").exists() && new File(dir, "pagina2").exists());
    }

    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Every row is cast to TextView, so a row of another type fails the test here.
            out.add(((TextView) child).getText().toString());
        }
        return out;
    }
}
