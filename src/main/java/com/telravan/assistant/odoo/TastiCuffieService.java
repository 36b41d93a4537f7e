package com.telravan.assistant.odoo;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashSet;
import java.util.Locale;

import app.ui.AccessoryType;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Chat;
import app.ui.Device;
import app.ui.MediaButtonCallback;
import app.ui.UiCallback;
import app.ui.VoiceController;
import eu.workingwithweb.sowai.R;

/**
 * The headset buttons: play/pause listens and sends what is heard to the chat the headset
 * commands, next reads back that chat's last reply, previous silences the assistant.
 */
public final class TastiCuffieService extends Service {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MediaSession session;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSession(this, "SoWayCuffie");
        session.setCallback(new MediaButtonCallback(this));
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS)
                .setState(PlaybackState.STATE_PAUSED, 0, 1f).build());
        session.setActive(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AssistantToolsKt.startForegroundNotice(this, 3, "cuffie", "Tasti delle cuffie", R.drawable.ic_mic,
                "I tasti delle cuffie parlano con la chat", ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (session != null) {
            session.release();
            session = null;
        }
        super.onDestroy();
    }

    /**
     * The chat these headphones command: one whose headphones (set in the chat, or bound as an
     * accessory) are connected now, else the first chat that has headphones at all; null if none.
     */
    public Chat findHeadsetChat() {
        HashSet<String> connected = new HashSet<>();
        AudioManager audio = getSystemService(AudioManager.class);
        if (audio != null && Build.VERSION.SDK_INT >= 28) {
            for (AudioDeviceInfo info : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                connected.add(info.getAddress().toUpperCase(Locale.ROOT));
            }
        }
        Chat fallback = null;
        for (Chat chat : AssistantHelpers.loadChats(this)) {
            String mac = chat.bluetoothMac == null ? "" : chat.bluetoothMac.trim();
            if (mac.isEmpty()) continue;
            if (connected.contains(mac.toUpperCase(Locale.ROOT))) return chat;
            if (fallback == null) fallback = chat;
        }
        for (Device accessory : AssistantHelpers.loadAccessories(this)) {
            if (accessory.type != AccessoryType.CUFFIE || accessory.chatId.trim().isEmpty()) continue;
            Chat chat = AssistantHelpers.findChatById(this, accessory.chatId);
            if (chat == null) continue;
            if (connected.contains(accessory.mac.toUpperCase(Locale.ROOT))) return chat;
            if (fallback == null) fallback = chat;
        }
        return fallback;
    }

    /**
     * Play/pause: while the assistant speaks it falls silent; otherwise it listens for the headset
     * chat (UiCallback kind 16), or says that no chat has these headphones.
     */
    public static void onHeadsetButton(TastiCuffieService service) {
        if (VoiceController.speaking) {
            VoiceController.stopAllOutput();
            return;
        }
        Chat chat = service.findHeadsetChat();
        if (chat == null) {
            VoiceController.handleUserText(service, "Nessuna chat usa queste cuffie: sceglile nella configurazione di una chat.");
            return;
        }
        service.mainHandler.post(new UiCallback(service, 16, chat));
    }
}
