/*
 * Handles the two buttons of an access screen, chosen by mode. Mode 0 checks a typed site address
 * and starts ActionTask on a new thread with it. Any other mode opens a registration page in the
 * browser, built from the typed address or from a built-in default.
 */
package app.ui;

import android.widget.EditText;

import com.telravan.assistant.odoo.AccessoActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

public final class AccessoAction implements Function0 {
    public final int mode;
    public final EditText input;
    public final AccessoActivity activity;

    public AccessoAction(EditText editText, AccessoActivity accessoActivity, int i) {
        this.mode = i;
        this.input = editText;
        this.activity = accessoActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        AccessoActivity accessoActivity = this.activity;
        EditText editText = this.input;

        switch (mode) {
            case 0:
                String url = editText.getText().toString().trim();
                String raw = StringsKt.trimEnd(url, '/');
                
                if (!StringsKt.startsWith(raw, "http", false)) {
                    AssistantToolsKt.showToast(accessoActivity, "L'indirizzo deve iniziare con http");
                } else {
                    AssistantToolsKt.showToast(accessoActivity, "Preparo l'accesso…");
                    // Kotlin's thread helper starts a non-daemon thread at once.
                    ThreadsKt.thread(true, false, null, null, -1, new ActionTask((Object) accessoActivity, (Object) null, (Object) raw, 0));
                }
                return unit;

            default:
                String typed = editText.getText().toString().trim();
                String clean = StringsKt.trimEnd(typed, '/');
                
                // Blank input and input not starting with http both fall back to the built-in
                // root, so the browser always gets an address ending in /registrati.
                String base = clean.length() == 0 ? "https://portal.example" : clean;
                String root = StringsKt.startsWith(base, "http", false) ? base : "https://portal.example";
                
                accessoActivity.openBrowser(root + "/registrati");
                return unit;
        }
    }
}
