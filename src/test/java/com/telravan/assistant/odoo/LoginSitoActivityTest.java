/*
 * Tests the in-app site login under Robolectric. `open` passes the login URL and the site's name
 * as intent extras. The test drives the WebView client's `onPageFinished` by hand and sets cookies
 * through `CookieManager`, so the activity closes only when the site has set a logged-in cookie.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.WordPressSite;

/** Signing in to a WordPress site in the app: the login page in a WebView that keeps cookies, closed once signed in. */
@RunWith(RobolectricTestRunner.class)
public class LoginSitoActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final WordPressSite site = standIns.start(new WordPressSite());

    /**
     * The "sito" extra supplies the name used in the title and in the final toast.
     */
    private static LoginSitoActivity open(String url) {
        return Robolectric.buildActivity(LoginSitoActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginSitoActivity.class)
                .putExtra("url", url).putExtra("sito", "Il blog di Marta")).setup().get();
    }

    @Test
    public void theLoginPageStaysUntilTheSiteSignsTheUserIn() {
        // A login URL that redirects to the admin area once the user has signed in.
        String login = site.url() + "/wp-login.php?redirect_to=" + site.url() + "/wp-admin/";
        LoginSitoActivity activity = open(login);
        assertEquals(login, Shadows.shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertTrue(Views.text(activity.getWindow().getDecorView(), "Accedi a Il blog di Marta") != null);

        WebViewClient client = Shadows.shadowOf(activity.webView).getWebViewClient();
        // Finishing the login page without a login cookie must leave the activity open.
        client.onPageFinished(activity.webView, login);
        assertFalse(activity.isFinishing());

        // A "wordpress_logged_in_" cookie for the site URL is what the next page-finished call has
        // to detect before it closes the activity.
        CookieManager.getInstance().setCookie(site.url(), "wordpress_logged_in_5f3a=marta%7C1767225600");
        client.onPageFinished(activity.webView, site.url() + "/wp-admin/");
        assertTrue(activity.isFinishing());
        assertEquals("Accesso fatto su Il blog di Marta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAddressItCloses() {
        // An empty address makes the activity finish right after setup.
        assertTrue(open("").isFinishing());
    }
}
