/*
 * Compatibility helpers for checking a permission and for loading a ColorStateList through a
 * process-wide cache. The permission check handles the notification permission specially before
 * API 33. Color lists are looked up in ColorCache under ColorCache.lock, first by the Resources
 * and Theme pair and then by resource id. A stale entry is removed, and a miss is inflated outside
 * the lock and then stored. Anything that can't be inflated as an XML list falls back to
 * ColorLoader and is not cached.
 */
package compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

import notifications.NotificationChecks;
import notifications.NotificationHelper;

import res.ColorCache;
import res.ColorCacheEntry;
import res.ColorCacheKey;
import res.ColorListInflater;
import res.ColorLoader;

public abstract class ResourceHelper {
    public static final Object sharedLock = null;

    /**
     * Returns 0 for granted and -1 for denied, the PackageManager values. A null permission throws
     * before any lookup.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        // Below API 33 notifications are not a runtime permission, so the answer comes from
        // whether notifications are enabled for the app.
        if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
            return NotificationChecks.areEnabled(new NotificationHelper(context).manager) ? 0 : -1;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static ColorStateList loadColorStateList(Context context, int id) {
        ColorStateList result = null;
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        // The outer cache level is keyed by the Resources and Theme pair; under it, a SparseArray
        // maps resource ids to entries.
        ColorCacheKey cacheKey = new ColorCacheKey(resources, theme);
        ColorStateList colorStateList = null;
        synchronized (ColorCache.lock) {
            SparseArray entries = (SparseArray) ColorCache.caches.get(cacheKey);
            if (entries != null && entries.size() > 0) {
                ColorCacheEntry entry = (ColorCacheEntry) entries.get(id);
                if (entry != null) {
                    // An entry is reused only if it was built under the same configuration and
                    // theme. After a rotation or a locale change the configuration differs, so the
                    // entry is dropped and rebuilt. A null theme matches only entries whose stored
                    // theme hash is 0.
                    if (!entry.configuration.equals(resources.getConfiguration()) || ((theme == null && entry.themeHash != 0) || (theme != null && entry.themeHash != theme.hashCode()))) {
                        entries.remove(id);
                    } else {
                        colorStateList = entry.colors;
                    }
                }
            }
        }
        if (colorStateList != null) {
            return colorStateList;
        }
        // One TypedValue per thread is reused across calls, which avoids an allocation on every
        // lookup.
        ThreadLocal threadLocal = ColorCache.tempValue;
        TypedValue typedValue = (TypedValue) threadLocal.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            threadLocal.set(typedValue);
        }
        // Passing true resolves references, so the type checked below is the type of the final
        // value.
        resources.getValue(id, typedValue, true);
        int type = typedValue.type;
        // Types 28..31 are plain color ints, not XML color lists
        if (type >= 28 && type <= 31) {
            result = null;
        } else {
            // Inflation runs outside the lock, so other threads can use the cache while the XML is
            // parsed.
            XmlResourceParser xml = resources.getXml(id);
            try {
                result = ColorListInflater.inflate(resources, xml, theme);
            } catch (Exception e) {
                // A failed inflation leaves result null, which sends the call to the ColorLoader
                // fallback below.
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        if (result != null) {
            synchronized (ColorCache.lock) {
                WeakHashMap caches = ColorCache.caches;
                SparseArray cachedEntries = (SparseArray) caches.get(cacheKey);
                if (cachedEntries == null) {
                    cachedEntries = new SparseArray();
                    caches.put(cacheKey, cachedEntries);
                }
                // The entry records the current configuration and theme, which the staleness check
                // above compares against.
                cachedEntries.append(id, new ColorCacheEntry(result, cacheKey.resources.getConfiguration(), theme));
            }
        } else {
            // Plain color values and failed inflations are never stored in the cache.
            result = ColorLoader.getColorStateList(resources, id, theme);
        }
        return result;
    }
}
