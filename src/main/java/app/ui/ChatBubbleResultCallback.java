/*
 * Invoked with a nullable string. It clears WakeWordListener.callback and resets the button view's
 * scale and rounded background. It puts non-blank text into the activity's input field and sends
 * it, and it restarts WakeWordListener when the flag given at construction is true.
 */
package app.ui;

import android.os.Handler;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChatBubbleResultCallback implements Function1 {
    public final TextView view;
    public final ChatBollaActivity activity;
    public final boolean dismiss;

    public ChatBubbleResultCallback(TextView textView, ChatBollaActivity chatBollaActivity, boolean z) {
        this.view = textView;
        this.activity = chatBollaActivity;
        this.dismiss = z;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        TextView textView = this.view;
        ChatBollaActivity chatBollaActivity = this.activity;
        boolean z = this.dismiss;
        String str = (String) obj;

        WakeWordListener.callback = null;

        textView.setScaleX(1f);
        textView.setScaleY(1f);
        textView.setBackground(AssistantToolsKt.buildRoundedBackground(chatBollaActivity, AppTheme.colorSurfaceVariant, 22, null));

        // Null or blank text skips sending, but the view reset above and the restart below still
        // happen.
        if (str != null && !StringsKt.isBlank(str)) {
            TextView inputField = chatBollaActivity.inputField;
            if (inputField == null) {
                // A null input field throws an UninitializedPropertyAccessException naming scrivi.
                Intrinsics.throwUninitializedPropertyAccessException("scrivi");
                throw null;
            }
            inputField.setText(str);
            chatBollaActivity.sendMessage();
        }

        if (z) {
            WakeWordListener.start(chatBollaActivity, null);
        }
        return Unit.INSTANCE;
    }
}
