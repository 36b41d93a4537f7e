package com.telravan.assistant.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;

import app.ui.ActionTask;
import app.ui.AgentPrefs;

import com.telravan.assistant.bridge.accessibility.AgentVoiceAccessibilityService;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;

import stubs.AgentApi;
import stubs.SowayServer;

/**
 * The screenshot the server asks the phone for goes to the accessibility service while it is on.
 * (The JVM has no hardware bitmaps, so the picture itself can't be made here: Robolectric's
 * screenshot is a hardware buffer that Bitmap.wrapHardwareBuffer refuses.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AgentVoiceAccessibilityServiceTest.CountingScreenshots.class)
public class AgentVoiceAccessibilityServiceTest {
    /** Robolectric's accessibility service, counting the screenshots asked of it. */
    @Implements(AccessibilityService.class)
    public static class CountingScreenshots extends ShadowAccessibilityService {
        static int taken;

        @Implementation
        @Override
        protected void takeScreenshot(int display, Executor executor, AccessibilityService.TakeScreenshotCallback callback) {
            taken++;
            super.takeScreenshot(display, executor, callback);
        }
    }

    @Rule
    public final StandIns standIns = new StandIns();
    private final SowayServer server = standIns.start(new SowayServer());
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAgentsScreenshotIsAskedOfTheAccessibilityServiceWhileItIsOn() throws Exception {
        AgentApi.Device device = server.agent.addDevice();
        app.getSharedPreferences("odoo_agent", 0).edit().putString("base_url", server.url()).putInt("device_id", device.id)
                .putString("token", device.token).putBoolean("attivo", true).commit();
        OdooAgentService agent = Robolectric.buildService(OdooAgentService.class).create().get();
        agent.odooClient = new AgentPrefs(agent);
        CountingScreenshots.taken = 0;

        int refused = server.agent.queue(device.id, "schermata", new JSONObject());
        new ActionTask(new t9.o_2(), agent, new t9.o_2(), 7).invoke();
        assertFalse(server.agent.results.get(refused).getBoolean("ok"));
        assertEquals("schermata non riuscita: serve Android 11 e il servizio di accessibilita' acceso",
                server.agent.results.get(refused).getString("error"));
        assertEquals(0, CountingScreenshots.taken);

        // the system connects the service once the user switches it on
        ServiceController<AgentVoiceAccessibilityService> accessibility =
                Robolectric.buildService(AgentVoiceAccessibilityService.class).create();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(accessibility.get());
        assertSame(accessibility.get(), AgentVoiceAccessibilityService.instance);
        int asked = server.agent.queue(device.id, "schermata", new JSONObject());
        new ActionTask(new t9.o_2(), agent, new t9.o_2(), 7).invoke();
        assertTrue(server.agent.results.containsKey(asked));
        assertEquals(1, CountingScreenshots.taken);

        accessibility.destroy();
        assertNull(AgentVoiceAccessibilityService.instance);
    }
}
