/*
 * Two actions for debug settings on the config screen, chosen by kind. Kind 0 saves the seconds
 * typed in a field and confirms them with a toast that shows the value read back from storage. Any
 * other kind opens a dialog that lists the provider keys of ModelCatalog; its click handler
 * receives the same field, the key array and the activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import kotlin.Unit;

import com.telravan.assistant.odoo.ConfigActivity;

import java.util.Collection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class DebugSettingsAction implements Function0 {

    public final int kind;
    public final ConfigActivity activity;
    public final EditText input;

    public DebugSettingsAction(ConfigActivity activity, EditText input, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit result = Unit.INSTANCE;
        EditText editText = this.input;
        ConfigActivity text = this.activity;

        if (kind == 0) {
            String textValue = editText.getText().toString();
            Integer seconds = StringsKt.toIntOrNull(textValue);
            // Empty or non-numeric text falls back to 30.
            int finalSeconds = seconds != null ? seconds.intValue() : 30;

            Intrinsics.checkNotNullParameter(text, "ctx");
            Context context = text;
            SharedPreferences prefs = context.getSharedPreferences("soway_deposito", 0);
            // The value is clamped to 5..300, so 3 is stored as 5 and 900 as 300.
            int clampedSeconds = RangesKt.coerceIn(finalSeconds, 5, 300);
            prefs.edit().putInt("debug_secondi", clampedSeconds).apply();

            Context showContext = text;
            Context prefsContext = text;
            SharedPreferences prefs2 = prefsContext.getSharedPreferences("soway_deposito", 0);
            // apply updates the in-memory preferences at once, so the value read back is the
            // clamped one: typing 3 shows "5 secondi".
            int secondsToShow = prefs2.getInt("debug_secondi", 30);

            String msg = String.valueOf(secondsToShow);
            AssistantToolsKt.showToast(showContext, msg + " secondi");

            return result;
        }

        Collection providerKeys = ModelCatalog.PROVIDERS.keySet();
        Intrinsics.checkNotNullExpressionValue(providerKeys, "<get-keys>(...)");
        // The array follows the key set's iteration order, and the same array goes to the click
        // handler, so item i in the dialog is providers[i].
        String[] providers = (String[]) providerKeys.toArray(new String[0]);

        AlertDialog.Builder builder = AssistantToolsKt.newAlertBuilder(text);
        AlertDialog.Builder titleBuilder = builder.setTitle("Dove stanno i modelli");

        DialogClickHandler listener = new DialogClickHandler(editText, providers, text, 5);
        AlertDialog.Builder finalDialog = titleBuilder.setItems((CharSequence[]) providers, listener);

        // The cancel button has no listener, so it only dismisses the dialog.
        AssistantToolsKt.showStyledDialog(finalDialog.setNegativeButton("Annulla", null));
        return result;
    }
}
