/*
 * On any MediaPlayer error, counts the shared latch down to wake a waiting thread, and returns
 * true so the error counts as handled.
 */
package app.ui;

import android.media.MediaPlayer;

import java.util.concurrent.CountDownLatch;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
   public final CountDownLatch latch;

   public PlayerErrorListener(CountDownLatch latch) {
      this.latch = latch;
   }

   @Override
   public final boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
      this.latch.countDown();
      return true;
   }
}
