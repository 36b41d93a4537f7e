/*
 * Runs a repeating wake-word listening loop around one shared SpeechRecognizer held in static
 * fields. start marks the loop running and posts the first round to a main-looper handler.
 * startCycle loads the configured names, creates the recognizer and attaches its
 * VoiceRecognitionListener when missing, and listen starts recognition; if that fails, listen
 * tears the recognizer down and schedules a retry after 1.5 s. scheduleNext posts the next round
 * after a delay unless the loop is stopped or paused, and ends the loop when a phrase was awaited.
 * The volatile fields make state changes visible across threads, and history is a bounded, locked
 * log of timestamped texts.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import e9.Failure;
import e9.Pair;
import w8.ErrorLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;

public final class WakeWordListener {
   public static volatile boolean running;
   public static volatile boolean paused;
   public static volatile String lastPhrase;
   public static volatile long lastPhraseTime;
   public static volatile boolean muted;
   public static volatile boolean waitingForPhrase;
   public static volatile float lastVolume;
   public static volatile Function0 callback;
   public static SpeechRecognizer recognizer;
   public static boolean recognizerStarted;
   public static final Handler handler = new Handler(Looper.getMainLooper());
   public static final ArrayList history = new ArrayList<>();
   public static long restartDelayMs = 800L;

   static {
      CollectionsKt.listOf(new String[]{"mmh…", "allora…", "vediamo…", "un attimo…", "dunque…", "ok, guardo…"});
   }

   // Appends a timestamped entry, keeping at most the last 60.
   public static void addEntry(String text) {
      ArrayList history = WakeWordListener.history;
      // The lock makes the append and trim one step. The trim removes from the front, so after a
      // 61st entry the oldest is dropped and 60 remain.
      synchronized (history) {
         history.add(new Pair(System.currentTimeMillis(), text));

         while (WakeWordListener.history.size() > 60) {
            WakeWordListener.history.remove(0);
         }
      }
   }

   public static void start(Context ctx, String phrase) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      // A non-null phrase is recorded with its time even when the loop is already running.
      if (phrase != null) {
         WakeWordListener.lastPhrase = phrase;
         WakeWordListener.lastPhraseTime = System.currentTimeMillis();
      }

      Log.i("SoWayAscolto", "avvia() chiamato (gia' acceso=" + WakeWordListener.running + ")");
      if (!WakeWordListener.running) {
         if (ctx.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false)) {
            Log.i("SoWayAscolto", "ascolto spento dall'interruttore generale");
         } else if (!SpeechRecognizer.isRecognitionAvailable(ctx)) {
            Log.w("SoWayAscolto", "questo telefono non sa trascrivere: niente parola di sveglia");
         } else {
            // running is set before the post, so another start call made before the first round
            // runs does nothing.
            WakeWordListener.running = true;
            Log.i("SoWayAscolto", "acceso, parte il giro");
            WakeWordListener.handler.post(new ContextRunnable(ctx, 2));
         }
      }
   }

   public static void listen(Context ctx, SpeechRecognizer recognizer, List names) {
      // Asks for a free-form model, the device locale, a single best result and on-device
      // recognition where possible.
      Intent listenerIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
      listenerIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
      listenerIntent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault().toLanguageTag());
      listenerIntent.putExtra("android.speech.extra.MAX_RESULTS", 1);
      listenerIntent.putExtra("android.speech.extra.PREFER_OFFLINE", true);
      Object res;
      try {
         recognizer.startListening(listenerIntent);
         res = Unit.INSTANCE;
      } catch (Throwable e) {
         res = ErrorLogger.h(e);
      }

      // The success log is skipped when the outcome is a Failure; a recovered error triggers the
      // teardown below.
      if (!(res instanceof Failure)) {
         Log.i("SoWayAscolto", "in ascolto (cerco: " + names + ")");
      }

      Throwable error = e9.g_2.a(res);
      if (error != null) {
         Log.w("SoWayAscolto", "startListening fallito: " + error.getMessage());

         try {
            SpeechRecognizer current = WakeWordListener.recognizer;
            if (current != null) {
               current.destroy();
            }
         } catch (Throwable destroyError) {
            ErrorLogger.h(destroyError);
         }

         // Clearing both fields makes the next startCycle create a new recognizer and attach a new
         // listener to it.
         WakeWordListener.recognizer = null;
         WakeWordListener.recognizerStarted = false;
         scheduleNext(ctx, 1500L);
      }
   }

   public static void stop() {
      // Cleared at once so scheduleNext and startCycle stop scheduling work; the rest of the
      // shutdown is posted to the main-looper handler.
      WakeWordListener.running = false;
      WakeWordListener.handler.post(new MainThreadRunnable(2));
   }

   public static void startCycle(Context ctx) {
      if (WakeWordListener.running) {
         List names = AssistantHelpers.allNames(ctx);
         // With no configured names, the loop keeps polling every 5 s instead of starting
         // recognition.
         if (names.isEmpty()) {
            Log.w("SoWayAscolto", "nessuna parola di sveglia configurata");
            scheduleNext(ctx, 5000L);
         } else {
            SpeechRecognizer current = WakeWordListener.recognizer;
            if (current == null) {
               current = SpeechRecognizer.createSpeechRecognizer(ctx);
               WakeWordListener.recognizer = current;
            }

            // recognizerStarted ensures one listener per recognizer; listen resets it when it
            // destroys the recognizer.
            if (!WakeWordListener.recognizerStarted) {
               WakeWordListener.recognizerStarted = true;
               current.setRecognitionListener(new VoiceRecognitionListener(ctx));
            }

            listen(ctx, current, names);
         }
      }
   }

   public static void scheduleNext(Context ctx, long ritardoMs) {
      if (WakeWordListener.running && !WakeWordListener.paused) {
         // A pending phrase round ends the loop rather than restarting it. The flag is cleared
         // first so that a later start begins normally.
         if (WakeWordListener.waitingForPhrase) {
            WakeWordListener.waitingForPhrase = false;
            Log.i("SoWayAscolto", "frase finita: rendo il microfono alla parola di sveglia");
            stop();
         } else {
            WakeWordListener.handler.postDelayed(new ContextRunnable(ctx, 3), ritardoMs);
         }
      }
   }
}
