package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.AssistantHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.SowayServer;

/** The address book: the partners of the main management connection (MCP search_partners). */
@RunWith(RobolectricTestRunner.class)
public class RubricaActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SowayServer soway = standIns.start(new SowayServer());

    @Before
    public void setUp() throws Exception {
        // Rossi has an e-mail and the fourth value, while Bianchi has only the third. The expected
        // cards leave empty values out and list Bianchi before Rossi, which is not the order they
        // were added.
        soway.partners.add("Rossi Mario", "mario@example.org", "", "333 1234567");
        soway.partners.add("Bianchi Anna", "", "02 555 010", "");
    }

    private void connect(String token) {
        AssistantHelpers.upsertConnection(context, Stored.soway("soway", "SoWay", soway.url(), token));
    }

    @Test
    public void listsTheContactsReloadsAndTheChatButtonExplains() throws Exception {
        connect(soway.issueToken());
        RubricaActivity rubrica = Robolectric.buildActivity(RubricaActivity.class).setup().get();
        // corpo also holds the notice, so a count of two means both cards have been built.
        Wait.until(() -> rubrica.corpo.getChildCount() == 2);

        assertEquals(Arrays.asList("Bianchi Anna|02 555 010", "Rossi Mario|mario@example.org|333 1234567"), cards(rubrica));

        // This partner is added after the first load, so it can only appear through the reload
        // that the rail action triggers. A third child proves the list was fetched again, and
        // Verdi sorts last.
        soway.partners.add("Verdi Carla", "carla@example.org", "", "");
        Views.railAction(rubrica).performClick();
        Wait.until(() -> rubrica.corpo.getChildCount() == 3);
        assertEquals("Verdi Carla|carla@example.org", cards(rubrica).get(2));

        // Child 1 is Rossi's card. The dialog title must be that card's name, which shows the
        // button acts on its own card. idleMainLooper runs the posted work so the dialog exists
        // before it is read.
        Views.button(rubrica.corpo.getChildAt(1), "\ud83d\udcac  Chat").performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Rossi Mario", Shadows.shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void withoutAManagementConnectionOrWhenTheServerRefusesOnlyANoticeIsShown() {
        RubricaActivity rubrica = Robolectric.buildActivity(RubricaActivity.class).setup().get();
        assertEquals(true, text(rubrica).startsWith("Nessun gestionale collegato."));

        connect("scaduto");
        Views.railAction(rubrica).performClick();
        Wait.until(() -> text(rubrica).startsWith("Non sono riuscito a leggere la rubrica."));
    }

    @Test
    public void anEmptyAddressBookSaysHowItFills() {
        soway.partners.partners.clear();
        connect(soway.issueToken());
        RubricaActivity rubrica = Robolectric.buildActivity(RubricaActivity.class).setup().get();
        Wait.until(() -> text(rubrica).startsWith("Rubrica vuota."));
    }

    private static String text(RubricaActivity rubrica) {
        // This returns "" rather than failing when corpo is empty (getChildAt gives null) or its
        // first child is a card, so it can be polled while the screen changes.
        return rubrica.corpo.getChildAt(0) instanceof TextView ? ((TextView) rubrica.corpo.getChildAt(0)).getText().toString() : "";
    }

    /** Each card's lines but the button: name, e-mail, phone. */
    private static List<String> cards(RubricaActivity rubrica) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rubrica.corpo.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) rubrica.corpo.getChildAt(i);
            StringBuilder lines = new StringBuilder();
            for (int j = 0; j < card.getChildCount() - 1; j++) {
                lines.append(j == 0 ? "" : "|").append(((TextView) card.getChildAt(j)).getText());
            }
            out.add(lines.toString());
        }
        return out;
    }
}
