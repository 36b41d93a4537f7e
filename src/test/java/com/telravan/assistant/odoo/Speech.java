package com.telravan.assistant.odoo;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import app.ui.VoiceController;
import app.ui.WakeWordListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.VoiceBridge;

/**
 * The phone's speech as the tests drive it (Robolectric's recognizer, voice engine and player),
 * and the voice's and the listener's state, which are the process's.
 */
final class Speech {
    private Speech() {
    }

    /** Drops what an earlier test left of the voice. */
    static void resetVoice() {
        VoiceController.shutdownTts();
        VoiceController.speaking = false;
    }

    /** Stops the listener: the next test starts with none. */
    static void stopListening() {
        WakeWordListener.stop();
        ShadowLooper.idleMainLooper();
        WakeWordListener.paused = false;
        WakeWordListener.muted = false;
    }

    /** The phone has a speech recognizer. */
    static void recognizerAvailable() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.voce";
        recognizer.serviceInfo.name = "com.example.voce.Riconoscitore";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
    }

    /** The recognizer the app started last transcribes text. */
    static void hear(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** The voice engine the app made last, once it has finished starting. */
    static TextToSpeech voiceStarted() {
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Shadows.shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return voice;
    }

    /** The phone's player reads the length of the WAV the voice bridge sent. */
    static void playerReadsBridgeWav() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voce_ponte.wav");
                return new ShadowMediaPlayer.MediaInfo((int) VoiceBridge.durationMs(Files.readAllBytes(wav.toPath())), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
