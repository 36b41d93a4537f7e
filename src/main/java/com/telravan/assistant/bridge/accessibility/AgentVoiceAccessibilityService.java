package com.telravan.assistant.bridge.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service the phone's tools use to take screenshots
 * (AssistantHelpers.captureScreen). It is there while the user has it switched on in the
 * system's accessibility settings.
 */
public final class AgentVoiceAccessibilityService extends AccessibilityService {
    /** The connected service, or null while it is off. */
    public static AgentVoiceAccessibilityService instance;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
