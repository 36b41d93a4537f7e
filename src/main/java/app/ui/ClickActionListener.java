/*
 * Turns a Kotlin no-argument function into a View click handler. Each click invokes the stored
 * action and discards its return value; the clicked view is not passed on.
 */
package app.ui;

import android.view.View;

import com.telravan.assistant.odoo.OdooSetupActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class ClickActionListener implements View.OnClickListener {
	public final int kind;
	public final Function0<?> action;
	public ClickActionListener(Function0<?> action, int kind) {
		this.kind = kind;
		this.action = action;
	}

	public ClickActionListener(Function0<?> action, OdooSetupActivity activity, Ref.ObjectRef<?> ref) {
		this.kind = 8;
		this.action = action;
	}

	@Override
	public void onClick(View view) {
		action.invoke();
	}
}
