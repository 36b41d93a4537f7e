package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import app.ui.VoiceController;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.VoiceBridge;

/** Speaking an answer: the phone's voice, or the server's through the voice bridge. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControllerTest {
    /**
     * Mixes a think block, plain text, a fenced command and a tool_call block to exercise every
     * kind of stripping.
     */
    private static final String ANSWER = "<think>guardo l'orologio</think>Sono le tre. ```date +%H``` "
            + "<tool_call>{\"name\":\"ora\"}</tool_call> Fatto.";
    /**
     * Think and tool_call blocks vanish and the fenced code becomes "(codice)": "Sono le tre. " +
     * "(codice)" + " " + " Fatto." leaves a double space, which must collapse to one.
     */
    private static final String SPOKEN = "Sono le tre. (codice) Fatto.";

    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();

    {
        Speech.resetVoice();
    }

    @Test
    public void anAnswerIsSpokenWithoutItsReasoningMarkupAndCode() {
        VoiceController.handleUserText(context, ANSWER);
        TextToSpeech voice = Speech.voiceStarted();

        assertEquals(SPOKEN, Shadows.shadowOf(voice).getLastSpokenText());
        // For a JSON answer only the "risposta" value is spoken; the "pensiero" value is not.
        VoiceController.handleUserText(context, "{\"pensiero\":\"l'ora\",\"risposta\":\"Sono le tre e cinque.\"}");
        assertEquals("Sono le tre e cinque.", Shadows.shadowOf(voice).getLastSpokenText());
    }

    @Test
    public void withTheServerVoiceTheAnswerIsPlayedFromTheBridge() throws Exception {
        VoiceBridge bridge = standIns.start(new VoiceBridge("Ada"));
        // commit() writes synchronously, so both settings are in place before the answer is
        // handled.
        context.getSharedPreferences("soway_deposito", 0).edit().putBoolean("voce_dal_server", true)
                .putString("ponte_voce", bridge.url()).commit();
        Speech.playerReadsBridgeWav();

        VoiceController.handleUserText(context, ANSWER);
        Wait.until(() -> {
            // Each poll also advances the main looper by 200 ms so playback can move forward.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
            // Played to the end: all of it counts as said.
            return SPOKEN.equals(VoiceController.spokenText) && VoiceController.spokenOffset == SPOKEN.length();
        });

        assertEquals(SPOKEN, bridge.said.get(0).text);
        // No TextToSpeech instance may exist: the phone's voice must not have been started at all.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(VoiceController.speaking);
    }
}
