package voice;

import android.content.Context;
import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;

import app.ui.AssistantHelpers;
import app.ui.WakeWordListener;

/**
 * The session SoWaySessionService hands to the system when the assistant is invoked: what the
 * user says next goes to the switchboard, as if its word had been heard.
 */
public final class SoWaySession extends VoiceInteractionSession {
    public SoWaySession(Context context) {
        super(context);
    }

    @Override
    public void onShow(Bundle args, int showFlags) {
        super.onShow(args, showFlags);
        Context app = getContext().getApplicationContext();
        WakeWordListener.start(app, AssistantHelpers.getWakeWord(app));
        hide();
    }
}
