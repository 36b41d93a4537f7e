package com.telravan.assistant.bridge.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service the phone's tools use to take screenshots.
 */
public final class AgentVoiceAccessibilityService extends AccessibilityService {
    /** The running service, or null. */
    public static AgentVoiceAccessibilityService instance;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
