/*
 * Packs nine one-argument callbacks into one Function1 and picks one by kind; target is the value
 * that case captured. Kinds 0, 2, 6 and the default pass work to a UI thread or a message queue
 * and return Unit. Kinds 1, 3, 4 and 7 build and return text, and kind 5 returns a Boolean test.
 * Each case casts target and the argument to the type it expects, so an instance must be built
 * with the kind that matches both.
 */
package app.ui;

import android.app.Activity;

import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.MarvinActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChatCallback implements Function1 {

    /**
     * Selects the case in invoke. Any value above 7, or any negative value, reaches the default
     * case, which treats target as an Activity.
     */
    public final int kind;
    public final Object target;

    public ChatCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                ChatBollaActivity activity = (ChatBollaActivity) this.target;
                ModelInfo model = (ModelInfo) obj;
                Intrinsics.checkNotNullParameter(model, "it");
                // The ChatScrollRunnable is queued only for a model whose acceptsVideo() is true.
                // runOnUiThread makes the activity's views change on its UI thread.
                if (model.acceptsVideo()) {
                    activity.runOnUiThread(new ChatScrollRunnable(activity, 3));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                JSONObject source = (JSONObject) this.target;
                String key = (String) obj;
                // opt returns null for a missing key, so formatValue receives null instead of an
                // exception being thrown; the output is always key, "=", then the formatted value.
                return key + "=" + ChatBollaActivity.formatValue(source.opt(key));
            }
            case 2: {
                ChatBubbleService service = (ChatBubbleService) this.target;
                ActionRecord entry = (ActionRecord) obj;
                Intrinsics.checkNotNullParameter(entry, "a");
                service.postMessageTask(new ActionTask2(service, 5, entry));
                return Unit.INSTANCE;
            }
            case 3: {
                SimpleDateFormat formatter = (SimpleDateFormat) this.target;
                e9.e_2 pair = (e9.e_2) obj;
                Intrinsics.checkNotNullParameter(pair, "it");
                // Reads pair.a as epoch milliseconds and pair.b as trailing text, joined by two
                // spaces. For example, a of 0 with a UTC formatter using HH:mm gives "00:00  "
                // followed by b.
                return formatter.format(new Date(((Number) pair.a).longValue())) + "  " + pair.b;
            }
            case 4: {
                byte[] hash = (byte[]) this.target;
                int index = (Integer) obj;
                List emojiList = DeviceKeys.WORDS;
                // The index takes all 8 bits of hash[index] shifted left by 3, plus the low 3 bits
                // of hash[index + 6], modulo the list size. For bytes 18 and 13 that is (18 << 3)
                // | (13 & 7) = 144 | 5 = 149, so a 100-item list yields item 49. index + 6 must
                // lie inside hash.
                return (CharSequence) emojiList.get((((hash[index] & 255) << 3) | (hash[index + 6] & 7)) % emojiList.size());
            }
            case 5: {
                String chatId = (String) this.target;
                QueuedUtterance message = (QueuedUtterance) obj;
                Intrinsics.checkNotNullParameter(message, "it");
                // Works as a predicate: it is true only when the utterance's chatId equals the
                // captured one, and areEqual counts two nulls as equal.
                return Boolean.valueOf(Intrinsics.areEqual(message.chatId, chatId));
            }
            case 6: {
                ConfigActivity activity2 = (ConfigActivity) this.target;
                List list = (List) obj;
                Intrinsics.checkNotNullParameter(list, "elenco");
                activity2.runOnUiThread(new UiCallback(list, 3, activity2));
                return Unit.INSTANCE;
            }
            case 7: {
                List reads = (List) this.target;
                LearnedWord word = (LearnedWord) obj;
                Intrinsics.checkNotNullParameter(word, "i");
                kotlin.Pair counts = SowayUtils.countMatches(word.testa, reads, word.parola);
                // countMatches returns a pair. The word is printed first, then the first count as
                // "non viste" and the second as "viste dove non c'erano".
                return word.parola + ": " + ((Number) counts.getFirst()).intValue() + " non viste, " + ((Number) counts.getSecond()).intValue() + " viste dove non c'erano";
            }
            default: {
                Activity activity3 = (Activity) this.target;
                Runnable runnable = (Runnable) obj;
                Intrinsics.checkNotNullParameter(runnable, "it");
                // Runs the given Runnable on the captured activity's UI thread and ignores any
                // return value.
                activity3.runOnUiThread(runnable);
                return Unit.INSTANCE;
            }
        }
    }
}
