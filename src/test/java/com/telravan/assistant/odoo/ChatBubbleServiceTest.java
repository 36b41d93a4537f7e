/*
 * Runs the floating bubble service in Robolectric and checks how it starts, stops and refuses to
 * start without the overlay permission. It also checks the orb's drag and tap gestures and the
 * panel's chat list, conversation, voice input, wake word and picture attachments. Each test
 * builds the service through run(), which keeps the ServiceController in a field so that a test or
 * stop() can start it again or destroy it. Chats come from store(), which saves connection "c1"
 * and the chats "x1" and "x2". Touches are synthesized through touch(), and the main looper clock
 * is moved on with idle(). Service starts and stops, activity launches and toasts are read back
 * from ShadowApplication and ShadowToast.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.all;
import static com.telravan.assistant.odoo.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.AssistantHelpers;
import app.ui.Chat;
import app.ui.WakeWordListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import stubs.ModelEndpoint;
import stubs.SowayServer;

/**
 * The floating bubble: its orb over the other apps, the gestures on it, the panel's chat list and
 * conversation (against the model endpoint and SoWay stand-ins), voice and pictures from the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBubbleServiceTest {
    /**
     * The servers are started by the field initializers below, so the rule is declared before
     * them.
     */
    @Rule
    public final StandIns standIns = new StandIns();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = Shadows.shadowOf(app);
    private final SowayServer soway = standIns.start(new SowayServer());
    private final ModelEndpoint model = standIns.start(new ModelEndpoint("sk-prova").model("qwen/qwen3-8b"));
    /**
     * Set by run() and used by stop() and by tests that send the service further start commands.
     */
    private ServiceController<ChatBubbleService> controller;

    {
        // Every test begins with the overlay permission granted. A test that needs the refusal
        // turns it off itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() throws Exception {
        // These steps reset shared state left by the picker and the recognizer. The service is
        // destroyed only if its static running flag is still set, so one test's bubble does not
        // reach the next.
        Pictures.forgetFileProviderFolders();
        Speech.stopListening();
        if (ChatBubbleService.running) {
            controller.destroy();
        }
    }

    @Test
    public void theChipInThePageFrameStartsAndStopsTheBubble() throws Exception {
        BachecaActivity page = Robolectric.buildActivity(BachecaActivity.class).setup().get();

        chip(page).performClick();
        // The chip starts the service through the context. Robolectric only records that start, so
        // run() builds the service from the recorded intent.
        ChatBubbleService bubble = run(shadowApp.getNextStartedService());

        assertTrue(ChatBubbleService.running);
        assertTrue(bubble.bubbleView.isAttachedToWindow());
        // The orb is attached to the window manager as an application overlay, drawn above other
        // apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) bubble.bubbleView.getLayoutParams()).type);
        assertEquals("La bolla e' attiva", Shadows.shadowOf(bubble).getLastForegroundNotification().extras.getString("android.text"));
        // The orb is kept in a local so that it can still be checked after the service is
        // destroyed.
        View orb = bubble.bubbleView;
        chip(page).performClick();
        Intent stopped = shadowApp.getNextStoppedService();
        assertEquals(ChatBubbleService.class.getName(), stopped.getComponent().getClassName());
        // A second chip tap is recorded as a stop request, which does not destroy the service.
        // destroy() is called here to check that the orb is detached and that running is cleared.
        controller.destroy();
        assertFalse(ChatBubbleService.running);
        assertFalse(orb.isAttachedToWindow());
    }

    @Test
    public void withoutTheOverlayPermissionTheBubbleIsRefused() {
        ShadowSettings.setCanDrawOverlays(false);
        OdooSetupActivity setup = Robolectric.buildActivity(OdooSetupActivity.class).setup().get();
        ((View) text(setup.getWindow().getDecorView(), "bolla").getParent()).performClick();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", Shadows.shadowOf(setup).getNextStartedActivity().getAction());
        assertNull(shadowApp.getNextStartedService());

        // The page frame's chip starts it all the same: the bubble stops itself.
        ChatBubbleService bubble = run(new Intent(app, ChatBubbleService.class));
        assertEquals("Serve il permesso 'Mostra sopra le altre app'", ShadowToast.getTextOfLatestToast());
        assertTrue(Shadows.shadowOf(bubble).isStoppedBySelf());
        // Started without the permission, the service shows a toast, stops itself and never
        // creates the orb.
        assertNull(bubble.bubbleView);
    }

    @Test
    public void theOrbIsDraggedToASideAndTapsOpenThePanelTheChatOrToggleListening() throws Exception {
        store();
        ChatBubbleService bubble = run(new Intent(app, ChatBubbleService.class).putExtra("chat", "x1"));
        View orb = bubble.bubbleView;
        // The drag changes these layout params in place, so x and y are read from them after the
        // drop.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) orb.getLayoutParams();

        // One gesture carries the same down time from 900,500 to 400,900, with 600 ms held in
        // between. After release and 400 ms it rests at x dp(10) and at y screen height minus
        // dp(62) minus dp(80), and no panel is opened.
        long down = SystemClock.uptimeMillis();
        touch(orb, down, MotionEvent.ACTION_DOWN, 900, 500);
        touch(orb, down, MotionEvent.ACTION_MOVE, 600, 700);
        idle(600);
        touch(orb, down, MotionEvent.ACTION_MOVE, 400, 900);
        touch(orb, down, MotionEvent.ACTION_UP, 400, 900);
        idle(400);
        assertEquals(bubble.dp(10), at.x);
        assertEquals(bubble.getResources().getDisplayMetrics().heightPixels - bubble.dp(62) - bubble.dp(80), at.y);
        assertNull(bubble.panelView);

        // One tap opens the panel with the current chat's name, and the next tap closes it.
        taps(orb, 1);
        assertNotNull(text(bubble.panelView, "Ufficio"));
        taps(orb, 1);
        assertNull(bubble.panelView);

        // Three taps switch listening off for all chats by storing ascolto_spento and stopping
        // WakeWordService. Three more switch it back on and restart the service, without opening
        // an activity or the panel.
        taps(orb, 3);
        assertEquals("Microfono spento per tutte le chat", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false));
        assertEquals(WakeWordService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        taps(orb, 3);
        assertEquals("Ascolto riacceso", ShadowToast.getTextOfLatestToast());
        assertEquals(WakeWordService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStartedActivity());
        assertNull(bubble.panelView);

        // Holding the orb still for 800 ms opens the chat list before the finger is lifted.
        touch(orb, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 30, 30);
        idle(800);
        assertNotNull(text(bubble.panelView, "Le mie chat"));
        touch(orb, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 30, 30);

        // Two taps open the full chat screen for the bubble's current chat, and the bubble stops
        // itself.
        taps(orb, 2);
        Intent chat = shadowApp.getNextStartedActivity();
        assertEquals(ChatBollaActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("x1", chat.getStringExtra("chat"));
        assertEquals(ChatBubbleService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void thePanelsListSwitchesChatOpensASettingsOrANewChatAndCloses() throws Exception {
        store();
        // A stored conversation for "x2" gives the switch something to show. Rows are prefixed
        // "Tu:" for the user and the chat's name for the answers.
        AssistantHelpers.saveConversation(app, "x2", new JSONArray().put(new JSONObject().put("role", "user").put("content", "luce in sala"))
                .put(new JSONObject().put("role", "assistant").put("content", "Accesa")));
        ChatBubbleService bubble = run(new Intent(app, ChatBubbleService.class).putExtra("chat", "x1"));
        bubble.togglePanel();

        text(bubble.panelView, "\u2630").performClick();
        text(bubble.panelView, "Casa").performClick();
        assertEquals("x2", bubble.currentChat.id);
        assertEquals(Arrays.asList("Tu: luce in sala", "Casa: Accesa"), conversation(bubble));

        text(bubble.panelView, "\u2630").performClick();
        // In the list the current chat now carries a bullet before its name.
        assertNotNull(text(bubble.panelView, "\u25cf  Casa"));
        text(bubble.panelView, "\u21a9  Chiudi l'elenco").performClick();
        assertNull(text(bubble.panelView, "Le mie chat"));

        text(bubble.panelView, "\u2630").performClick();
        // Each chat row holds its name and a gear. The gear opens ChatConfigActivity for that chat
        // and the bubble stops.
        View office = (View) text(bubble.panelView, "Ufficio").getParent();
        text(office, "\u2699").performClick();
        Intent settings = shadowApp.getNextStartedActivity();
        assertEquals(ChatConfigActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("x1", settings.getStringExtra("chat"));
        assertNotNull(shadowApp.getNextStoppedService());

        // "Nuova chat" opens ChatConfigActivity with no chat id.
        text(bubble.panelView, "\uff0b  Nuova chat").performClick();
        Intent fresh = shadowApp.getNextStartedActivity();
        assertEquals(ChatConfigActivity.class.getName(), fresh.getComponent().getClassName());
        assertNull(fresh.getStringExtra("chat"));
    }

    @Test
    public void aMessageTypedInThePanelGetsItsAnswerWithTheToolRowsAndIsSaved() throws Exception {
        store();
        ChatBubbleService bubble = run(new Intent(app, ChatBubbleService.class).putExtra("chat", "x1"));
        bubble.togglePanel();

        send(bubble, "ciao");
        // In the panel the reasoning shows only as its header row between the question and the
        // answer.
        assertEquals(Arrays.asList("Tu: ciao", "\u25b8  Ragionamento", "Ufficio: ciao"), conversation(bubble));
        send(bubble, "scheda_strumento {\"strumento\":\"gestisci_appunti\"} poi esegui_strumento "
                + "{\"strumento\":\"gestisci_appunti\",\"argomenti\":{\"action\":\"salva\",\"testo\":\"comprare il latte\"}}");

        assertEquals("comprare il latte", soway.notes.notes.get(0).getString("testo"));
        List<String> shown = conversation(bubble);
        assertTrue(shown.toString(), shown.contains("\u25b8  \u2713  gestisci_appunti"));
        // The tool's JSON result becomes the last answer, shown behind the chat name.
        assertTrue(shown.get(shown.size() - 1), shown.get(shown.size() - 1).startsWith("Ufficio: {"));
        JSONArray saved = Stored.conversation("x1");
        assertEquals("user", saved.getJSONObject(1).getString("role"));
        assertEquals("ciao", saved.getJSONObject(1).getString("content"));
        assertEquals("ciao", saved.getJSONObject(2).getString("content"));
        assertEquals("assistant", saved.getJSONObject(saved.length() - 1).getString("role"));
    }

    @Test
    public void whatIsSaidToTheBubbleIsSent() throws Exception {
        Speech.recognizerAvailable();
        store();
        ChatBubbleService bubble = run(new Intent(app, ChatBubbleService.class).putExtra("chat", "x1"));
        bubble.togglePanel();

        text(bubble.panelView, "\ud83c\udfa4").performClick();
        Speech.hear("che ore sono");
        // The panel's busy flag is cleared when the spoken question's turn ends.
        Wait.until(() -> !bubble.busy);

        assertEquals(Arrays.asList("Tu: che ore sono", "\u25b8  Ragionamento", "Ufficio: che ore sono"), conversation(bubble));
    }

    @Test
    public void withTheBubbleOpenItsChatsWakeWordReachesIt() throws Exception {
        Speech.recognizerAvailable();
        AssistantHelpers.upsertConnection(app, Stored.soway("c1", "Ufficio", soway.url(), soway.issueToken()));
        // This chat has "Officina" in the constructor slot that other chats leave empty. The heard
        // phrase starts with that same word.
        Stored.chats(new Chat("x3", "Officina", Collections.singletonList("c1"), Collections.emptyList(), model.endpoint(),
                "sk-prova", "qwen/qwen3-8b", "", -1.0, 0, "Officina", 0));
        run(new Intent(app, ChatBubbleService.class).putExtra("chat", "x3"));
        // The wake word listener is started with no extra callback, and it reaches the open bubble
        // through the recognizer it creates.
        WakeWordListener.start(app, null);
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        Speech.hear("Officina, quanti bulloni restano");
        Wait.until(() -> !model.requests.isEmpty());
        String asked = model.lastUserMessage().getString("content");
        // Only the end of the question is checked, so the test accepts it with or without the
        // leading chat word.
        assertTrue(asked, asked.endsWith("quanti bulloni restano"));
    }

    @Test
    public void aPictureFromTheGalleryGoesWithTheNextMessageToTheImageModelAndCanBeDropped() throws Exception {
        model.model("google/gemma-3-27b-it", "image");
        app.getSharedPreferences("soway_deposito", 0).edit().putString("modello_immagini", "google/gemma-3-27b-it").commit();
        store();
        ChatBubbleService bubble = run(new Intent(app, ChatBubbleService.class).putExtra("chat", "x1"));
        bubble.togglePanel();

        text(bubble.panelView, "\ud83d\uddbc").performClick();
        // The panel's picture button launches ScegliImmagineActivity. It is built from the
        // recorded intent so that it can launch the gallery itself.
        ScegliImmagineActivity picker = Robolectric.buildActivity(ScegliImmagineActivity.class, shadowApp.getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult gallery = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Pictures.fromGallery(picker, gallery.intent, 2048, 1024);
        // After the picture arrives, the picker finishes and starts the service again with the
        // chat id, and that intent is passed on as start 2.
        assertTrue(picker.isFinishing());
        Intent handed = shadowApp.getNextStartedService();
        assertEquals("x1", handed.getStringExtra("chat"));
        controller.withIntent(handed).startCommand(0, 2);
        ShadowLooper.idleMainLooper();

        // The attached picture shows as a row with a cross until it is sent or dropped.
        TextView preview = text(bubble.panelView, "\ud83d\uddbc  immagine allegata   \u2715");
        assertNotNull(preview);
        send(bubble, "Cosa vedi?");
        assertEquals("google/gemma-3-27b-it", model.requests.get(model.requests.size() - 1).getString("model"));
        JSONArray parts = model.lastUserMessage().getJSONArray("content");
        assertEquals("Cosa vedi?", parts.getJSONObject(0).getString("text"));
        String sent = parts.getJSONObject(1).getJSONObject("image_url").getString("url");
        assertEquals(1024, ImageIO.read(new ByteArrayInputStream(Base64.decode(sent.substring(sent.indexOf(',') + 1), 0))).getWidth());
        // Sending clears the attachment row, since the picture went with that message.
        assertNull(text(bubble.panelView, "\ud83d\uddbc  immagine allegata   \u2715"));

        // The same handed intent is sent again as start 3. It attaches the picture anew, and
        // tapping its row drops it without sending.
        controller.withIntent(handed).startCommand(0, 3);
        ShadowLooper.idleMainLooper();
        text(bubble.panelView, "\ud83d\uddbc  immagine allegata   \u2715").performClick();
        assertNull(bubble.pendingAttachment);
        assertNull(text(bubble.panelView, "\ud83d\uddbc  immagine allegata   \u2715"));
    }

    @Test
    public void thePickerTakesAPhotoAndSaysWhenThereIsNoCameraOrGallery() throws Exception {
        // The picker's FileProvider folders are cleared first, so the capture URI is made from
        // scratch in this test.
        Pictures.forgetFileProviderFolders();
        Intent camera = new Intent(app, ScegliImmagineActivity.class).putExtra("scatta", true);
        ScegliImmagineActivity picker = Robolectric.buildActivity(ScegliImmagineActivity.class, camera).setup().get();
        ShadowActivity.IntentForResult shot = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(picker.mioScatto, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(new File(picker.getCacheDir(), picker.mioScatto.getLastPathSegment()))) {
            out.write(Pictures.png(600, 400));
        }
        Shadows.shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Intent handed = shadowApp.getNextStartedService();
        // The photo is handed on as a file path in "allegato", with no chat id, because the picker
        // was opened without one.
        assertTrue(new File(handed.getStringExtra("allegato")).exists());
        assertFalse(handed.hasExtra("chat"));

        // From here on Robolectric refuses intents that no activity handles. The picker then
        // reports it has no camera and no gallery app.
        shadowApp.checkActivities(true);
        Robolectric.buildActivity(ScegliImmagineActivity.class, camera).setup();
        assertEquals("Non riesco ad aprire la fotocamera", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(ScegliImmagineActivity.class, new Intent(app, ScegliImmagineActivity.class)).setup();
        assertEquals("Nessuna app per scegliere immagini", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------------------------------------

    /** Runs the bubble service for the intent its callers started it with. */
    private ChatBubbleService run(Intent intent) {
        // The service is created and given start command 1. The main looper is then run so that
        // work posted during start, such as adding the orb, has finished.
        controller = Robolectric.buildService(ChatBubbleService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The chats "Ufficio" (SoWay as its source) and "Casa" on the model stand-in. */
    private void store() {
        AssistantHelpers.upsertConnection(app, Stored.soway("c1", "Ufficio", soway.url(), soway.issueToken()));
        // Both chats use the same connection and text model and differ only in id and name.
        Stored.chats(chat("x1", "Ufficio"), chat("x2", "Casa"));
    }

    private Chat chat(String id, String name) {
        return new Chat(id, name, Collections.singletonList("c1"), Collections.emptyList(), model.endpoint(),
                "sk-prova", "qwen/qwen3-8b", "", -1.0, 0, "", 0);
    }

    /** The bubble chip of the page frame's quick controls. */
    private static View chip(Activity page) {
        // The chip is the parent of the "bolla" label, which is the view that takes the click.
        return (View) text(page.getWindow().getDecorView(), "bolla").getParent();
    }

    private static void idle(long ms) {
        // This advances the main looper's clock, so delayed callbacks such as tap and long-press
        // timeouts run without real waiting.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // The event has no meta state. Passing one down time to several calls makes them parts of
        // a single gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Taps the orb count times in quick succession, then lets the taps' wait run out. The orb counts
     * taps by the wall clock, which Robolectric leaves running: the count of earlier taps expires
     * first.
     */
    private static void taps(View orb, int count) throws InterruptedException {
        Thread.sleep(450);
        for (int i = 0; i < count; i++) {
            long down = SystemClock.uptimeMillis();
            touch(orb, down, MotionEvent.ACTION_DOWN, 30, 30);
            touch(orb, down, MotionEvent.ACTION_UP, 30, 30);
            // 60 ms of looper time between taps keeps them within one count.
            idle(60);
        }
        idle(600);
    }

    /** Types text in the panel, presses the send arrow and waits for the answer. */
    private static void send(ChatBubbleService bubble, String text) {
        Views.find(bubble.panelView, EditText.class).setText(text);
        // The arrow is the panel's send button.
        text(bubble.panelView, "\u27a4").performClick();
        Wait.until(() -> !bubble.busy);
    }

    /** The rows of the panel's conversation as shown. */
    private static List<String> conversation(ChatBubbleService bubble) {
        List<String> out = new ArrayList<>();
        for (TextView view : all(bubble.scrollView, TextView.class)) {
            // Hidden and empty text views are left out, so only the rows a user sees are compared.
            if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

}
