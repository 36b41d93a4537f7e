package lambdas;

import android.util.Log;

import app.ui.ActionRecord;

/**
 * The voice queue's callbacks for a chat turn, by kind: 12 logs a status line, 13 logs a tool
 * call and its outcome.
 */
public final class KindLambda implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public KindLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object arg) {
        if (this.kind == 12) {
            Log.i("SoWayCoda", (String) arg);
        } else {
            ActionRecord record = (ActionRecord) arg;
            Log.i("SoWayCoda", "strumento " + record.tool + ": " + kotlin.text.StringsKt.take(record.outcome, 200));
        }
        return kotlin.Unit.INSTANCE;
    }
}
