/*
 * Sends one user turn to the model and stores the conversation. It loads the saved message array
 * for the chat id and builds a user message from the text, plus an image or captured frames and
 * audio when present. It sends the history through ChatAgent.runChat to a target chosen by the
 * attachments. Any failure becomes the reply text. The reply is kept only if the turn is still
 * current and not cancelled: then the sent content is swapped for the transcript, the history is
 * saved and a DispatchTask is posted. A stale turn posts a ContextRunnable instead. Static state
 * in SpeechQueue, AssistantHelpers and VoiceController is read and written along the way.
 */
package app.ui;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.util.Log;

import core.Failure;
import core.ResultOps;
import errors.ErrorLogger;
import lambdas.KindLambda;
import app.dispatch.DispatchTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/** Invia una domanda al modello, con fotogrammi e audio se ci sono, e salva la conversazione. */
public final class SendChatTask implements Function0 {
    public final Context context;
    public final Chat config;
    /**
     * When non-null, this picture is the only visual attachment and the image-model settings are
     * used.
     */
    public final String imagePath;
    public final String text;
    public final boolean voice;
    /**
     * Turn number captured when the task is built; after the reply it is compared with
     * SpeechQueue.turnCounter to drop answers that a newer turn has overtaken.
     */
    public final int turn;
    /**
     * Used both as the source passed to readAudio and as the content stored in history in place of
     * what was sent.
     */
    public final String transcript;
    /**
     * When true, the saved content is rewritten once more to the transcript alone, or to a single
     * text part if frames were sent.
     */
    public final boolean multiPart;

    public SendChatTask(Context context, Chat config, String imagePath, String text, boolean voice, int turn, String transcript, boolean multiPart) {
        this.context = context;
        this.config = config;
        this.imagePath = imagePath;
        this.text = text;
        this.voice = voice;
        this.turn = turn;
        this.transcript = transcript;
        this.multiPart = multiPart;
    }

    @Override
    public final Object invoke() {
        try {
            try {
                List frames = EmptyList.INSTANCE;
                String chatId = config.id;
                Intrinsics.checkNotNullParameter(context, "ctx");
                Intrinsics.checkNotNullParameter(chatId, "chatId");
                Object saved;
                try {
                    // A missing key reads as "[]"; a corrupt stored value falls back to a new
                    // empty array, so a bad entry starts a fresh history instead of failing the
                    // send.
                    saved = new JSONArray(context.getSharedPreferences("soway_conversazioni", 0).getString(chatId, "[]"));
                } catch (Throwable e) {
                    saved = ErrorLogger.createFailure(e);
                }
                JSONArray empty = new JSONArray();
                JSONArray messages = (JSONArray) (saved instanceof Failure ? empty : saved);
                // A picture path takes priority; live frames are captured only when
                // AssistantHelpers.lastError equals this chat id and stopRequested is set, and a
                // failed capture leaves the list empty.
                if (imagePath != null) {
                    frames = CollectionsKt.listOf(SowayUtils.imageFileToDataUri(imagePath));
                } else if (AssistantHelpers.lastError.equals(config.id) && AssistantHelpers.stopRequested) {
                    Object captured;
                    try {
                        captured = SowayUtils.instance.captureFrames(context, config.videoFrameCount, config.videoIntervalMs);
                    } catch (Throwable e) {
                        captured = ErrorLogger.createFailure(e);
                    }
                    frames = (List) (captured instanceof Failure ? frames : captured);
                }

                if (!frames.isEmpty()) {
                    Log.i("SoWayCoda", "videochiamata: " + frames.size() + " fotogrammi");
                }

                String audioModel = AssistantHelpers.resolveModel(context, config, ContentType.AUDIO);
                byte[] audioBytes = null;
                // Audio is attached only when a non-blank audio model is resolved that differs
                // from config.model; if readAudio fails, audioBytes stays null and the request
                // carries only text and frames.
                if (!StringsKt.isBlank(audioModel) && !audioModel.equals(config.model)) {
                    Object read;
                    try {
                        read = AssistantHelpers.readAudio(transcript);
                    } catch (Throwable e) {
                        read = ErrorLogger.createFailure(e);
                    }
                    audioBytes = (byte[]) (read instanceof Failure ? null : read);
                }

                if (audioBytes != null) {
                    // Integer division, so the size is rounded down; e.g. 150000 bytes logs as 146
                    // KB.
                    Log.i("SoWayCoda", "mando anche l'audio: " + audioBytes.length / 1024 + " KB a " + audioModel);
                }

                JSONObject userMessage = new JSONObject().put("role", "user");
                Object content = text;
                // Content stays a plain string unless there are frames or audio; then it is an
                // array with the text part first, one image_url part per frame, and finally one
                // input_audio part.
                if (!frames.isEmpty() || audioBytes != null) {
                    JSONArray parts = new JSONArray().put(new JSONObject().put("type", "text").put("text", text));
                    content = parts;
                    for (String frame : (List<String>) frames) {
                        parts.put(new JSONObject().put("type", "image_url")
                                .put("image_url", new JSONObject().put("url", frame)));
                    }
                    if (audioBytes != null) {
                        parts.put(new JSONObject().put("type", "input_audio")
                                .put("input_audio",
                                new JSONObject().put("data", Base64.encodeToString(audioBytes, 2)).put("format", "wav")));
                    }
                }
                JSONObject message = userMessage.put("content", content);
                // Appended before the request, so runChat receives the whole history ending with
                // this message.
                messages.put(message);
                StringBuilder builder = new StringBuilder();
                ArrayList queue = SpeechQueue.queue;

                Object reply;
                try {
                    // With audio, the request goes to a copy of the settings carrying the audio
                    // model, with a picture to one carrying the image model. Otherwise config is
                    // used unchanged.
                    // con l'audio la richiesta va al modello che lo capisce
                    Chat target = audioBytes != null
                            ? Chat.copy(config, null, null, null, null, null, audioModel, null, null, null, 0, 0,
                                    null, 0.0, 0, null, null, null, null, 1048511)
                            : imagePath != null ? AssistantHelpers.withImageModel(context, config) : config;
                    reply = ChatAgent.runChat(context, target, messages, new KindLambda(12), null, null, null, new KindLambda(13),
                            new TurnCallback(turn, voice));
                } catch (Throwable e) {
                    // Any throw from choosing the target or running the chat is captured here, to
                    // be turned into reply text below.
                    reply = ErrorLogger.createFailure(e);
                }

                Throwable error = ResultOps.exceptionOrNull(reply);
                if (error != null) {
                    // A failure becomes the text "Non ce l'ho fatta: " plus the exception message,
                    // so from here on the reply is handled as a String.
                    reply = "Non ce l'ho fatta: " + error.getMessage();
                }
                String answer = (String) reply;
                // Cleared before UI work is posted; the finally block clears it again on every
                // exit path, including exceptions.
                SpeechQueue.busy = false;
                // The reply is kept only if it is not " annullata", leading space included, and no
                // newer turn has started; e.g. turn 3 while turnCounter is 4 goes to the else
                // branch and nothing is saved.
                if (!Intrinsics.areEqual(answer, " annullata") && SpeechQueue.turnCounter == turn) {
                    TextToSpeech tts = VoiceController.tts;
                    VoiceController.lastSpokenText = "";
                    Object spoken;
                    // Before saving, the sent content is replaced by the transcript. It becomes a
                    // single text part when frames were sent, so base64 audio and frame URLs do
                    // not stay in the history.
                    if (audioBytes != null) {
                        Object replaced;
                        if (frames.isEmpty()) {
                            replaced = transcript;
                            spoken = replaced;
                        } else {
                            JSONArray parts = new JSONArray();
                            JSONObject part = new JSONObject().put("type", "text");
                            spoken = transcript;
                            replaced = parts.put(part.put("text", spoken));
                        }
                        message.put("content", replaced);
                    } else {
                        spoken = transcript;
                    }
                    if (multiPart) {
                        // spoken holds the transcript on every path, so this stores it as a plain
                        // string, or as a one-element text array when frames were sent, even when
                        // no audio was attached.
                        message.put("content",
                                frames.isEmpty() ? spoken
                                : new JSONArray()
                                .put(new JSONObject().put("type", "text").put("text", spoken)));
                    }
                    // Saves the history array with this message's content already rewritten.
                    AssistantHelpers.saveConversation(context, config.id, messages);
                    // The answer and the builder go to the main handler for dispatch.
                    SpeechQueue.mainHandler.post(new DispatchTask(builder, answer, context, 19));
                } else {
                    Log.i("SoWayCoda", "turno " + turn + " superato da " + SpeechQueue.turnCounter + ": butto e riparto");
                    // Stale or cancelled turn: nothing is saved, and a ContextRunnable with kind 6
                    // is posted.
                    SpeechQueue.mainHandler.post(new ContextRunnable(context, 6));
                }
                return Unit.INSTANCE;
            } finally {
                SpeechQueue.busy = false;
                // In voice mode the done cue plays on every exit: a saved reply, a stale turn or
                // an exception.
                if (voice) {
                    VoiceCue.play(VoiceCue.done);
                }
            }
        } catch (Throwable undeclared) {
            // Any throwable leaves invoke() unchanged through rethrow, without being wrapped.
            throw rethrow(undeclared);
        }
    }

    /**
     * The unchecked generic cast lets a checked Throwable pass through a method that declares
     * none; the RuntimeException return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
