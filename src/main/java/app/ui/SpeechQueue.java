/*
 * Collects spoken utterances per chat and turns them into one request at a time. enqueue stores a
 * timestamped, trimmed item under the lock, bumps the turn counter, silences current speech and
 * posts a ContextRunnable to the main thread. process, when not busy, picks the chat with the
 * oldest pending item, drains all of that chat's items and merges their texts into one prompt. It
 * then starts SendChatTask on a new thread with the turn number taken for that batch. The busy
 * flag is set in process and is not cleared anywhere in this class.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Objects;

import app.task.BackgroundTask;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class SpeechQueue {
    /**
     * Incremented only inside the lock, but read without it in the log line and in process;
     * volatile makes those reads see the latest value.
     */
    public static volatile int turnCounter;
    public static volatile boolean busy;
    public static ContextRunnable pendingTask;
    /**
     * Items are QueuedUtterance objects; each read or change shown here holds lock.
     */
    public static final ArrayList queue = new ArrayList<>();
    public static final Object lock = new Object();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread calls
     * enqueue.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void enqueue(Context ctx, String chatId, String testo, String attachment) {
        // An utterance with no attachment is dropped when StringsKt.isBlank(testo) holds.
        if (StringsKt.isBlank(testo) && attachment == null) {
            return;
        }
        synchronized (lock) {
            ArrayList queue = SpeechQueue.queue;
            // Trimming happens here, so an attachment-only item keeps an empty text.
            String trimmed = StringsKt.trim(testo).toString();
            long currentTimeMillis = System.currentTimeMillis();
            queue.add(new QueuedUtterance(currentTimeMillis, chatId, trimmed, attachment));
            turnCounter++;
        }
        // The log shows the untrimmed text, cut to its first 60 characters.
        Log.i("SoWayCoda", "in coda (turno " + turnCounter + "): \"" + StringsKt.take(testo, 60) + "\"");
        // Chi parla ora tace: c'e' qualcosa di nuovo.
        if (VoiceController.speaking) {
            VoiceController.stopSpeaking();
        }
        mainHandler.post(new ContextRunnable(ctx, 4));
    }

    // Toglie dalla coda tutto quello di una chat e lo restituisce.
    public static ArrayList takeFor(String chatId) {
        // The copy and the removal run under the same lock, so nothing can be added between them.
        ArrayList list;
        synchronized (lock) {
            ArrayList queue = SpeechQueue.queue;
            list = new ArrayList<>();
            int size = queue.size();
            int i = 0;
            while (i < size) {
                Object o = queue.get(i);
                i++;
                if (Objects.equals(((QueuedUtterance) o).chatId, chatId)) {
                    list.add(o);
                }
            }
            CollectionsKt.removeAll(SpeechQueue.queue, new ChatCallback(chatId, 5));
        }
        return list;
    }

    public static String oldestChatId() {
        String chatId;
        synchronized (lock) {
            Iterator iterator = queue.iterator();
            chatId = null;
            QueuedUtterance oldest = null;
            // The strict ">" keeps the earlier item on ties: times [5, 3, 3] pick the second item.
            // An empty queue returns null.
            if (iterator.hasNext()) {
                oldest = (QueuedUtterance) iterator.next();
                long oldestTime = oldest.time;
                while (iterator.hasNext()) {
                    QueuedUtterance item = (QueuedUtterance) iterator.next();
                    if (oldestTime > item.time) {
                        oldest = item;
                        oldestTime = item.time;
                    }
                }
            }
            if (oldest != null) {
                chatId = oldest.chatId;
            }
        }
        return chatId;
    }

    // Raccoglie in una sola richiesta tutto quello detto alla chat piu' vecchia in coda.
    public static void process(Context context) {
        // busy is read without the lock.
        if (!busy) {
            String chatId = oldestChatId();
            if (chatId != null) {
                Chat chat = AssistantHelpers.findChatById(context, chatId);
                // Items for a chat that no longer exists are discarded, and this call ends without
                // trying another chat.
                if (chat == null) {
                    takeFor(chatId);
                    return;
                }
                ArrayList list = takeFor(chatId);
                if (!list.isEmpty()) {
                    ArrayList texts = new ArrayList<>(list.size());
                    int size = list.size();
                    int i = 0;
                    while (i < size) {
                        Object o = list.get(i);
                        i++;
                        texts.add(((QueuedUtterance) o).text);
                    }
                    // Walks backwards so the latest attachment wins; with attachments on items 1
                    // and 3 of 3, item 3's is used and the others are not sent.
                    ListIterator iterator = list.listIterator(list.size());
                    QueuedUtterance withAttachment = null;
                    while (iterator.hasPrevious()) {
                        QueuedUtterance item = (QueuedUtterance) iterator.previous();
                        if (item.attachment != null) {
                            withAttachment = item;
                            break;
                        }
                    }
                    String attachment = withAttachment != null ? withAttachment.attachment : null;
                    // The turn is read before busy is set, and this value travels with the batch
                    // to SendChatTask.
                    int turn = turnCounter;
                    busy = true;
                    String joined;
                    // One text is sent as it is. Texts ["vai", "no, aspetta"] become "  1. vai"
                    // and "  2. no, aspetta" on separate lines, between a header and a note that
                    // the last one prevails.
                    if (texts.size() == 1) {
                        joined = (String) texts.get(0);
                    } else {
                        ArrayList numbered = new ArrayList<>(texts.size());
                        int count = texts.size();
                        int index = 0;
                        int j = 0;
                        while (j < count) {
                            Object o = texts.get(j);
                            j++;
                            index++;
                            numbered.add("  " + index + ". " + (String) o);
                        }
                        joined = "Ti ho detto piu' cose di seguito, in quest'ordine:\n"
                                + f9.k_2.P(numbered, "\n", null, null, null, 62)
                                + "\nSono un unico pensiero che si e' corretto mentre parlavo: dove si contraddicono vale l'ULTIMA. Fai quello che serve adesso, e non fare quello che ho ritirato.";
                    }
                    // Read before any thread starts, so it reflects whether the voice controller
                    // had text at batch time.
                    boolean hasCurrentText = !StringsKt.isBlank(VoiceController.spokenText);
                    Log.i("SoWayCoda", "lavoro " + texts.size() + " pezzi per " + chat.name + " (turno " + turn + ")");
                    // Only the chat with id "marvin" updates the agent states and may start the
                    // filler thread.
                    boolean isMainChat = "marvin".equals(chat.id);
                    if (isMainChat) {
                        AgentState faState = FillerWords.faState;
                        // The preview is capped at 200 characters, and the filler reason at 300. A
                        // blank preview leaves the previous reason in place.
                        String preview = StringsKt.take(joined, 200);
                        faState.active = true;
                        faState.startedAt = System.currentTimeMillis();
                        if (!StringsKt.isBlank(preview)) {
                            faState.reason = preview;
                        }
                        String reason = "L'utente ha appena detto: \"" + StringsKt.take(joined, 300)
                                + "\". Il collega ci sta lavorando adesso.";
                        ToolListFunction callback = new ToolListFunction(context, 0);
                        AgentState tempoState = FillerWords.tempoState;
                        // A new filler task starts only when tempoState is not already active, so
                        // back-to-back batches do not start parallel threads.
                        if (!tempoState.active) {
                            tempoState.active = true;
                            tempoState.startedAt = System.currentTimeMillis();
                            if (!StringsKt.isBlank(reason)) {
                                tempoState.reason = reason;
                            }
                            Thread thread = new Thread(new BackgroundTask(reason, context, chat, callback, 8));
                            // A daemon thread does not keep the process alive if the app's other
                            // threads end.
                            thread.setDaemon(true);
                            thread.start();
                        }
                    }
                    // Kotlin's thread helper starts the thread right away as a non-daemon thread
                    // with default priority. The merged text is passed twice, along with the turn
                    // snapshot and the speaking flag.
                    ThreadsKt.thread(true, false, null, null, -1, new SendChatTask(context, chat, attachment, joined, isMainChat, turn, joined,
                            hasCurrentText));
                    return;
                }
            }
        }
    }
}
