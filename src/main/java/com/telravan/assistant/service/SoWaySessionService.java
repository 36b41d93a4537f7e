/*
 * Each session the system requests gets a fresh SoWaySession bound to this service, and the args
 * bundle is ignored.
 */
package com.telravan.assistant.service;

import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

import voice.SoWaySession;

public final class SoWaySessionService extends VoiceInteractionSessionService {
    @Override
    public final VoiceInteractionSession onNewSession(Bundle args) {
        return new SoWaySession(this);
    }
}
