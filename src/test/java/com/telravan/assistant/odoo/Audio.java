package com.telravan.assistant.odoo;

import java.util.ArrayDeque;
import java.util.Random;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * What the microphone hears (Robolectric's AudioRecord reads it): a quiet room, and the clips a
 * test says into it, at the real rate of 16 kHz, as a microphone gives them.
 */
final class Audio implements ShadowAudioRecord.AudioRecordSource {
    static final int RATE = 16000;

    private final Random random = new Random(7);
    private final ArrayDeque<short[]> clips = new ArrayDeque<>();
    private short[] clip;
    private int at;

    static Audio install() {
        Audio audio = new Audio();
        ShadowAudioRecord.setSource(audio);
        return audio;
    }

    /** Says clip into the room, after the clips said before it. */
    synchronized void say(short[] clip) {
        clips.add(clip);
    }

    synchronized boolean said() {
        return clip == null && clips.isEmpty();
    }

    /** A made-up spoken word of 0.9 s: three syllables, each with its own two tones. */
    static short[] word() {
        double[][] syllables = {{450, 1400}, {750, 1150}, {320, 2300}};
        int length = RATE * 9 / 10;
        int syllable = length / 3;
        short[] out = new short[length];
        for (int i = 0; i < length; i++) {
            double[] tones = syllables[Math.min(2, i / syllable)];
            double t = (double) i / RATE;
            double swell = Math.sin(Math.PI * (i % syllable) / syllable);
            out[i] = (short) (6000 * swell * (Math.sin(2 * Math.PI * tones[0] * t) + 0.6 * Math.sin(2 * Math.PI * tones[1] * t)));
        }
        return out;
    }

    /** samples of the room alone, as the microphone gives them. */
    short[] room(int samples) {
        short[] out = new short[samples];
        for (int i = 0; i < samples; i++) out[i] = next();
        return out;
    }

    private synchronized short next() {
        double value = random.nextGaussian() * 120;
        if (clip == null) clip = clips.poll();
        if (clip != null) {
            value += clip[at++];
            if (at == clip.length) {
                clip = null;
                at = 0;
            }
        }
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }

    @Override
    public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        for (int i = 0; i < size; i++) buffer[offset + i] = next();
        try {
            Thread.sleep(size * 1000L / RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
