package app.reel;


import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.media.MediaCodec;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.Xml;
import android.view.View;

/* Left out of the build: library internals (Play Services base), see README.
import com.google.android.gms.common.api.Status;
*/
import com.telravan.assistant.odoo.LettoreService;
import com.telravan.assistant.odoo.ReelActivity;

import app.ui.Clip;
import app.ui.Connection;
import app.ui.ConnectionState;
import app.ui.SowayUtils;

/* Left out of the build: library internals (media3 ExoPlayer), see README.
import app.task.c0_2;
import app.task.g0_2;
import app.task.z_2;
*/

import eu.workingwithweb.sowai.R;


/* Left out of the build: library internals (Play Services base, androidx.recyclerview), see README.
import g8.x_2;

import i2.j_2;
*/

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

/* Left out of the build: library internals (media3 ExoPlayer), see README.
import l1.f0_2;

import l2.i_2;
import l2.q_2;

import l6.m_2;

import o1.r_2;
import o1.s_2;
import o1.u_2;
*/

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/* Left out of the build: library internals (androidx.collection, media3 ExoPlayer/HLS, Firebase components, androidx.recyclerview, androidx.constraintlayout), see README.
import r.k_2;

import r3.b0_2;
import r3.e0_2;
import r3.y_2;

import r6.j0_2;

import s1.n0_2;
import s1.o0_2;
import s1.q0_2;
import s1.v_2;

import u1.a0_2;
import u1.i0;
import u1.l0_2;

import x1.p_2;

import x3.b1_2;
import x3.d1_2;
import x3.e1_2;
import x3.v0_2;

import y.l_2;
*/

/**
 * Each instance plays one role, chosen by kind. Primary and secondary hold different types per
 * role, and every method casts them to whatever its role's constructor stored. Calling a method
 * meant for another kind fails with ClassCastException.
 */
public final class AppBridge /* Left out of the build: library internals (media3 ExoPlayer/HLS, Firebase datatransport, Play Services tasks), see README. implements i_2, b0_2, m4.b_2, g0_2, v1.e_2, t5.b_2, p_2, t5.d_2, z1.h */ {
    public final int kind;
    public Object primary;
    public Object secondary;

/* Left out of the build: library internals (Play Services base, R8-merged library constructor), see README.
    public AppBridge(Object first, int kind, Object second) {
        this.kind = kind;
        this.primary = first;
        this.secondary = second;
    }

    public AppBridge(b5.b_2 client, t8.a_2 options) {
        this.kind = 16;
        this.secondary = "ClientTelemetry.API";
        this.primary = client;
    }
*/

    /**
     * Accepts exactly two binder descriptors. Exactly one of primary or secondary ends up set,
     * which tells callers which transport to use. Any other descriptor is logged and throws
     * RemoteException.
     */
/* Left out of the build: library internals (Play Services cloud-messaging, androidx.recyclerview), see README.
    public AppBridge(IBinder binder) throws RemoteException {
        this.kind = 8;
        String interfaceDescriptor = binder.getInterfaceDescriptor();
        if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
            this.primary = new Messenger(binder);
            this.secondary = null;
            return;
        }
        if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
            Log.w("MessengerIpcClient",
                    "Invalid interface descriptor: ".concat(String.valueOf(interfaceDescriptor)));
            throw new RemoteException();
        }
        this.secondary = new v4.g_2(binder);
        this.primary = null;
    }

    public AppBridge(Object second, Object first, int kind, boolean flag) {
        this.kind = kind;
        this.secondary = second;
        this.primary = first;
    }

    public AppBridge(d1_2 callback) {
        this.kind = 14;
        this.primary = callback;
        m3.a_2 boundFlags = new m3.a_2();
        boundFlags.a = 0;
        this.secondary = boundFlags;
    }
*/

    /**
     * The package name is taken from a resource known to exist, so getStringResource looks names
     * up in the package that owns these resources.
     */
/* Left out of the build: library internals (Play Services basement), see README.
    public AppBridge(Context context) {
        this.kind = 23;
        z4.p_2.e(context);
        Resources resources = context.getResources();
        this.primary = resources;
        this.secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }
*/

    /**
     * marker only selects this overload; its value is never read, and both fields stay null.
     */
/* Left out of the build: library internals (R8-merged library constructor), see README.
    public AppBridge(int kind, char marker) {
        this.kind = kind;
    }
*/

    /**
     * For size 1 or more, current stays in 0..size-1, so the result is count / size rounded down,
     * e.g. count 7 and size 3 give 2, and the trailing check never adds. For size 0 or less, every
     * element counts and the trailing check adds one, giving count + 1.
     */
/* Left out of the build: library internals (unidentified library helper), see README.
    public static int countSegments(int count, int size) {
        int current = 0;
        int segments = 0;
        for (int index = 0; index < count; index++) {
            current++;
            if (current == size) {
                segments++;
                current = 0;
            } else if (current > size) {
                segments++;
                current = 1;
            }
        }
        if (current + 1 > size) {
            segments++;
        }
        return segments;
    }
*/

    /**
     * Every new cell is filled with -1, which marks an empty slot. A first call allocates
     * max(position, 10) + 1 cells, e.g. 11 for position 4. Later calls double until position fits,
     * e.g. length 11 with position 30 grows 11 → 22 → 44, and existing values keep their indexes.
     */
/* Left out of the build: library internals (androidx.recyclerview, Play Services basement, media3 ExoPlayer), see README.
    public void ensureCapacity(int position) {
        int[] data = (int[]) this.primary;
        if (data == null) {
            int[] created = new int[Math.max(position, 10) + 1];
            this.primary = created;
            Arrays.fill(created, -1);
            return;
        }
        if (position >= data.length) {
            int length = data.length;
            while (length <= position) {
                length *= 2;
            }
            int[] grown = new int[length];
            this.primary = grown;
            System.arraycopy(data, 0, grown, 0, data.length);
            int[] current = (int[]) this.primary;
            Arrays.fill(current, data.length, current.length, -1);
        }
    }

    public String getStringResource(String name) {
        String packageName = (String) this.secondary;
        Resources resources = (Resources) this.primary;
        int identifier = resources.getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 for an unknown name, which becomes null here rather than a
        // lookup exception.
        if (identifier == 0) {
            return null;
        }
        return resources.getString(identifier);
    }

    public AppBridge(e0_2 reader) {
        this.kind = 2;
        this.secondary = reader;
        this.primary = new j3.f(new byte[4], 4);
    }

    public AppBridge(MediaCodec.CryptoInfo cryptoInfo) {
        this.kind = 0;
        this.primary = cryptoInfo;
        this.secondary = new MediaCodec.CryptoInfo.Pattern(0, 0);
    }
*/

    /**
     * Walks from fromIndex toward toIndex, excluding toIndex. The first child matching
     * preferredFlags wins at once; otherwise the last child matching acceptableFlags is returned,
     * or null. A flags value of 0 disables that test.
     */
/* Left out of the build: library internals (androidx.recyclerview), see README.
    public View findViewInRange(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        m3.a_2 boundFlags = (m3.a_2) this.secondary;
        d1_2 callback = (d1_2) this.primary;
        int parentStart = callback.k();
        int parentEnd = callback.b();
        int step = toIndex > fromIndex ? 1 : -1;
        View acceptable = null;
        while (fromIndex != toIndex) {
            View child = callback.j(fromIndex);
            int childStart = callback.d(child);
            int childEnd = callback.m(child);
            boundFlags.b = parentStart;
            boundFlags.c = parentEnd;
            boundFlags.d = childStart;
            boundFlags.e = childEnd;
            if (preferredFlags != 0) {
                boundFlags.a = preferredFlags;
                if (boundFlags.a()) {
                    return child;
                }
            }
            if (acceptableFlags != 0) {
                boundFlags.a = acceptableFlags;
                if (boundFlags.a()) {
                    acceptable = child;
                }
            }
            fromIndex += step;
        }
        return acceptable;
    }

    public boolean isViewWithinBounds(View view) {
        m3.a_2 boundFlags = (m3.a_2) this.secondary;
        d1_2 callback = (d1_2) this.primary;
        int parentStart = callback.k();
        int parentEnd = callback.b();
        int childStart = callback.d(view);
        int childEnd = callback.m(view);
        boundFlags.b = parentStart;
        boundFlags.c = parentEnd;
        boundFlags.d = childStart;
        boundFlags.e = childEnd;
        // The same bounds check as findViewInRange, with the fixed mask 24579.
        boundFlags.a = 24579;
        return boundFlags.a();
    }
*/

    public boolean allItemsLoaded() {
        ArrayList states = (ArrayList) this.secondary;
        // An empty list counts as fully loaded. Otherwise this is true only if every state has
        // connected set.
        if (states == null || !states.isEmpty()) {
            for (Object state : states) {
                if (!((ConnectionState) state).connected) {
                    return false;
                }
            }
        }
        return true;
    }

/* Left out of the build: library internals (androidx.recyclerview), see README.
    public void clearCache() {
        ((SparseIntArray) this.primary).clear();
    }
*/

    /**
     * Kind 7 stores only the service. createRenderers needs the j0_2 in secondary, so it requires
     * a kind other than 7.
     */
/* Left out of the build: library internals (media3 ExoPlayer), see README.
    public AppBridge(LettoreService lettoreService, int kind) {
        this.kind = kind;
        switch (kind) {
            case 7:
                this.primary = lettoreService;
                break;
            default:
                this.primary = lettoreService;
                this.secondary = new j0_2(lettoreService);
                break;
        }
    }
*/

    /**
     * Kind 5 drops both fields. Other kinds keep the array's length but mark every slot empty (-1)
     * and drop the item list.
     */
/* Left out of the build: library internals (androidx.recyclerview, Play Services cloud-messaging, media3 ExoPlayer, Play Services basement), see README.
    public void reset() {
        switch (this.kind) {
            case 5:
                this.primary = null;
                this.secondary = null;
                break;
            default:
                int[] data = (int[]) this.primary;
                if (data != null) {
                    Arrays.fill(data, -1);
                }
                this.secondary = null;
                break;
        }
    }

    @Override
    public Object f(t5.p_2 task) {
        v4.b_2 client = (v4.b_2) this.primary;
        Bundle extras = (Bundle) this.secondary;
        if (!task.i()) {
            return task;
        }
        BaseBundle bundle = (Bundle) task.g();
        return (bundle == null || !bundle.containsKey("google.messenger")) ? task : client.a(extras).j(v4.h.c, v4.d_2.d);
    }

    public AppBridge(s_2 timestampAdjuster) {
        this.kind = 1;
        this.primary = timestampAdjuster;
        this.secondary = new o1.n_2();
    }

    public AppBridge(Object owner) {
        this.kind = 22;
        this.secondary = owner;
        this.primary = new ArrayList<>();
    }
*/

    /**
     * marker only selects this overload; its value is never read.
     */
/* Left out of the build: library internals (androidx.recyclerview, Play Services base, media3 ExoPlayer), see README.
    public AppBridge(int kind, byte marker) {
        this.kind = kind;
        switch (kind) {
            case 12:
                this.primary = new SparseIntArray();
                this.secondary = new SparseIntArray();
                break;
            case 15:
                this.primary = new k_2(0);
                this.secondary = new r.h();
                break;
            case 19:
                this.primary = Collections.synchronizedMap(new WeakHashMap<>());
                this.secondary = Collections.synchronizedMap(new WeakHashMap<>());
                break;
            case 24:
                w4.d_2 availability = w4.d_2.d;
                this.primary = new SparseIntArray();
                this.secondary = availability;
                break;
            default:
                // The DataOutputStream writes into the same 512-byte-initial buffer kept in
                // primary, so primary holds whatever was written through secondary.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
                this.primary = byteArrayOutputStream;
                this.secondary = new DataOutputStream(byteArrayOutputStream);
                break;
        }
    }
*/

    /**
     * Entries are kept in call order and rendered by toString as "Owner{a=1, b=2}".
     */
/* Left out of the build: library internals (Play Services basement), see README.
    public void appendField(Object value, String name) {
        String field = name + "=" + String.valueOf(value);
        ((ArrayList) this.primary).add(field);
    }
*/

    /**
     * primary supplies callback threads and secondary queueing threads, both limited by
     * maxInstances.
     */
/* Left out of the build: library internals (media3 ExoPlayer/HLS), see README.
    public AppBridge(int maxInstances) {
        this.kind = 21;
        z1.b_2 callbackThreadSupplier = new z1.b_2(maxInstances, 0);
        z1.b_2 queueingThreadSupplier = new z1.b_2(maxInstances, 1);
        this.primary = callbackThreadSupplier;
        this.secondary = queueingThreadSupplier;
    }

    @Override
    public i2.r_2 c(x1.l_2 multivariantPlaylist, x1.i_2 previousMediaPlaylist) {
        return new a8.b_2(((p_2) this.primary).c(multivariantPlaylist, previousMediaPlaylist), 1, (List) this.secondary);
    }

    @Override
    public i2.r_2 g() {
        return new a8.b_2(((p_2) this.primary).g(), 1, (List) this.secondary);
    }
*/

    /**
     * Each call builds a new result with fresh clocks and asks the primary provider again; nothing
     * is cached.
     */
/* Left out of the build: library internals (Firebase datatransport, media3 ExoPlayer, Firebase components), see README.
    @Override
    public Object get() {
        m5.r_2 eventClock = new m5.r_2();
        l6.e_2 uptimeClock = new l6.e_2();
        Object provided = ((d9.a_2) this.primary).get();
        d9.a_2 provider = (d9.a_2) this.secondary;
        r4.j_2 providedValue = (r4.j_2) provided;
        r4.a_2 defaults = r4.a_2.f;
        return new r4.h(eventClock, uptimeClock, defaults, providedValue, provider);
    }

    @Override
    public void i() {
        o1.n_2 buffer = (o1.n_2) this.secondary;
        byte[] emptyBytes = u_2.f;
        buffer.E(emptyBytes, emptyBytes.length);
    }

    @Override
    public i2.h a(z1.g_2 configuration) throws IOException {
        String codecName = configuration.a.a;
        i2.h adapter = null;
        MediaCodec codec = null;
        try {
            Trace.beginSection("createCodec:" + codecName);
            codec = MediaCodec.createByCodecName(codecName);
            l1.p_2 format = configuration.c;
            int sdkInt = u_2.a;
            z1.j_2 bufferEnqueuer;
            int flags;
            // Below SDK 34, or on 34 when f0_2.k rejects format.m, the thread-backed enqueuer from
            // secondary is used with flags 0. From SDK 35 on, s.b_2 with flags 4 is always chosen.
            if (sdkInt < 34 || sdkInt < 35 && !f0_2.k(format.m)) {
                bufferEnqueuer = new z1.d_2(codec, (HandlerThread) ((z1.b_2) this.secondary).get());
                flags = 0;
            } else {
                bufferEnqueuer = new s.b_2(codec);
                flags = 4;
            }
            adapter = new i2.h(codec, (HandlerThread) ((z1.b_2) this.primary).get(), bufferEnqueuer);
            Trace.endSection();
            i2.h.b(adapter, configuration.b, configuration.d, configuration.e, flags);
            return adapter;
        } catch (Exception e) {
            if (adapter == null) {
                if (codec != null) {
                    codec.release();
                }
            } else {
                adapter.a();
            }
            throw e;
        }
    }

    public s1.d_2[] createRenderers(Handler handler, v_2 videoListener, v_2 audioListener, v_2 textOutput, v_2 metadataOutput) {
        ArrayList renderers = new ArrayList<>();
        LettoreService lettoreService = (LettoreService) this.primary;
        j0_2 codecSelector = (j0_2) this.secondary;
        renderers.add(new j2.m_2(lettoreService, codecSelector, handler, videoListener));
        a0_2 sinkBuilder = new a0_2(lettoreService);
        o1.a_2.j(!sinkBuilder.c);
        sinkBuilder.c = true;
        if (sinkBuilder.b == null) {
            sinkBuilder.b = new c1.u_2(new m1.d_2[0]);
        }
        if (sinkBuilder.e == null) {
            sinkBuilder.e = new AppBridge(lettoreService, 7);
        }
        renderers.add(new l0_2(lettoreService, codecSelector, handler, audioListener, new i0(sinkBuilder)));
        renderers.add(new g2.e_2(textOutput, handler.getLooper()));
        renderers.add(new a2.b_2(metadataOutput, handler.getLooper()));
        renderers.add(new k2.b_2());
        renderers.add(new y1.f(y1.b_2.M));
        return (s1.d_2[]) renderers.toArray(new s1.d_2[0]);
    }

    // Reads the component registrar class names declared in the discovery service's metadata.
    public ArrayList discoverRegistrars() {
        ArrayList registrars = new ArrayList<>();
        j0_2 discovery = (j0_2) this.secondary;
        Context context = (Context) this.primary;
        Class serviceClass = (Class) discovery.a;
        BaseBundle metadata = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Log.w("ComponentDiscovery", "Context has no PackageManager.");
            } else {
                // 128 is PackageManager.GET_META_DATA; without it serviceInfo.metaData would be
                // null. A missing package manager, service info or package all end in an empty
                // list, never an exception.
                ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context, serviceClass), 128);
                if (serviceInfo == null) {
                    Log.w("ComponentDiscovery", serviceClass + " has no service info.");
                } else {
                    metadata = serviceInfo.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ComponentDiscovery", "Application info not found.");
        }
        List names;
        if (metadata == null) {
            Log.w("ComponentDiscovery", "Could not retrieve metadata, returning empty list of registrars.");
            names = Collections.EMPTY_LIST;
        } else {
            ArrayList found = new ArrayList<>();
            names = found;
            for (String key : metadata.keySet()) {
                // A key counts only if its value is exactly the registrar marker string and it
                // carries the components prefix. Other metadata entries are ignored.
                if ("com.google.firebase.components.ComponentRegistrar".equals(metadata.get(key))
                        && key.startsWith("com.google.firebase.components:")) {
                    // 31 is the length of "com.google.firebase.components:". For example,
                    // "com.google.firebase.components:a.b.Reg" yields "a.b.Reg".
                    found.add(key.substring(31));
                }
            }
        }
        for (String name : (List<String>) names) {
            registrars.add(new a8.c_2(name, 1));
        }
        return registrars;
    }
*/

    // Loads the next page of vertical-video posts of one source; the tag id is looked up once and cached.
    public List mapObjects(ConnectionState connectionState) {
        // maxRetries holds the tag id here, not a retry count. -1 means not yet looked up in this
        // session, and 0 means no tag.
        int tagId = connectionState.maxRetries;
        Connection connection = connectionState.conn;
        if (tagId == -1) {
            SharedPreferences sharedPreferences = ((ReelActivity) this.primary).getSharedPreferences("soway_bacheca", 0);
            int verticalTag = sharedPreferences.getInt("tagvert_" + connection.id, -1);
            // A stored value below 0 means never cached. 0 and any real id are reused from
            // preferences without a network call.
            if (verticalTag < 0) {
                Object result;
                try {
                    JSONObject tag = new JSONArray(SowayUtils.httpGet(StringsKt.removeSuffix(StringsKt.trimEnd(connection.baseUrl, '/'), "/wp-json")
                            .concat("/wp-json/wp/v2/tags?slug=verticale"))).optJSONObject(0);
                    result = tag != null ? tag.optInt("id") : 0;
                } catch (Throwable e) {
                    result = w8.a_2.h(e);
                }
                Integer fallback = 0;
                // When no tag matches, 0 is both used and persisted; when the lookup throws, 0 is
                // used for this session only. After a persisted value, no later call for this
                // connection id queries the tags again until the preference is cleared.
                verticalTag = ((Number) (result instanceof e9.f ? fallback : result)).intValue();
                if (!(result instanceof e9.f)) {
                    sharedPreferences.edit().putInt("tagvert_" + connection.id, verticalTag).apply();
                }
            }
            connectionState.maxRetries = verticalTag;
        }
        // Tag 0 skips the posts request entirely and returns the empty list, the same result as a failed
        // page fetch.
        if (connectionState.maxRetries != 0) {
            // Pages hold 8 posts, newest first. state is the page number and is advanced by
            // collectPendingPosts, not here.
            String url = StringsKt.removeSuffix(StringsKt.trimEnd(connection.baseUrl, '/'), "/wp-json") + "/wp-json/wp/v2/posts?_embed=1&tags="
                    + connectionState.maxRetries + "&per_page=8&page=" + connectionState.state + "&orderby=date&order=desc";
            Object result;
            try {
                result = new JSONArray(SowayUtils.httpGet(url));
            } catch (Throwable e) {
                result = w8.a_2.h(e);
            }
            JSONArray posts = (JSONArray) (result instanceof e9.f ? null : result);
            if (posts != null) {
                x9.a_2 range = m6.a_2.y(0, posts.length());
                ArrayList clips = new ArrayList<>();
                Iterator iterator = range.iterator();
                while (true) {
                    x9.b_2 rangeIterator = (x9.b_2) iterator;
                    if (!rangeIterator.c) {
                        return clips;
                    }
                    JSONObject post = posts.optJSONObject(rangeIterator.nextInt());
                    Clip clip;
                    if (post != null) {
                        String sourceId = connection.id;
                        String siteName = connection.name;
                        JSONObject card = post.optJSONObject("vt_scheda");
                        if (card != null) {
                            JSONObject video = card.optJSONObject("video");
                            // Only posts whose vt_scheda.video has verticale true become clips;
                            // everything else is dropped silently.
                            if (video != null && video.optBoolean("verticale")) {
                                JSONObject author = card.optJSONObject("autore");
                                JSONObject site = card.optJSONObject("sito");
                                String authorKey;
                                if (author != null) {
                                    authorKey = author.optString("chiave");
                                } else {
                                    authorKey = null;
                                }
                                if (authorKey == null) {
                                    authorKey = "";
                                }
                                // When chiave is blank per StringsKt.isBlank, a key is built from "nome:" plus
                                // the lowercased author name passed through StringsKt.trim. For example,
                                // name "Ana" gives "nome:ana".
                                if (StringsKt.isBlank(authorKey)) {
                                    String authorName;
                                    if (author != null) {
                                        authorName = author.optString("nome");
                                    } else {
                                        authorName = null;
                                    }
                                    if (authorName == null) {
                                        authorName = "";
                                    }
                                    String lowerName = authorName.toLowerCase(Locale.ROOT);
                                    authorKey = "nome:" + StringsKt.trim(lowerName).toString();
                                }
                                // A post still lacking a usable key is dropped. This covers a
                                // blank key or the bare "nome:" from an empty author name.
                                if (!StringsKt.isBlank(authorKey) && !authorKey.equals("nome:")) {
                                    int postId = post.optInt("id");
                                    String link = card.optString("link");
                                    if (StringsKt.isBlank(link)) {
                                        link = post.optString("link");
                                    }
                                    String title = card.optString("titolo");
                                    String date = post.optString("date");
                                    String cover = card.optString("copertina");
                                    String displayName;
                                    if (author != null) {
                                        displayName = author.optString("nome");
                                    } else {
                                        displayName = null;
                                    }
                                    if (displayName == null) {
                                        displayName = "";
                                    }
                                    // A blank author name falls back to the connection's site
                                    // name, and the site label does the same at siteTitle.
                                    if (StringsKt.isBlank(displayName)) {
                                        displayName = siteName;
                                    }
                                    String icon;
                                    if (author != null) {
                                        icon = author.optString("icona");
                                    } else {
                                        icon = null;
                                    }
                                    if (icon == null) {
                                        icon = "";
                                    }
                                    boolean iconFallback;
                                    if (author != null && author.optBoolean("icona_ripiego")) {
                                        iconFallback = true;
                                    } else {
                                        iconFallback = false;
                                    }
                                    String initials;
                                    if (author != null) {
                                        initials = author.optString("iniziali");
                                    } else {
                                        initials = null;
                                    }
                                    String authorInitials = initials == null ? "" : initials;
                                    String authorUrl;
                                    if (author != null) {
                                        authorUrl = author.optString("url");
                                    } else {
                                        authorUrl = null;
                                    }
                                    if (authorUrl == null) {
                                        authorUrl = "";
                                    }
                                    String siteTitle;
                                    if (site != null) {
                                        siteTitle = site.optString("nome");
                                    } else {
                                        siteTitle = null;
                                    }
                                    if (siteTitle == null) {
                                        siteTitle = "";
                                    }
                                    String siteLabel = StringsKt.isBlank(siteTitle) ? siteName : siteTitle;
                                    String logo;
                                    if (site != null) {
                                        logo = site.optString("logo");
                                    } else {
                                        logo = null;
                                    }
                                    String siteLogo = logo == null ? "" : logo;
                                    String videoSource = video.optString("fonte");
                                    String platform = video.optString("piattaforma");
                                    String videoUrl = video.optString("url");
                                    boolean rental = video.optBoolean("noleggio");
                                    boolean playable = video.optBoolean("riproducibile");
                                    JSONObject user = card.optJSONObject("utente");
                                    boolean recognized = user != null ? user.optBoolean("riconosciuto") : false;
                                    clip = new Clip(sourceId, postId, link, title, date, cover, authorKey, displayName, icon,
                                            iconFallback, authorInitials, authorUrl, siteLabel, siteLogo, videoSource,
                                            platform, videoUrl, rental, playable, recognized);
                                } else {
                                    clip = null;
                                }
                            } else {
                                clip = null;
                            }
                        } else {
                            clip = null;
                        }
                    } else {
                        clip = null;
                    }
                    if (clip != null) {
                        clips.add(clip);
                    }
                }
            }
        }
        return EmptyList.INSTANCE;
    }

/* Left out of the build: library internals (Play Services base/tasks, media3 ExoPlayer), see README.
    public void dispatchStatus(boolean force, Status status) {
        HashMap results;
        // Both maps are Collections.synchronizedMap instances, whose copy must hold the map's own
        // lock. Copying first lets the callbacks below run without holding either lock.
        synchronized ((Map) this.primary) {
            results = new HashMap<>((Map) this.primary);
        }
        HashMap tasks;
        synchronized ((Map) this.secondary) {
            tasks = new HashMap<>((Map) this.secondary);
        }
        for (Map.Entry entry : (Set<Map.Entry>) results.entrySet()) {
            if (force || (Boolean) entry.getValue()) {
                entry.getKey().getClass();
                throw new ClassCastException();
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) tasks.entrySet()) {
            // With force set every entry is notified; otherwise only entries whose value is true.
            if (force || (Boolean) entry.getValue()) {
                ((t5.i_2) entry.getKey()).b(new x_2(status));
            }
        }
    }

    @Override
    public void b(s_2 timestampAdjuster, q_2 output, r3.g0_2 idGenerator) {
    }

    @Override
    public void d(o1.n_2 sectionData) {
        e0_2 reader = (e0_2) this.secondary;
        SparseArray readers = reader.h;
        j3.f scratch = (j3.f) this.primary;
        // Only a section whose first u() byte is 0 and whose second has bit 128 set is parsed.
        // These are the table id and section syntax indicator of a program association table; any
        // other section is ignored.
        if (sectionData.u() == 0 && (sectionData.u() & 128) != 0) {
            // Skips the 6 remaining header bytes, so the read position lands on the first 4-byte
            // program entry.
            sectionData.H(6);
            // Each entry is 4 bytes: a 16-bit program number, 3 reserved bits and a 13-bit PID.
            // Remaining bytes / 4 gives the loop count, e.g. 12 bytes give 3 entries.
            int programCount = sectionData.a() / 4;
            for (int index = 0; index < programCount; index++) {
                sectionData.f(0, 4, scratch.b);
                scratch.q(0);
                int programNumber = scratch.i(16);
                scratch.t(3);
                // Program number 0 carries no program PID, so its 13 bits are skipped and no
                // reader is created.
                if (programNumber == 0) {
                    scratch.t(13);
                } else {
                    int pid = scratch.i(13);
                    // A PID that already has a reader keeps it; n grows once per newly added PID,
                    // never for repeats.
                    if (readers.get(pid) == null) {
                        readers.put(pid, new r3.c0_2(new g3.j_2(reader, pid)));
                        reader.n++;
                    }
                }
            }
            // Unless reader.a is 2, the PID 0 entry is removed after one table, so later sections
            // on PID 0 are no longer routed here.
            if (reader.a != 2) {
                readers.remove(0);
            }
        }
    }

    @Override
    public l2.h h(l2.p_2 input, long targetTimestamp) {
        long position = input.getPosition();
        // The search window is at most 20000 bytes, and fewer near the end of input, e.g. 1500
        // when only 1500 bytes remain.
        int bytesToSearch = (int) Math.min(20000L, input.f() - position);
        o1.n_2 packetBuffer = (o1.n_2) this.secondary;
        packetBuffer.D(bytesToSearch);
        input.a(0, bytesToSearch, packetBuffer.a);
        int lastPackEnd = -1;
        int lastPackStart = -1;
        // -9223372036854775807 serves as the "no time seen" sentinel here and in the returned
        // results.
        long lastScrTime = -9223372036854775807L;
        while (packetBuffer.a() >= 4) {
            // Moves one byte at a time until the 4-byte value at the read position is 442, the
            // value this loop treats as the start of a pack.
            if (q2.b_2.a(packetBuffer.a, packetBuffer.b) != 442) {
                packetBuffer.H(1);
                continue;
            }
            packetBuffer.H(4);
            long scr = y_2.c(packetBuffer);
            if (scr != -9223372036854775807L) {
                long scrTime = ((s_2) this.primary).b(scr);
                // A first pack already past the target is returned with its own time and -1.
                // Otherwise the start of the previous pack is returned, since the target lies
                // between the two.
                if (scrTime > targetTimestamp) {
                    if (lastScrTime == -9223372036854775807L) {
                        return new l2.h(scrTime, -1, position);
                    }
                    return new l2.h(-9223372036854775807L, 0, position + lastPackStart);
                }
                // A pack less than 100000 before the target is close enough: its offset is
                // returned directly instead of scanning further.
                if (scrTime + 100000L > targetTimestamp) {
                    long packStart = position + packetBuffer.b;
                    return new l2.h(-9223372036854775807L, 0, packStart);
                }
                lastPackStart = packetBuffer.b;
                lastScrTime = scrTime;
            }
            int limit = packetBuffer.c;
            // Skips the rest of the pack so the next outer pass starts at the next pack. The
            // header is at least 10 bytes and its low 3 bits give the stuffing length. An optional
            // 443 block follows with a 2-byte length, then packets, each skipped by its own 2-byte
            // length. Any truncated part jumps to the buffer limit, which ends the scan.
            skipPackHeader:
            {
                if (packetBuffer.a() < 10) {
                    packetBuffer.G(limit);
                } else {
                    packetBuffer.H(9);
                    int stuffingLength = packetBuffer.u() & 7;
                    if (packetBuffer.a() < stuffingLength) {
                        packetBuffer.G(limit);
                    } else {
                        packetBuffer.H(stuffingLength);
                        if (packetBuffer.a() >= 4) {
                            if (q2.b_2.a(packetBuffer.a, packetBuffer.b) == 443) {
                                packetBuffer.H(4);
                                int headerLength = packetBuffer.A();
                                if (packetBuffer.a() < headerLength) {
                                    packetBuffer.G(limit);
                                    break skipPackHeader;
                                }
                                packetBuffer.H(headerLength);
                            }
                            while (packetBuffer.a() >= 4) {
                                int startCode = q2.b_2.a(packetBuffer.a, packetBuffer.b);
                                // Stops at the next 442 or 441, or at any value whose upper 24
                                // bits are not 1, because that is not a packet start.
                                if (startCode == 442 || startCode == 441 || (startCode >>> 8) != 1) {
                                    break;
                                }
                                packetBuffer.H(4);
                                if (packetBuffer.a() < 2) {
                                    packetBuffer.G(limit);
                                    break;
                                }
                                int packetLength = packetBuffer.A();
                                packetBuffer.G(Math.min(packetBuffer.c, packetBuffer.b + packetLength));
                            }
                        } else {
                            packetBuffer.G(limit);
                        }
                    }
                }
            }
            lastPackEnd = packetBuffer.b;
        }
        // No target was reached inside the window. If any pack time was seen, the last one is
        // reported with -2 and the absolute end of the last pack, so the caller can continue from
        // there.
        if (lastScrTime != -9223372036854775807L) {
            return new l2.h(lastScrTime, -2, position + lastPackEnd);
        }
        return l2.h.d;
    }
*/

    /**
     * Removes primary from the owner's task map, so dispatchStatus no longer notifies it.
     */
/* Left out of the build: library internals (Play Services base/basement), see README.
    @Override
    public void q(t5.p_2 task) {
        ((Map) ((AppBridge) this.secondary).secondary).remove((t5.i_2) this.primary);
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 22:
                // The prefix is the owner's simple class name, with fields joined by ", " and no
                // trailing separator.
                StringBuilder builder = new StringBuilder(100);
                builder.append(this.secondary.getClass().getSimpleName());
                builder.append('{');
                ArrayList fields = (ArrayList) this.primary;
                int size = fields.size();
                for (int index = 0; index < size; index++) {
                    builder.append((String) fields.get(index));
                    if (index < size - 1) {
                        builder.append(", ");
                    }
                }
                builder.append('}');
                return builder.toString();
            default:
                return super.toString();
        }
    }
*/

    /**
     * Nothing changes, item positions included, when start is past the array. Otherwise slots from
     * start + count move down to start and the freed tail becomes -1. Items inside the removed
     * range are dropped; later ones shift down. For start 2 and count 3, an item at 6 becomes 3
     * and an item at 3 is removed.
     */
/* Left out of the build: library internals (androidx.recyclerview), see README.
    public void removeGap(int start, int count) {
        int[] data = (int[]) this.primary;
        if (data == null || start >= data.length) {
            return;
        }
        int end = start + count;
        ensureCapacity(end);
        int[] current = (int[]) this.primary;
        System.arraycopy(current, end, current, start, (current.length - start) - count);
        int[] updated = (int[]) this.primary;
        Arrays.fill(updated, updated.length - count, updated.length, -1);
        List items = (ArrayList) this.secondary;
        if (items != null) {
            // Walks backwards so removing an item does not skip the one after it.
            for (int index = items.size() - 1; index >= 0; index--) {
                b1_2 item = (b1_2) ((ArrayList) this.secondary).get(index);
                int position = item.a;
                if (position >= start) {
                    if (position < end) {
                        ((ArrayList) this.secondary).remove(index);
                    } else {
                        item.a = position - count;
                    }
                }
            }
        }
    }
*/

    /**
     * One ConnectionState per connection, in the same order. Each starts out not exhausted.
     */
    public AppBridge(ReelActivity reelActivity, ArrayList connections) {
        this.kind = 26;
        this.primary = reelActivity;
        ArrayList states = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(connections, 10));
        Iterator iterator = connections.iterator();
        while (iterator.hasNext()) {
            states.add(new ConnectionState((Connection) iterator.next()));
        }
        this.secondary = states;
    }

    public ArrayList collectPendingPosts() {
        ArrayList posts = new ArrayList<>();
        Iterator iterator = ((ArrayList) this.secondary).iterator();
        while (iterator.hasNext()) {
            ConnectionState connectionState = (ConnectionState) iterator.next();
            // connected means this source is exhausted, not that a connection is open. Exhausted
            // sources are skipped on every later call.
            if (!connectionState.connected) {
                Object result;
                try {
                    result = mapObjects(connectionState);
                } catch (Throwable e) {
                    result = w8.a_2.h(e);
                }
                // A thrown exception, or a result that e9.g_2.a flags, marks the source exhausted
                // and contributes no posts. One failed page ends that source for good.
                if (e9.g_2.a(result) != null) {
                    connectionState.connected = true;
                    result = EmptyList.INSTANCE;
                }
                List page = (List) result;
                // An empty page also ends the source; a non-empty page moves it to the next page
                // number for the following call.
                if (page.isEmpty()) {
                    connectionState.connected = true;
                } else {
                    connectionState.state++;
                }
                // Posts are grouped by source, in the order of the connections list, not merged by
                // date.
                posts.addAll(page);
            }
        }
        return posts;
    }

/* Left out of the build: library internals (androidx.recyclerview), see README.
    public void clearVisibleFlag(v0_2 viewHolder) {
        e1_2 record = (e1_2) ((k_2) this.primary).get(viewHolder);
        if (record == null) {
            return;
        }
        // Clears only bit 1, e.g. flags 13 become 12. An unknown holder is a no-op.
        record.a &= -2;
    }

    public j_2 removeFlaggedItem(v0_2 viewHolder, int flag) {
        k_2 layoutRecords = (k_2) this.primary;
        int index = layoutRecords.d(viewHolder);
        if (index >= 0) {
            e1_2 record = (e1_2) layoutRecords.i(index);
            if (record != null) {
                int flags = record.a;
                // Returns null when the holder has no record or the requested bit is not set; the
                // record is then left unchanged.
                if ((flags & flag) != 0) {
                    int remaining = flags & ~flag;
                    record.a = remaining;
                    j_2 info;
                    // Flag 4 hands back record.b and flag 8 record.c; any other flag throws.
                    if (flag == 4) {
                        info = record.b;
                    } else {
                        if (flag != 8) {
                            throw new IllegalArgumentException("Must provide flag PRE or POST");
                        }
                        info = record.c;
                    }
                    // Once neither bit 4 nor bit 8 remains, the record is removed from the map. It
                    // is cleared before going to e1_2.d.c, so it carries no stale infos.
                    if ((remaining & 12) == 0) {
                        layoutRecords.g(index);
                        record.a = 0;
                        record.b = null;
                        record.c = null;
                        e1_2.d.c(record);
                    }
                    return info;
                }
            }
        }
        return null;
    }

    public void removeViewHolder(v0_2 viewHolder) {
        r.h changedHolders = (r.h) this.secondary;
        int index = changedHolders.e() - 1;
        while (true) {
            if (index < 0) {
                break;
            }
            // Compares by reference and only the last match is marked. The slot becomes the
            // deleted marker instead of being compacted, and a = true signals that deleted slots
            // exist.
            if (viewHolder == changedHolders.f(index)) {
                Object[] values = changedHolders.c;
                Object value = values[index];
                Object deleted = r.i_2.a;
                if (value != deleted) {
                    values[index] = deleted;
                    changedHolders.a = true;
                }
                break;
            } else {
                index--;
            }
        }
        // The record is reset the same way as in removeFlaggedItem before being passed on.
        e1_2 record = (e1_2) ((k_2) this.primary).remove(viewHolder);
        if (record != null) {
            record.a = 0;
            record.b = null;
            record.c = null;
            e1_2.d.c(record);
        }
    }

    public void setPostAnimation(v0_2 viewHolder, j_2 info) {
        k_2 layoutRecords = (k_2) this.primary;
        e1_2 record = (e1_2) layoutRecords.get(viewHolder);
        if (record == null) {
            record = e1_2.a();
            layoutRecords.put(viewHolder, record);
        }
        record.c = info;
        // Sets bit 8, the bit removeFlaggedItem(holder, 8) later consumes to return info.
        record.a |= 8;
    }
*/

    /**
     * Opens count empty (-1) slots at start and shifts later slots up; the last count values fall
     * off the end. Items at start or beyond move up by count, e.g. start 2 and count 3 turns 4
     * into 7.
     */
/* Left out of the build: library internals (androidx.recyclerview, androidx.constraintlayout, media3 ExoPlayer), see README.
    public void insertGap(int start, int count) {
        int[] data = (int[]) this.primary;
        if (data == null || start >= data.length) {
            return;
        }
        int end = start + count;
        ensureCapacity(end);
        int[] current = (int[]) this.primary;
        System.arraycopy(current, start, current, end, (current.length - start) - count);
        Arrays.fill((int[]) this.primary, start, end, -1);
        List items = (ArrayList) this.secondary;
        if (items != null) {
            for (int index = items.size() - 1; index >= 0; index--) {
                b1_2 item = (b1_2) ((ArrayList) this.secondary).get(index);
                int position = item.a;
                if (position >= start) {
                    item.a = position + count;
                }
            }
        }
    }

    public void loadConstraintSet(Context context, XmlResourceParser xmlResourceParser) {
        l_2 constraintSet = new l_2();
        int attributeCount = xmlResourceParser.getAttributeCount();
        for (int attributeIndex = 0; attributeIndex < attributeCount; attributeIndex++) {
            // Only the first id attribute is used; the method returns right after it. Without an
            // id attribute nothing is stored.
            if ("id".equals(xmlResourceParser.getAttributeName(attributeIndex))) {
                String attributeValue = xmlResourceParser.getAttributeValue(attributeIndex);
                int identifier;
                // Text after '/' is resolved as an id resource. Without '/', the text after the
                // first character is parsed as a decimal id, e.g. "#12" gives 12. A one-character
                // value is logged and keeps -1.
                if (attributeValue.contains("/")) {
                    String idName = attributeValue.substring(attributeValue.indexOf(47) + 1);
                    identifier = context.getResources().getIdentifier(idName, "id", context.getPackageName());
                } else {
                    identifier = -1;
                }
                if (identifier == -1) {
                    if (attributeValue.length() > 1) {
                        identifier = Integer.parseInt(attributeValue.substring(1));
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id");
                    }
                }
                try {
                    int eventType = xmlResourceParser.getEventType();
                    y.g_2 constraint = null;
                    parsing:
                    while (true) {
                        // Event types follow XmlPullParser: 0 start document, 1 end document, 2
                        // start tag, 3 end tag.
                        if (eventType == 1) {
                            break;
                        }
                        if (eventType != 0) {
                            switch (eventType) {
                                case 2:
                                    switch (xmlResourceParser.getName()) {
                                        case "Layout":
                                            // Layout, PropertySet, Motion, CustomAttribute and
                                            // Transform only modify an open element. Before a
                                            // Constraint, Guideline or Barrier start tag they
                                            // throw.
                                            if (constraint == null) {
                                                throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                            }
                                            constraint.d.a(context, Xml.asAttributeSet(xmlResourceParser));
                                            break;
                                        case "PropertySet":
                                            if (constraint == null) {
                                                throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                            }
                                            constraint.b.a(context, Xml.asAttributeSet(xmlResourceParser));
                                            break;
                                        case "Barrier":
                                            constraint = l_2.d(context, Xml.asAttributeSet(xmlResourceParser));
                                            constraint.d.c0 = 1;
                                            break;
                                        case "Motion":
                                            if (constraint == null) {
                                                throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                            }
                                            constraint.c.a(context, Xml.asAttributeSet(xmlResourceParser));
                                            break;
                                        case "CustomAttribute":
                                            if (constraint == null) {
                                                throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                            }
                                            y.b_2.a(context, xmlResourceParser, constraint.f);
                                            break;
                                        case "Constraint":
                                            constraint = l_2.d(context, Xml.asAttributeSet(xmlResourceParser));
                                            break;
                                        case "Guideline":
                                            constraint = l_2.d(context, Xml.asAttributeSet(xmlResourceParser));
                                            constraint.d.a = true;
                                            break;
                                        case "Transform":
                                            if (constraint == null) {
                                                throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                            }
                                            constraint.e.a(context, Xml.asAttributeSet(xmlResourceParser));
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    String endName = xmlResourceParser.getName();
                                    // The closing ConstraintSet tag ends parsing. A closing
                                    // Constraint tag files the element under its own id a.
                                    if ("ConstraintSet".equals(endName)) {
                                        break parsing;
                                    } else if (endName.equalsIgnoreCase("Constraint")) {
                                        constraintSet.c.put(Integer.valueOf(constraint.a), constraint);
                                        constraint = null;
                                    }
                                    break;
                            }
                        } else {
                            xmlResourceParser.getName();
                        }
                        eventType = xmlResourceParser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ((SparseArray) this.secondary).put(identifier, constraintSet);
                return;
            }
        }
    }

    @Override
    public void A(int windowIndex, z_2 mediaPeriodId, d2.g_2 mediaLoadData) {
        // Each listener method resolves the period first, so events for unknown periods never
        // reach the handler queued through secondary.j.
        Pair pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
            ((r_2) ((m_2) this.secondary).j).c(new n0_2(this, pair, mediaLoadData, 1));
        }
    }

    @Override
    public void j(int windowIndex, z_2 mediaPeriodId, d2.g_2 mediaLoadData) {
        Pair pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
            ((r_2) ((m_2) this.secondary).j).c(new n0_2(this, pair, mediaLoadData, 0));
        }
    }

    @Override
    public void C(int windowIndex, z_2 mediaPeriodId, e2.r_2 loadEventInfo, d2.g_2 mediaLoadData) {
        Pair pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
            ((r_2) ((m_2) this.secondary).j).c(new o0_2(this, pair, loadEventInfo, mediaLoadData, 2));
        }
    }

    @Override
    public void e(int windowIndex, z_2 mediaPeriodId, e2.r_2 loadEventInfo, d2.g_2 mediaLoadData) {
        Pair pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
            ((r_2) ((m_2) this.secondary).j).c(new o0_2(this, pair, loadEventInfo, mediaLoadData, 0));
        }
    }

    @Override
    public void v(int windowIndex, z_2 mediaPeriodId, e2.r_2 loadEventInfo, d2.g_2 mediaLoadData) {
        Pair pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
            ((r_2) ((m_2) this.secondary).j).c(new o0_2(this, pair, loadEventInfo, mediaLoadData, 1));
        }
    }

    @Override
    public void E(int windowIndex, z_2 mediaPeriodId, e2.r_2 loadEventInfo, d2.g_2 mediaLoadData, IOException error, boolean wasCanceled) {
        Pair pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
            ((r_2) ((m_2) this.secondary).j).c(new c0_2(this, pair, loadEventInfo, mediaLoadData, error, wasCanceled, 1));
        }
    }
*/

    /**
     * A null period id passes through as null. Otherwise it must match an entry of holder.c by d,
     * or the whole event is dropped. A match is rewritten with Pair(holder.b, uid) as its uid. The
     * window index is offset by holder.d, e.g. 2 with d 5 gives 7.
     */
/* Left out of the build: library internals (media3 ExoPlayer), see README.
    public Pair resolveMediaPeriod(int windowIndex, z_2 mediaPeriodId) {
        q0_2 holder = (q0_2) this.primary;
        z_2 resolved = null;
        if (mediaPeriodId != null) {
            int index = 0;
            while (true) {
                if (index >= holder.c.size()) {
                    break;
                }
                if (((z_2) holder.c.get(index)).d != mediaPeriodId.d) {
                    index++;
                } else {
                    Object periodUid = mediaPeriodId.a;
                    int ignored = s1.v0_2.k;
                    resolved = mediaPeriodId.a(Pair.create(holder.b, periodUid));
                    break;
                }
            }
            if (resolved == null) {
                return null;
            }
        }
        return Pair.create(Integer.valueOf(windowIndex + holder.d), resolved);
    }
*/
}
