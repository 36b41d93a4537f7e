package app.ui;

import android.media.MediaPlayer;

/**
 * Holds no state. Completion of any MediaPlayer it is attached to triggers the same
 * SowayUtils.stopPlayback().
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        SowayUtils.stopPlayback();
    }
}
