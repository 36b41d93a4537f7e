/*
 * Drives the permissions screen under Robolectric. One test asks for a runtime permission and
 * plays the request-and-result round trip by hand. The other follows a special permission and the
 * assistant role out to their settings screens, then checks that both are read again when the
 * activity resumes. Both tests read a permission's card through the two helpers at the bottom,
 * which find the card by its title and rely on a fixed child order.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** The permissions screen: each permission's state, and the button that asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PermessiActivityTest {

    @Test
    public void aRuntimePermissionIsAskedForAndShownGranted() {
        ActivityController<PermessiActivity> controller = Robolectric.buildActivity(PermessiActivity.class).setup();
        PermessiActivity activity = controller.get();
        assertEquals("•  non concesso", state(activity, "Microfono"));

        button(activity, "Microfono").performClick();
        // Robolectric records the request instead of showing a system dialog, so the test answers
        // it itself with the same request code and permissions.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // The permission is granted on the shadow application before the result is delivered, so
        // whatever the screen checks when it redraws already sees it granted.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals("✓  concesso", state(activity, "Microfono"));
        // A granted card keeps only three children, so the button helper finds no ask button and
        // returns null.
        assertNull(button(activity, "Microfono"));
    }

    @Test
    public void aSpecialPermissionOrRoleOpensItsSettingsAndIsReadBackOnReturn() {
        ActivityController<PermessiActivity> controller = Robolectric.buildActivity(PermessiActivity.class).setup();
        PermessiActivity activity = controller.get();

        button(activity, "Sopra le altre app").performClick();
        // Each call to getNextStartedActivity consumes one started intent, so the two actions are
        // checked in the order the buttons were pressed.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        button(activity, "Assistente del telefono").performClick();
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        // Both grants happen behind the activity's back, as if the user changed them in settings;
        // only the pause and resume below lets the screen notice them.
        ShadowSettings.setCanDrawOverlays(true);
        Shadows.shadowOf(activity.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_ASSISTANT);
        controller.pause().resume();

        assertEquals("✓  concesso", state(activity, "Sopra le altre app"));
        assertEquals("✓  concesso", state(activity, "Assistente del telefono"));
        // Accessibility was left unchanged and must still read as not granted, so the refresh is
        // shown to read each permission rather than mark them all granted.
        assertEquals("•  non concesso", state(activity, "Accessibilita'"));
    }

    private static String state(PermessiActivity activity, String title) {
        // Child 2 of the card is its state text, for example the granted or not granted label.
        return ((TextView) ((ViewGroup) Views.card(activity, title)).getChildAt(2)).getText().toString();
    }

    private static View button(PermessiActivity activity, String title) {
        ViewGroup card = (ViewGroup) Views.card(activity, title);
        // A card with more than three children has its ask button at index 3; a card with three,
        // as for a granted permission, yields null.
        return card.getChildCount() > 3 ? card.getChildAt(3) : null;
    }
}
