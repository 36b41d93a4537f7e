/*
 * Bundles up to five untyped values and an action code into a Kotlin no-argument task. Code 0
 * calls an MCP tool on a connection with a limit of 90000 and posts the outcome to a TextView
 * through UiCallback on the UI thread. Code 1 sends one still-capture request into an ImageReader
 * surface and releases a CountDownLatch when the capture does not start. Any other code shows the
 * title and description that match the child displayed by a ChildChangeFlipper. Each branch casts
 * the five fields back in a fixed order.
 */
package app.ui;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.telravan.assistant.odoo.DispositiviActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;

public final class DispositiviTask implements Function0 {
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Typed entry point for the tool call; it stores its values in exactly the order the code 0
     * branch casts them back.
     */
    public DispositiviTask(LinearLayout layout, DispositiviActivity activity, Connection connection, String question,
            JSONObject params, TextView output) {
        action = 0;
        this.first = activity;
        this.second = connection;
        this.third = question;
        this.fourth = params;
        this.fifth = output;
    }

    @Override
    public final Object invoke() {
        int action = this.action;
        Object unit = Unit.INSTANCE;
        Object fifth = this.fifth;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (action) {
            case 0:
                {
                    Activity activity = (DispositiviActivity) first;
                    Connection connection = (Connection) second;
                    String question = (String) third;
                    JSONObject params = (JSONObject) fourth;
                    TextView output = (TextView) fifth;
                    Object result;
                    try {
                        // Any Throwable is caught and passed to w8.a_2.h. Whatever comes back is
                        // delivered to the UI like a normal result, so the output view is updated
                        // on failure too.
                        result = McpClient.callTool(connection.baseUrl, connection.mcpToken, question, params, 90000);
                    } catch (Throwable e) {
                        result = w8.a_2.h(e);
                    }
                    // Views may be touched only on the main thread, so UiCallback with code 6 is
                    // posted there via runOnUiThread.
                    activity.runOnUiThread(new UiCallback(output, 6, result));
                    return unit;
                }
            case 1:
                {
                    CameraDevice device = (CameraDevice) first;
                    ImageReader reader = (ImageReader) second;
                    CameraCaptureSession session = (CameraCaptureSession) third;
                    Handler handler = (Handler) fourth;
                    CountDownLatch latch = (CountDownLatch) fifth;
                    // Declared Serializable because it holds either the boxed int that capture
                    // returns or the value produced in the catch block.
                    Serializable result;
                    try {
                        // TEMPLATE_STILL_CAPTURE with CONTROL_MODE_AUTO leaves exposure, focus and
                        // white balance to the camera's automatic routines for this single shot.
                        CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                        builder.addTarget(reader.getSurface());
                        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        result = session.capture(builder.build(), null, handler);
                    } catch (Throwable e) {
                        result = w8.a_2.h(e);
                    }
                    // Se lo scatto non parte, sblocca chi aspetta.
                    if (e9.g_2.a(result) != null) {
                        latch.countDown();
                    }
                    return new e9.g_2(result);
                }
            default:
                {
                    ViewAnimator animator = (ChildChangeFlipper) first;
                    Activity activity = (Activity) second;
                    LinearLayout layout = (LinearLayout) third;
                    ArrayList titles = (ArrayList) fourth;
                    ArrayList descriptions = (ArrayList) fifth;
                    int displayedChild = animator.getDisplayedChild();
                    // getOrNull returns null past the end of a list, so a missing entry becomes ""
                    // instead of throwing. For example, 3 titles with child 4 displayed gives an
                    // empty title.
                    String title = (String) CollectionsKt.getOrNull(titles, displayedChild);
                    String shownTitle = title == null ? "" : title;
                    String description = (String) CollectionsKt.getOrNull(descriptions, displayedChild);
                    SowayUtils.showFollowedIcons(activity, layout, shownTitle, description != null ? description : "");
                    return unit;
                }
        }
    }

    /**
     * General constructor; the action code picks which casts invoke applies, so first through
     * fifth must have the types that branch expects.
     */
    public DispositiviTask(Object first, Object second, Object third, Object fourth, Object fifth, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
