/*
 * Writes the chosen model's id into an EditText, as a Kotlin function that returns Unit; all kind
 * values do the same, differing only in the parameter name the null check reports.
 */
package app.ui;

import android.widget.EditText;

import com.telravan.assistant.odoo.ChatConfigActivity;
import com.telravan.assistant.odoo.ConfigActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TextSetter implements Function1 {
    public final int kind;
    public final EditText view;

    public TextSetter(EditText editText, int kind) {
        this.kind = kind;
        this.view = editText;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        EditText editText = this.view;
        // The argument must be a ModelInfo; a null model fails the check with an exception naming
        // the parameter instead of failing later inside setText.
        ModelInfo model = (ModelInfo) obj;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(model, "m");
                editText.setText(model.modelId);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(model, "m");
                editText.setText(model.modelId);
                break;
            default:
                Intrinsics.checkNotNullParameter(model, "mm");
                editText.setText(model.modelId);
                break;
        }
        return unit;
    }
}
