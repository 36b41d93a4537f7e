/*
 * Turns packet payloads of audio frames into timed samples on one track. createTrack must run
 * before consume, because consume writes to trackOutput. Each payload starts with two bytes: the
 * low two bits of the first give a frame type, and the second gives a frame count. Type 0 carries
 * whole frames, types 1 and 2 open a fragmented frame, and type 3 continues one. pendingSize and
 * lastPresentationTime hold the fragment being built across calls.
 */
package media;

import bits.BitBuffer;

import common.ByteReader;
import common.Checks;
import common.Platform;

import extract.CompletionListener;
import extract.FrameHeaders;
import extract.FrameInfo;
import extract.SampleSink;

import formats.PayloadFormat;

import timing.TimeUtil;

public final class PayloadReader implements PayloadHandler {
    public final BitBuffer scratchBuffer;
    public final PayloadFormat extractorConfig;
    public long offsetUs;
    public long lastInputTimestamp;
    public long lastPresentationTime;
    public int pendingSize;
    public SampleSink trackOutput;

    public PayloadReader(PayloadFormat extractorConfig) {
        this.extractorConfig = extractorConfig;
        this.scratchBuffer = new BitBuffer();
        // Long.MIN_VALUE + 1 marks the offset as unset, and setStartTime depends on seeing it.
        this.offsetUs = -9223372036854775807L;
    }

    @Override
    public final void setTimes(long offset, long inputTimestamp) {
        this.offsetUs = offset;
        this.lastInputTimestamp = inputTimestamp;
    }

    @Override
    public final void createTrack(CompletionListener completionListener, int trackId) {
        SampleSink track = completionListener.track(trackId, 1);
        this.trackOutput = track;
        track.format(this.extractorConfig.format);
    }

    @Override
    public final void setStartTime(long startTime) {
        // A start time can be set only while the offset is still unset; after setTimes or an
        // earlier setStartTime this check fails.
        Checks.checkState(this.offsetUs == -9223372036854775807L);
        this.offsetUs = startTime;
    }

    @Override
    public final void consume(ByteReader sampleData, long timestamp, int sequence, boolean isFrameBoundary) {
        int frameType = sampleData.readUnsignedByte() & 3;
        int frameCount = sampleData.readUnsignedByte() & 255;
        // Converts the packet timestamp to microseconds, relative to the last input timestamp and
        // the offset, using the format's clock rate.
        long sampleTimeUs = TimeUtil.toSampleTimeUs(this.lastInputTimestamp, timestamp, this.offsetUs, this.extractorConfig.clockRate);
        if (frameType != 0) {
            if (frameType != 1 && frameType != 2) {
                if (frameType != 3) {
                    throw new IllegalArgumentException(String.valueOf(frameType));
                }
            } else {
                // A new fragmented frame first commits any fragment still pending from an earlier
                // frame, at that frame's time.
                int pending = this.pendingSize;
                if (pending > 0) {
                    SampleSink flushOutput = this.trackOutput;
                    flushOutput.sampleMetadata(this.lastPresentationTime, 1, pending, 0, null);
                    this.pendingSize = 0;
                }
            }
            int bytesLeft = sampleData.bytesLeft();
            SampleSink dataOutput = this.trackOutput;
            dataOutput.getClass();
            dataOutput.sampleData(sampleData, bytesLeft, 0);
            // Fragment bytes are written at once, but the sample is committed later, so the size
            // builds up. A 500-byte type 1 fragment followed by a 300-byte type 3 fragment with
            // the boundary flag commits one 800-byte sample at the second packet's time.
            this.pendingSize += bytesLeft;
            this.lastPresentationTime = sampleTimeUs;
            if (isFrameBoundary && frameType == 3) {
                SampleSink boundaryOutput = this.trackOutput;
                boundaryOutput.sampleMetadata(sampleTimeUs, 1, this.pendingSize, 0, null);
                this.pendingSize = 0;
                return;
            }
            return;
        }
        // Whole frames also commit any unfinished fragment first, so its bytes aren't merged into
        // the new samples.
        int pending = this.pendingSize;
        if (pending > 0) {
            SampleSink flushOutput = this.trackOutput;
            flushOutput.sampleMetadata(this.lastPresentationTime, 1, pending, 0, null);
            this.pendingSize = 0;
        }
        // A single frame needs no header parsing: the rest of the payload is one sample.
        if (frameCount == 1) {
            int bytesLeft = sampleData.bytesLeft();
            SampleSink dataOutput = this.trackOutput;
            dataOutput.getClass();
            dataOutput.sampleData(sampleData, bytesLeft, 0);
            SampleSink metaOutput = this.trackOutput;
            metaOutput.sampleMetadata(sampleTimeUs, 1, bytesLeft, 0, null);
            return;
        }
        // For several frames, scratchBuffer reads the payload array past the two bytes already
        // consumed and parses each frame header to learn its size.
        byte[] data = sampleData.data;
        BitBuffer scratch = this.scratchBuffer;
        scratch.getClass();
        scratch.reset(data, data.length);
        scratch.skipBytes(2);
        int frame = 0;
        long frameTimeUs = sampleTimeUs;
        while (frame < frameCount) {
            FrameInfo info = FrameHeaders.parse(this.scratchBuffer);
            int frameSize = info.frameSize;
            SampleSink dataOutput = this.trackOutput;
            dataOutput.getClass();
            // The same frameSize bytes are taken from sampleData and then skipped in
            // scratchBuffer, which keeps the two read positions in step.
            dataOutput.sampleData(sampleData, frameSize, 0);
            SampleSink metaOutput = this.trackOutput;
            metaOutput.sampleMetadata(frameTimeUs, 1, info.frameSize, 0, null);
            frameTimeUs = info.sampleCount * 1000000L / info.sampleRate + frameTimeUs;
            this.scratchBuffer.skipBytes(frameSize);
            frame++;
        }
    }
}
