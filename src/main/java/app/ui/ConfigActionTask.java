package app.ui;

import android.widget.EditText;

import com.telravan.assistant.odoo.ConfigActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

/**
 * One task holds two actions, chosen by the constructor. The first overload sets mode 0, which
 * asks for the list. The second sets mode 1, which saves the profile fields. The two overloads
 * differ only in argument order.
 */
public final class ConfigActionTask implements Function0 {
    public final int mode;
    public final EditText primaryInput;
    public final EditText secondaryInput;
    public final ConfigActivity activity;
    public final EditText addressInput;

    public ConfigActionTask(EditText primaryInput, EditText secondaryInput, ConfigActivity activity, EditText addressInput) {
        this.mode = 0;
        this.primaryInput = primaryInput;
        this.secondaryInput = secondaryInput;
        this.activity = activity;
        this.addressInput = addressInput;
    }

    public ConfigActionTask(ConfigActivity activity, EditText primaryInput, EditText secondaryInput, EditText addressInput) {
        this.mode = 1;
        this.activity = activity;
        this.primaryInput = primaryInput;
        this.secondaryInput = secondaryInput;
        this.addressInput = addressInput;
    }

    @Override
    public Object invoke() {
        Unit unit = Unit.INSTANCE;
        EditText firstField = this.primaryInput;
        EditText pwdField = this.secondaryInput;

        switch (this.mode) {
            case 0:
                String cleanUrl = firstField.getText().toString().trim();
                String rawPassword = pwdField.getText().toString().trim();
                ConfigActivity owner = this.activity;
                // An empty endpoint only shows a toast and sends no request; an empty password is
                // still allowed.
                if (cleanUrl.length() == 0) {
                    AssistantToolsKt.showToast(owner, "Serve almeno l'endpoint");
                } else {
                    AssistantToolsKt.showToast(owner, "Chiedo la lista…");
                    // The address field goes to ChatTask along with the endpoint and password.
                    ThreadsKt.thread(true, false, null, null, -1, new ChatTask(owner, cleanUrl, rawPassword, this.addressInput, 8));
                }
                return unit;

            // Every mode other than 0 lands here; in this mode the two inputs hold the name and
            // the form of address, not an endpoint and a password.
            default:
                String valN = firstField.getText().toString();
                ConfigActivity ctx = this.activity;
                Intrinsics.checkNotNullParameter(ctx, "ctx");
                Intrinsics.checkNotNullParameter(valN, "v");
                // Each field is trimmed and stored under its own key. apply() updates the
                // in-memory preferences at once and writes to disk later, so readers see the new
                // values straight away.
                ctx.getSharedPreferences("soway_deposito", 0).edit()
                        .putString("mio_nome", StringsKt.trim(valN).toString())
                        .apply();

                String valA = pwdField.getText().toString();
                Intrinsics.checkNotNullParameter(valA, "v");
                ctx.getSharedPreferences("soway_deposito", 0).edit()
                        .putString("mio_appellativo", StringsKt.trim(valA).toString())
                        .apply();

                String valD = this.addressInput.getText().toString();
                Intrinsics.checkNotNullParameter(valD, "v");
                ctx.getSharedPreferences("soway_deposito", 0).edit()
                        .putString("mio_indirizzo", StringsKt.trim(valD).toString())
                        .apply();

                AssistantToolsKt.showToast(ctx, "Salvato: vale da subito, anche nelle chat già aperte");
                return unit;
        }
    }
}
