/*
 * Records spoken samples of a wake word, merges them with the stored examples, trains a model for
 * that word and reports each stage through the activity's status line. Mode 0 runs the whole
 * capture and training sequence on the calling thread and blocks it for many seconds with sleeps
 * and recordings. Any other mode only shows the given text in the status view. The activity's
 * listening flag ends the take loop early when cleared, and the flag is cleared at each normal end
 * of the session. The activity's recorder field holds the detector only while recording.
 */
package app.ui;

import android.media.AudioRecord;
import android.widget.TextView;

import com.telravan.assistant.odoo.MarvinActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import results.Failures;
import util.HashUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;
import java.util.Collection;
import kotlin.collections.CollectionsKt;

public final class VoiceTrainingTask implements Runnable {
    public final int mode;
    public final MarvinActivity activity;
    public final String word;

    public VoiceTrainingTask(MarvinActivity marvinActivity, String str, int i) {
        this.mode = i;
        this.activity = marvinActivity;
        this.word = str;
    }

    @Override
    public final void run() {
        TextView textView;
        try {
            int i = this.mode;
            String str = this.word;
            MarvinActivity marvinActivity = this.activity;
            switch (i) {

                case 0: {
                    LinkedHashMap cache = WakeWordDetector.WAKE_WORDS;
                    // A null detector means the models could not be opened, so the session ends
                    // with listening cleared and nothing recorded.
                    WakeWordDetector detector = AssistantToolsKt.loadWakeWordModels(marvinActivity, "");
                    if (detector == null) {
                        marvinActivity.postStatus("Non riesco ad aprire i modelli");
                        marvinActivity.listening = false;
                    } else {
                        // The detector is published on the activity for the length of the
                        // recording and set back to null once it is closed.
                        marvinActivity.recorder = detector;
                        int voci = marvinActivity.limit;
                        ArrayList da_fare = marvinActivity.buffers;
                        int min = AudioRecord.getMinBufferSize(16000, 16, 2);
                        // The read size is at least 3200 bytes, and the recorder gets twice that.
                        // For example, a platform minimum of 1280 gives 3200 and a 6400-byte
                        // buffer, while a minimum of 4000 gives an 8000-byte buffer.
                        int bufferSize = min < 3200 ? 3200 : min;
                        AudioRecord record = new AudioRecord(1, 16000, 16, 2, bufferSize * 2);
                        Object startResult;
                        try {
                            record.startRecording();
                            startResult = Unit.INSTANCE;
                        } catch (Throwable th) {
                            startResult = Failures.createFailure(th);
                        }
                        // If the start fails, the recorder is released and the detector closed,
                        // each in its own guard so that one failing does not skip the other.
                        Throwable startError = core.Result.exceptionOrNull(startResult);
                        if (startError != null) {
                            marvinActivity.postStatus("Il microfono non si apre: " + startError.getMessage());
                            try {
                                record.release();
                            } catch (Throwable th) {
                                Failures.createFailure(th);
                            }
                            try {
                                detector.close();
                            } catch (Throwable th) {
                                Failures.createFailure(th);
                            }
                            marvinActivity.recorder = null;
                            marvinActivity.listening = false;
                        } else {
                            // One buffer of 1280 samples is reused by every capture below.
                            short[] samples = new short[1280];
                            // With a limit of 0 or less, no takes are recorded, but the room
                            // capture and the training below still run.
                            if (1 <= voci) {
                                int take = 1;
                                while (true) {
                                    marvinActivity.postStatus("Dì \"" + str + "\" (" + take + " di " + voci + ")…");
                                    // The 700 ms pause comes before the flag check, so clearing
                                    // listening during the pause ends the loop without recording
                                    // that take.
                                    Thread.sleep(700L);
                                    if (!marvinActivity.listening) {
                                        break;
                                    }
                                    // Each take listens for 1600 ms and may yield several
                                    // fingerprints. Each is labelled with the word and appended to
                                    // the activity's own buffers list, so anything already in that
                                    // list is saved along with the new samples.
                                    for (float[] fs : (List<float[]>) MarvinActivity.captureFingerprints(marvinActivity,
                                            samples, record, detector, 1600L, true)) {
                                        da_fare.add(new FingerprintSample(fs, str));
                                    }
                                    marvinActivity.postStatus("presa " + take);
                                    Thread.sleep(400L);
                                    if (take == voci) {
                                        break;
                                    }
                                    take++;
                                }
                            }
                            List examples = SowayUtils.loadMarvinExamples(marvinActivity);
                            int backgroundCount;
                            if (examples.isEmpty()) {
                                backgroundCount = 0;
                            } else {
                                Iterator it = examples.iterator();
                                backgroundCount = 0;
                                while (it.hasNext()) {
                                    // Counts stored examples with a blank label as background. The
                                    // guard throws only if the count wraps past Integer.MAX_VALUE.
                                    if (StringsKt.isBlank(((FingerprintSample) it.next()).label) && ++backgroundCount < 0) {
                                        CollectionsKt.throwCountOverflow();
                                        throw null;
                                    }
                                }
                            }
                            // Too few background examples: record the silent room as well
                            if (backgroundCount < 50) {
                                marvinActivity.postStatus("Ora stai zitto: ascolto la stanza per venti secondi");
                                // The room capture lasts 20 s and its fingerprints get an empty
                                // label, which the blank-label count above treats as background.
                                // For example, 49 stored background examples start it and 50 do
                                // not.
                                for (float[] fs : (List<float[]>) MarvinActivity.captureFingerprints(marvinActivity,
                                        samples, record, detector, 20000L, false)) {
                                    da_fare.add(new FingerprintSample(fs, ""));
                                }
                            }
                            try {
                                record.stop();
                                record.release();
                            } catch (Throwable th) {
                                Failures.createFailure(th);
                            }
                            try {
                                detector.close();
                            } catch (Throwable th) {
                                Failures.createFailure(th);
                            }
                            marvinActivity.recorder = null;
                            Intrinsics.checkNotNullParameter(da_fare, "nuovi");
                            // Saves the stored examples followed by the new ones, then loads them
                            // again so that counting and training work on the saved list.
                            SowayUtils.saveExamples(marvinActivity,
                                    new ArrayList(CollectionsKt.plus(SowayUtils.loadMarvinExamples(marvinActivity), da_fare)));
                            List nuovi2 = SowayUtils.loadMarvinExamples(marvinActivity);
                            int size;
                            if (nuovi2.isEmpty()) {
                                size = 0;
                            } else {
                                Iterator it = nuovi2.iterator();
                                size = 0;
                                while (it.hasNext()) {
                                    // Positive examples match the word ignoring case, so a sample
                                    // labelled "Ciao" counts toward "ciao".
                                    if (((FingerprintSample) it.next()).label.equalsIgnoreCase(str) && ++size < 0) {
                                        CollectionsKt.throwCountOverflow();
                                        throw null;
                                    }
                                }
                            }
                            marvinActivity.postStatus("Imparo da " + size + " sì e " + nuovi2.size() + " in tutto…");
                            LogisticModel logisticModel = SowayUtils.trainProfile(str, nuovi2);
                            // A null model means there were too few examples to train, so nothing
                            // is saved for the word and the session ends.
                            if (logisticModel == null) {
                                marvinActivity.postStatus("Non ho abbastanza esempi: riprova");
                                marvinActivity.listening = false;
                            } else {
                                // The pair holds misses first and false hits second, both counted
                                // over the same examples used for training.
                                kotlin.Pair countMatches = SowayUtils.countMatches(logisticModel, nuovi2, str);
                                int missed = ((Number) countMatches.getFirst()).intValue();
                                int falseHits = ((Number) countMatches.getSecond()).intValue();
                                SowayUtils.saveWord(marvinActivity, str, logisticModel);
                                SowayUtils.trainAllWords(marvinActivity);
                                // The success hint appears only when both counts are 2 or less.
                                // For example, 1 miss and 3 false hits gives the advice to record
                                // again in a quieter moment.
                                marvinActivity.postStatus("Fatto. Sugli esempi: " + missed + " volte non l'ha vista, "
                                        + falseHits + " volte l'ha vista dove non c'era." + (missed <= 2 && falseHits <= 2
                                        ? HashUtils.join("\n\nOra scegli \"", str, "\" in Configurazione.")
                                        : "\n\nSono tanti: rifallo in un momento più silenzioso."));
                                marvinActivity.listening = false;
                                // The follow-up runnable with code 1 is posted to the UI thread
                                // only after a model has been saved.
                                marvinActivity.runOnUiThread(new DispatchRunnable(marvinActivity, 1));
                            }
                        }
                    }
                    return;
                }

                default:
                    // Any mode other than 0 writes the word as plain status text. The view must
                    // already be initialised, or this throws.
                    textView = marvinActivity.statusView;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("stato");
                        throw null;
                    }
                    textView.setText(str);
                    return;
            }
        } catch (Throwable thrown) {
            // Anything thrown, including the checked InterruptedException from the sleeps, is
            // rethrown unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from Thread.sleep) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
