package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.ui.AssistantToolsKt;
import app.ui.Chat;
import app.ui.FingerprintSample;
import app.ui.SowayUtils;
import app.ui.WakeWordDetector;
import app.ui.WakeWordListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The wake word by sound: the service scores what the microphone hears with the learned words. */
@RunWith(RobolectricTestRunner.class)
public class WakeWordServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Audio mic = Audio.install();
    private ServiceController<WakeWordService> controller;

    @After
    public void stop() {
        // The controller is set only mid-test, so it is still null if the test failed before
        // starting the service.
        if (controller != null) controller.destroy();
        Speech.stopListening();
    }

    @Test
    public void aLearnedWordHeardInTheRoomHandsTheMicrophoneToTheListener() throws Exception {
        learn("Pronto");
        // Stored before the service is created, so it is in place when the service starts.
        context.getSharedPreferences("soway_deposito", 0).edit().putString("modello_sveglia", "mia").commit();
        Stored.chats(new Chat("x1", "Cucina", Collections.singletonList("c1"), Collections.emptyList(), "http://127.0.0.1:1/v1",
                "sk", "m", "", -1.0, 0, "Cucina", 0));
        Speech.recognizerAvailable();

        controller = Robolectric.buildService(WakeWordService.class).create().startCommand(0, 1);
        WakeWordService service = controller.get();
        // The service opens the microphone in the background, so the test waits until its
        // AudioRecord exists.
        Wait.until(() -> service.audioRecord != null);
        // Four seconds of real time with only room sound serve as the negative check.
        Thread.sleep(4000);
        assertFalse("the room alone woke it", WakeWordListener.running);

        mic.say(Audio.word());
        Wait.until(() -> WakeWordListener.running);

        assertEquals("Pronto", WakeWordListener.lastPhrase);
        // On waking, the service must release its AudioRecord so the recognizer can have the
        // microphone.
        assertNull(service.audioRecord);
        Wait.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        assertNotNull(Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    /** The word learned as MarvinActivity does: the room's fingerprints, then five takes. */
    private void learn(String word) {
        WakeWordDetector detector = AssistantToolsKt.loadWakeWordModels(context, "");
        ArrayList<FingerprintSample> samples = new ArrayList<>();
        // The first three seconds are run through the detector but their fingerprints are
        // discarded.
        prints(detector, mic.room(Audio.RATE * 3));
        // The next 17 seconds of room sound are labelled "", the negative examples.
        for (float[] print : prints(detector, mic.room(Audio.RATE * 17))) samples.add(new FingerprintSample(print, ""));
        for (int take = 0; take < 5; take++) {
            mic.say(Audio.word());
            // Audio.RATE * 16 / 10 is 1.6 seconds of samples; multiplying first keeps the integer
            // division from losing the fraction.
            for (float[] print : prints(detector, mic.room(Audio.RATE * 16 / 10))) samples.add(new FingerprintSample(print, word));
        }
        SowayUtils.saveExamples(context, samples);
        SowayUtils.saveWord(context, word, SowayUtils.trainProfile(word, samples));
    }

    private static List<float[]> prints(WakeWordDetector detector, short[] audio) {
        List<float[]> out = new ArrayList<>();
        // Only whole 1280-sample frames are used: 4000 samples give frames at 0, 1280 and 2560,
        // and the last 160 samples are dropped.
        for (int at = 0; at + 1280 <= audio.length; at += 1280) {
            short[] frame = Arrays.copyOfRange(audio, at, at + 1280);
            detector.detect(frame, 1280);
            float[] print = detector.flattenEmbeddings();
            // Frames for which the detector returns no flattened embeddings add no fingerprint.
            if (print != null) out.add(print);
        }
        return out;
    }
}
