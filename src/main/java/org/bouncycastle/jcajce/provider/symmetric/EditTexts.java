// Outlined app helper (R8), beside a_2 in this package; nothing to do with BouncyCastle.
package org.bouncycastle.jcajce.provider.symmetric;

import android.widget.EditText;

public final class EditTexts {
    public static String textOf(EditText field) {
        return a_2.b(field);
    }
}
