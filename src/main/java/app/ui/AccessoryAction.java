/*
 * A no-argument callback whose behaviour depends on the mode given at construction. Mode 0 asks
 * the accessory activity to redraw its list. Any other mode opens a dialog with one row per
 * accessory type, and the row the user taps is handled by a DialogActionListener.
 */
package app.ui;

import android.app.AlertDialog;

import com.telravan.assistant.odoo.AccessoriActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;

public final class AccessoryAction implements Function0 {

	public final AccessoriActivity activity;

	public final int mode;

	public AccessoryAction(AccessoriActivity accessoriActivity, int i) {
		this.mode = i;
		this.activity = accessoriActivity;
	}

	public final Object invoke() {
		int i = this.mode;
		Unit unit = Unit.INSTANCE;
		AccessoriActivity accessoriActivity = this.activity;
		switch (i) {
			case 0:
				accessoriActivity.renderAccessories();
				return unit;
			default:
				// The type list is copied once and handed to both the dialog rows and the
				// listener, so a tapped row index points at the same type in the listener's list.
				Iterable tipi = CollectionsKt.toList(AccessoryType.entries);
				AlertDialog.Builder builder = AssistantToolsKt.newAlertBuilder(accessoriActivity)
						.setTitle("Cosa stai accoppiando?");
				ArrayList<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tipi, 10));
				for (AccessoryType tipo : (Iterable<AccessoryType>) tipi) {
					// Each row reads as the type's icon, two spaces, then its label.
					labels.add(tipo.icon() + "  " + tipo.label());
				}
				AssistantToolsKt.showStyledDialog(builder
						.setItems((CharSequence[]) labels.toArray(new String[0]),
							new DialogActionListener(accessoriActivity, 0, tipi)).setNegativeButton("Annulla", null));
				return unit;
		}
	}
}
