package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Shadows;

/** The pictures the tests hand to the app, and the folders androidx's FileProvider keeps for them. */
final class Pictures {
    private Pictures() {
    }

    /** A photo as the camera or the gallery gives it: a PNG of that size. */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The gallery answers the app's request with a photo of that size. */
    static void fromGallery(Activity activity, Intent request, int width, int height) throws Exception {
        Uri photo = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        Shadows.shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(width, height)));
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * androidx's FileProvider keeps the folders of its authority in a static cache, while
     * Robolectric gives each test new ones: a cache left from another test would refuse this
     * test's files, and this test's would refuse the next one's.
     */
    static void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
