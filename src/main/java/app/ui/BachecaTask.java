/*
 * Runs background work for the board activity, picked by the mode given at construction. In the
 * refresh path each followed source is handled in turn. Its logo is fetched and its category id is
 * looked up. Its posts and comments are then fetched with the text stored under "data_" plus the
 * source id, merged into one array and stored. Each fetch error is turned into a Failure by
 * ErrorHandler and dropped, so one failing source or step does not stop the rest. Totals go into
 * mutable holders that one DispatchTask reads on the UI thread after the loop.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.telravan.assistant.odoo.BachecaActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import core.Failure;
import errors.ErrorHandler;
import rangeutil.RangeUtils;
import ranges.IntIterator;
import ranges.IntRange;
import runtime.BoolRef;
import runtime.IntRef;
import app.dispatch.DispatchTask;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;
import kotlin.collections.ArraysKt;

/**
 * The mode selects the work. 0 refreshes every followed source and then posts one UI update. 1
 * trims the "rete" cache directory. 2 loads the followed sites if none are loaded, then redraws the
 * board. Any other value starts mode 0 on a thread only once.
 */
public final class BachecaTask implements Function0 {
    /**
     * Fixed at construction; invoke() switches on it on every call.
     */
    public final int mode;
    public final BachecaActivity activity;

    public BachecaTask(BachecaActivity bachecaActivity, int i) {
        this.mode = i;
        this.activity = bachecaActivity;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.mode) {
            case 0:
                BachecaActivity bachecaActivity = this.activity;
                // Holders rather than locals, so the same objects can be handed to the
                // DispatchTask posted at the end of the loop.
                IntRef fresh = new IntRef();
                BoolRef moreLogos = new BoolRef();
                Iterator it = bachecaActivity.getFollowedSources().iterator();
                while (it.hasNext()) {
                    Connection connection = (Connection) it.next();
                    String id = connection.id;
                    // Checked before the fetch so that moreLogos turns true only when a logo
                    // appears that was not cached before. A source that already had a logo never
                    // sets it.
                    boolean hadLogo = SowayUtils.loadCachedLogo(bachecaActivity, "logo_" + id + ".png") != null;
                    try {
                        SowayUtils.fetchSiteLogo(bachecaActivity, connection);
                    } catch (Throwable th) {
                        ErrorHandler.createFailure(th);
                    }
                    if (!hadLogo && SowayUtils.loadCachedLogo(bachecaActivity, "logo_" + id + ".png") != null) {
                        moreLogos.element = true;
                    }
                    try {
                        bachecaActivity.fetchCategoryId(connection);
                    } catch (Throwable th2) {
                        ErrorHandler.createFailure(th2);
                    }
                    Intrinsics.checkNotNullParameter(id, "fonteId");
                    // A missing key or a null value both leave str as "". The same str is passed
                    // to both fetchPosts and fetchComments below.
                    SharedPreferences prefs = bachecaActivity.getSharedPreferences("soway_bacheca", 0);
                    String str = "";
                    String stringOrNull = prefs.getString("data_".concat(id), "");
                    if (stringOrNull != null) {
                        str = stringOrNull;
                    }
                    try {
                        result = bachecaActivity.fetchPosts(connection, str);
                    } catch (Throwable th3) {
                        result = ErrorHandler.createFailure(th3);
                    }
                    // A failed fetch becomes an empty array, so the cast on the next line holds
                    // and the source simply adds nothing.
                    JSONArray posts = new JSONArray();
                    if (result instanceof Failure) {
                        result = posts;
                    }
                    JSONArray jsonArray = (JSONArray) result;
                    try {
                        result = bachecaActivity.fetchComments(connection, str);
                    } catch (Throwable th4) {
                        result = ErrorHandler.createFailure(th4);
                    }
                    JSONArray comments = new JSONArray();
                    if (result instanceof Failure) {
                        result = comments;
                    }
                    JSONArray commentsArr = (JSONArray) result;
                    // Walks indices 0 until length and keeps only the entries that are JSON
                    // objects. Any other entry is skipped.
                    IntRange indices = RangeUtils.until(0, commentsArr.length());
                    ArrayList arrayList = new ArrayList();
                    Iterator it2 = indices.iterator();
                    while (true) {
                        IntIterator iterator = (IntIterator) it2;
                        if (!iterator.hasNext) {
                            break;
                        }
                        JSONObject comment = commentsArr.optJSONObject(iterator.nextInt());
                        if (comment != null) {
                            arrayList.add(comment);
                        }
                    }
                    // Comments are appended to the posts array itself, so the stored list and the
                    // count hold both. For example, 3 posts and 2 comments store 5 items and add 5
                    // to fresh.
                    Iterator it3 = arrayList.iterator();
                    while (it3.hasNext()) {
                        jsonArray.put((JSONObject) it3.next());
                    }
                    // An empty result overwrites the store only when no "data_" text was saved.
                    // With saved text, the earlier stored posts stay as they were.
                    if (jsonArray.length() > 0) {
                        AssistantHelpers.storePosts(bachecaActivity, id, jsonArray);
                        fresh.element = jsonArray.length() + fresh.element;
                    } else if (StringsKt.isBlank(str)) {
                        AssistantHelpers.storePosts(bachecaActivity, id, new JSONArray());
                    }
                }
                // Posted once, after every source is done, carrying the total count and the logo
                // flag.
                bachecaActivity.runOnUiThread(new DispatchTask(bachecaActivity, fresh, moreLogos, 7));
                return Unit.INSTANCE;
            case 1:
                Context context = this.activity;
                try {
                    // mkdirs creates the folder when missing. listFiles returns null if the path
                    // cannot be listed, and then nothing is deleted.
                    File cacheDir = new File(context.getCacheDir(), "rete");
                    cacheDir.mkdirs();
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        SortComparator comparator = new SortComparator(2);
                        if (files.length != 0) {
                            // The array is copied and sorted by SortComparator(2), and files are
                            // deleted in that order.
                            files = (File[]) Arrays.copyOf(files, files.length);
                            Intrinsics.checkNotNullExpressionValue(files, "copyOf(...)");
                            if (files.length > 1) {
                                Arrays.sort(files, comparator);
                            }
                        }
                        List<? extends File> fileList = ArraysKt.asList(files);
                        Iterator it4 = fileList.iterator();
                        long totalSize = 0;
                        while (it4.hasNext()) {
                            totalSize += ((File) it4.next()).length();
                        }
                        // Delete files in sorted order until the cache is within 40 MB
                        for (File file : fileList) {
                            // 41943040 is 40 × 1024 × 1024. With a 45 MB total and a first file of
                            // 3 MB, 42 MB remain and the next file is taken too. The size is
                            // subtracted even if delete() fails.
                            if (totalSize > 41943040L) {
                                totalSize -= file.length();
                                file.delete();
                            } else {
                                break;
                            }
                        }
                    }
                } catch (Throwable th5) {
                    ErrorHandler.createFailure(th5);
                }
                return Unit.INSTANCE;
            case 2:
                BachecaActivity bachecaActivity2 = this.activity;
                try {
                    // Loads only while followedKeys is still null, so later runs of this mode do
                    // nothing.
                    if (SowayUtils.followedKeys == null) {
                        try {
                            SowayUtils.loadFollowed(bachecaActivity2);
                        } catch (Throwable th6) {
                            ErrorHandler.createFailure(th6);
                        }
                        // The cards read the list when drawn: draw them again now that it is here.
                        bachecaActivity2.runOnUiThread(bachecaActivity2::refreshFeed);
                    }
                } catch (Throwable th7) {
                    ErrorHandler.createFailure(th7);
                }
                return Unit.INSTANCE;
            default:
                BachecaActivity bachecaActivity3 = this.activity;
                // The flag is set before the thread starts, so later calls with this mode see it
                // and start nothing. The thread is started at once and is not a daemon.
                if (!bachecaActivity3.started) {
                    bachecaActivity3.started = true;
                    ThreadsKt.thread(true, false, null, null, -1, new BachecaTask(bachecaActivity3, 0));
                }
                return Unit.INSTANCE;
        }
    }
}
