/*
 * Runs one of many parameterless actions for various screens and services, chosen by kind, with
 * target cast to whatever that branch needs. Most branches call one method on target and return
 * Unit.INSTANCE; kinds 1 and 14 return a newly built object, and kind 0 returns null. The default
 * branch is a long-running wake-word loop for WakeWordService: it reads the microphone, scores
 * 1280-sample frames, and hands the microphone to WakeWordListener on a hit. Kind 11 is a polling
 * loop for OdooAgentService. Any Throwable, including checked ones from Thread.sleep, leaves
 * invoke unchanged through sneakyThrow.
 */
package app.listeners;

import android.app.Activity;
import android.media.AudioRecord;
import android.util.Log;
import android.view.GestureDetector;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.content.Intent;

/* Left out of the build: library internals (ML Kit code scanner), see README.
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity;
*/
import com.telravan.assistant.odoo.AccessoActivity;
import com.telravan.assistant.odoo.CercaActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;
import com.telravan.assistant.odoo.CreaPostActivity;
import com.telravan.assistant.odoo.DispositiviActivity;
import com.telravan.assistant.odoo.MarvinActivity;
import com.telravan.assistant.odoo.OdooAgentService;
import com.telravan.assistant.odoo.PortaleActivity;
import com.telravan.assistant.odoo.ReelActivity;
import com.telravan.assistant.odoo.RubricaActivity;
import com.telravan.assistant.odoo.SeguitiActivity;
import com.telravan.assistant.odoo.VeicoliActivity;
import com.telravan.assistant.odoo.WakeWordService;

import app.errors.ErrorLogger;
import app.execution.TaskExecutor;
import app.ui.ActionTask;
import app.ui.AgentPrefs;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Connection;
import app.ui.DialogChoiceListener;
import app.ui.GestureHandler;
import app.ui.LearnedWord;
import app.ui.MenuBuilderTask;
import app.ui.SowayUtils;
import app.ui.ValueDecoder;
import app.ui.ViewUpdateTask;
import app.ui.WakeWordDetector;
import app.ui.WakeWordListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.collections.EmptyList;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Azioni senza argomenti delle varie schermate, scelte in base a kind.
 */
@SuppressWarnings({"unchecked", "ConstantConditions"})
public final class ViewActionRunner implements Function0 {
    // Selects the branch in invoke; values 0 to 16 have their own case and every other value runs
    // the wake-word loop.
    public final int kind;
    // Object the chosen branch acts on; its expected type depends on kind, and a mismatch fails
    // with ClassCastException at the cast.
    public final Object target;

    public ViewActionRunner(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    // The default branch and kind 11 block, looping with sleeps until their service's flag turns
    // false, so callers should not run those kinds on the main thread.
    @Override
    public final Object invoke() {
        try {
            switch (kind) {
                // Wake-word loop: the preference modello_sveglia picks either a named model or the
                // learned Marvin words, then the microphone is read until
                // wakeWordService.listening turns false.
                default:
                    WakeWordService wakeWordService = (WakeWordService) target;
                    String string = wakeWordService.getSharedPreferences("soway_deposito", 0).getString("modello_sveglia", "");
                    if (string == null) {
                        string = "";
                    }
                    // "mia" usa tutte le parole imparate, "mia:<parola>" solo quella indicata
                    List loadMarvinWords;
                    if (string.equals("mia")) {
                        loadMarvinWords = SowayUtils.loadLearnedWords(wakeWordService);
                    } else if (StringsKt.startsWith(string, "mia:", false)) {
                        // For a prefixed value, the text after the prefix is the wanted word, and
                        // each learned word is kept only when StringsKt.equals (ignoring case) accepts it against that
                        // text.
                        String wanted = StringsKt.removePrefix(string, "mia:");
                        ArrayList matching = new ArrayList<>();
                        for (Object word : SowayUtils.loadLearnedWords(wakeWordService)) {
                            if (StringsKt.equals(((LearnedWord) word).parola, wanted, true)) {
                                matching.add(word);
                            }
                        }
                        loadMarvinWords = matching;
                    } else {
                        // Any other value uses no learned words, so scoring below relies on the
                        // detector's own detect result.
                        loadMarvinWords = EmptyList.INSTANCE;
                    }
                    // Named model: it is loaded by that name unless StringsKt.isBlank holds for the string,
                    // otherwise there is none. Learned words: a model is loaded with an empty name
                    // only when at least one word remains, so "mia:x" with no matching word leaves
                    // the detector null.
                    WakeWordDetector loadWakeWordModels = (!string.equals("mia") && !StringsKt.startsWith(string, "mia:", false)) ? !StringsKt.isBlank(string) ? AssistantToolsKt.loadWakeWordModels(wakeWordService, string) : null : !loadMarvinWords.isEmpty() ? AssistantToolsKt.loadWakeWordModels(wakeWordService, "") : null;
                    // Without a detector the code below still opens the microphone and records
                    // samples, skipping only the scoring, unless the listener is already running.
                    if (loadWakeWordModels == null) {
                        if (!StringsKt.isBlank(string)) {
                            Log.w("WakeWord", "modello \"" + string + "\" non caricato: torno alla trascrizione");
                        }
                        // The running listener already holds the microphone, so this call just
                        // waits in 500 ms steps for the service to stop listening and returns
                        // without opening it.
                        if (WakeWordListener.running) {
                            Log.i("WakeWord", "microfono al trascrittore: qui non serve aprirlo");
                            while (wakeWordService.listening) {
                                Thread.sleep(500L);
                            }
                            return Unit.INSTANCE;
                        }
                    } else if (!StringsKt.isBlank(AssistantHelpers.lastError)) {
                        Log.i("WakeWord", "in chiamata: lascio il microfono al trascrittore");
                        WakeWordListener.start(wakeWordService, null);
                        while (wakeWordService.listening && !StringsKt.isBlank(AssistantHelpers.lastError)) {
                            Thread.sleep(500L);
                        }
                        Log.i("WakeWord", "chiamata chiusa: mi riprendo il microfono");
                        WakeWordListener.stop();
                        Thread.sleep(300L);
                    } else {
                        Log.i("WakeWord", "riconosco \"" + (!loadMarvinWords.isEmpty() ? f9.k_2.P(loadMarvinWords, ", ", null, null, new ValueDecoder(13), 30) : loadWakeWordModels.wakeWord) + "\" dal suono");
                        // Normal start: any listener still active is stopped before this loop
                        // opens its own recorder.
                        WakeWordListener.stop();
                    }
                    // Minimum buffer for 16 kHz mono 16-bit input; a zero or negative result,
                    // which the platform returns on error, is replaced by 1600 samples.
                    int minBufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
                    if (minBufferSize <= 0) {
                        minBufferSize = 1600;
                    }
                    final short[] buffer = new short[minBufferSize];
                    try {
                        wakeWordService.audioRecord = WakeWordService.openMicrophone(minBufferSize);
                        // When openMicrophone gives null, micOpen is false and every read below
                        // yields -1, so the loop only sleeps 50 ms per turn until listening ends.
                        WakeWordService.micOpen = wakeWordService.audioRecord != null;
                        Log.i("WakeWord", "microfono aperto: processo tenuto vivo");
                        // Holds one model frame; frameFill counts how many samples it already has,
                        // and both carry over from one read to the next.
                        short[] frame = new short[1280];
                        // Trigger threshold from soglia_sveglia, 0.5 when unset; each frame's
                        // score is compared with it below.
                        float threshold = wakeWordService.getSharedPreferences("soway_deposito", 0).getFloat("soglia_sveglia", 0.5f);
                        long lastRingMillis = 0;
                        int frameFill = 0;
                        long lastTriggerMillis = 0;
                        long lastPeakLogMillis = 0;
                        float peakScore = 0.0f;
                        // Labelled so that a failed microphone reopen after a detection can leave
                        // both loops at once and reach the cleanup in finally.
                        listening:
                        while (wakeWordService.listening) {
                            AudioRecord audioRecord = wakeWordService.audioRecord;
                            // audioRecord is read fresh each turn because a detection releases it
                            // and replaces it with a new recorder.
                            int read = audioRecord != null ? audioRecord.read(buffer, 0, minBufferSize) : -1;
                            if (read <= 0) {
                                Thread.sleep(50L);
                                continue;
                            }
                            // Every successful read goes to AssistantHelpers.recordSamples before
                            // any scoring, with or without a detector.
                            AssistantHelpers.recordSamples(buffer, read);
                            // toggleRing runs at most once every 5 seconds, and its failures are
                            // logged so they never stop listening.
                            if (System.currentTimeMillis() - lastRingMillis > 5000) {
                                lastRingMillis = System.currentTimeMillis();
                                try {
                                    wakeWordService.toggleRing();
                                } catch (Throwable ringError) {
                                    ErrorLogger.log(ringError);
                                }
                            }
                            if (loadWakeWordModels == null) {
                                continue;
                            }
                            // i campioni letti vengono raccolti in blocchi da 1280 per il modello
                            int offset = 0;
                            // Example: with frameFill 0 and read 2000, 1280 samples are copied, a
                            // full frame is scored and frameFill is reset. The remaining 720
                            // samples stay in frame, so the next read needs only 560 more to
                            // complete it.
                            while (offset < read) {
                                int min = Math.min(1280 - frameFill, read - offset);
                                System.arraycopy(buffer, offset, frame, frameFill, min);
                                frameFill += min;
                                offset += min;
                                if (frameFill < 1280) {
                                    continue;
                                }
                                String phrase = loadWakeWordModels.wakeWord;
                                Float score;
                                // Without learned words, the detector's own score is used and
                                // phrase stays its wakeWord. With learned words, detect still runs
                                // before flattenEmbeddings, and each word's head scores the
                                // flattened embeddings; the highest score above 0 wins and names
                                // the phrase.
                                if (loadMarvinWords.isEmpty()) {
                                    score = loadWakeWordModels.detect(frame, 1280);
                                } else {
                                    loadWakeWordModels.detect(frame, 1280);
                                    final float[] embeddings = loadWakeWordModels.flattenEmbeddings();
                                    if (embeddings == null) {
                                        score = null;
                                    } else {
                                        // best starts at 0, so if no word scores above 0, the
                                        // score is 0 and phrase stays the detector's wakeWord.
                                        float best = 0.0f;
                                        for (Object word : loadMarvinWords) {
                                            LearnedWord learnedWord = (LearnedWord) word;
                                            final float wordScore = learnedWord.testa.predict(embeddings);
                                            if (wordScore > best) {
                                                phrase = learnedWord.parola;
                                                best = wordScore;
                                            }
                                        }
                                        score = best;
                                    }
                                }
                                // A null score gives no result for this frame; frameFill is reset
                                // here because continue skips the reset at the end of the loop.
                                if (score == null) {
                                    frameFill = 0;
                                    continue;
                                }
                                float scoreValue = score;
                                final long now = System.currentTimeMillis();
                                if (scoreValue > peakScore) {
                                    peakScore = scoreValue;
                                }
                                // Every 3 seconds, the highest score seen since the last log is
                                // printed with the threshold, then the peak restarts at 0.
                                if (now - lastPeakLogMillis > 3000) {
                                    Log.i("WakeWord", "massimo in ascolto: " + String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(peakScore)}, 1)) + " (scatta a " + String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(threshold)}, 1)) + ")");
                                    lastPeakLogMillis = now;
                                    peakScore = 0.0f;
                                }
                                // A hit needs a score at or above the threshold and more than 2
                                // seconds since the last resume, which keeps the frames right
                                // after a handover from firing again at once.
                                if (scoreValue >= threshold && now - lastTriggerMillis > 2000) {
                                    // Both detector buffers are emptied on a hit and again after
                                    // the microphone returns, so audio from before the handover is
                                    // not scored again.
                                    loadWakeWordModels.melBuffer.clear();
                                    loadWakeWordModels.embeddingBuffer.clear();
                                    Log.i("WakeWord", "sentito \"" + phrase + "\" (" + String.format("%.2f", Arrays.copyOf(new Object[]{score}, 1)) + ")");
                                    try {
                                        // The recorder is stopped and released before
                                        // WakeWordListener.start, and the field is cleared. Errors
                                        // here are logged and the handover goes on.
                                        AudioRecord recordToStop = wakeWordService.audioRecord;
                                        if (recordToStop != null) {
                                            recordToStop.stop();
                                        }
                                        AudioRecord recordToRelease = wakeWordService.audioRecord;
                                        if (recordToRelease != null) {
                                            recordToRelease.release();
                                        }
                                    } catch (Throwable stopError) {
                                        ErrorLogger.log(stopError);
                                    }
                                    wakeWordService.audioRecord = null;
                                    WakeWordListener.start(wakeWordService, phrase);
                                    // The listener gets at most 20 seconds: polling every 200 ms
                                    // ends when it stops running, the deadline passes, or
                                    // listening turns false.
                                    long deadline = System.currentTimeMillis() + 20000;
                                    while (wakeWordService.listening) {
                                        if (!WakeWordListener.running || System.currentTimeMillis() >= deadline) {
                                            break;
                                        } else {
                                            Thread.sleep(200L);
                                        }
                                    }
                                    // The listener is stopped even if it is still running at the
                                    // deadline, and a 300 ms pause comes before the microphone is
                                    // reopened.
                                    WakeWordListener.stop();
                                    Thread.sleep(300L);
                                    // If the microphone cannot be reopened, the whole loop ends
                                    // and the finally block releases the state and closes the
                                    // detector.
                                    AudioRecord audioRecordOpenMicrophone = WakeWordService.openMicrophone(minBufferSize);
                                    if (audioRecordOpenMicrophone == null) {
                                        break listening;
                                    }
                                    wakeWordService.audioRecord = audioRecordOpenMicrophone;
                                    loadWakeWordModels.melBuffer.clear();
                                    loadWakeWordModels.embeddingBuffer.clear();
                                    // The cooldown counts from the resume, not from the hit, so
                                    // time spent in the listener does not by itself satisfy the
                                    // 2-second check.
                                    lastTriggerMillis = System.currentTimeMillis();
                                    Log.i("WakeWord", "microfono ripreso, torno in ascolto di \"" + phrase + "\"");
                                }
                                // Reset after each full frame, whether or not it triggered, so the
                                // next frame starts empty.
                                frameFill = 0;
                            }
                        }
                    } catch (Throwable listenError) {
                        // Any failure, including an interruption during one of the sleeps, ends
                        // listening with a warning instead of leaving invoke.
                        Log.w("WakeWord", "ascolto fallito: " + listenError.getMessage());
                    } finally {
                        // Cleanup always runs: errors from stopping and releasing the recorder are
                        // ignored, the field is cleared, and the detector is closed with any
                        // failure logged.
                        try {
                            AudioRecord audioRecordToStop = wakeWordService.audioRecord;
                            if (audioRecordToStop != null) {
                                audioRecordToStop.stop();
                            }
                            AudioRecord audioRecordToRelease = wakeWordService.audioRecord;
                            if (audioRecordToRelease != null) {
                                audioRecordToRelease.release();
                            }
                        } catch (Exception ignored) {
                        }
                        wakeWordService.audioRecord = null;
                        if (loadWakeWordModels != null) {
                            try {
                                loadWakeWordModels.close();
                            } catch (Throwable closeError) {
                                ErrorLogger.log(closeError);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                /* Left out of the build: library internals (ML Kit code scanner), see README.
                // Returns null rather than Unit.INSTANCE after reporting the activity as fully drawn.
                case 0:
                    ((GmsBarcodeScanningDelegateActivity) target).reportFullyDrawn();
                    return null;
                */
                case 1:
                    AccessoActivity accessoActivity = (AccessoActivity) target;
                    // Returns a new AgentPrefs built from the activity instead of performing an
                    // action.
                    return new AgentPrefs(accessoActivity);
                case 2:
                    CercaActivity cercaActivity = (CercaActivity) target;
                    cercaActivity.scheduleSearch(false);
                    return Unit.INSTANCE;
                case 3:
                    TextView bubbleText = (TextView) target;
                    // The update is posted to the view's message queue instead of run now, so it
                    // happens on the UI thread after this call returns.
                    bubbleText.post(new ViewUpdateTask(bubbleText, 0));
                    return Unit.INSTANCE;
                case 4:
                    ConnessioniActivity connessioniActivity = (ConnessioniActivity) target;
                    String[] strArr = {"SoWay \u2014 il mio spazio", "Odoo \u2014 un gestionale mio (es. la palestra)", "WordPress \u2014 un sito di cui sono amministratore", "WwW Network \u2014 un sito dove ho un'area mia"};
                    // Shows a four-choice dialog whose picked index goes to a DialogChoiceListener
                    // created with 2; the builder is passed to a_2.q together with the Annulla
                    // label.
                    AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(connessioniActivity).setTitle("Che cosa colleghi").setItems((CharSequence[]) strArr, new DialogChoiceListener(connessioniActivity, 2)).setNegativeButton("Annulla", null));
                    return Unit.INSTANCE;
                case 5:
                    CreaPostActivity creaPostActivity = (CreaPostActivity) target;
                    // Publishing a post: only checked sites are used, the text must pass a check,
                    // and one thread per site publishes with shared progress state.
                    List<Connection> publishableSites = creaPostActivity.postableSites();
                    ArrayList<Connection> arrayList = new ArrayList<>();
                    for (Connection connection : publishableSites) {
                        // A site counts as checked when Intrinsics.areEqual accepts its sitesChecked entry
                        // against Boolean.TRUE.
                        if (Intrinsics.areEqual(creaPostActivity.enabledSites.get(connection.id), Boolean.TRUE)) {
                            arrayList.add(connection);
                        }
                    }
                    // With no checked site, only the status message changes and nothing is
                    // started.
                    if (arrayList.isEmpty()) {
                        TextView textView = creaPostActivity.esiti;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("esiti");
                            throw null;
                        }
                        textView.setText("Scegli almeno un sito.");
                    } else {
                        EditText editText = creaPostActivity.testo;
                        if (editText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("testo");
                            throw null;
                        }
                        final String text = editText.getText().toString().trim();
                        // A text for which StringsKt.isBlank holds stops here with a status message, before
                        // the title and tags are read.
                        if (StringsKt.isBlank(text)) {
                            TextView textView2 = creaPostActivity.esiti;
                            if (textView2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("esiti");
                                throw null;
                            }
                            textView2.setText("Il post e' vuoto.");
                        } else {
                            EditText editText2 = creaPostActivity.titolo;
                            if (editText2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("titolo");
                                throw null;
                            }
                            final String titleText = editText2.getText().toString().trim();
                            String title = titleText;
                            if (StringsKt.isBlank(title)) {
                                // senza titolo si usa la prima riga del testo, al massimo 70 caratteri
                                aa.c_2 lines = aa.n_2.O(text);
                                Iterator iterator = ((z9.f) lines.b).iterator();
                                if (!iterator.hasNext()) {
                                    throw new NoSuchElementException("Sequence is empty.");
                                }
                                title = StringsKt.take((String) ((Function1) lines.c).invoke(iterator.next()), 70);
                            }
                            EditText editText3 = creaPostActivity.etichette;
                            if (editText3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("etichette");
                                throw null;
                            }
                            final String etichetteRaw = editText3.getText().toString();
                            // Tags: the comma-separated field is split, each part goes through
                            // StringsKt.trim, and parts for which StringsKt.isBlank holds are dropped.
                            List<String> parts = StringsKt.split(etichetteRaw, new String[]{","}, false, 0);
                            ArrayList arrayList1 = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                            for (String part : parts) {
                                arrayList1.add(StringsKt.trim(part).toString());
                            }
                            ArrayList arrayList2 = new ArrayList();
                            for (Object tag : arrayList1) {
                                if (!StringsKt.isBlank((String) tag)) {
                                    arrayList2.add(tag);
                                }
                            }
                            TextView textView3 = creaPostActivity.esiti;
                            if (textView3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("esiti");
                                throw null;
                            }
                            // Example: one site gives "Pubblico su 1 sito…", three give "Pubblico
                            // su 3 siti…".
                            textView3.setText("Pubblico su " + arrayList.size() + " sit" + (arrayList.size() == 1 ? "o" : "i") + "\u2026");
                            final StringBuilder esiti = new StringBuilder();
                            // restanti starts at the number of sites and, together with esiti, is
                            // handed to every MenuBuilderTask, so all publishing threads share one
                            // counter and one result buffer.
                            final t9.o_2 restanti = new t9.o_2();
                            restanti.a = arrayList.size();
                            for (final Connection sito : arrayList) {
                                // One thread is started per site through ThreadsKt.thread with
                                // its defaults; this branch returns without waiting for any of them.
                                ThreadsKt.thread(true, false, null, null, -1, new MenuBuilderTask(title, text, creaPostActivity, sito, arrayList2, restanti, esiti));
                            }
                        }
                    }
                    return Unit.INSTANCE;
                case 6:
                    e9.e_2 pair = (e9.e_2) target;
                    ((Function0) pair.b).invoke();
                    return Unit.INSTANCE;
                case 7:
                    DispositiviActivity dispositiviActivity = (DispositiviActivity) target;
                    dispositiviActivity.loadDevices();
                    return Unit.INSTANCE;
                case 8:
                    MarvinActivity marvinActivity = (MarvinActivity) target;
                    // commit writes the cleared preferences synchronously before the examples file
                    // is deleted and the list is redrawn; a failed delete is logged and the toast
                    // still shows.
                    marvinActivity.getSharedPreferences("soway_marvin", 0).edit().clear().commit();
                    try {
                        new File(marvinActivity.getFilesDir(), "marvin_esempi.json").delete();
                    } catch (Throwable deleteError) {
                        ErrorLogger.log(deleteError);
                    }
                    AssistantToolsKt.showToast(marvinActivity, "Dimenticata");
                    marvinActivity.showWords();
                    return Unit.INSTANCE;
                case 9:
                    LinearLayout linearLayout = (LinearLayout) target;
                    // Toggles between VISIBLE (0) and GONE (8): a visible layout is hidden, and a
                    // gone or invisible one becomes visible.
                    linearLayout.setVisibility(linearLayout.getVisibility() == 0 ? 8 : 0);
                    return Unit.INSTANCE;
                case 10:
                    Activity activity = (Activity) target;
                    // Nothing happens on SeguitiActivity. Otherwise the intent from
                    // followedActivityIntent is started with FLAG_ACTIVITY_REORDER_TO_FRONT, which
                    // brings an existing instance forward instead of stacking a new one, and the
                    // transition animation is turned off.
                    if (!(activity instanceof SeguitiActivity)) {
                        activity.startActivity(AssistantToolsKt.followedActivityIntent(activity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        activity.overridePendingTransition(0, 0);
                    }
                    return Unit.INSTANCE;
                case 11:
                    OdooAgentService odooAgentService = (OdooAgentService) target;
                    // intRef counts the rounds handed to ActionTask. intRef2 is only read in this
                    // loop and is passed to each ActionTask together with intRef.
                    t9.o_2 intRef = new t9.o_2();
                    t9.o_2 intRef2 = new t9.o_2();
                    while (odooAgentService.running) {
                        try {
                            AgentPrefs agentPrefs = odooAgentService.odooClient;
                            if (agentPrefs == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("store");
                                throw null;
                            }
                            // Not configured: waits 30 seconds and checks again without running a
                            // round.
                            if (!agentPrefs.isConfigured()) {
                                Thread.sleep(30000L);
                            } else {
                                TaskExecutor.execute(new ActionTask(intRef, odooAgentService, intRef2, 7));
                                intRef.a++;
                                // The pause is 3 seconds while intRef2.a is below 5 and 30 seconds
                                // from 5 upward; for example, 4 gives 3000 ms and 5 gives 30000
                                // ms.
                                Thread.sleep(intRef2.a >= 5 ? 30000L : 3000L);
                            }
                        } catch (InterruptedException interrupted) {
                            return Unit.INSTANCE;
                        } catch (Throwable roundError) {
                            Log.w("OdooAgent", "giro fallito, riprovo: " + roundError.getMessage());
                            try {
                                Thread.sleep(30000L);
                            } catch (InterruptedException interrupted) {
                                return Unit.INSTANCE;
                            }
                        }
                    }
                    // Reached only when running is false at the top of a round.
                    Log.w("OdooAgent", "ciclo terminato (attivo=" + odooAgentService.running + ")");
                    return Unit.INSTANCE;
                case 12:
                    // Runs target as an Function0 and discards what it returns.
                    Function0 callback = (Function0) target;
                    callback.invoke();
                    return Unit.INSTANCE;
                case 13:
                    PortaleActivity portaleActivity = (PortaleActivity) target;
                    WebView webView = portaleActivity.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    webView.reload();
                    return Unit.INSTANCE;
                case 14:
                    ReelActivity reelActivity = (ReelActivity) target;
                    // Returns a new GestureDetector whose events go to a GestureHandler for the
                    // activity, created with 1.
                    return new GestureDetector(reelActivity, new GestureHandler(reelActivity, 1));
                case 15:
                    RubricaActivity rubricaActivity = (RubricaActivity) target;
                    rubricaActivity.carica();
                    return Unit.INSTANCE;
                case 16:
                    VeicoliActivity veicoliActivity = (VeicoliActivity) target;
                    veicoliActivity.loadVehicles();
                    return Unit.INSTANCE;
            }
        } catch (Throwable throwable) {
            // Rethrows any failure from a branch unchanged, checked or not, since invoke declares
            // no exceptions.
            throw sneakyThrow(throwable);
        }
    }

    // The unchecked cast to T is erased at run time, so the original Throwable is thrown as it is.
    // The RuntimeException return type only lets the call site be written as a throw statement.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
