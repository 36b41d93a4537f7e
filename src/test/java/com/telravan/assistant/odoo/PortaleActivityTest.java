/*
 * Drives the web panel activity against local SowayServer and WordPressSite servers. Each test
 * stores a connection first and opens the panel with an intent that names it in the fonte extra;
 * the panel then either loads a page in its WebView or closes. The first test reaches the panel
 * the way a user does, by clicking the subscription link on the connections screen and replaying
 * the intent that screen started. The other tests build the intent directly.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;

import app.ui.AssistantHelpers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.SowayServer;
import stubs.WordPressSite;

/** A site's or the server's panel: the WebView with its cookies, reload, log out, the browser, the subscription page. */
@RunWith(RobolectricTestRunner.class)
public class PortaleActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SowayServer soway = standIns.start(new SowayServer());
    private final WordPressSite site = standIns.start(new WordPressSite());

    private static PortaleActivity open(Intent intent) {
        // The intent is retargeted at PortaleActivity, so an intent captured from another screen
        // can be replayed as it is.
        return Robolectric.buildActivity(PortaleActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), PortaleActivity.class)).setup().get();
    }

    @Test
    public void theSubscriptionPageKeepsCookiesReloadsOpensOutsideAndLogsOut() {
        AssistantHelpers.upsertConnection(context, Stored.soway("so1", "Ufficio", soway.url(), soway.issueToken()));
        ConnessioniActivity connections = Robolectric.buildActivity(ConnessioniActivity.class).setup().get();
        ((View) Views.text(connections.getWindow().getDecorView(), "Gestisci il tuo abbonamento \u2192").getParent()).performClick();

        PortaleActivity portal = open(Shadows.shadowOf(connections).getNextStartedActivity());
        ShadowWebView web = Shadows.shadowOf(portal.webView);
        // The subscription page is the server URL plus /mio/abbonamento, and the panel's title is
        // the connection's label.
        assertEquals(soway.url() + "/mio/abbonamento", web.getLastLoadedUrl());
        assertEquals("Ufficio", portal.titleView.getText().toString());
        assertTrue(CookieManager.getInstance().acceptCookie());

        // The rail action is the reload; Robolectric counts reload calls instead of performing
        // them.
        Views.railAction(portal).performClick();
        assertEquals(1, web.getReloadInvocations());

        Views.text(portal.getWindow().getDecorView(), "\u2197").performClick();
        Intent browser = Shadows.shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(soway.url() + "/mio/abbonamento", browser.getDataString());

        // A session cookie is planted first so that logging out can be seen to remove it.
        CookieManager.getInstance().setCookie(soway.url(), "session_id=abc");
        Views.text(portal.getWindow().getDecorView(), "esci").performClick();
        // The main looper is idled before checking, so work the logout posted has already run.
        ShadowLooper.idleMainLooper();
        assertNull(CookieManager.getInstance().getCookie(soway.url()));
        // Logout also loads the server's session logout path and confirms with a toast.
        assertEquals(soway.url() + "/web/session/logout", web.getLastLoadedUrl());
        assertEquals("Sessione chiusa", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWordPressPanelOpensTheProfileOrAPageOfTheSiteAndLogsOutThere() {
        AssistantHelpers.upsertConnection(context, Stored.site("wp1", "Blog", site.url() + "/wp-json", "tok", "codice", 3));

        // The url extra points at another host, so the panel opens the site's profile page
        // instead; the stored base ends in /wp-json, which must not appear in the loaded URL.
        PortaleActivity profile = open(new Intent().putExtra("fonte", "wp1").putExtra("url", "http://127.0.0.1:1/altro"));
        assertEquals(site.url() + "/wp-admin/profile.php", Shadows.shadowOf(profile.webView).getLastLoadedUrl());

        // A url on the site's own host is loaded as given.
        PortaleActivity page = open(new Intent().putExtra("fonte", "wp1").putExtra("url", site.url() + "/?page_id=7"));
        assertEquals(site.url() + "/?page_id=7", Shadows.shadowOf(page.webView).getLastLoadedUrl());
        Views.text(page.getWindow().getDecorView(), "esci").performClick();
        // On a WordPress panel, esci leads to the profile page rather than to a logout URL.
        assertEquals(site.url() + "/wp-admin/profile.php", Shadows.shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void withoutItsConnectionThePanelCloses() {
        // An id with no stored connection makes the panel finish during setup and show a toast.
        PortaleActivity portal = open(new Intent().putExtra("fonte", "sparita"));
        assertTrue(portal.isFinishing());
        assertEquals("Connessione non trovata", ShadowToast.getTextOfLatestToast());
    }
}
