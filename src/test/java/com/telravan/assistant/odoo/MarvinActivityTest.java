/*
 * Tests the wake word learning screen. `Audio.install` supplies the microphone that `mic.say`
 * feeds one take at a time. Tests press the screen's buttons and then read `statusView`,
 * `wordList`, `wordsView` and the words saved through `SowayUtils`. Some tests skip recording and
 * instead save fingerprint examples built by `noise`, then rely on the activity reading them when
 * it is built.
 */
package com.telravan.assistant.odoo;

import static com.telravan.assistant.odoo.Views.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import app.ui.FingerprintSample;
import app.ui.LearnedWord;
import app.ui.SowayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Learning the user's own wake words from recorded takes. */
@RunWith(RobolectricTestRunner.class)
public class MarvinActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Installed while the test instance is built, before any activity is created.
     */
    private final Audio mic = Audio.install();

    @Test
    public void aWordSaidFiveTimesIsLearnedAndListed() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MarvinActivity activity = Robolectric.buildActivity(MarvinActivity.class).setup().get();

        activity.wordField.setText("Pronto");
        button(activity.getWindow().getDecorView(), "Impara").performClick();
        // Each take waits for its own numbered prompt before speaking, so each word lands in a
        // separate take, from 1 of 5 to 5 of 5.
        for (int take = 1; take <= 5; take++) {
            String prompt = "D\u00ec \"Pronto\" (" + take + " di 5)\u2026";
            Wait.until(() -> prompt.equals(status(activity)));
            mic.say(Audio.word());
        }
        Wait.until(() -> status(activity).startsWith("Ora stai zitto"));
        // The quiet phase after the takes is waited out in real time, so this test runs for at
        // least 16 seconds.
        Thread.sleep(16000);
        Wait.until(() -> status(activity).startsWith("Fatto."));

        List<LearnedWord> learned = SowayUtils.loadLearnedWords(app);
        assertEquals(1, learned.size());
        assertEquals("Pronto", learned.get(0).parola);
        // A list entry is the word followed by ✕. Tapping it deletes the word, as the next test
        // shows.
        assertEquals("Pronto   \u2715", ((TextView) activity.wordList.getChildAt(0)).getText().toString());
        assertTrue(activity.wordsView.getText().toString(), activity.wordsView.getText().toString().startsWith("Pronto: "));
        assertFalse(activity.listening);
    }

    @Test
    public void wordsAreRetrainedDeletedAndForgotten() {
        List<FingerprintSample> examples = new ArrayList<>();
        Random random = new Random(3);
        // There are 60 unlabelled room samples and 10 samples per word. "Pronto" is pushed on axis
        // 1 (indices 200–299) and "Ascolta" on axis 2 (indices 400–499), so the words are
        // separable.
        for (int i = 0; i < 60; i++) examples.add(new FingerprintSample(noise(random, 0), ""));
        for (int i = 0; i < 10; i++) examples.add(new FingerprintSample(noise(random, 1), "Pronto"));
        for (int i = 0; i < 10; i++) examples.add(new FingerprintSample(noise(random, 2), "Ascolta"));
        SowayUtils.saveExamples(app, new ArrayList<>(examples));
        MarvinActivity activity = Robolectric.buildActivity(MarvinActivity.class).setup().get();
        // Saved examples alone are not learned words, so the list stays empty until a retrain.
        assertEquals(0, activity.wordList.getChildCount());

        button(activity.getWindow().getDecorView(), "Rifai tutte").performClick();
        // Retraining reports, for each word, how many of its samples were missed and how many
        // samples without it were matched; both counts are 0 here.
        assertEquals("Pronto: 0 non viste, 0 viste dove non c'erano\nAscolta: 0 non viste, 0 viste dove non c'erano",
                activity.wordsView.getText().toString());
        assertEquals(2, activity.wordList.getChildCount());

        activity.wordList.getChildAt(0).performClick();
        assertEquals("\"Pronto\" tolta", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Ascolta"), words());
        // Deleting "Pronto" removes its 10 examples, taking the total from 80 to 70.
        assertEquals(70, SowayUtils.loadMarvinExamples(app).size());

        button(activity.getWindow().getDecorView(), "Dimentica tutto").performClick();
        assertEquals("Dimenticata", ShadowToast.getTextOfLatestToast());
        assertTrue(words().isEmpty());
        // Forgetting also deletes the examples file, not only the word list.
        assertFalse(new File(app.getFilesDir(), "marvin_esempi.json").exists());
        assertEquals(0, activity.wordList.getChildCount());
    }

    @Test
    public void aShortWordOrNoMicrophoneRecordsNothing() {
        MarvinActivity activity = Robolectric.buildActivity(MarvinActivity.class).setup().get();

        // "Eh" has two letters and is refused with the three-letter message.
        activity.wordField.setText("Eh");
        button(activity.getWindow().getDecorView(), "Impara").performClick();
        assertEquals("Serve una parola di almeno tre lettere", ShadowToast.getTextOfLatestToast());
        activity.wordField.setText("Pronto");
        button(activity.getWindow().getDecorView(), "Impara").performClick();
        // RECORD_AUDIO is not granted in this test, so the screen asks for it with request code 91
        // and does not start listening.
        assertEquals(Manifest.permission.RECORD_AUDIO, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(91, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.listening);
    }

    @Test
    public void takesWithNothingSaidTeachNothing() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Random random = new Random(5);
        ArrayList<FingerprintSample> room = new ArrayList<>();
        for (int i = 0; i < 50; i++) room.add(new FingerprintSample(noise(random, 0), ""));
        SowayUtils.saveExamples(app, room);
        MarvinActivity activity = Robolectric.buildActivity(MarvinActivity.class).setup().get();
        // The microphone is never fed in this test, so with `limit` at 1 the run ends with no
        // spoken take and learns nothing.
        activity.limit = 1;

        activity.wordField.setText("Pronto");
        button(activity.getWindow().getDecorView(), "Impara").performClick();
        Wait.until(() -> !activity.listening);

        assertEquals("Non ho abbastanza esempi: riprova", status(activity));
        assertTrue(SowayUtils.loadLearnedWords(app).isEmpty());
    }

    private List<String> words() {
        List<String> out = new ArrayList<>();
        for (LearnedWord word : SowayUtils.loadLearnedWords(app)) out.add(word.parola);
        return out;
    }

    /** A fingerprint of 1536 values around 0, pushed along one axis for a word. */
    private static float[] noise(Random random, int axis) {
        // There are 1536 Gaussian values with mean 0 and deviation 1. For axis > 0, the 100
        // entries starting at `axis * 200` are raised by 5. The highest index is `axis * 200 +
        // 99`, so only axes up to 7 stay inside the array.
        float[] out = new float[1536];
        for (int i = 0; i < out.length; i++) out[i] = (float) random.nextGaussian();
        if (axis > 0) for (int i = 0; i < 100; i++) out[axis * 200 + i] += 5;
        return out;
    }

    private static String status(MarvinActivity activity) {
        return activity.statusView.getText().toString();
    }
}
