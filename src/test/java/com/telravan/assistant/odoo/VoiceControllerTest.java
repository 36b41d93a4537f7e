package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import app.ui.VoiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.VoiceBridge;

/** Speaking an answer: the phone's voice, or the server's through the voice bridge. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControllerTest {
    private static final String ANSWER = "<think>guardo l'orologio</think>Sono le tre. ```date +%H``` "
            + "<tool_call>{\"name\":\"ora\"}</tool_call> Fatto.";
    private static final String SPOKEN = "Sono le tre. (codice) Fatto.";

    private final Context context = RuntimeEnvironment.getApplication();
    private VoiceBridge bridge;

    {
        // The voice's state is the process's: what an earlier test left is dropped.
        VoiceController.shutdownTts();
        VoiceController.speaking = false;
    }

    @After
    public void stop() {
        if (bridge != null) bridge.close();
    }

    @Test
    public void anAnswerIsSpokenWithoutItsReasoningMarkupAndCode() {
        VoiceController.handleUserText(context, ANSWER);
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Shadows.shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals(SPOKEN, Shadows.shadowOf(voice).getLastSpokenText());
        VoiceController.handleUserText(context, "{\"pensiero\":\"l'ora\",\"risposta\":\"Sono le tre e cinque.\"}");
        assertEquals("Sono le tre e cinque.", Shadows.shadowOf(voice).getLastSpokenText());
    }

    @Test
    public void withTheServerVoiceTheAnswerIsPlayedFromTheBridge() throws Exception {
        bridge = new VoiceBridge("Ada");
        bridge.start();
        context.getSharedPreferences("soway_deposito", 0).edit().putBoolean("voce_dal_server", true)
                .putString("ponte_voce", bridge.url()).commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(wavLength(), 0));

        VoiceController.handleUserText(context, ANSWER);
        Wait.until(() -> {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
            // Played to the end: all of it counts as said.
            return SPOKEN.equals(VoiceController.spokenText) && VoiceController.spokenOffset == SPOKEN.length();
        });

        assertEquals(SPOKEN, bridge.said.get(0).text);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(VoiceController.speaking);
    }

    /** The length of the WAV the bridge sent, as the phone's player reads it. */
    private int wavLength() {
        try {
            return (int) VoiceBridge.durationMs(Files.readAllBytes(new File(context.getCacheDir(), "voce_ponte.wav").toPath()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
