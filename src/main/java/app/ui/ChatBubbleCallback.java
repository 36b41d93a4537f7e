/*
 * A one-argument callback that takes an Integer, possibly on a background thread, and posts a
 * ReasoningResetTask to the activity's UI thread. The task is built from that number, four shared
 * field holders, a status view and two activity references.
 */
package app.ui;

import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;

import kotlin.jvm.internal.Ref;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChatBubbleCallback implements Function1 {

	public final ChatBollaActivity activity;

	/**
	 * The Ref.ObjectRef holders are mutable boxes shared with whoever built this callback, so the
	 * task reads their contents when it runs, not when this object was created.
	 */
	public final Ref.ObjectRef nameField;

	public final TextView statusView;

	public final Ref.ObjectRef tokenField;

	public final ChatBollaActivity chatActivity;

	public final Ref.ObjectRef modelField;

	public final Ref.ObjectRef urlField;

	/**
	 * The second through fourth holder arguments land in modelField, urlField and tokenField in
	 * that order; the task constructor receives them in the same order.
	 */
	public ChatBubbleCallback(ChatBollaActivity chatBollaActivity, Ref.ObjectRef layoutRef, Ref.ObjectRef layoutRef2, Ref.ObjectRef layoutRef3, Ref.ObjectRef layoutRef4, TextView textView, ChatBollaActivity chatBollaActivity2) {
		this.activity = chatBollaActivity;
		this.nameField = layoutRef;
		this.modelField = layoutRef2;
		this.urlField = layoutRef3;
		this.tokenField = layoutRef4;
		this.statusView = textView;
		this.chatActivity = chatBollaActivity2;
	}

	public final Object invoke(Object obj) {
		// The argument must be an Integer; anything else fails this cast with ClassCastException.
		int eta = ((Integer) obj).intValue();
		Ref.ObjectRef nameField = this.nameField;
		Ref.ObjectRef modelField = this.modelField;
		Ref.ObjectRef urlField = this.urlField;
		Ref.ObjectRef tokenField = this.tokenField;
		ChatBollaActivity activity = this.activity;
		TextView statusView = this.statusView;
		ChatBollaActivity chatActivity = this.chatActivity;
		// Work is always handed to runOnUiThread, so whichever thread calls invoke, the task
		// touches views only on the main thread.
		activity.runOnUiThread(new ReasoningResetTask(nameField, modelField, urlField, tokenField, eta, activity, statusView, chatActivity));
		return Unit.INSTANCE;
	}
}
