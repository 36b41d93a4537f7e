package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import app.ui.AssistantHelpers;
import app.ui.Chat;
import app.ui.VoiceController;
import app.ui.WakeWordListener;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.ModelEndpoint;

/** Listening by transcription: the switchboard's word in what is heard routes the rest to a chat. */
@RunWith(RobolectricTestRunner.class)
public class WakeWordListenerTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run in declaration order, so standIns is already set when the endpoint is
     * started here.
     */
    private final ModelEndpoint model = standIns.start(new ModelEndpoint("sk-prova").model("qwen/qwen3-8b"));

    {
        Speech.resetVoice();
    }

    @After
    public void stop() {
        Speech.stopListening();
    }

    @Test
    public void marvinAskedForAChatPassesTheRestToItAndSpeaksTheAnswer() throws Exception {
        chats();
        WakeWordListener.start(context, null);
        // The recognizer is created asynchronously, so the test waits for it before anything is
        // heard.
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        Speech.hear("Marvin, chiedi a Cucina che ore sono");
        Wait.until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech voice = Speech.voiceStarted();

        String asked = model.lastUserMessage().getString("content");
        // The chat's name is cut from the request: "chiedi a Cucina che ore sono" becomes "chiedi
        // a  che ore sono", and whitespace is collapsed before the end of the message is compared.
        assertTrue(asked, asked.replaceAll("\\s+", " ").endsWith("] chiedi a che ore sono"));
        JSONArray saved = Stored.conversation("x1");
        // The saved conversation keeps that text uncollapsed, with the double space where the name
        // was.
        assertEquals("chiedi a  che ore sono", saved.getJSONObject(saved.length() - 1).getString("content"));
        assertEquals("chiedi a che ore sono", Shadows.shadowOf(voice).getLastSpokenText());
        Intent bubble = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Routing to a chat also starts ChatBubbleService for that chat.
        assertEquals(ChatBubbleService.class.getName(), bubble.getComponent().getClassName());
        assertEquals("x1", bubble.getStringExtra("chat"));
        assertEquals("x1", context.getSharedPreferences("soway_deposito", 0).getString("ultima_innestata", ""));
    }

    @Test
    public void aRequestThatNamesNoChatIsAskedWhoItIsFor() throws Exception {
        chats();
        WakeWordListener.start(context, null);
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        Speech.hear("Marvin, spegni la luce");
        Wait.until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech voice = Speech.voiceStarted();
        // When the words name no chat, the listener asks aloud who the request is for.
        assertEquals("A chi lo chiedo?", Shadows.shadowOf(voice).getLastSpokenText());
        SpeechRecognizer asking = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Advancing 1300 ms lets the listener start a fresh recognizer for the reply, and
        // assertNotSame proves a new instance replaced the old one.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertNotSame(asking, ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        Speech.hear("a Cucina");
        Wait.until(() -> !model.requests.isEmpty() && Stored.conversation("x1").length() > 2);
        // The first request's words, without the wake word, become the chat's message once the
        // reply names the chat.
        assertEquals("spegni la luce", Stored.conversation("x1").getJSONObject(1).getString("content"));
    }

    @Test
    public void whileSpeakingTheWakeWordCutsInAndItsOwnEchoIsDropped() throws Exception {
        chats();
        VoiceController.handleUserText(context, "Sono le quindici e dieci, e domani piove");
        TextToSpeech voice = Speech.voiceStarted();
        ShadowLooper.idleMainLooper();
        // The engine is still speaking: it has said the first words.
        VoiceController.utteranceListener.onStart("soway");
        VoiceController.utteranceListener.onRangeStart("soway", 0, 14, 0);
        WakeWordListener.start(context, null);
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        // Hearing its own words while speaking counts as echo: speaking continues and no request
        // is sent.
        Speech.hear("sono le quindici e dieci");
        ShadowLooper.idleMainLooper();
        assertTrue(VoiceController.speaking);
        assertTrue(model.requests.isEmpty());

        Speech.hear("Marvin, chiedi a Cucina quanto fa due per due");
        // The wake word stops the voice at once, before any background work runs.
        assertTrue(Shadows.shadowOf(voice).isStopped());
        Wait.until(() -> Stored.conversation("x1").length() > 2);
        String asked = Stored.conversation("x1").getJSONObject(1).getString("content");
        // The message notes the interruption and quotes the 14 characters said so far, as set by
        // onRangeStart above.
        assertTrue(asked, asked.contains("[mi hai interrotto: di quello che stavo dicendo hai sentito solo \"Sono le quindi\"]"));
        assertTrue(asked, asked.contains("quanto fa due per due"));
    }

    @Test
    public void withoutTheMicrophoneTheListeningStops() throws Exception {
        chats();
        WakeWordListener.start(context, null);
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        // Twenty seconds of looper time gives any delayed restart the chance to run, and listening
        // must still be off.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        assertFalse(WakeWordListener.running);
    }

    private void chats() {
        Stored.chats(new Chat("x1", "Cucina", Collections.emptyList(), Collections.emptyList(), model.endpoint(),
                "sk-prova", "qwen/qwen3-8b", "", -1.0, 0, "Cucina", 0));
        AssistantHelpers.ensureDefaultChat(context);
        Speech.recognizerAvailable();
    }
}
