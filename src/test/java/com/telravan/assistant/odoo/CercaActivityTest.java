/*
 * Robolectric tests of CercaActivity over two stub sites, each with users Marta (2) and Luca (3)
 * and a tag with id 8. Both sites are saved as connections using Luca's token, so Luca is the one
 * searching. Marta's server directory entry supplies the device id and fingerprint that an added
 * person must carry. The type helper sets the query, advances the main looper 500 ms and waits for
 * searchCounter to rise and the placeholder to go. Result lines are read back by their separator.
 * The stubs record searches and follows, and the tests use these to show which site was asked and
 * when the cache answered.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ui.AssistantHelpers;
import app.ui.Persona;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.SowayServer;
import stubs.WordPressSite;

/**
 * Search across the user's WordPress sites: people, contents, tags, the tag filter, the cache of
 * the results, the sites to search, and a person found added to the people chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CercaActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Two sites with the same users and tag, so every person or tag found can show up once per
     * site.
     */
    private final WordPressSite blog = standIns.start(new WordPressSite());
    private final WordPressSite port = standIns.start(new WordPressSite());
    /** Marta's own Odoo, where her phone is listed. */
    private final SowayServer martasOdoo = standIns.start(new SowayServer());

    @Before
    public void setUp() throws Exception {
        // Counts the sites so the first is saved as "sito0", "Il blog", and the second as "sito1",
        // "Il porto".
        int n = 0;
        for (WordPressSite site : List.of(blog, port)) {
            site.addUser(2, "Marta Rossi", "token-marta", "codice-marta");
            site.addUser(3, "Luca Bianchi", "token-luca", "codice-luca");
            // Both sites know tag 8, but only the blog's post 12 carries it.
            site.tags.add(new JSONObject().put("id", 8).put("name", "inverno").put("slug", "inverno"));
            AssistantHelpers.upsertConnection(context, Stored.site("sito" + n, n == 0 ? "Il blog" : "Il porto", site.url(), "token-luca", "codice-luca", 3));
            n++;
        }
        // The expected order lists the blog's two posts, newest first, and then the port's post,
        // even though the port's post is newer than post 11.
        blog.addPost(11, "2026-01-10T18:00:00", "Il lago d'estate", "<p>Si nuota.</p>", 2);
        blog.addPost(12, "2026-01-12T09:30:00", "Il lago d'inverno", "<p>Ghiaccio.</p>", 2, 8);
        port.addPost(13, "2026-01-11T09:30:00", "Barche al lago", "<p>Vele.</p>", 2);
        // Marta's server is listed for user 2 on the blog, and the directory entry is keyed by the
        // normalized blog URL and her user id.
        blog.social.odooBases.put(2, martasOdoo.url());
        martasOdoo.chatEsterno.directory.add(new JSONObject().put("sito", AssistantHelpers.normalizeBaseUrl(blog.url())).put("wp_user_id", 2).put("odoo_base", martasOdoo.url())
                .put("device_id", "telefono-marta").put("chiave_pubblica", "MFkwEwYHKoZIzj0CAQ").put("impronta", "mare sole vento"));
    }

    private static CercaActivity open() {
        return Robolectric.buildActivity(CercaActivity.class).setup().get();
    }

    private static View root(CercaActivity search) {
        return search.getWindow().getDecorView();
    }

    /** Types the text and waits for the results of the search it starts. */
    private static void type(CercaActivity search, String text) {
        // Advancing 500 ms lets a search that waits after typing begin. The wait then needs a new
        // search, not just an old one whose placeholder is already gone.
        int before = search.searchCounter;
        search.queryField.setText(text);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Wait.until(() -> search.searchCounter > before && Views.text(search.resultsLayout, "Cerco\u2026") == null);
    }

    private static List<String> results(CercaActivity search) {
        List<String> out = new ArrayList<>();
        for (TextView line : Views.all(search.resultsLayout, TextView.class)) {
            // Only the result lines contain the separator, so headers and buttons are left out.
            if (line.getText().toString().contains("\u00b7")) {
                out.add(line.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void findsContentsOnEverySiteThenByTagAndAnswersAKnownSearchFromTheCache() throws Exception {
        CercaActivity search = open();
        type(search, "lago");
        assertEquals(List.of("Il lago d'inverno  \u00b7  Il blog", "Il lago d'estate  \u00b7  Il blog", "Barche al lago  \u00b7  Il porto"), results(search));

        // Switches to tag search, picks the blog's tag, and then shows that "lago" keeps only the
        // post with that tag.
        Views.text(root(search), "Tag").performClick();
        ShadowLooper.idleMainLooper();
        type(search, "inv");
        Views.text(search.resultsLayout, "#inverno  \u00b7  Il blog").performClick();
        assertNotNull(Views.text(root(search), "#inverno"));
        type(search, "lago");
        assertEquals(List.of("Il lago d'inverno  \u00b7  Il blog"), results(search));

        // A search made before, on lists that have not changed since: answered from the cache.
        int asked = blog.social.searches.size();
        type(search, "lag");
        type(search, "lago");
        assertEquals(List.of("Il lago d'inverno  \u00b7  Il blog"), results(search));
        assertEquals(asked + 1, blog.social.searches.size());
    }

    @Test
    public void aPersonFoundIsFollowedAndAddedToThePeopleChat() throws Exception {
        CercaActivity search = open();
        Views.text(root(search), "Persone").performClick();
        type(search, "mar");
        // Marta is found once per site.
        assertEquals(List.of("Marta Rossi  \u00b7  Il blog", "Marta Rossi  \u00b7  Il porto"), results(search));

        // The add button sits in the same parent as the result line, so it is looked up there.
        Views.text((View) Views.text(search.resultsLayout, "Marta Rossi  \u00b7  Il blog").getParent(), "Aggiungi").performClick();
        assertEquals("Aggiungo Marta Rossi\u2026", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> ShadowToast.getTextOfLatestToast().contains("ggiunt"));
        assertEquals("Aggiunto: Marta Rossi", ShadowToast.getTextOfLatestToast());
        // The stub records the follow as "3:2", which pairs the searcher's id 3 with Marta's id 2.
        assertTrue(blog.social.follows.contains("3:2"));
        // The first saved persona carries her name, id, server URL, and the device and fingerprint
        // from the directory.
        Persona marta = AssistantHelpers.loadPersonas(context).get(0);
        assertEquals(List.of("Marta Rossi", 2, martasOdoo.url(), "telefono-marta", "mare sole vento"),
                List.of(marta.nome, marta.suoWpUserId, marta.odooBase, marta.deviceId, marta.impronta));
    }

    @Test
    public void anUntickedSiteStaysUntickedAndIsNotSearchedAndOneLetterSearchesNothing() {
        CercaActivity search = open();
        // The click unticks the port. Finishing and reopening shows that the choice is kept.
        Views.text(root(search), "\u2611 Il porto").performClick();
        search.finish();

        CercaActivity again = open();
        assertNotNull(Views.text(root(again), "\u2610 Il porto"));
        type(again, "lago");
        assertEquals(List.of("Il lago d'inverno  \u00b7  Il blog", "Il lago d'estate  \u00b7  Il blog"), results(again));
        // The unticked site gets no search request at all.
        assertEquals(0, port.social.searches.size());

        int count = again.searchCounter;
        // A single letter starts no search: the counter stays the same and no placeholder appears.
        again.queryField.setText("l");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(count, again.searchCounter);
        assertNull(Views.text(again.resultsLayout, "Cerco\u2026"));
    }
}
