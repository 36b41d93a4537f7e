// Outlined app helpers (R8), placed by R8 in this package; nothing to do with BouncyCastle: field
// text, string concatenation, small JSON objects, toString endings, optString checks and the
// "Annulla"-style negative button that shows the dialog.
package org.bouncycastle.jcajce.provider.symmetric;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AssistantToolsKt;
import kotlin.jvm.internal.Intrinsics;

public final class a_2 {
    /** The field's text, trimmed. */
    public static String b(EditText field) {
        return field.getText().toString().trim();
    }

    public static String x(String a, String b) {
        return a + b;
    }

    public static String f(String a, String b) {
        return a + b;
    }

    public static String g(String a, String b, String c) {
        return a + b + c;
    }

    public static String d(String a, int b, String c, int d, String e) {
        return a + b + c + d + e;
    }

    public static JSONObject n(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    public static JSONObject o(String key1, Object value1, String key2, Object value2) throws JSONException {
        return new JSONObject().put(key1, value1).put(key2, value2);
    }

    public static String j(StringBuilder sb, Object value, String tail) {
        return sb.append(value).append(tail).toString();
    }

    public static String i(StringBuilder sb, int value, String tail) {
        return sb.append(value).append(tail).toString();
    }

    /** Checks the value read before, then reads key from object and checks that too. */
    public static String h(Object previous, String previousExpression, String key, String expression, JSONObject object) {
        Intrinsics.checkNotNullExpressionValue(previous, previousExpression);
        String value = object.optString(key);
        Intrinsics.checkNotNullExpressionValue(value, expression);
        return value;
    }

    /** Adds the negative button, then shows the dialog styled like the app's others. */
    public static void q(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener, String expression) {
        AlertDialog.Builder withButton = builder.setNegativeButton(text, listener);
        Intrinsics.checkNotNullExpressionValue(withButton, expression);
        AssistantToolsKt.showStyledDialog(withButton);
    }
}
