package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Switch;

import app.ui.AssistantHelpers;
import app.ui.Connection;
import app.ui.ConnectionType;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.SowayServer;

/** "Chi segui": the creators the user follows on SoWay, their two switches, unfollowing. */
@RunWith(RobolectricTestRunner.class)
public class SeguitiActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SowayServer soway = standIns.start(new SowayServer());
    private String token;

    @Before
    public void setUp() throws Exception {
        token = soway.issueToken();
        // Each row holds a key, a display name and a site. The site name comes back on the card as
        // "conosciuto su Il faro", and the key is what soway.social.follower looks up.
        for (String[] c : new String[][] {{"marta", "Marta Rossi", "Il blog di Marta"}, {"paolo", "Paolo Verdi", "Il faro"}}) {
            soway.social.followed.add(new JSONObject().put("chiave", c[0]).put("nome", c[1]).put("icona", "").put("sito", c[2])
                    .put("nel_feed", true).put("aggiornamenti", true));
        }
        linkSoway(true);
    }

    private void linkSoway(boolean active) {
        // A full Connection is built here instead of a Stored helper so the active flag can be
        // chosen. It keeps the id "soway", so later calls change the connection the open activity
        // uses.
        AssistantHelpers.upsertConnection(context, new Connection("soway", ConnectionType.SOWAY, "SoWay", soway.url(),
                token, "", "", "", "", "", "", 0, 0, active, 0L, null));
    }

    private static SeguitiActivity open() {
        SeguitiActivity followed = Robolectric.buildActivity(SeguitiActivity.class).setup().get();
        // This returns only after the list has loaded, so no test acts on an empty screen.
        Wait.until(() -> Views.text(followed.getWindow().getDecorView(), "Marta Rossi") != null);
        return followed;
    }

    /** A creator's card: its name sits in the text column of the card's header. */
    private static View card(SeguitiActivity followed, String name) {
        // The two getParent steps depend on the card's nesting. If the layout gains or loses a
        // level, the lookup returns the wrong view and switches() finds the wrong Switches.
        return (View) Views.card(followed, name).getParent().getParent();
    }

    private static List<Switch> switches(SeguitiActivity followed, String name) {
        // Index 0 is the switch saved as nel_feed and index 1 the one saved as aggiornamenti, as
        // the assertions below read them.
        return Views.all(card(followed, name), Switch.class);
    }

    @Test
    public void theSwitchesAreSavedAndUnfollowingRemovesTheCreator() throws Exception {
        SeguitiActivity followed = open();
        assertTrue(Views.text(followed.getWindow().getDecorView(), "conosciuto su Il faro") != null);

        List<Switch> marta = switches(followed, "Marta Rossi");
        // After each click the test waits for the switch to be enabled again and treats that as
        // the save being finished. This way the second click starts only after the first save.
        marta.get(0).performClick();
        Wait.until(() -> marta.get(0).isEnabled());
        marta.get(1).performClick();
        Wait.until(() -> marta.get(1).isEnabled());
        JSONObject held = soway.social.follower("marta");
        assertEquals(List.of(false, false), List.of(held.getBoolean("nel_feed"), held.getBoolean("aggiornamenti")));

        Views.text(card(followed, "Paolo Verdi"), "Smetti di seguire").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Wait.until(() -> Views.text(followed.getWindow().getDecorView(), "Paolo Verdi") == null
                && Views.text(followed.getWindow().getDecorView(), "Marta Rossi") != null);
        assertNull(soway.social.follower("paolo"));
    }

    @Test
    public void aSwitchThatCouldNotBeSavedGoesBackAndStillSavesLater() throws Exception {
        SeguitiActivity followed = open();
        Switch inFeed = switches(followed, "Marta Rossi").get(0);

        // Marking the connection inactive makes the save fail, so the switch must end up checked
        // again after the toast. Reactivating it and clicking once more must save, which shows
        // that the failed attempt left nothing blocking a later save.
        linkSoway(false);
        inFeed.performClick();
        Wait.until(inFeed::isEnabled);
        assertEquals("Non sono riuscito a salvare.", ShadowToast.getTextOfLatestToast());
        assertTrue(inFeed.isChecked());

        linkSoway(true);
        inFeed.performClick();
        Wait.until(inFeed::isEnabled);
        assertFalse(inFeed.isChecked());
        assertFalse(soway.social.follower("marta").getBoolean("nel_feed"));
    }
}
