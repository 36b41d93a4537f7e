// Outlined API-level helper (R8): the MediaRecorder(Context) constructor, API 31 and up.
package t1;

import android.content.Context;
import android.media.MediaRecorder;

public final class k_2 {
    public static MediaRecorder e(Context context) {
        return new MediaRecorder(context);
    }
}
