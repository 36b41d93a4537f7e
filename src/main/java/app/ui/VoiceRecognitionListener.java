/*
 * Receives SpeechRecognizer callbacks and acts on them using the shared listening state statically
 * imported from WakeWordListener: level, callback, recognizer, delays, flags and the last wake
 * phrase. Volume and end-of-speech events update a 0..1 level and notify the callback. Errors
 * choose a restart delay for scheduleNext. A final result is checked against an active call chat,
 * then an open bubble chat or the marvin chat, then a wake phrase heard in the last 15 seconds.
 * The chosen chat receives the text through SpeechQueue; marvin first passes it through
 * ChatRouter, and fewer than three remaining characters trigger a spoken prompt and a delayed
 * TaskRunner.
 */
package app.ui;

import static app.ui.WakeWordListener.*;

import android.content.Context;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import app.runner.TaskRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class VoiceRecognitionListener implements RecognitionListener {
	private static final String TAG = "AcmeAscolto";

	public final Context context;
	public VoiceRecognitionListener(Context context) {
		this.context = context;
	}

	@Override public void onReadyForSpeech(Bundle params) { }

	@Override
	public void onBeginningOfSpeech() { }

	@Override
	public void onRmsChanged(float rmsdB) {
		// Maps rmsdB onto 0..1: -2 dB gives 0, 4 dB gives 0.5 and 10 dB gives 1, and values
		// outside that range are clamped.
		lastVolume = RangesKt.coerceIn((rmsdB + 2f) / 12f, 0f, 1f);
		// callback is read once into a local, so the null check and the call see the same value.
		Function0<?> cb = callback; if (cb != null) cb.invoke();
	}

	@Override public void onBufferReceived(byte[] buffer) { }

	@Override
	public void onEndOfSpeech() {
		// The level drops to zero, so listeners notified next see silence once speech ends.
		lastVolume = 0f;
		Function0<?> cb = callback; if (cb != null) cb.invoke();
	}

	@Override
	public void onError(int error) {
		// reason only feeds the log line; codes not listed are logged as sconosciuto.
		String reason = "sconosciuto";
		switch (error) {
			case SpeechRecognizer.ERROR_AUDIO: reason = "problema audio"; break;
			case SpeechRecognizer.ERROR_CLIENT: reason = "errore client"; break;
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: reason = "permesso mancante"; break;
			case SpeechRecognizer.ERROR_NETWORK:
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: reason = "rete"; break;
			case SpeechRecognizer.ERROR_NO_MATCH: reason = "non ha capito"; break;
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: reason = "riconoscitore occupato"; break;
			case SpeechRecognizer.ERROR_SERVER_DISCONNECTED: reason = "servizio staccato: lo rifaccio"; break;
			case SpeechRecognizer.ERROR_SERVER: reason = "server"; break;
			case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED:
			case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE: reason = "lingua non disponibile"; break;
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: reason = "silenzio"; break;
		}
		Log.i(TAG, "errore " + error + " (" + reason + ")");

		// A missing microphone permission clears running and schedules no restart.
		if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
			Log.w(TAG, "manca il permesso microfono: mi fermo");
			running = false;
			return;
		}
		if (error == SpeechRecognizer.ERROR_SERVER_DISCONNECTED || error == SpeechRecognizer.ERROR_CLIENT) {
			// Il riconoscitore staccato si butta via: al prossimo giro se ne crea uno nuovo
			Context ctx = context;
			try {
				SpeechRecognizer old = recognizer;
				if (old != null) {
					old.destroy();
				}
			} catch (Throwable t) {
				w8.a_2.h(t);
			}
			recognizer = null;
			// recognizerStarted is cleared together with the reference before the restart 1500 ms
			// later.
			recognizerStarted = false;
			scheduleNext(ctx, 1500L);
			return;
		}

		long delay;
		// Silence and no-match retry after a fixed 600 ms. That value is also stored, so a
		// following error of another kind waits 1200 ms.
		if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_NO_MATCH) {
			delay = 600L;
		} else {
			// Gli altri errori raddoppiano l'attesa, fino a 15 secondi
			delay = restartDelayMs * 2;
			// Starting from the 800 ms set after a result, successive errors wait 1600, 3200,
			// 6400, 12800 and then 15000 ms.
			if (delay > 15000L) {
				delay = 15000L;
			}
		}
		restartDelayMs = delay;
		scheduleNext(context, delay);
	}

	@Override public void onResults(Bundle results) {
		ArrayList<String> matches;
		String first;
		String heard;
		// A missing bundle, result list or first entry yields an empty phrase, which only
		// reschedules listening.
		if (results != null && (matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)) != null
				&& (first = (String) CollectionsKt.firstOrNull(matches)) != null) {
			heard = StringsKt.trim(first).toString();
		} else {
			heard = null;
		}
		String interrupted = "";
		if (heard == null) heard = "";
		// Any result resets the error backoff to 800 ms, which is also the wait used when nothing
		// was heard.
		restartDelayMs = 800L;
		lastVolume = 0f;

		if (heard.length() <= 0) {
			scheduleNext(context, restartDelayMs);
			return;
		}
		addEntry(heard);
		Log.i(TAG, "sentito: \"" + heard + "\"");
		Function0<?> cb30 = callback; if (cb30 != null) cb30.invoke();
		Context ctx = context;
		// Phrases that VoiceController.isEcho flags are logged and dropped, and listening restarts
		// after 300 ms.
		if (VoiceController.isEcho(heard)) {
			Log.i(TAG, "eco della propria voce, ignoro: \"" + heard + "\"");
			scheduleNext(ctx, 300L);
			return;
		}
		// AssistantHelpers.lastError is used here as a chat id. When it names an existing chat,
		// every phrase goes only to that chat. When it names none, it and stopRequested are
		// cleared and normal wake-word handling follows.
		String callChat = AssistantHelpers.lastError;
		if (!StringsKt.isBlank(callChat)) {
			Chat docked = AssistantHelpers.findChatById(ctx, callChat);
			if (docked != null) {
				// In chiamata passa solo una frase vera: niente rumore, eco o parole di riempimento
				Set<?> fillers = FillerWords.fillerSet;
				String said = StringsKt.trim(heard).toString();
				boolean request = false;
				// A request needs at least 3 characters after trimming and at least 3 letters; for
				// example, "ok!" has 3 characters but only 2 letters and is rejected.
				if (said.length() >= 3) {
					int letters = 0;
					for (int i = 0; i < said.length(); i++) {
						if (Character.isLetter(said.charAt(i))) {
							letters++;
						}
					}
					if (letters >= 3) {
						String lower = said.toLowerCase(Locale.ROOT);
						// Trailing punctuation and spaces are removed before the filler lookup, so
						// "ehm..." is looked up as "ehm".
						CharSequence trail = StringsKt.trimEnd(lower, '.', ',', '!', '?', ' ');
						if (!fillers.contains(trail)) {
							// Splits on runs of whitespace by hand, keeping the text between
							// matches and the tail; text without whitespace becomes a single word.
							Matcher matcher = Pattern.compile("\\s+").matcher(trail);
							List<?> words;
							if (!matcher.find()) {
								words = CollectionsKt.listOf(trail.toString());
							} else {
								ArrayList<String> parts = new ArrayList<>(10);
								int start = 0;
								do {
									parts.add(trail.subSequence(start, matcher.start()).toString());
									start = matcher.end();
								} while (matcher.find());
								parts.add(trail.subSequence(start, trail.length()).toString());
								words = parts;
							}
							// Fino a tre parole, tutte di riempimento: non e' una richiesta
							boolean onlyFillers = false;
							// Four or more words skip the filler test, so only the echo check can
							// still reject them.
							if (words.size() <= 3) {
								onlyFillers = true;
								for (Object word : words) {
									if (!fillers.contains(word)) {
										onlyFillers = false;
										break;
									}
								}
							}
							if (!onlyFillers && !VoiceController.isEcho(said)) {
								request = true;
							}
						}
					}
				}
				if (request) {
					Log.i(TAG, "in chiamata con " + docked.name + ": \"" + heard + "\"");
					waitingForPhrase = false;
					SpeechQueue.enqueue(ctx, docked.id, heard, null);
					scheduleNext(ctx, 300L);
					return;
				}
				// Non-requests are ignored without clearing the call state, and listening resumes
				// after 300 ms.
				Log.i(TAG, "in chiamata, ma non e' una richiesta: \"" + heard + "\"");
				scheduleNext(ctx, 300L);
				return;
			}
			AssistantHelpers.lastError = "";
			AssistantHelpers.stopRequested = false;
		}

		// True only while a wake phrase heard within the last 15000 ms is still stored.
		waitingForPhrase = lastPhrase != null && System.currentTimeMillis() - lastPhraseTime < 15000L;

		// Con la bolla aperta vale solo la sua chat; altrimenti solo Marvin detto nel testo
		String bubbleChat = AssistantHelpers.bubbleChatId;
		Chat target;
		if (!StringsKt.isBlank(bubbleChat)) {
			target = AssistantHelpers.findChatById(ctx, bubbleChat);
			// A bubble id that matches no chat leaves target null, so the recent wake phrase check
			// below decides.
			if (target != null) {
				if (!saysWakeWord(heard, target)) {
					target = null;
				}
			}
		} else {
			target = AssistantHelpers.findChatById(ctx, "marvin");
			if (target == null || !saysWakeWord(heard, target)) {
				target = null;
			}
		}
		String rest = null;
		if (target == null) {
			// Il nome non e' nel testo: vale la parola di sveglia sentita poco prima
			String woke = lastPhrase;
			if (woke != null && System.currentTimeMillis() - lastPhraseTime < 15000L) {
				// The stored phrase picks its chat through matchChatByPhrase, or the default chat
				// when none matches. The whole heard text then becomes the request, since it holds
				// no wake word to strip.
				target = AssistantHelpers.matchChatByPhrase(ctx, woke);
				if (target == null) {
					target = AssistantHelpers.ensureDefaultChat(ctx);
					Log.i(TAG, "\"" + woke + "\" non e' la parola di nessuna chat: al centralino");
				}
				if (target != null) {
					Log.i(TAG, "il testo non dice il nome, ma dal suono era \"" + woke + "\"");
					rest = heard;
				}
			}
		}
		// The stored wake phrase is consumed whether or not a target was found, so it serves one
		// result at most.
		lastPhrase = null;
		if (target == null) {
			Log.i(TAG, "nessuna parola di sveglia in \"" + heard + "\" (cerco: " + AssistantHelpers.allNames(ctx) + ")");
			scheduleNext(ctx, 400L);
			return;
		}
		Log.i(TAG, "sveglia \"" + target.wakeWord + "\" -> chat " + target.name);
		addEntry("\u2192 svegliata " + target.name);

		// Se stava parlando tace subito e si tiene quello che aveva gia' detto
		if (VoiceController.speaking) {
			String said = VoiceController.spokenText;
			// Keeps only what was already spoken: with spokenOffset 12, the first 12 characters of
			// spokenText, trimmed.
			interrupted = StringsKt.trim(StringsKt.take(said, VoiceController.spokenOffset)).toString();
			try {
				TextToSpeech t = VoiceController.tts;
				if (t != null) t.stop();
			} catch (Throwable t) {
				w8.a_2.h(t);
			}
			VoiceController.speaking = false;
			VoiceController.resetLevel();
			Log.i(TAG, "interrotto mentre parlava, aveva detto " + interrupted.length() + " caratteri");
			addEntry("\u21af interrotto");
		}
		// In this method, muted and paused are cleared again only when a request is queued or the
		// router finds no chat.
		muted = true;
		Function0<?> cb31 = callback; if (cb31 != null) cb31.invoke();

		// The chat is held in a Ref.ObjectRef, which marvin's routing updates and which is handed
		// to TaskRunner for the follow-up.
		Ref.ObjectRef<Chat> ref2 = new Ref.ObjectRef<>();
		ref2.element = target;
		if (rest == null) {
			// Without text carried over from a wake phrase, the wake word is stripped from what
			// was heard to leave the request.
			rest = AssistantHelpers.stripWakeWord(heard, target.wakeWord);
		}

		paused = true;
		try {
			SpeechRecognizer r = recognizer;
			if (r != null) r.cancel();
		} catch (Throwable t) {
			w8.a_2.h(t);
		}

		// Marvin fa da centralino: sceglie a quale chat passare la richiesta
		if (Intrinsics.areEqual(ref2.element.id, "marvin")) {
			// Three results are handled. ChatNavigation supplies a chat and phrase. PhraseRequest
			// makes the assistant ask "A chi lo chiedo?" and posts ActionRunnable with the phrase
			// 1200 ms later. NoReason has its reason spoken. Any other RouteResult throws.
			RouteResult destination = ChatRouter.route(ctx, rest);
			if (!(destination instanceof ChatNavigation)) {
				if (destination instanceof PhraseRequest) {
					String whom = ((PhraseRequest) destination).phrase;
					VoiceController.handleUserText(ctx, "A chi lo chiedo?");
					handler.postDelayed(new ActionRunnable(0, ctx, whom), 1200L);
					return;
				}
				if (!(destination instanceof NoReason)) {
					throw new kotlin.NoWhenBranchMatchedException();
				}
				String why = ((NoReason) destination).reason;
				Log.i(TAG, "centralino: " + why);
				VoiceController.handleUserText(ctx, "Non saprei a chi passarti. " + why + ".");
				paused = false;
				muted = false;
				Function0<?> cb3 = callback; if (cb3 != null) cb3.invoke();
				scheduleNext(ctx, 800L);
				return;
			}
			ChatNavigation fwd = (ChatNavigation) destination;
			addEntry("\u21aa innesto su " + fwd.chat.name);
			Chat chat = fwd.chat;
			ref2.element = chat;
			rest = fwd.phrase;
			try {
				// Opens the bubble for the routed chat before its request is queued.
				AssistantHelpers.startBubble(ctx, chat.id);
			} catch (Throwable t) {
				w8.a_2.h(t);
			}
		}
		Log.i(TAG, "resto=\"" + rest + "\" (" + rest.length() + " caratteri) -> " + (rest.length() >= 3 ? "vado" : "chiedo cosa vuole"));
		// Three or more characters count as a request; a remaining "ok" (2 characters) leads to
		// the "Sì?" prompt instead.
		if (rest.length() >= 3) {
			if (!StringsKt.isBlank(interrupted)) {
				// An interruption note is queued ahead of the new request, quoting at most the
				// last 300 characters already spoken.
				SpeechQueue.enqueue(ctx, ref2.element.id, "[mi hai interrotto: di quello che stavo dicendo hai sentito solo \""
						+ StringsKt.takeLast(interrupted, 300) + "\"]", null);
			}
			SpeechQueue.enqueue(ctx, ref2.element.id, rest, null);
			paused = false;
			muted = false;
			Function0<?> cb32 = callback; if (cb32 != null) cb32.invoke();
			scheduleNext(ctx, 300L);
			return;
		}
		VoiceController.handleUserText(ctx, "S\u00ec?");
		// Asks "Sì?" and after 1200 ms runs TaskRunner task 24 with the chosen chat, leaving
		// paused and muted set.
		handler.postDelayed(new TaskRunner(ctx, 24, ref2), 1200L);
	}

	/** Whether one of the words heard is chat's wake word, whatever other chats' words are said too. */
	private static boolean saysWakeWord(String heard, Chat chat) {
		// Splits on runs of anything but letters and digits, so "Marvin, ciao" gives "Marvin" and
		// "ciao"; a blank wake word never matches.
		for (String word : heard.split("[^\\p{L}\\p{N}]+")) {
			if (!StringsKt.isBlank(chat.wakeWord) && AssistantHelpers.INSTANCE.fuzzyMatch(word, chat.wakeWord)) return true;
		}
		return false;
	}

	/**
	 * Partial results and events are ignored; only final results are acted on.
	 */
	@Override public void onPartialResults(Bundle partialResults) { }
	@Override public void onEvent(int evt, Bundle params) { }
}
