/*
 * Wraps another period (source) and shifts its timeline later by a fixed offset. Positions passed
 * in are reduced by offset, and positions the source returns are increased by it. Sample streams
 * are wrapped in ClippingSampleStream with the same offset. prepare stores the callback, and the
 * source's callbacks are forwarded to it with this wrapper in place of the source. For example,
 * with an offset of 1,000,000 a seek to 5,000,000 asks the source for 4,000,000, and its answer of
 * 4,000,000 is returned as 5,000,000.
 */
package app.task;

public final class OffsetMediaPeriod implements LogoClickListener, MediaPeriodCallback {

    /**
     * Set only by prepare. The forwarding callbacks dereference it, so they require prepare to
     * have run first.
     */
    public MediaPeriodCallback listener;

    public final LogoClickListener source;

    public final long offset;

    public OffsetMediaPeriod(LogoClickListener logoClickListener, long offset) {
        this.source = logoClickListener;
        this.offset = offset;
    }

    @Override
    public final void onPrepared(LogoClickListener period) {
        // The callback is given this wrapper, not the inner period, so its later queries see
        // shifted positions.
        MediaPeriodCallback callback = this.listener;
        callback.onPrepared(this);
    }

    @Override
    public final boolean isLoading() {
        return this.source.isLoading();
    }

    @Override
    public final long selectTracks(selection.TrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        // The streams passed in are wrappers. They are unwrapped before the call, and the source
        // may keep, replace or clear each entry of childStreams.
        SampleStream[] childStreams = new SampleStream[streams.length];
        for (int i = 0; i < streams.length; i++) {
            ClippingSampleStream wrapper = (ClippingSampleStream) streams[i];
            childStreams[i] = wrapper != null ? wrapper.stream : null;
        }
        long selectedPositionUs = this.source.selectTracks(selections, mayRetainStreamFlags, childStreams, streamResetFlags, positionUs - this.offset);
        for (int i = 0; i < streams.length; i++) {
            SampleStream childStream = childStreams[i];
            if (childStream == null) {
                streams[i] = null;
            } else {
                SampleStream current = streams[i];
                // A new wrapper is created only when the source returned a different stream; an
                // unchanged stream keeps its existing wrapper.
                if (current == null || ((ClippingSampleStream) current).stream != childStream) {
                    streams[i] = new ClippingSampleStream(childStream, this.offset);
                }
            }
        }
        return selectedPositionUs + this.offset;
    }

    @Override
    public final void prepare(MediaPeriodCallback callback, long positionUs) {
        this.listener = callback;
        this.source.prepare(this, positionUs - this.offset);
    }

    @Override
    public final long pause() {
        long jE = this.source.pause();
        // Long.MIN_VALUE is returned unshifted, so the marker is never turned into an ordinary
        // position by adding the offset.
        if (jE == Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        return jE + this.offset;
    }

    @Override
    public final long resume() {
        long jF = this.source.resume();
        // The value Long.MIN_VALUE + 1 is likewise passed through unshifted.
        if (jF == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        return jF + this.offset;
    }

    @Override
    public final void onContinueLoadingRequested(LoadableComponent loader) {
        VoiceCallback callback = this.listener;
        callback.onContinueLoadingRequested(this);
    }

    @Override
    public final long adjustSeekPosition(long positionUs, player.SeekParameters seekParameters) {
        long j2 = this.offset;
        return this.source.adjustSeekPosition(positionUs - j2, seekParameters) + j2;
    }

    @Override
    public final TrackGroupArray getTrackGroups() {
        return this.source.getTrackGroups();
    }

    @Override
    public final long uri() {
        long jL = this.source.uri();
        if (jL == Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        return jL + this.offset;
    }

    @Override
    public final void maybeThrowPrepareError() {
        this.source.maybeThrowPrepareError();
    }

    @Override
    public final long seek(long positionUs) {
        long j2 = this.offset;
        return this.source.seek(positionUs - j2) + j2;
    }

    @Override
    public final void discardBuffer(long positionUs) {
        this.source.discardBuffer(positionUs - this.offset);
    }

    @Override
    public final boolean continueLoading(player.LoadingInfo loadingInfo) {
        // The info is rebuilt rather than passed on, so that only the playback position is
        // shifted; speed and last rebuffer time are copied unchanged.
        player.LoadingInfoBuilder builder = new player.LoadingInfoBuilder(0);
        long j = loadingInfo.playbackPositionUs;
        builder.playbackSpeed = loadingInfo.playbackSpeed;
        builder.lastRebufferRealtimeMs = loadingInfo.lastRebufferRealtimeMs;
        builder.playbackPositionUs = j - this.offset;
        return this.source.continueLoading(new player.LoadingInfo(builder));
    }

    @Override
    public final void reevaluateBuffer(long positionUs) {
        this.source.reevaluateBuffer(positionUs - this.offset);
    }
}
