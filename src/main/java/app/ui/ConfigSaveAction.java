/*
 * Saves the contents of two text fields of a configuration screen in one of three modes. Mode 0
 * stores the trimmed formulaField text in shared preferences, passes the deviceField text to
 * AssistantHelpers.setWakeWord and rebuilds the screen. Mode 1 stores both fields through
 * AssistantHelpers. Any other mode stores them the same way and then starts ConfigActions on a new
 * thread.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.telravan.assistant.odoo.ConfigActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

public final class ConfigSaveAction implements Function0 {
    public final int mode;
    public final ConfigActivity activity;
    public final EditText formulaField;
    public final EditText deviceField;

    /**
     * The first EditText becomes formulaField and the second becomes deviceField; mode is the last
     * argument.
     */
    public ConfigSaveAction(ConfigActivity configActivity, EditText editText, EditText editText2, int i) {
        this.mode = i;
        this.activity = configActivity;
        this.formulaField = editText;
        this.deviceField = editText2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        EditText editText = this.deviceField;
        EditText editText2 = this.formulaField;
        ConfigActivity configActivity = this.activity;

        switch (mode) {
            case 0:
                String currentFormula = editText2.getText().toString();
                Intrinsics.checkNotNullParameter(currentFormula, "f");
                
                // Mode 0 here is Context.MODE_PRIVATE; apply() writes asynchronously, so the call
                // returns before the value reaches disk.
                SharedPreferences prefs = configActivity.getSharedPreferences("soway_deposito", 0);
                String trimmed = StringsKt.trim(currentFormula).toString();
                prefs.edit().putString("formula_innesto", trimmed).apply();
                
                String wakeWord = editText.getText().toString();
                AssistantHelpers.setWakeWord(configActivity, wakeWord);
                
                AssistantToolsKt.showToast(configActivity, "Centralino aggiornato");
                configActivity.buildContent();
                return unit;

            case 1:
                // Unlike in mode 0, these values are saved untrimmed.
                String formula = editText2.getText().toString();
                AssistantHelpers.savePonteVoce(configActivity, formula);
                
                String wakeWord2 = editText.getText().toString();
                AssistantHelpers.saveVoiceBridge(configActivity, wakeWord2);
                
                AssistantToolsKt.showToast(configActivity, "Salvato");
                return unit;

            default:
                AssistantHelpers.savePonteVoce(configActivity, editText2.getText().toString());
                AssistantHelpers.saveVoiceBridge(configActivity, editText.getText().toString());
                AssistantToolsKt.showToast(configActivity, "Chiedo al ponte…");
                // Both fields are handed to AssistantHelpers before the thread is started.
                ThreadsKt.thread(true, false, null, null, -1, new ConfigActions(configActivity, 3));
                return unit;
        }
    }
}
