// Outlined app helper (R8), beside a_2 in this package; nothing to do with BouncyCastle.
package org.bouncycastle.jcajce.provider.symmetric;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogBuilders {
    public static void addNegativeButton(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener, String expression) {
        a_2.q(builder, text, listener, expression);
    }
}
