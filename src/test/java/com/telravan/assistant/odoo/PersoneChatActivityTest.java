/*
 * Exercises the screen of encrypted-chat contacts against a local WordPressSite and a second
 * SowayServer that lists a contact's phone. setUp builds the shared world: two site users, a real
 * key pair made under the contact's device id, and a directory entry on her server that maps the
 * site and user id 2 to that device and public key. The device store is then switched to the local
 * phone. The first test works on contacts saved directly, and the other two go through the add
 * dialog, whose results arrive later, hence the waits on the dialog or its text.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.button;
import static com.telravan.assistant.odoo.Views.field;
import static com.telravan.assistant.odoo.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.ui.AssistantHelpers;
import app.ui.DeviceKeys;
import app.ui.Persona;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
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

import stubs.DeviceKeyStore;
import stubs.SowayServer;
import stubs.WordPressSite;

/**
 * The people of the encrypted chat: the list, opening and removing one, and adding one from a
 * WordPress site both use, with the phone and key her Odoo lists for her there.
 */
@RunWith(RobolectricTestRunner.class)
public class PersoneChatActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final WordPressSite site = standIns.start(new WordPressSite());
    /** Marta's own Odoo, where her phone is listed. */
    private final SowayServer martasOdoo = standIns.start(new SowayServer());
    private String martasKey;

    @Before
    public void setUp() throws Exception {
        // Installed before any key is made and paired with uninstall in stop, so keys made in one
        // test do not carry into the next.
        DeviceKeyStore.install();
        site.addUser(2, "Marta Rossi", "token-marta", "codice-marta");
        site.addUser(3, "Luca Bianchi", "token-luca", "codice-luca");
        // Marta's phone published its key: the site knows her Odoo, which lists her phone for the site.
        DeviceKeyStore.use("telefono-marta");
        // The key pair is made while the store is set to the contact's device, so the key read
        // back is her public key; switching to the local phone afterwards keeps the app's own
        // identity separate from hers.
        DeviceKeys.ensureKeyPair();
        martasKey = DeviceKeys.loadPublicKeyEncoded();
        DeviceKeyStore.use("telefono-luca");
        // The site records which server user 2 uses, which is the first hop of the lookup when she
        // is added.
        site.social.odooBases.put(2, martasOdoo.url());
        // The entry is keyed by the normalised site URL and user id 2, the pair the add flow
        // reaches, and carries an empty fingerprint so the app has to derive one from the key.
        martasOdoo.chatEsterno.directory.add(new JSONObject().put("sito", AssistantHelpers.normalizeBaseUrl(site.url())).put("wp_user_id", 2)
                .put("odoo_base", martasOdoo.url()).put("device_id", "telefono-marta").put("chiave_pubblica", martasKey).put("impronta", ""));
    }

    @After
    public void stop() {
        DeviceKeyStore.uninstall();
    }

    private static PersoneChatActivity open() {
        return Robolectric.buildActivity(PersoneChatActivity.class).setup().get();
    }

    private void linkTheSite() {
        // Links the site as local user 3 with the second user's token and code; the add dialog
        // needs a linked site before it shows its form.
        AssistantHelpers.upsertConnection(context, Stored.site("blog", "Il blog", site.url(), "token-luca", "codice-luca", 3));
    }

    /** Opens the add dialog, fills it and presses Cerca; returns the dialog. */
    private static AlertDialog search(PersoneChatActivity activity, String username, String name) {
        // The latest alert dialog is taken as the one Aggiungi opened, so no other dialog may
        // appear between the click and this lookup.
        text(activity.getWindow().getDecorView(), "Aggiungi").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View form = dialog.getWindow().getDecorView();
        field(form, "Il suo nome utente sul sito scelto sopra (es. \"giulia-neri\")").setText(username);
        field(form, "Come la chiami tu (facoltativo)").setText(name);
        // The positive button starts the search; the dialog is returned without waiting, since its
        // outcome arrives later.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void theContactsAreListedOpenedAndRemovedWithTheirMessages() {
        // Saved contacts show a subtitle made of the site and the stored words; the second contact
        // has an empty name, which the list shows as senza nome.
        AssistantHelpers.savePersona(context, new Persona("marta", "Marta", "blog.example", 2, martasOdoo.url(), "telefono-marta", martasKey, "mare sole vento"));
        AssistantHelpers.savePersona(context, new Persona("gino", "", "porto.example", 5, martasOdoo.url(), "telefono-gino", martasKey, "neve luna pane"));
        // Messages for a contact are kept under msg| plus its id in the soway_persona_chat
        // preferences; one is seeded to prove that removal deletes them.
        context.getSharedPreferences("soway_persona_chat", 0).edit().putString("msg|gino", "[{\"id\":1}]").commit();
        PersoneChatActivity activity = open();

        // Each row is the parent of its name text, so the subtitle and buttons are searched only
        // within that row.
        View marta = (View) text(activity.dentro, "Marta").getParent();
        assertNotNull(text(marta, "su blog.example \u00b7 mare sole vento"));
        button(marta, "Apri").performClick();
        Intent chat = Shadows.shadowOf(activity).getNextStartedActivity();
        // Apri starts the chat activity with the contact id in the persona extra; comparing both
        // as lists reports them together on failure.
        assertEquals(List.of(ChatPersonaActivity.class.getName(), "marta"), List.of(chat.getComponent().getClassName(), chat.getStringExtra("persona")));

        View gino = (View) text(activity.dentro, "senza nome").getParent();
        assertNotNull(text(gino, "su porto.example \u00b7 neve luna pane"));
        button(gino, "Rimuovi").performClick();
        // After Rimuovi only the first contact remains in storage, the removed one's message key
        // is gone and the list shows a single row.
        assertEquals(List.of("marta"), List.of(AssistantHelpers.loadPersonas(context).get(0).id));
        assertEquals(1, AssistantHelpers.loadPersonas(context).size());
        assertTrue(!context.getSharedPreferences("soway_persona_chat", 0).contains("msg|gino"));
        assertEquals(1, activity.dentro.getChildCount());
    }

    @Test
    public void aContactIsAddedFromTheSiteWithThePhoneAndKeyHerOdooListsForHer() {
        linkTheSite();
        PersoneChatActivity activity = open();
        AlertDialog dialog = search(activity, "marta-rossi", "Marta");
        // The lookup finishes off the click, so the dialog closing is the sign that the contact
        // was saved.
        Wait.until(() -> !dialog.isShowing());

        Persona marta = AssistantHelpers.loadPersonas(context).get(0);
        // Every stored field comes from the lookup chain: the site resolves the username to user
        // 2, and her server's directory supplies the device and key for that site and user.
        assertEquals(List.of("Marta", AssistantHelpers.normalizeBaseUrl(site.url()), 2, martasOdoo.url(), "telefono-marta", martasKey),
                List.of(marta.nome, marta.sito, marta.suoWpUserId, marta.odooBase, marta.deviceId, marta.chiavePubblica));
        // Her Odoo gave no fingerprint: it is the one of her key.
        assertEquals(DeviceKeys.fingerprint(martasKey), marta.impronta);
        // The site records the follow as follower:followed, here local user 3 following user 2.
        assertTrue(site.social.follows.contains("3:2"));
        assertNotNull(text(activity.dentro, "Marta"));
    }

    @Test
    public void withoutASiteAUsernameOrAnOdooForHerNobodyIsAdded() {
        PersoneChatActivity activity = open();
        text(activity.getWindow().getDecorView(), "Aggiungi").performClick();
        // With no site linked, Aggiungi shows a dialog titled Serve un sito instead of the form.
        assertEquals("Serve un sito", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        linkTheSite();
        // A username made only of a space counts as empty, and the error is already present right
        // after the click, with no wait.
        AlertDialog blank = search(activity, " ", "");
        assertNotNull(text(blank.getWindow().getDecorView(), "Serve il suo nome utente."));
        blank.dismiss();

        AlertDialog unknown = search(activity, "nessuno", "");
        // An unknown username fails at the site and the message names the site by its label, Il
        // blog.
        Wait.until(() -> text(unknown.getWindow().getDecorView(), "Non trovato: nessuno con questo nome utente su Il blog.") != null);
        unknown.dismiss();

        // She never told the site where her Odoo is.
        site.social.odooBases.clear();
        // With the server record cleared, the user is still found and followed but has no server
        // to ask, which is the third way an add fails.
        AlertDialog noOdoo = search(activity, "marta-rossi", "");
        Wait.until(() -> text(noOdoo.getWindow().getDecorView(),
                "Non trovato: lo segui, ma non ha ancora detto a quale Odoo bussare (deve pubblicare la sua chiave).") != null);
        // On failure the dialog stays open with its message.
        assertTrue(noOdoo.isShowing());
        // Draining the main looper lets any pending save run before the check that none of the
        // attempts stored a contact.
        ShadowLooper.idleMainLooper();
        assertTrue(AssistantHelpers.loadPersonas(context).isEmpty());
    }
}
