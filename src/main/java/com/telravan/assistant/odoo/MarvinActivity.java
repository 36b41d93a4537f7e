package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.listeners.ViewActionRunner;
import app.ui.ActionTask2;
import app.ui.AppTheme;
import app.ui.AssistantToolsKt;
import app.ui.ChatCallback;
import app.ui.VoiceTrainingTask;
import app.ui.WakeWordDetector;
import app.ui.FingerprintSample;
import app.ui.LearnedWord;
import app.ui.SowayUtils;

/**
 * Teaches the switchboard the user's own wake words from recorded takes.
 */
public final class MarvinActivity extends Activity {
    /** The takes of the word in one training session. */
    public int limit = 5;
    /** The detector that turns the takes into fingerprints, while a session records. */
    public WakeWordDetector recorder;
    /** The training progress. */
    public TextView statusView;
    /** True while a training session records takes. */
    public volatile boolean listening;
    /** The takes recorded in this session. */
    public final ArrayList<FingerprintSample> buffers = new ArrayList<>();
    /** The summary of the learned words. */
    public TextView wordsView;
    /** One row per learned word. */
    public LinearLayout wordList;
    /** The word to learn. */
    public EditText wordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = AssistantToolsKt.showSettingsPage(this, "La tua parola", null);
        LinearLayout card = AssistantToolsKt.buildCard(this);
        card.addView(AssistantToolsKt.buildSectionTitle(this, "Insegnagli una parola"));
        card.addView(AssistantToolsKt.buildDescription(this, "Scrivila, premi Impara e dilla " + limit
                + " volte vicino al telefono; poi stai zitto mentre ascolta la stanza. La impara da te, e non esce dal telefono."));
        wordField = AssistantToolsKt.buildInputField(this, "La parola (almeno tre lettere)", "", 0, 8);
        card.addView(wordField, AssistantToolsKt.buildTopSpacedParams(this, 10));
        card.addView(AssistantToolsKt.buildPrimaryButton(this, "Impara", new ActionTask2(wordField, 16, this)),
                AssistantToolsKt.buildTopSpacedParams(this, 10));
        statusView = AssistantToolsKt.buildDescription(this, "");
        card.addView(statusView);
        content.addView(card);
        LinearLayout words = AssistantToolsKt.buildCard(this);
        words.addView(AssistantToolsKt.buildSectionTitle(this, "Le tue parole"));
        wordsView = AssistantToolsKt.buildDescription(this, "");
        words.addView(wordsView);
        wordList = new LinearLayout(this);
        wordList.setOrientation(LinearLayout.VERTICAL);
        words.addView(wordList);
        words.addView(AssistantToolsKt.buildHorizontalRow(this,
                AssistantToolsKt.buildOutlineButton(this, "Rifai tutte", AppTheme.colorPrimary,
                        () -> {
                            new ActionTask2(this, 17, SowayUtils.loadMarvinExamples(this)).invoke();
                            return null;
                        }),
                AssistantToolsKt.buildOutlineButton(this, "Dimentica tutto", AppTheme.colorPrimary, new ViewActionRunner(this, 8))),
                AssistantToolsKt.buildTopSpacedParams(this, 10));
        content.addView(words, AssistantToolsKt.buildTopSpacedParams(this, 16));
        showWords();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 91 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new ActionTask2(wordField, 16, this).invoke();
        }
    }

    @Override
    public void onDestroy() {
        // A training still recording stops at its next frame.
        listening = false;
        super.onDestroy();
    }

    public void showToast(String text) {
        AssistantToolsKt.showToast(this, text);
    }

    /** Shows text as the training progress, from any thread. */
    public void postStatus(String text) {
        runOnUiThread(new VoiceTrainingTask(this, text, 1));
    }

    /**
     * Records for durationMs, 1280 samples at a time, and returns the fingerprints (flattened
     * embeddings) the detector gives: for a take of the word (isWord) only once a voice has been
     * heard, for the room every one. Stops early when listening is cleared.
     */
    public static List<float[]> captureFingerprints(MarvinActivity activity, short[] frame, AudioRecord record,
            WakeWordDetector detector, long durationMs, boolean isWord) {
        ArrayList<float[]> fingerprints = new ArrayList<>();
        boolean voice = !isWord;
        long end = System.currentTimeMillis() + durationMs;
        while (activity.listening && System.currentTimeMillis() < end) {
            int read = record.read(frame, 0, frame.length);
            if (read < frame.length) continue;
            double energy = 0;
            for (short sample : frame) energy += (double) sample * sample;
            // About -32 dBFS: louder than a quiet room, as quiet as a word said near the phone.
            if (Math.sqrt(energy / frame.length) >= 800) voice = true;
            detector.detect(frame, frame.length);
            float[] fingerprint = detector.flattenEmbeddings();
            if (voice && fingerprint != null) fingerprints.add(fingerprint);
        }
        return fingerprints;
    }

    /** Redraws the learned words, with how each scores on the stored examples. */
    public void showWords() {
        List<FingerprintSample> examples = SowayUtils.loadMarvinExamples(this);
        StringBuilder text = new StringBuilder();
        ChatCallback summary = new ChatCallback(examples, 7);
        for (LearnedWord word : SowayUtils.loadLearnedWords(this)) {
            if (text.length() > 0) text.append('\n');
            text.append((String) summary.invoke(word));
        }
        showWords(text.toString());
        refresh();
    }

    /** Shows text as the summary of the learned words. */
    public void showWords(String text) {
        if (wordsView != null) wordsView.setText(text);
    }

    /** Redraws the learned words, one row each; tapping a row forgets that word. */
    public void refresh() {
        if (wordList == null) return;
        wordList.removeAllViews();
        for (LearnedWord word : SowayUtils.loadLearnedWords(this)) {
            TextView row = new TextView(this);
            row.setText(word.parola + "   \u2715");
            row.setTextSize(15f);
            row.setTextColor(AppTheme.colorText);
            row.setPadding(0, AssistantToolsKt.dpToPx(this, 8), 0, AssistantToolsKt.dpToPx(this, 8));
            row.setOnClickListener(v -> new ActionTask2(this, 18, word).invoke());
            wordList.addView(row);
        }
    }
}
