package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import app.ui.AssistantHelpers;
import app.ui.Chat;
import app.ui.VoiceController;
import app.ui.WakeWordListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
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
    private final Context context = RuntimeEnvironment.getApplication();
    private final ModelEndpoint model = new ModelEndpoint("sk-prova").model("qwen/qwen3-8b");

    {
        model.start();
        // The voice's state is the process's: what an earlier test left is dropped.
        VoiceController.shutdownTts();
        VoiceController.speaking = false;
    }

    @After
    public void stop() {
        // The listener's state is the process's too: the next test starts with none.
        WakeWordListener.stop();
        ShadowLooper.idleMainLooper();
        WakeWordListener.paused = false;
        WakeWordListener.muted = false;
        model.close();
    }

    @Test
    public void marvinAskedForAChatPassesTheRestToItAndSpeaksTheAnswer() throws Exception {
        chats();
        WakeWordListener.start(context, null);
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        hear("Marvin, chiedi a Cucina che ore sono");
        Wait.until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Shadows.shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        JSONObject asked = model.requests.get(model.requests.size() - 1);
        JSONArray messages = asked.getJSONArray("messages");
        String asked2 = messages.getJSONObject(messages.length() - 1).getString("content");
        assertTrue(asked2, asked2.replaceAll("\\s+", " ").endsWith("] chiedi a che ore sono"));
        JSONArray saved = new JSONArray(context.getSharedPreferences("soway_conversazioni", 0).getString("x1", "[]"));
        assertEquals("chiedi a  che ore sono", saved.getJSONObject(saved.length() - 1).getString("content"));
        assertEquals("chiedi a che ore sono", Shadows.shadowOf(voice).getLastSpokenText());
        Intent bubble = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatBubbleService.class.getName(), bubble.getComponent().getClassName());
        assertEquals("x1", bubble.getStringExtra("chat"));
        assertEquals("x1", context.getSharedPreferences("soway_deposito", 0).getString("ultima_innestata", ""));
    }

    @Test
    public void aRequestThatNamesNoChatIsAskedWhoItIsFor() throws Exception {
        chats();
        WakeWordListener.start(context, null);
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        hear("Marvin, spegni la luce");
        Wait.until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Shadows.shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("A chi lo chiedo?", Shadows.shadowOf(voice).getLastSpokenText());
        SpeechRecognizer asking = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertNotSame(asking, ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        hear("a Cucina");
        Wait.until(() -> !model.requests.isEmpty() && saved().length() > 2);
        assertEquals("spegni la luce", saved().getJSONObject(1).getString("content"));
    }

    @Test
    public void whileSpeakingTheWakeWordCutsInAndItsOwnEchoIsDropped() throws Exception {
        chats();
        VoiceController.handleUserText(context, "Sono le quindici e dieci, e domani piove");
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Shadows.shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        // The engine is still speaking: it has said the first words.
        VoiceController.utteranceListener.onStart("soway");
        VoiceController.utteranceListener.onRangeStart("soway", 0, 14, 0);
        WakeWordListener.start(context, null);
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        hear("sono le quindici e dieci");
        ShadowLooper.idleMainLooper();
        assertTrue(VoiceController.speaking);
        assertTrue(model.requests.isEmpty());

        hear("Marvin, chiedi a Cucina quanto fa due per due");
        assertTrue(Shadows.shadowOf(voice).isStopped());
        Wait.until(() -> saved().length() > 2);
        String asked = saved().getJSONObject(1).getString("content");
        assertTrue(asked, asked.contains("[mi hai interrotto: di quello che stavo dicendo hai sentito solo \"Sono le quindi\"]"));
        assertTrue(asked, asked.contains("quanto fa due per due"));
    }

    @Test
    public void withoutTheMicrophoneTheListeningStops() throws Exception {
        chats();
        WakeWordListener.start(context, null);
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        assertFalse(WakeWordListener.running);
    }

    /** The conversation saved for the chat. */
    private JSONArray saved() {
        try {
            return new JSONArray(context.getSharedPreferences("soway_conversazioni", 0).getString("x1", "[]"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private void chats() throws Exception {
        Chat chat = new Chat("x1", "Cucina", Collections.emptyList(), Collections.emptyList(), model.endpoint(),
                "sk-prova", "qwen/qwen3-8b", "", -1.0, 0, "Cucina", 0);
        context.getSharedPreferences("soway_deposito", 0).edit().putString("chat", new JSONArray().put(chat.toJson()).toString()).commit();
        AssistantHelpers.ensureDefaultChat(context);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.voce";
        recognizer.serviceInfo.name = "com.example.voce.Riconoscitore";
        Shadows.shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
    }

    /** The recognizer transcribes text. */
    private static void hear(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }
}
