/*
 * Turns an integer index into a queued UI step on one of two paths chosen by kind. Kind 0 treats
 * the wrapper as the ChatBubbleService and posts a ChatRoundTask with the shared StringBuilder,
 * the holder reference, the text view and the index. Any other kind treats the wrapper as an
 * Activity and runs a RowTextUpdater on its UI thread with the layout and both lists.
 */
package app.ui;

import android.app.Activity;
import android.content.ContextWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBubbleService;

import java.io.Serializable;
import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChatRowCallback implements Function1 {

    public final int kind;
    public final ContextWrapper wrapper;
    public final Object holder;
    /**
     * Holds a StringBuilder for kind 0 and an ArrayList of labels for other kinds; both are
     * Serializable.
     */
    public final Serializable buffer;
    public final Object extra;

    /**
     * Parameter order differs from field order: buffer is the third argument and holder the
     * fourth.
     */
    public ChatRowCallback(int kind, ContextWrapper wrapper, Serializable buffer, Object holder, Object extra) {
        this.kind = kind;
        this.wrapper = wrapper;
        this.holder = holder;
        this.buffer = buffer;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Serializable serializable = this.buffer;
        ContextWrapper contextWrapper = this.wrapper;
        Object obj2 = this.holder;
        switch (i) {
            case 0: {
                int index = (Integer) obj;
                ChatBubbleService bubble = (ChatBubbleService) contextWrapper;
                bubble.postMessageTask(new ChatRoundTask((t9.p_2) obj2, (StringBuilder) serializable, index, (TextView) this.extra, bubble));
                break;
            }
            default: {
                int index = (Integer) obj;
                Activity activity = (Activity) contextWrapper;
                LinearLayout layout = (LinearLayout) obj2;
                // The index is passed through unchecked; RowTextUpdater turns an out-of-range
                // index into empty strings.
                activity.runOnUiThread(new RowTextUpdater(activity, layout, (ArrayList) serializable, index, (ArrayList) this.extra));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
