/*
 * Tests the activity that handles an outside "connetti" link. Each link is opened as an
 * ACTION_VIEW intent with CATEGORY_BROWSABLE, and the test checks that the package manager
 * resolves it to ConnettiEsternoActivity before building that activity. answer() then clicks a
 * button on the confirmation dialog. The first test opens three links in a row against the same
 * stored connections, so their order matters: a refused link, a saved one, then one that updates
 * the saved site.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.ui.AssistantHelpers;
import app.ui.Connection;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A link from outside (example.assistant://connetti?...) links a WordPress site without typing its keys. */
@RunWith(RobolectricTestRunner.class)
public class ConnettiEsternoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aLinkSavesTheSiteAndASecondOneUpdatesItKeepingItsRenewalKey() {
        // This link carries no wpRinnovo. Refusing it with the negative button must store nothing
        // and still finish the activity.
        Activity refused = open("example.assistant://connetti?base=https%3A%2F%2Fblog.example%2F&wpToken=t0&wpUserCode=c0&wpUserId=7&nome=Blog");
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AssistantHelpers.loadConnections(context).isEmpty());
        assertTrue(refused.isFinishing());

        // The base URL is percent-encoded and ends in a slash. The stored baseUrl checked below
        // has no trailing slash, and wpUserId is stored as the number 7.
        Activity first = open("example.assistant://connetti?base=https%3A%2F%2Fblog.example%2F&wpToken=t1&wpUserCode=c1&wpRinnovo=r1&wpUserId=7&nome=Blog");
        answer(AlertDialog.BUTTON_POSITIVE);

        List<Connection> stored = AssistantHelpers.loadConnections(context);
        assertEquals(1, stored.size());
        Connection site = stored.get(0);
        assertEquals(Arrays.asList("WORDPRESS", "Blog", "https://blog.example", "t1", "c1", "r1", "7"), Arrays.asList(site.type.name(),
                site.name, site.baseUrl, site.wpToken, site.wpUserCode, site.wpRenewal, String.valueOf(site.wpUserId)));
        assertEquals("Collegato a Blog", ShadowToast.getTextOfLatestToast());
        // After a save the activity opens the connections list and finishes itself.
        assertEquals(ConnessioniActivity.class.getName(), Shadows.shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // This base is unencoded, with an uppercase host and no trailing slash, and the link has
        // no nome or wpRinnovo. It must still match the site saved above.
        open("example.assistant://connetti?base=https://BLOG.example&wpToken=t2&wpUserCode=c2&wpUserId=7");
        answer(AlertDialog.BUTTON_POSITIVE);

        Connection updated = AssistantHelpers.loadConnections(context).get(0);
        // The id is unchanged, so the entry was updated in place. The name falls back to the host
        // as the link wrote it, and the renewal key r1 survives because the link carried none.
        assertEquals(Arrays.asList(site.id, "BLOG.example", "t2", "c2", "r1"),
                Arrays.asList(updated.id, updated.name, updated.wpToken, updated.wpUserCode, updated.wpRenewal));
        assertEquals(1, AssistantHelpers.loadConnections(context).size());
    }

    @Test
    public void anIncompleteLinkIsRefused() {
        // wpToken is missing, so the activity refuses the link without asking. That is why this
        // test never calls answer().
        Activity activity = open("example.assistant://connetti?base=https://blog.example&wpUserCode=c1&wpUserId=7");

        assertEquals("Collegamento incompleto: mancano dati necessari. Riprova dall'app di origine.", ShadowToast.getTextOfLatestToast());
        assertTrue(AssistantHelpers.loadConnections(context).isEmpty());
        assertEquals(ConnessioniActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Answers the question the link asks before anything is saved. */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Drains the main looper so work queued by the click runs before the caller asserts on
        // stored data, toasts or started activities.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the link as the phone would: through the activity the manifest names for it. */
    private static Activity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks the manifest's intent filter. If the filter
        // loses the scheme, host or browsable category, the next assertion fails or handler is
        // null.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(ConnettiEsternoActivity.class.getName(), handler.activityInfo.name);
        // setup() runs the activity up to resumed, so the dialog is already showing when answer()
        // looks for it.
        return Robolectric.buildActivity(ConnettiEsternoActivity.class, view).setup().get();
    }
}
