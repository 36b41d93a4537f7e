package voice;

import android.content.Context;
import android.service.voice.VoiceInteractionSession;

/**
 * The session SoWaySessionService hands to the system when the assistant is invoked.
 */
public final class SoWaySession extends VoiceInteractionSession {
    public SoWaySession(Context context) {
        super(context);
    }
}
