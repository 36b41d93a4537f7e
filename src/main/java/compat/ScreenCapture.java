package compat;

import android.accessibilityservice.AccessibilityService;
import android.view.Display;

import java.util.concurrent.Executor;

/**
 * Outlined API 30 call: a screenshot of the default display through the accessibility service.
 */
public final class ScreenCapture {
    public static void take(AccessibilityService service, Executor executor, AccessibilityService.TakeScreenshotCallback callback) {
        service.takeScreenshot(Display.DEFAULT_DISPLAY, executor, callback);
    }
}
