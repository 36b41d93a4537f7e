package app.ui;

import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;

import core.Unit;
import functions.Function1;
import runtime.LayoutRef;

/**
 * Receives an integer and forwards it with the form fields to a task on the UI thread. This lets
 * the callback be called from any thread.
 */
public final class ChatBubbleCallback implements Function1 {

	public final ChatBollaActivity activity;

	public final LayoutRef nameField;

	public final TextView statusView;

	public final LayoutRef tokenField;

	public final ChatBollaActivity chatActivity;

	public final LayoutRef modelField;

	public final LayoutRef urlField;

	public ChatBubbleCallback(ChatBollaActivity chatBollaActivity, LayoutRef layoutRef, LayoutRef layoutRef2, LayoutRef layoutRef3, LayoutRef layoutRef4, TextView textView, ChatBollaActivity chatBollaActivity2) {
		this.activity = chatBollaActivity;
		this.nameField = layoutRef;
		this.modelField = layoutRef2;
		this.urlField = layoutRef3;
		this.tokenField = layoutRef4;
		this.statusView = textView;
		this.chatActivity = chatBollaActivity2;
	}

	public final Object invoke(Object obj) {
		// The argument must be an Integer; any other type fails the cast.
		int eta = ((Integer) obj).intValue();
		int i = ChatBollaActivity.defaultIndex;
		LayoutRef nameField = this.nameField;
		LayoutRef modelField = this.modelField;
		LayoutRef urlField = this.urlField;
		LayoutRef tokenField = this.tokenField;
		ChatBollaActivity activity = this.activity;
		TextView statusView = this.statusView;
		ChatBollaActivity chatActivity = this.chatActivity;
		// View updates are posted through runOnUiThread because views may only be changed on the
		// main thread.
		activity.runOnUiThread(new ReasoningResetTask(nameField, modelField, urlField, tokenField, eta, activity, statusView, chatActivity));
		return Unit.INSTANCE;
	}
}
