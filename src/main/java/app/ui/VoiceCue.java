package app.ui;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Short sounds that mark the steps of a spoken exchange. */
public final class VoiceCue {
    /** A voice turn is over. */
    public static final int done = ToneGenerator.TONE_PROP_ACK;
    private static ToneGenerator generator;

    private VoiceCue() {
    }

    public static synchronized void play(int tone) {
        try {
            if (generator == null) {
                generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
            }
            generator.startTone(tone, 150);
        } catch (RuntimeException ignored) {
            // No tone generator now: the cue is left out.
        }
    }
}
