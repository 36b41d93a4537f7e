package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBubbleService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Handles the result of one voice capture started from the bubble's mic button: the heard text
 * goes into the input field and is sent, as ChatBubbleResultCallback does for the chat screen.
 */
public final class ChatBubbleUpdate implements Function1<Object, Unit> {
    public final TextView button;
    public final ChatBubbleService service;
    public final EditText input;
    public final boolean wasListening;

    public ChatBubbleUpdate(TextView button, ChatBubbleService service, EditText input, boolean wasListening) {
        this.button = button;
        this.service = service;
        this.input = input;
        this.wasListening = wasListening;
    }

    @Override
    public Unit invoke(Object heard) {
        String text = (String) heard;
        // The button loses the primary colour it took while listening, whatever the result.
        ((GradientDrawable) button.getBackground()).setColor(AppTheme.colorSurfaceVariant);
        // Only non-blank text is placed in the input field and sent.
        if (text != null && !text.trim().isEmpty()) {
            input.setText(text);
            service.sendMessage(input);
        }
        // The wake-word listener stopped for the capture is started again.
        if (wasListening) {
            WakeWordListener.start(service, null);
        }
        return Unit.INSTANCE;
    }
}
