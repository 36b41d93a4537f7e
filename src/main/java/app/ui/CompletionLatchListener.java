/*
 * Releases one count of the shared latch when playback finishes, so a thread waiting in await on
 * that latch can go on.
 */
package app.ui;

import android.media.MediaPlayer;

import java.util.concurrent.CountDownLatch;

public final class CompletionLatchListener implements MediaPlayer.OnCompletionListener {
    public final CountDownLatch latch;

    public CompletionLatchListener(CountDownLatch countDownLatch) {
        this.latch = countDownLatch;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.latch.countDown();
    }
}
