package app.ui;

import android.content.Context;

/**
 * A step of the transcription loop posted with its context; kinds 2 (first start) and 3 (next
 * round) both run WakeWordListener.startCycle.
 */
public final class ContextRunnable implements Runnable {
    public final Context context;
    public final int kind;

    public ContextRunnable(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kinds 4 (something was queued) and 6 (a turn was overtaken) work through SpeechQueue.
        if (this.kind == 4 || this.kind == 6) {
            SpeechQueue.process(this.context);
            return;
        }
        WakeWordListener.startCycle(this.context);
    }
}
