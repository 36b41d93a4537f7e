/*
 * Applies one small change, chosen by kind, to a TextView when run. The changes are a volume
 * pulse, a fixed symbol, re-enabling, or hiding.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.ChatPersonaActivity;
import com.telravan.assistant.odoo.ReelActivity;

public final class ViewUpdateTask implements Runnable {
    public final int kind;
    public final TextView textView;

    public ViewUpdateTask(TextView textView, int i) {
        this.kind = i;
        this.textView = textView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        TextView textView = this.textView;
        switch (i) {
            case 0:
                // Scale is 1 + 0.3 × the listener's last volume. A volume of 0 keeps the normal
                // size and 0.5 gives 1.15.
                float f = (WakeWordListener.lastVolume * 0.3f) + 1.0f;
                textView.setScaleX(f);
                textView.setScaleY(f);
                return;
            case 1:
                // Replaces the text with a single fixed symbol.
                textView.setText("\u25b6");
                return;
            case 2:
                textView.setEnabled(true);
                return;
            default:
                // Kind 3 and every kind outside 0–2 hide the view and drop it from layout.
                textView.setVisibility(View.GONE);
                return;
        }
    }
}
