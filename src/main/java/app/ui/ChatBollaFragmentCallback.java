/*
 * Receives a text fragment and forwards it, together with two shared ref holders, the activity, a
 * TextView and a second activity, to an ActionRunnable2 run on the activity's UI thread.
 */
package app.ui;

import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ChatBollaFragmentCallback implements Function1 {
    public final Ref.ObjectRef secondHolder;
    public final Ref.ObjectRef firstHolder;
    public final ChatBollaActivity activity;
    public final TextView textView;
    public final ChatBollaActivity secondActivity;

    public ChatBollaFragmentCallback(ChatBollaActivity activity, Ref.ObjectRef firstHolder, Ref.ObjectRef secondHolder, TextView textView, ChatBollaActivity secondActivity) {
        this.activity = activity;
        this.firstHolder = firstHolder;
        this.secondHolder = secondHolder;
        this.textView = textView;
        this.secondActivity = secondActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "frammento");
        // The holders are passed rather than their values, so ActionRunnable2 reads or replaces
        // whatever they hold when it runs on the UI thread, not when the fragment arrived.
        this.activity.runOnUiThread(new ActionRunnable2(this.firstHolder, str, this.secondHolder, this.activity, this.textView, this.secondActivity));
        return Unit.INSTANCE;
    }
}
