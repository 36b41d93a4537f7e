/*
 * Runs speech recognition and text-to-speech through static state shared by every caller.
 * Recognition keeps at most one SpeechRecognizer at a time. Speaking clips and records the text,
 * then speaks it on the existing engine or creates one first. The recorded text, `spokenText` and
 * `spokenOffset` let isEcho reject microphone input that repeats what the assistant just said.
 * handleUserText cleans model output with stripThinkTags, then either speaks it locally or hands
 * it to a background thread when server voice is enabled. The stop methods reset the `speaking`
 * flag and the level.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import app.tasks.UpdateTask;

import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Motore vocale. Riconoscimento con SpeechRecognizer (free_form), sintesi
 * con TextToSpeech.
 */

public final class VoiceController {

    /**
     * Null until the first speak creates an engine. shutdownTts sets it back to null, so the next
     * speak builds a new one.
     */
    public static android.speech.tts.TextToSpeech tts = null;
    /**
     * startListening releases any previous recognizer before storing a new one, so at most one is
     * kept here.
     */
    public static SpeechRecognizer recognizer = null;
    public static volatile boolean speaking = false;
    public static volatile boolean listening = false;
    public static volatile float level = 0f;

    // Quello che l'assistente sta dicendo in questo momento, e fin dove
    // e' arrivato.
    public static volatile String spokenText = "";
    /**
     * Index into `spokenText`, reset to 0 by speak. isEcho searches 140 characters either side of
     * it, and stopSpeaking keeps the text before it.
     */
    public static volatile int spokenOffset = 0;

    // Quello che l'assistente ha detto negli ultimi istanti.
    // Serve a riconoscere l'eco: il microfono puo' riascoltare
    // l'assistente stesso.
    public static final java.util.ArrayList heard = new java.util.ArrayList();
    /**
     * Guards `heard`. recordUtterance and isEcho both prune the list and then read or add to it
     * inside this lock.
     */
    public static final Object heardLock = new Object();

    /**
     * Bound to the main looper. speak removes every pending callback on it before posting
     * FadeStepper, which also drops anything else queued here, such as resetLevel's UpdateTask.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final TtsProgressListener utteranceListener = new TtsProgressListener();

    public static volatile ChatBubbleAction pendingReply = null;

    // --- Riconoscimento ---------------------------------------------------------

    public static void startListening(final Context ctx, final Function0 onStart, final Function1 onResult) {
        // When recognition is unavailable, onResult gets null at once and onStart is never passed
        // on.
        if (!SpeechRecognizer.isRecognitionAvailable(ctx)) {
            onResult.invoke(null);
            return;
        }
        releaseRecognizer();
        final SpeechRecognizer stt = SpeechRecognizer.createSpeechRecognizer(ctx);
        recognizer = stt;
        // `listening` is set before the start call and reset if startListening throws; onResult
        // then gets null, just as in the unavailable case.
        listening = true;
        stt.setRecognitionListener(new SpeechListener(onStart, onResult));
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        // Asks for one final result and no partial results.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        try {
            stt.startListening(intent);
        } catch (Throwable throwable) {
            listening = false;
            onResult.invoke(null);
        }
    }

    // --- TTS ---------------------------------------------------------------

    public static void speak(final Context ctx, final String text) {
        // Text is clipped to 3000 characters and recorded before playback, so echo checks cover it
        // from the first word.
        final String clipped = StringsKt.take(text, 3000);
        spokenText = clipped;
        spokenOffset = 0;
        speaking = true;
        recordUtterance(clipped);
        final TextToSpeech engine = tts;
        if (engine != null) {
            engine.setOnUtteranceProgressListener(utteranceListener);
            // QUEUE_FLUSH drops any utterance still queued, so a new reply replaces the old one
            // instead of following it.
            engine.speak(clipped, TextToSpeech.QUEUE_FLUSH, null, "soway");
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.post(new FadeStepper());
            return;
        }
        // First call only: the engine is built on the application context. The init listener gets
        // the ObjectRef, whose element is set only after the constructor returns, together with
        // the clipped text.
        final Ref.ObjectRef ref = new Ref.ObjectRef();
        ref.element = new TextToSpeech(ctx.getApplicationContext(), new TtsInitListener(ref, clipped, ctx));
    }

    public static void releaseRecognizer() {
        // Stop and destroy sit in separate try blocks, so a failing stop still lets destroy run.
        // The field and flag are cleared either way.
        try {
            final SpeechRecognizer stt = recognizer;
            if (stt != null) stt.stopListening();
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
        try {
            final SpeechRecognizer stt = recognizer;
            if (stt != null) stt.destroy();
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
        recognizer = null;
        listening = false;
    }

    public static void handleUserText(final Context ctx, final String testo) {
        // Blank input, and text that becomes blank once tags are stripped, are dropped without
        // speaking.
        if (StringsKt.isBlank(testo)) return;
        final String effective = stripThinkTags(testo);
        if (StringsKt.isBlank(effective)) return;
        final boolean passaDalServer = ctx.getSharedPreferences("soway_deposito", android.content.Context.MODE_PRIVATE).getBoolean("voce_dal_server", false);
        if (passaDalServer) {
            final String ponte = ctx.getSharedPreferences("soway_deposito", android.content.Context.MODE_PRIVATE).getString("ponte_voce", "");
            // The bridge value is trimmed and its trailing slashes removed before the blank check.
            // For example, "/" becomes empty, so the text is spoken locally even with server voice
            // on.
            if (!StringsKt.isBlank(StringsKt.trimEnd(StringsKt.trim((CharSequence) (ponte != null ? ponte : "")).toString(), '/'))) {
                // The server path runs ActionRunnable kind 2 on a daemon thread and returns
                // without calling speak.
                final Thread thread = new Thread(new ActionRunnable(2, ctx, effective));
                thread.setDaemon(true);
                thread.start();
                return;
            }
        }
        speak(ctx, effective);
    }

    // --- Quello che l'assistente ha chiacchierato ----------------------------

    public static void recordUtterance(final String testo) {
        // Stored lowercased and trimmed. Texts under 4 characters are ignored, and entries
        // ExpiryFilter kind 1 selects are removed right after adding.
        final String text = StringsKt.trim((CharSequence) testo.toLowerCase(Locale.ROOT)).toString();
        if (text.length() < 4) return;
        synchronized (heardLock) {
            heard.add(new Pair(text, System.currentTimeMillis()));
            final long now = System.currentTimeMillis();
            CollectionsKt.removeAll(heard, new ExpiryFilter(1, now));
        }
    }

    // E' quasi certamente eco, e non parole nostre?
    public static boolean isEcho(final String testo) {
        final String text = StringsKt.trim((CharSequence) testo.toLowerCase(Locale.ROOT)).toString();
        // Texts under 6 characters are never treated as echo.
        if (text.length() < 6) return false;
        if (speaking) {
            final String faveliamo = spokenText.toLowerCase(Locale.ROOT);
            // For example, with offset 200 the window is characters 60 to 340, and with offset 0
            // it is 0 to 140, capped at the text length.
            final int start = Math.max(0, spokenOffset - 140);
            final int end = Math.min(faveliamo.length(), spokenOffset + 140);
            if (start < end && StringsKt.contains(faveliamo.substring(start, end), text, false)) {
                return true;
            }
        }
        final long now = System.currentTimeMillis();
        synchronized (heardLock) {
            CollectionsKt.removeAll(heard, new ExpiryFilter(2, now));
            for (Object obj : heard) {
                final String recentUtterance = (String) ((Pair) obj).getFirst();
                // Containment is checked both ways. For example, a recorded "buongiorno a tutti"
                // matches a heard "buongiorno", and the reverse also matches.
                if (StringsKt.contains(recentUtterance, text, false) || StringsKt.contains(text, recentUtterance, false)) return true;
            }
        }
        return false;
    }

    // --- Testo da leggere ---------------------------------------------------------

    public static String stripThinkTags(final String grezzo) {
        // <think>...</think> (e <think>... se chiuso per taglio: via tutto cio' che segue).
        String text = Pattern.compile("<think[^>]*>[\\s\\S]*?</think\\s*>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(grezzo).replaceAll(" ");
        // An opening tag that was never closed removes everything after it.
        text = Pattern.compile("<think[^>]*>[\\s\\S]*$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).replaceAll(" ");
        text = Pattern.compile("<\\|?tool_call\\|?>[\\s\\S]*?<\\/?tool_call\\|?>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).replaceAll(" ");
        text = Pattern.compile("<tool_call>[\\s\\S]*?</tool_call>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).replaceAll(" ");
        // Removes from the marker up to the first closing parenthesis only.
        text = Pattern.compile("\\[TOOL_CALLS\\][\\s\\S]*?\\)").matcher(text).replaceAll(" ");
        // Fenced code blocks are replaced with "(codice)" so they are not read aloud.
        text = Pattern.compile("```[\\s\\S]*?```").matcher(text).replaceAll(" (codice) ");
        // Text containing '{', '"' and ':' is treated as possibly JSON and passed through
        // extractReply.
        if (StringsKt.contains(text, '{', false) && StringsKt.contains(text, '"', false) && StringsKt.contains(text, ':', false)) {
            text = AssistantToolsKt.extractReply(text);
        }
        // Runs of spaces or tabs become one space, and three or more newlines become two.
        text = Pattern.compile("[ \\t]{2,}").matcher(text).replaceAll(" ");
        text = Pattern.compile("\\n{3,}").matcher(text).replaceAll("\n\n");
        return StringsKt.trim((CharSequence) text).toString();
    }

    public static void resetLevel() {
        level = 0f;
        // The value is cleared at once, and the UpdateTask of kind 3 is posted to run on the main
        // thread.
        mainHandler.post(new UpdateTask(3));
    }

    public static void stopSpeaking() {
        // Does nothing when not speaking, so an earlier `lastSpokenText` is not overwritten.
        if (!speaking) return;
        // Keeps what was heard. For example, "ciao mondo" with offset 5 keeps "ciao".
        final String udito = StringsKt.trim((CharSequence) StringsKt.take(spokenText, spokenOffset)).toString();
        lastSpokenText = udito;
        try {
            final TextToSpeech engine = tts;
            if (engine != null) engine.stop();
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
        speaking = false;
        resetLevel();
    }

    public static void shutdownTts() {
        // The recognizer is released first. The engine is then stopped and shut down, and tts is
        // cleared even if those calls throw.
        releaseRecognizer();
        try {
            final TextToSpeech engine = tts;
            if (engine != null) engine.stop();
            final TextToSpeech engine2 = tts;
            if (engine2 != null) engine2.shutdown();
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
        tts = null;
    }

    // Quello che l'utente aveva sentito quando la voce e' stata interrotta.
    public static volatile String lastSpokenText = "";

    // --- Audio -------------------------------------------------------------------

    public static void stopAllOutput() {
        // Unlike stopSpeaking, this method runs even when not speaking and does not update
        // `lastSpokenText`. It stops the engine, then stops and releases the media player.
        try {
            final TextToSpeech engine = tts;
            if (engine != null) engine.stop();
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
        try {
            // playbackStopped is set before the player is stopped and released, and the player
            // field is cleared afterwards.
            AssistantToolsKt.playbackStopped = true;
            try {
                final MediaPlayer player = AssistantToolsKt.currentPlayer;
                if (player != null) player.stop();
            } catch (Throwable throwable) {
                ResultKt.createFailure(throwable);
            }
            try {
                final MediaPlayer player = AssistantToolsKt.currentPlayer;
                if (player != null) player.release();
            } catch (Throwable throwable) {
                ResultKt.createFailure(throwable);
            }
            AssistantToolsKt.currentPlayer = null;
            speaking = false;
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
        resetLevel();
    }

}
