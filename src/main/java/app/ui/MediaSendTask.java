/*
 * Turns a captured file and its JSON payload into an outgoing Message and passes both to
 * ChatPersonaActivity.invia when run.
 */
package app.ui;

import com.telravan.assistant.odoo.ChatPersonaActivity;

import java.io.File;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

/**
 * Sends a captured media file through invia. Kind 0 labels it as a JPEG image, and every
 * other kind labels it audio/mp4.
 */
public final class MediaSendTask implements Runnable {
    public final int kind;
    public final ChatPersonaActivity activity;
    public final long duration;
    public final File file;
    public final JSONObject payload;

    /**
     * The argument order (activity, payload, duration, file, kind) differs from the field order.
     */
    public MediaSendTask(ChatPersonaActivity activity, JSONObject payload, long duration, File file, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.duration = duration;
        this.file = file;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Message message;
        int i = this.kind;
        File file = this.file;
        JSONObject payload = this.payload;
        ChatPersonaActivity activity = this.activity;
        switch (i) {
            case 0:
                // The payload is serialized only when run executes, so changes made to the
                // JSONObject after construction are still sent.
                String json = payload.toString();
                Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                String absolutePath = file.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                // duration fills both of Message's first two arguments; the text is empty, the
                // path is the file's absolute path, and 384 is passed unchanged.
                message = new Message(this.duration, this.duration, true, "", "immagine", absolutePath, "image/jpeg", 384);
                activity.invia(json, message);
                return;
            default:
                String audioJson = payload.toString();
                Intrinsics.checkNotNullExpressionValue(audioJson, "toString(...)");
                String audioPath = file.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(audioPath, "getAbsolutePath(...)");
                // Built the same way as the image message; only the label "audio" and the
                // audio/mp4 type differ.
                message = new Message(this.duration, this.duration, true, "", "audio", audioPath, "audio/mp4", 384);
                activity.invia(audioJson, message);
                return;
        }
    }
}
