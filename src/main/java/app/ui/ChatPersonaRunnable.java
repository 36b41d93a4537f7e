/*
 * Runs one of five small UI actions on a ChatPersonaActivity, chosen by the kind given at
 * construction. Kind 1 clears syncing and may re-render, 3 scrolls the message ScrollView to the
 * bottom, 4 re-renders, and 0, 2 and any other value show an Italian toast.
 */
package app.ui;

import android.widget.ScrollView;

import com.telravan.assistant.odoo.ChatPersonaActivity;

public final class ChatPersonaRunnable implements Runnable {
	public final int kind;
	public final ChatPersonaActivity activity;
	public ChatPersonaRunnable(ChatPersonaActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0:
				AssistantToolsKt.showToast(activity, "Immagine non leggibile");
				return;
			case 1:
				// syncing is cleared even when no persona is set, and renderMessages only runs when
				// there is one.
				activity.syncing = false;
				if (activity.persona != null) {
					activity.renderMessages();
				}
				return;
			case 2:
				AssistantToolsKt.showToast(activity, "Nota vocale non salvata");
				return;
			case 3: {
				ScrollView scroll = activity.scorri;
				// FOCUS_DOWN scrolls the view to its bottom edge.
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
				return;
			}
			case 4:
				activity.renderMessages();
				return;
			default:
				AssistantToolsKt.showToast(activity, "Non riesco a leggere quell'immagine");
				return;
		}
	}
}
