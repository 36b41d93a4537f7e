/*
 * Kotlin one-argument callback that moves work onto a ChatBollaActivity's UI thread. The mode
 * picks the input type: 0 expects a String and posts a DispatchTask of kind 13, any other mode
 * expects an ActionRecord and posts a BackgroundTask of kind 3, each given the stored TextView and
 * second activity. It always returns Unit.
 */
package app.ui;

import android.app.Activity;
import android.widget.TextView;

import app.dispatch.DispatchTask;
import app.task.BackgroundTask;
import com.telravan.assistant.odoo.ChatBollaActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ChatBollaCallback implements Function1 {
    public final int mode;

    public final ChatBollaActivity secondActivity;
    public final TextView view;
    public final ChatBollaActivity activity;

    public ChatBollaCallback(ChatBollaActivity activity, TextView view, ChatBollaActivity secondActivity, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
        this.secondActivity = secondActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                // A mismatched argument type fails here with ClassCastException, before the null
                // check runs.
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "p");
                TextView textView = this.view;
                ChatBollaActivity chatBollaActivity = this.secondActivity;
                this.activity.runOnUiThread(new DispatchTask(str, textView, chatBollaActivity, 13));
                break;
            default:
                ActionRecord actionRecord = (ActionRecord) obj;
                Intrinsics.checkNotNullParameter(actionRecord, "a");
                Activity activity = this.activity;
                TextView targetView = this.view;
                ChatBollaActivity targetActivity = this.secondActivity;
                // runOnUiThread runs the task at once when already on the UI thread, otherwise
                // queues it.
                activity.runOnUiThread(new BackgroundTask(activity, actionRecord, targetView, targetActivity, 3));
                break;
        }
        return unit;
    }
}
