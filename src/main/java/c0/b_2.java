// androidx.core.app.ActivityCompat under the name the shrunk code uses.
package c0;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class b_2 {
    public static void c(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
