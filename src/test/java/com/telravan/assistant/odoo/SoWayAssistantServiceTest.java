/*
 * Robolectric tests for SoWay as the phone's assistant. They check that the manifest and the
 * voice-interaction XML tie SoWayAssistantService to its session and recognition services, each
 * guarded by the voice-interaction bind permission. They check that a session shown with assist
 * starts listening and that a spoken phrase reaches the chat it names. They check that the
 * recognition service forwards a request to the device's own recognizer and returns the words to
 * the caller. The Speech helper feeds words to the shadowed recognizer, and the @After method
 * stops listening after every test.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.AttributionSource;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.service.voice.VoiceInteractionService;
import android.service.voice.VoiceInteractionSession;
import android.speech.IRecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import app.ui.AssistantHelpers;
import app.ui.Chat;
import app.ui.WakeWordListener;

import com.telravan.assistant.service.SoWayAssistantService;
import com.telravan.assistant.service.SoWayRecognitionService;
import com.telravan.assistant.service.SoWaySessionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import stubs.ModelEndpoint;

/** SoWay as the phone's assistant: declared for the system, its session, its recognizer. */
@RunWith(RobolectricTestRunner.class)
public class SoWayAssistantServiceTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ModelEndpoint model = standIns.start(new ModelEndpoint("sk-prova").model("qwen/qwen3-8b"));

    @After
    public void stop() {
        Speech.stopListening();
    }

    @Test
    public void theSystemFindsTheAssistantWithItsSessionAndRecognizer() throws Exception {
        PackageManager packages = app.getPackageManager();
        ServiceInfo assistant = packages.getServiceInfo(new ComponentName(app, SoWayAssistantService.class),
                PackageManager.GET_META_DATA);
        // With BIND_VOICE_INTERACTION required, only a caller holding that permission can bind the
        // assistant.
        assertEquals(Manifest.permission.BIND_VOICE_INTERACTION, assistant.permission);
        List<ResolveInfo> found = packages.queryIntentServices(new Intent(VoiceInteractionService.SERVICE_INTERFACE), 0);
        assertEquals(SoWayAssistantService.class.getName(), found.get(0).serviceInfo.name);
        XmlResourceParser xml = app.getResources().getXml(assistant.metaData.getInt(VoiceInteractionService.SERVICE_META_DATA));
        // next() does the work and the body is empty on purpose. The loop skips the document start
        // and any other events up to the first start tag.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("voice-interaction-service", xml.getName());
        // The namespace URI under which android: attributes are read from the XML.
        String android = "http://schemas.android.com/apk/res/android";
        assertEquals(SoWaySessionService.class.getName(), xml.getAttributeValue(android, "sessionService"));
        assertEquals(SoWayRecognitionService.class.getName(), xml.getAttributeValue(android, "recognitionService"));
        assertEquals(Manifest.permission.BIND_VOICE_INTERACTION, packages.getServiceInfo(
                new ComponentName(app, SoWaySessionService.class), 0).permission);
    }

    @Test
    public void whatIsSaidAfterTheAssistantIsCalledGoesToTheSwitchboard() throws Exception {
        Stored.chats(new Chat("x1", "Cucina", Collections.emptyList(), Collections.emptyList(), model.endpoint(),
                "sk-prova", "qwen/qwen3-8b", "", -1.0, 0, "Cucina", 0));
        AssistantHelpers.ensureDefaultChat(app);
        SoWaySessionService sessions = Robolectric.buildService(SoWaySessionService.class).create().get();

        VoiceInteractionSession session = sessions.onNewSession(new Bundle());
        // The session is created through its shadow before onShow is called on it.
        Shadows.shadowOf(session).create();
        session.onShow(new Bundle(), VoiceInteractionSession.SHOW_WITH_ASSIST);
        // The session must have built a speech recognizer before words can be heard, and
        // WakeWordListener.lastPhrase must then be "Marvin".
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        assertEquals("Marvin", WakeWordListener.lastPhrase);
        Speech.hear("che ore sono in cucina");

        Wait.until(() -> !model.requests.isEmpty());
        assertEquals("x1", app.getSharedPreferences("soway_deposito", 0).getString("ultima_innestata", ""));
    }

    @Test
    public void theRecognizerHandsTheRequestToThePhonesOwnAndItsWordsBack() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The RECORD_AUDIO grant and the flag for on-device recognition are both set before the
        // service is built.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        SoWayRecognitionService service = Robolectric.buildService(SoWayRecognitionService.class).create().get();
        List<String> told = new ArrayList<>();

        // The system's side of a request (its binder dispatch needs services Robolectric lacks).
        RecognitionService.Callback caller = ReflectionHelpers.callConstructor(RecognitionService.Callback.class,
                ClassParameter.from(RecognitionService.class, service), ClassParameter.from(IRecognitionListener.class, new Listener(told)),
                ClassParameter.from(AttributionSource.class, app.getAttributionSource()));
        // onStartListening is called directly with the callback built above. Speech.hear supplies
        // the words, and idleMainLooper delivers the results. told must then hold exactly the
        // phrase, so any onError call would show up as an extra "errore" entry.
        service.onStartListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), caller);
        Speech.hear("accendi la luce");
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList("accendi la luce"), told);
    }

    /** A caller of the recognizer: keeps the words it is told. */
    private static final class Listener extends IRecognitionListener.Stub {
        /**
         * The test's own list, so whatever the callbacks add is visible to its assertion.
         */
        private final List<String> told;

        Listener(List<String> told) {
            this.told = told;
        }

        /**
         * All recognized strings are added in the order the Bundle lists them.
         */
        @Override public void onResults(Bundle results) {
            told.addAll(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
        }
        /**
         * Errors go into the same list as text, so a failure appears in the assertion instead of
         * passing silently.
         */
        @Override public void onError(int error) {
            told.add("errore " + error);
        }
        /**
         * The remaining callbacks are ignored, because the test only compares final results and
         * errors.
         */
        @Override public void onReadyForSpeech(Bundle params) { }
        @Override public void onBeginningOfSpeech() { }
        @Override public void onRmsChanged(float rmsdB) { }
        @Override public void onBufferReceived(byte[] buffer) { }
        @Override public void onEndOfSpeech() { }
        @Override public void onPartialResults(Bundle results) { }
        @Override public void onSegmentResults(Bundle results) { }
        @Override public void onEndOfSegmentedSession() { }
        @Override public void onLanguageDetection(Bundle results) { }
        @Override public void onEvent(int eventType, Bundle params) { }
    }
}
