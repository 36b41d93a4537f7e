/*
 * Robolectric tests of CentralinoActivity against a stub model endpoint that offers a text model
 * and one declaring image and video. A voice call goes from waiting for the wake word to
 * listening. Speech fed to the shadow recognizer reaches the model, the answer comes out of
 * text-to-speech, and a second press hangs up. Typed text and a gallery photo are sent as chat
 * requests, and the photo goes to the image model named in preferences. A video call opens the
 * front camera and flips to the back one. The tests read back the stub's recorded requests and the
 * conversation stored under "marvin". Speech and AssistantHelpers keep process-wide state, which
 * each test resets.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.button;
import static com.telravan.assistant.odoo.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import app.ui.AssistantHelpers;
import app.ui.CameraPreview;
import app.ui.Chat;

import java.util.Collections;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubs.ModelEndpoint;

/** The switchboard's call: the voice goes to its chat and the answer is spoken; text and photos too. */
@RunWith(RobolectricTestRunner.class)
public class CentralinoActivityTest {
    /**
     * Owns the model stub started in the field below, which is why it must be declared first.
     */
    @Rule
    public final StandIns standIns = new StandIns();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two models: the second declares image and video input, and the photo and video tests open
     * with it.
     */
    private final ModelEndpoint model = standIns.start(new ModelEndpoint("sk-prova").model("qwen/qwen3-8b").model("google/gemma-3n-vede", "image", "video"));

    {
        // JUnit builds a new instance per test, so this initialiser clears the voice before each
        // one.
        Speech.resetVoice();
    }

    @After
    public void stop() {
        // The call's state is the process's too: the next test starts with none.
        Speech.stopListening();
        // lastError is static; the call test expects it empty after hanging up, so a value left by
        // an earlier test would fail it.
        AssistantHelpers.lastError = "";
        AssistantHelpers.stopRequested = false;
    }

    @Test
    public void aCallHearsTheUserAndSpeaksTheSwitchboardsAnswerUntilItIsHungUp() throws Exception {
        CentralinoActivity activity = open("qwen/qwen3-8b");
        assertEquals("In ascolto della parola di sveglia.", activity.statusView.getText().toString());

        call(activity, "\uD83D\uDCDE");
        assertEquals("In chiamata: parla, ti sente", activity.statusView.getText().toString());
        // The recognizer is created only after the call starts, so it is awaited before
        // Speech.hear feeds it a phrase.
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        Speech.hear("che ore sono adesso");
        // Waits for a speech engine and for the stored conversation to grow past length 2. The
        // photo step later waits for it to pass 4.
        Wait.until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null && Stored.conversation("marvin").length() > 2);
        TextToSpeech voice = Speech.voiceStarted();
        // The spoken list is also the failure message, so a mismatch shows what was actually said.
        assertTrue(Shadows.shadowOf(voice).getSpokenTextList().toString(),
                Shadows.shadowOf(voice).getSpokenTextList().contains("che ore sono adesso"));

        // The same button hangs up, and the status returns to waiting for the wake word.
        call(activity, "\uD83D\uDCDE");
        assertEquals("", AssistantHelpers.lastError);
        assertEquals("In ascolto della parola di sveglia.", activity.statusView.getText().toString());
    }

    @Test
    public void typedTextAndAPhotoGoToTheSwitchboardThePhotoToTheImageModel() throws Exception {
        CentralinoActivity activity = open("qwen/qwen3-8b");

        activity.inputField.setText("com'\u00e8 il tempo");
        button(activity.getWindow().getDecorView(), "Manda al centralino").performClick();
        assertEquals("Mandato", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> Stored.conversation("marvin").length() > 2);
        String typed = userMessage(lastTurn()).getString("content");
        // The stored content has a prefix ending in "] " before the typed text, so only what
        // follows the first "] " is compared.
        assertEquals("com'\u00e8 il tempo", typed.substring(typed.indexOf("] ") + 2));

        // Written before the photo button is pressed, so that the photo is sent to this model and
        // not to the chat's own.
        app.getSharedPreferences("soway_deposito", 0).edit().putString("modello_immagini", "google/gemma-3n-vede").commit();
        button(activity.getWindow().getDecorView(), "\uD83D\uDCF7  Fai vedere una foto").performClick();
        // Item 0 of the chooser leads to the gallery request checked next.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Answers the gallery request with an 800 by 600 picture.
        Pictures.fromGallery(activity, gallery.intent, 800, 600);
        Wait.until(() -> "Mandata".equals(ShadowToast.getTextOfLatestToast()));
        Wait.until(() -> Stored.conversation("marvin").length() > 4);

        // The photo request carries a text part first and then a JPEG data URL.
        assertEquals("google/gemma-3n-vede", lastTurn().getString("model"));
        JSONObject sent = userMessage(lastTurn());
        assertEquals("Guarda questa foto e dimmi cosa vedi.", sent.getJSONArray("content").getJSONObject(0).getString("text"));
        assertTrue(sent.getJSONArray("content").getJSONObject(1).getJSONObject("image_url").getString("url").startsWith("data:image/jpeg;base64,"));
    }

    @Test
    public void aVideoCallShowsTheCameraAndTurnsItAround() throws Exception {
        // Two cameras: "0" faces back and "1" faces front.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        Shadows.shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        Shadows.shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        CentralinoActivity activity = open("google/gemma-3n-vede");
        // The video button is awaited because it does not appear as soon as setup ends.
        Wait.until(() -> text(activity.callButtons, "\uD83D\uDCF9") != null);

        call(activity, "\uD83D\uDCF9");
        assertEquals("In videochiamata: parla, ti sente", activity.statusView.getText().toString());
        assertEquals(View.GONE, activity.avatar.getVisibility());
        CameraPreview preview = Views.find(activity.videoCallPanel, CameraPreview.class);
        // Robolectric gives the preview no real surface, so one is set and the availability
        // callback is fired by hand at 1280 by 720.
        preview.setSurfaceTexture(new SurfaceTexture(false));
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 1280, 720);
        Wait.until(() -> preview.camera != null);
        // The call starts on the front camera, and the flip button switches it to "0".
        assertEquals("1", preview.camera.getId());

        text(activity.videoCallPanel, "\u21bb").performClick();
        Wait.until(() -> preview.camera != null);
        assertEquals("0", preview.camera.getId());
    }

    /**
     * Stores one chat with persona "Cucina" on the stub and the given model, makes sure the
     * default chat exists, and marks speech recognition available before the activity is created,
     * so the activity starts with all three.
     */
    private CentralinoActivity open(String modelId) throws Exception {
        Stored.chats(new Chat("x1", "Cucina", Collections.emptyList(), Collections.emptyList(), model.endpoint(),
                "sk-prova", modelId, "", -1.0, 0, "Cucina", 0));
        AssistantHelpers.ensureDefaultChat(app);
        Speech.recognizerAvailable();
        return Robolectric.buildActivity(CentralinoActivity.class).setup().get();
    }

    /** Presses a call button (voice or video). */
    private static void call(CentralinoActivity activity, String which) {
        // The assertion names the missing label. Idling the looper after the click lets the status
        // update before the caller checks it.
        TextView button = text(activity.callButtons, which);
        assertNotNull(which, button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only the lens direction is set, and that is the one value the video test checks.
     */
    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        Shadows.shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }

    /** The switchboard's last request: the filler line it asks for meanwhile may come after it. */
    private JSONObject lastTurn() {
        // Walks back from the newest request and skips those whose response_format schema is
        // "risposta_di_attesa". With no other request the index goes below zero and get throws,
        // failing the test.
        for (int i = model.requests.size() - 1; ; i--) {
            JSONObject format = model.requests.get(i).optJSONObject("response_format");
            if (format == null || !format.optJSONObject("json_schema").optString("name").equals("risposta_di_attesa")) {
                return model.requests.get(i);
            }
        }
    }

    private static JSONObject userMessage(JSONObject request) throws Exception {
        JSONArray messages = request.getJSONArray("messages");
        // Same backward walk over the messages, returning the newest one with role "user".
        for (int i = messages.length() - 1; ; i--) {
            if (messages.getJSONObject(i).getString("role").equals("user")) {
                return messages.getJSONObject(i);
            }
        }
    }
}
