/*
 * Tests the headset-button service through Robolectric. A chat is stored with a model endpoint and
 * a device address, and a speech recognizer is registered. The chat list's "Accendi" button then
 * either starts the service and sets a stored flag, or asks for the microphone and stays off when
 * refused. Keys reach the service through its media session, as the platform would hand them over.
 * Play listens and the voice speaks, next repeats, and previous stops the voice.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import app.ui.Chat;
import app.ui.VoiceController;

import java.util.Collections;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ModelEndpoint;

/** The headset buttons: switched on from the chat list, they talk with the headset's chat. */
@RunWith(RobolectricTestRunner.class)
public class TastiCuffieServiceTest {
    /**
     * The rule closes every server started through it after each test.
     */
    @Rule
    public final StandIns standIns = new StandIns();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run in textual order, so standIns has to be declared above this line or
     * start() would hit a null. The endpoint starts when the test instance is built and stops in
     * the rule's after().
     */
    private final ModelEndpoint model = standIns.start(new ModelEndpoint("sk-prova").model("qwen/qwen3-8b"));
    private ServiceController<TastiCuffieService> controller;

    {
        // The voice is static process state, and this block runs for every new test instance. Each
        // test therefore starts with no engine left from the one before.
        Speech.resetVoice();
    }

    @After
    public void stop() {
        // Stays null in the test that refuses the microphone, where no service is built.
        if (controller != null) controller.destroy();
    }

    @Test
    public void playListensAndTheHeadsetsChatAnswersAloudNextRepeatsItPreviousSilences() throws Exception {
        headsetChat();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        button(list.container, "Accendi").performClick();
        // Robolectric only records the start request. The test then builds the service itself from
        // that very intent.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(TastiCuffieService.class.getName(), started.getComponent().getClassName());
        // The flag is written when the button is switched on, before the service runs.
        assertTrue(app.getSharedPreferences("soway_deposito", 0).getBoolean("cuffie_attive", false));
        // Arguments 0 and 1 are the start flags and the start id.
        controller = Robolectric.buildService(TastiCuffieService.class, started).create().startCommand(0, 1);

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The press has to create a recognizer before Speech.hear() can deliver a result to it.
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        Speech.hear("che tempo fa domani");
        Wait.until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        // The engine has to be told it started before its spoken text is read.
        TextToSpeech voice = Speech.voiceStarted();
        assertEquals("che tempo fa domani", Shadows.shadowOf(voice).getLastSpokenText());
        // "x1" is the id of the chat stored by headsetChat(); the last entry saved there has to be
        // the heard phrase.
        JSONArray saved = Stored.conversation("x1");
        assertEquals("che tempo fa domani", saved.getJSONObject(saved.length() - 1).getString("content"));

        // Clearing first proves that "next" spoke again rather than leaving the earlier text in
        // place.
        Shadows.shadowOf(voice).clearLastSpokenText();
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        // The repeat runs through the main looper, so it is idled once more before checking.
        ShadowLooper.idleMainLooper();
        assertEquals("che tempo fa domani", Shadows.shadowOf(voice).getLastSpokenText());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // "Previous" has to both stop the engine and clear the static speaking flag.
        assertTrue(Shadows.shadowOf(voice).isStopped());
        assertFalse(VoiceController.speaking);
    }

    @Test
    public void withoutTheMicrophoneTheButtonsStayOff() throws Exception {
        headsetChat();
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();

        button(list.container, "Accendi").performClick();
        // 77 is the request code the list uses for the microphone. The answer below has to carry
        // the same code to be taken as this request's.
        assertEquals(77, Shadows.shadowOf(list).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED.
        list.onRequestPermissionsResult(77, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {-1});

        assertEquals("Senza microfono i tasti non possono ascoltarti", ShadowToast.getTextOfLatestToast());
        // No service start was recorded, and the flag stays false.
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        assertFalse(app.getSharedPreferences("soway_deposito", 0).getBoolean("cuffie_attive", false));
    }

    /** The headset's button, pressed: the system hands the key to the active media session. */
    private void press(int key) {
        // The session's internal callback object, reached by reflection, is what the platform
        // calls with a media button. Calling it directly runs the same path a real key takes.
        Object system = ReflectionHelpers.getField(controller.get().session, "mCbStub");
        // Only a key-down event is sent.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        ReflectionHelpers.callInstanceMethod(system, "onMediaButton", ClassParameter.from(String.class, "com.android.bluetooth"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1002), ClassParameter.from(Intent.class, button),
                ClassParameter.from(int.class, 0), ClassParameter.from(ResultReceiver.class, null));
        // The session delivers the key on the main looper, so it is idled before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private void headsetChat() {
        // Points the chat at the model endpoint started above, with its key and model name, and
        // gives it a device address and name. The conversation is saved under id "x1".
        Stored.chats(new Chat("x1", "Cucina", Collections.emptyList(), Collections.emptyList(), model.endpoint(), "sk-prova",
                "qwen/qwen3-8b", "", "", "", 4, 1000, "", -1.0, 0, "Cucina", "00:1A:7D:DA:71:13", "Cuffie Sony", "", 1L));
        // Without a service answering RecognitionService's intent, the app would find no
        // recognizer.
        Speech.recognizerAvailable();
    }
}
