/*
 * Runs one of many UI and background actions, chosen by an integer kind, on three untyped object
 * slots whose meaning depends on that kind. Each branch casts the slots to the types it expects,
 * so the caller must put the right objects in the right order. Most branches update views in the
 * app's activities: feed refreshes, comment lists, model and tool pickers, reel merging and web
 * content. Two branches do blocking network work and then hand their results back with
 * runOnUiThread, one of them by building a new DispatchTask of kind 18 that renders the partner
 * search result. Kinds outside 7 to 24 reach the default branch, which loads HTML into a WebView.
 */
package app.dispatch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.view.View;

/* Left out of the build: library internals (media3 ExoPlayer/UI), see README.
import analytics.AnalyticsHub;
import analytics.SurfaceCompat;
*/

import app.reel.AppBridge;
import app.runner.TextFormat;
/* Left out of the build: library internals (media3 ExoPlayer), see README.
import app.task.Dispatcher;
import app.task.PeriodId;
import app.task.SessionState;
*/
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Chat;
import app.ui.ChatStatus;
import app.ui.Clip;
import app.ui.SocialComment;
import app.ui.ConfigCallback;
import app.ui.Connection;
import app.ui.ConnectionGroup;
import app.ui.ConnectionType;
import app.ui.DeviceKeys;
import app.ui.FadeStepper;
import app.ui.McpClient;
import app.ui.MessageException;
import app.ui.ModelCatalog;
import app.ui.ScreenActionCallback;
import app.ui.SowayUtils;
import app.ui.SocialFeed;
import app.ui.SpeechQueue;
import app.ui.TextSetter;
import app.ui.ViewUpdateTask;
import app.ui.VoiceController;

/* Left out of the build: library internals (media3 Assertions), see README.
*/


import com.telravan.assistant.odoo.BachecaActivity;
import com.telravan.assistant.odoo.CentralinoActivity;
import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.ChatConfigActivity;
import com.telravan.assistant.odoo.ChatListActivity;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;
import com.telravan.assistant.odoo.CreaPostActivity;
import com.telravan.assistant.odoo.ReelActivity;
import com.telravan.assistant.odoo.SitoActivity;

/* Left out of the build: library internals (androidx.emoji2), see README.
import emojiconfig.EmojiConfigs;
*/

import errors.ErrorLogger;

/* Left out of the build: library internals (androidx.emoji2, Guava), see README.
import fontload.BackgroundFontLoader;

import frozen.ArrayFrozenList;
import frozen.FrozenList;
import frozen.FrozenListBuilder;
*/

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;

import mainthread.UiRunnable;

/* Left out of the build: library internals (media3 ExoPlayer), see README.
import media.Event;
*/

import org.json.JSONArray;
import org.json.JSONObject;
/* Left out of the build: library internals (dnsjava), see README.
import org.xbill.DNS.Message;
import org.xbill.DNS.SimpleResolver;
*/

/* Left out of the build: library internals (media3 ExoPlayer), see README.
import playback.McpTools;
import playback.TimelinePeriod;

import player.PlayerBase;
import player.PlayerCore;
*/

import androidx.recyclerview.widget.RecyclerView;

import result.Failure;
import result.Pair2;
import result.ResultUtils;

import runtime.BoolRef;
import runtime.IntRef;

/* Left out of the build: library internals (Firebase Messaging, unidentified library, media3 UI, Play Services tasks), see README.
import service.IntentHandler;

import state.StateEntry;
import state.StateHolder;
import state.StateOwner;
import state.StateRegistry;
import state.StateSnapshot;
import state.StateSource;

import surface.Transactions;

import sync.SyncCallback;

import tasks.CompletionSource;
*/


/* Left out of the build: library internals (media3 ExoPlayer/UI), see README.
import tracking.PeriodQueueTracker;

import video.SurfaceSyncer;
import video.SyncGroups;
*/

import androidx.viewpager2.widget.ViewPager2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Carries a kind code plus payload, value and extra, whose types are fixed only by the branch in
 * run that the kind selects; a slot of the wrong type fails with ClassCastException when run, not
 * when constructed.
 */
public final class DispatchTask implements Runnable {
   /**
    * Selects the branch in run. It is passed as the constructor's last argument, although it is
    * declared first here.
    */
   public final int kind;
   /**
    * The three slots are read only by run, and their meaning depends entirely on kind; for kind
    * 18, for example, payload is a LinearLayout, value the response and extra the
    * ChatListActivity.
    */
   public final Object payload;
   public final Object value;
   public final Object extra;

   /**
    * The argument order is payload, value, extra, kind, as in new DispatchTask(container,
    * response, activity, 18) built by the partner search branch.
    */
   public DispatchTask(Object payload, Object value, Object extra, int kind) {
      this.kind = kind;
      this.payload = payload;
      this.value = value;
      this.extra = extra;
   }

   @Override
   public final void run() {
      // Every case ends with return, so there is no fall-through, and any kind without its own
      // case is handled by the default branch.
      switch (this.kind) {
/* Left out of the build: library internals (androidx.emoji2, unidentified library, media3 ExoPlayer/UI, Firebase Messaging, dnsjava, Guava), see README.
         case 0: {
            BackgroundFontLoader fontLoader = (BackgroundFontLoader) this.payload;
            ErrorLogger callback = (ErrorLogger) this.value;
            ThreadPoolExecutor executor = (ThreadPoolExecutor) this.extra;
            try {
               // A null config means no emoji font provider. It is thrown so that it goes through
               // the same failure path below.
               FontConfig config = EmojiConfigs.create((Context) fontLoader.context);
               if (config == null) {
                  throw new RuntimeException("EmojiCompat font provider not available on this device.");
               }
               FontMetadataLoader metadataLoader = (FontMetadataLoader) config.loader;
               // The executor is set under the loader's own lock, so code holding that lock sees
               // it before load starts.
               synchronized (metadataLoader.lock) {
                  metadataLoader.executor = executor;
               }
               ((MetadataLoader) config.loader).load(new LoaderCallback(callback, executor));
            } catch (Throwable e) {
               callback.onFailed(e);
               executor.shutdown();
            }
            return;
         }
         case 1: {
            StateHolder holder = (StateHolder) this.payload;
            String label = (String) this.value;
            StateSource source = (StateSource) this.extra;
            StateEntry entry = (StateEntry) holder.binding.target;
            StateOwner owner = entry.owner;
            entry.label = label;
            StateSnapshot snapshot = source.snapshot();
            // The snapshot is cached and the owner marked dirty only when the source has one.
            // refresh runs either way.
            if (snapshot != null) {
               StateRegistry registry = owner.registry;
               int id = source.id();
               registry.cache.entries.put(id, snapshot);
               owner.dirty = true;
            }
            owner.refresh();
            return;
         }
         case 2: {
            SessionState session = (SessionState) this.payload;
            Object listener = this.value;
            Event event = (Event) this.extra;
            ((Dispatcher) listener).onFormatChanged(session.index, session.periodId, event);
            return;
         }
         case 3: {
            IntentHandler handler = (IntentHandler) this.payload;
            Intent intent = (Intent) this.value;
            CompletionSource completion = (CompletionSource) this.extra;
            try {
               handler.handleIntent(intent);
            } finally {
               completion.setResult(null);
            }
            return;
         }
         case 4:
            SimpleResolver.b((SimpleResolver) this.payload, (CompletableFuture) this.value, (Message) this.extra);
            return;
         case 5: {
            PlayerCore core = (PlayerCore) this.payload;
            FrozenListBuilder builder = (FrozenListBuilder) this.value;
            PeriodId readingPeriod = (PeriodId) this.extra;
            AnalyticsHub analytics = core.analytics;
            ArrayFrozenList queue = builder.build();
            PeriodQueueTracker tracker = analytics.queueTracker;
            McpTools player = analytics.player;
            tracker.queue = FrozenList.copyOf(queue);
            // The playing and reading periods change only for a non-empty queue. An empty queue
            // keeps the previous ones, and a null readingPeriod fails here only when the queue is
            // non-empty.
            if (!queue.isEmpty()) {
               tracker.playingPeriod = (PeriodId) queue.get(0);
               Objects.requireNonNull(readingPeriod);
               tracker.readingPeriod = readingPeriod;
            }
            // The current period is worked out only while none is set, and an existing one is
            // kept.
            if ((PeriodId) tracker.currentPeriod == null) {
               tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(player, (FrozenList) tracker.queue,
                     (PeriodId) tracker.playingPeriod, (TimelinePeriod) tracker.period);
            }
            tracker.updateTimelines(((PlayerBase) player).currentTimeline());
            return;
         }
         case 6: {
            SurfaceSyncer syncer = (SurfaceSyncer) this.payload;
            SurfaceView surfaceView = (SurfaceView) this.value;
            Runnable action = (Runnable) this.extra;
            AttachedSurfaceControl rootSurfaceControl = surfaceView.getRootSurfaceControl();
            // Without a root surface control the view is not attached, and the action is not run
            // at all.
            if (rootSurfaceControl != null) {
               // A new sync group replaces the syncer's previous one. checkState fails if the root
               // surface cannot be added to it.
               Checks.checkState((syncer.syncGroup = SyncGroups.create()).add(rootSurfaceControl, new SyncCallback(1)));
               // The action runs after the sync group exists and before the transaction is applied
               // on the next draw.
               action.run();
               SurfaceCompat.applyOnDraw(rootSurfaceControl, Transactions.create());
            }
            return;
         }
*/
         case 7: {
            // Finishes a feed check on the board screen: value holds how many new items were
            // found, and extra whether the refresh was forced.
            BachecaActivity activity = (BachecaActivity) this.payload;
            IntRef newCount = (IntRef) this.value;
            BoolRef forced = (BoolRef) this.extra;
            // The started flag is cleared before any refresh, so it is reset even when a later
            // uninitialized-property check throws.
            activity.started = false;
            // Three outcomes: new items refresh the feed and scroll to the top; no new items and
            // not forced refresh only a container with at most one child; forced always refreshes.
            // For example, a count of 0, not forced and a container with 5 children leaves the
            // feed as it is.
            if (newCount.element > 0) {
               activity.refreshFeed();
               ScrollView scrollView = activity.scrollView;
               if (scrollView == null) {
                  // Kotlin's lateinit check: it throws for an uninitialized property, so the throw
                  // null after it is never reached.
                  Intrinsics.throwUninitializedPropertyAccessException("scorri");
                  throw null;
               }
               scrollView.smoothScrollTo(0, 0);
            } else if (!forced.element) {
               ViewGroup container = activity.container;
               if (container == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("corpo");
                  throw null;
               }
               if (container.getChildCount() <= 1) {
                  activity.refreshFeed();
               }
            } else {
               activity.refreshFeed();
            }
            // The toast shows only for a count of exactly 0; a negative count takes the
            // non-positive branches above but shows no toast.
            if (newCount.element == 0) {
               Toast.makeText(activity, "Niente di nuovo", Toast.LENGTH_SHORT).show();
            }
            return;
         }
         case 8: {
            // Fills a post's reaction and comment buttons from a ChatStatus, whose owner is looked
            // up in SocialFeed.reactions to find the emoji to show.
            TextView reactionView = (TextView) this.payload;
            ChatStatus status = (ChatStatus) this.value;
            String owner = status.owner;
            TextView commentView = (TextView) this.extra;
            e9.e_2 match = null;
            // Linear scan that stops at the first entry whose first element equals owner, so with
            // duplicates the earliest entry wins; a null owner matches an entry whose first
            // element is null.
            for (Object entry : SocialFeed.reactions) {
               if (Intrinsics.areEqual(((e9.e_2) entry).first, owner)) {
                  match = (e9.e_2) entry;
                  break;
               }
            }
            String emoji = match != null ? (String) match.second : null;
            // No match, or a match whose second element is null, falls back to a default emoji.
            String label = emoji == null ? "\ud83e\udd0d" : emoji;
            int reactions = status.count;
            // With 3 reactions the text is the emoji followed by TextFormat.withCount(3, "  ");
            // with 0 it is the emoji followed by "  Reazione".
            reactionView.setText(label + (reactions > 0 ? TextFormat.withCount(reactions, "  ") : "  Reazione"));
            // The primary color is set only when owner is non-null; otherwise the view keeps
            // whatever color it already had.
            if (owner != null) {
               reactionView.setTextColor(AppTheme.colorPrimary);
            }
            int comments = status.comments;
            // Same pattern for comments: a positive count goes through withCount with the
            // speech-bubble prefix, and zero shows the prefix with "Commenta".
            commentView.setText(comments > 0 ? TextFormat.withCount(comments, "\ud83d\udcac  ") : "\ud83d\udcac  Commenta");
            return;
         }
         case 9: {
            BachecaActivity activity = (BachecaActivity) this.payload;
            // Shows the error's message in a long toast, using the string in extra only when
            // getMessage returns null.
            Throwable error = (Throwable) this.value;
            String fallback = (String) this.extra;
            String message = error.getMessage();
            Toast.makeText(activity, message != null ? message : fallback, Toast.LENGTH_LONG).show();
            return;
         }
         case 10: {
            // Rebuilds a post's comment list from scratch: removeAllViews first, so repeated runs
            // never stack old rows.
            LinearLayout list = (LinearLayout) this.payload;
            List comments = (List) this.value;
            BachecaActivity activity = (BachecaActivity) this.extra;
            list.removeAllViews();
            // An empty list gets one placeholder row, and the loop below then adds nothing.
            if (comments.isEmpty()) {
               TextView view = new TextView(activity);
               view.setText("Ancora nessun commento.");
               view.setTextSize(13.0F);
               view.setTextColor(AppTheme.colorTextSecondary);
               view.setPadding(0, activity.dp(8), 0, activity.dp(8));
               list.addView(view);
            }
            for (SocialComment comment : (List<SocialComment>) comments) {
               TextView view = new TextView(activity);
               SpannableStringBuilder builder = new SpannableStringBuilder();
               // The builder is new, so start is 0 and the span covers exactly the author;
               // StyleSpan(1) is Typeface.BOLD, so only the author appears bold before the two
               // spaces and the text.
               int start = builder.length();
               builder.append(comment.author);
               builder.setSpan(new StyleSpan(1), start, builder.length(), 0);
               builder.append("  ").append(comment.text);
               view.setText(builder);
               view.setTextSize(14.0F);
               view.setTextColor(AppTheme.colorText);
               view.setPadding(0, activity.dp(7), 0, activity.dp(7));
               list.addView(view);
            }
            return;
         }
         case 11: {
            // Replaces the comment list with a single row holding the error message, or a fixed
            // text when the message is null.
            LinearLayout list = (LinearLayout) this.payload;
            BachecaActivity activity = (BachecaActivity) this.value;
            Throwable error = (Throwable) this.extra;
            list.removeAllViews();
            TextView view = new TextView(activity);
            String message = error.getMessage();
            view.setText(message != null ? message : "Non riesco a leggere i commenti.");
            view.setTextSize(13.0F);
            view.setTextColor(AppTheme.colorTextSecondary);
            list.addView(view);
            return;
         }
         case 12: {
            // Sends a picked image to a chat: a null image string means it could not be read, and
            // only a toast is shown.
            String image = (String) this.payload;
            CentralinoActivity activity = (CentralinoActivity) this.value;
            Chat chat = (Chat) this.extra;
            if (image == null) {
               AssistantToolsKt.showToast(activity, "Non riesco a leggere l'immagine");
            } else {
               EditText input = activity.inputField;
               if (input == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("scrivi");
                  throw null;
               }
               // The typed text is read and trimmed before the field is cleared; reversing these
               // two steps would always send the default prompt.
               String typed = input.getText().toString().trim();
               TextView field = activity.inputField;
               if (field == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("scrivi");
                  throw null;
               }
               field.setText("");
               // Empty typed text is replaced by a fixed prompt asking to describe the photo; the
               // message is queued with the chat's id rather than sent here.
               SpeechQueue.enqueue(activity, chat.id, typed.length() == 0 ? "Guarda questa foto e dimmi cosa vedi." : typed, image);
               AssistantToolsKt.showToast(activity, "Mandata");
            }
            return;
         }
         case 13: {
            String reply = (String) this.payload;
            ChatBollaActivity.appendMessageView((TextView) this.value, (ChatBollaActivity) this.extra, reply);
            return;
         }
         case 14: {
            // outcome is either a model list or a Failure. The success and error checks are
            // separate ifs, so a Failure skips the picker and reaches only the error toast.
            Object outcome = this.payload;
            ChatConfigActivity activity = (ChatConfigActivity) this.value;
            EditText input = (EditText) this.extra;
            if (!(outcome instanceof Failure)) {
               List models = (List) outcome;
               if (models.isEmpty()) {
                  AssistantToolsKt.showToast(activity, "Nessun modello");
               } else {
                  // The picker gets the field and the activity through ScreenActionCallback kind
                  // 4.
                  ModelCatalog.showPicker(activity, models, new ScreenActionCallback(input, 4, activity));
               }
            }
            Throwable error = ResultUtils.exceptionOrNull(outcome);
            if (error != null) {
               AssistantToolsKt.showToast(activity, "Non riuscito: " + error.getMessage());
            }
            return;
         }
         case 15: {
            // Shows the tools a connection offers, or an error; the error branch distinguishes a
            // MessageException, shown as expired access, from any other failure, shown with its
            // message.
            Object outcome = this.payload;
            ChatConfigActivity activity = (ChatConfigActivity) this.value;
            Connection connection = (Connection) this.extra;
            String name = connection.name;
            Throwable error = ResultUtils.exceptionOrNull(outcome);
            if (error == null) {
               List tools = (List) outcome;
               if (tools.isEmpty()) {
                  AssistantToolsKt.showToast(activity, name + " non offre strumenti");
               } else {
                  // The picker's initial selection comes from the tools already configured for
                  // this connection's id in the activity's config.
                  AssistantToolsKt.showToolPicker(activity, name, tools,
                        AssistantHelpers.toolsForSource(activity.config, connection.id),
                        new ConfigCallback(activity, tools, connection, 1));
               }
            } else {
               AssistantToolsKt.showToast(activity,
                     error instanceof MessageException
                     ? name + ": l'accesso e' scaduto. Aprila in Connessioni e rientra."
                     : TextFormat.concat("Non riesco a leggere gli strumenti di ", name, ": ", error.getMessage()));
            }
            return;
         }
         case 16: {
            // Runs the partner search on the thread that runs this object: callTool's result is
            // used directly, so this blocks until it returns or throws.
            ChatListActivity activity = (ChatListActivity) this.payload;
            Connection connection = (Connection) this.value;
            LinearLayout container = (LinearLayout) this.extra;
            Object response;
            try {
               // Asks search_partners for at most 20 partners sorted by name; the 90000 argument
               // is passed through to McpClient unchanged.
               JSONObject params = new JSONObject().put("limit", 20).put("order", "name asc");
               response = McpClient.callTool(connection.baseUrl, connection.mcpToken, "search_partners", params, 90000);
            } catch (Throwable e) {
               // Any Throwable, not only I/O errors, becomes a Failure value, so kind 18 receives
               // either the response text or a Failure.
               response = ErrorLogger.createFailure(e);
            }
            // View updates are deferred to the UI thread by a new DispatchTask of kind 18 with
            // container, response and activity in its payload, value and extra slots.
            activity.runOnUiThread(new DispatchTask(container, response, activity, 18));
            return;
         }
         case 17: {
            // Registers this device's public key with the connection, then follows the connection
            // and registers the key on every active WordPress or WWW_NETWORK site, counting
            // failures. The result is posted to the UI thread as a UiRunnable.
            ChatListActivity activity = (ChatListActivity) this.payload;
            Connection connection = (Connection) this.value;
            TextView statusView = (TextView) this.extra;
            String base = connection.baseUrl;
            String token = connection.mcpToken;
            String deviceName = Build.MODEL;
            // Build.MODEL can be null, and the device name then falls back to a fixed word.
            if (deviceName == null) {
               deviceName = "telefono";
            }
            Object registration;
            try {
               // The key pair is created if needed before the encoded key is loaded; a still-null
               // key throws, and the catch below turns that into a Failure.
               DeviceKeys.ensureKeyPair();
               String key = DeviceKeys.loadPublicKeyEncoded();
               if (key == null) {
                  throw new IllegalStateException("la chiave non e' disponibile su questo telefono");
               }
               String keyFingerprint = DeviceKeys.fingerprint(key);
               JSONObject params = new JSONObject().put("device_id", DeviceKeys.getOrCreateDeviceId(activity))
                     .put("chiave_pubblica", key).put("impronta", keyFingerprint).put("nome", deviceName);
               String response = McpClient.callTool(base, token, "chiavi_pubblica", params, 90000);
               registration = new JSONObject(response);
            } catch (Throwable e) {
               registration = ErrorLogger.createFailure(e);
            }
            // Site connections are loaded and processed whatever the registration outcome was.
            ArrayList connections = AssistantHelpers.loadConnections(activity);
            ArrayList sites = new ArrayList<>();
            for (Object item : connections) {
               Connection site = (Connection) item;
               if (site.active && (site.type == ConnectionType.WORDPRESS || site.type == ConnectionType.WWW_NETWORK)) {
                  sites.add(item);
               }
            }
            // A site adds one failure when manageFollow does not report ok true, and one more if
            // any of its steps throws, so the count can be larger than the number of sites.
            IntRef failures = new IntRef();
            // The key is loaded again here; when it is null, sites are still followed but no key
            // is registered on them.
            String publicKey = DeviceKeys.loadPublicKeyEncoded();
            String fingerprint = DeviceKeys.fingerprint(publicKey);
            for (Object item : sites) {
               Connection site = (Connection) item;
               Object outcome;
               try {
                  JSONObject params = new JSONObject().put("odoo_base", base);
                  if (!SowayUtils.manageFollow(site, "dove-sono", params).optBoolean("ok")) {
                     failures.element++;
                  }
                  if (publicKey != null) {
                     int userId = SowayUtils.currentUser(site).optInt("id");
                     // Key registration on a site needs a positive user id; optInt returns 0 when
                     // id is missing, which skips it.
                     if (userId > 0) {
                        AssistantHelpers.registerKey(connection.baseUrl, AssistantHelpers.normalizeBaseUrl(site.baseUrl), userId,
                              DeviceKeys.getOrCreateDeviceId(activity), publicKey, fingerprint);
                     }
                  }
                  outcome = Unit.INSTANCE;
               } catch (Throwable e) {
                  outcome = ErrorLogger.createFailure(e);
               }
               if (ResultUtils.exceptionOrNull(outcome) != null) {
                  failures.element++;
               }
            }
            // Passes the registration result, the site list and the failure counter to the UI
            // thread as UiRunnable kind 2.
            activity.runOnUiThread(new UiRunnable(statusView, registration, sites, failures, connection, 2));
            return;
         }
         case 18: {
            // Renders the partner search result built by kind 16: response is the response String
            // or a Failure.
            LinearLayout list = (LinearLayout) this.payload;
            Serializable response = (Serializable) this.value;
            ChatListActivity activity = (ChatListActivity) this.extra;
            list.removeAllViews();
            // A Failure becomes a null body, and a body that is not valid JSON becomes a null
            // object, so both lead to the placeholder below.
            String body = (String) (response instanceof Failure ? null : response);
            JSONArray items;
            if (body != null) {
               Object parsed;
               try {
                  parsed = new JSONObject(body);
               } catch (Throwable e) {
                  parsed = ErrorLogger.createFailure(e);
               }
               JSONObject json = (JSONObject) (parsed instanceof Failure ? null : parsed);
               if (json != null) {
                  items = json.optJSONArray("items");
               } else {
                  items = null;
               }
            } else {
               items = null;
            }
            // The placeholder text depends only on whether response itself is a Failure: valid
            // JSON without items, or text that fails to parse, both show the empty-address-book
            // message.
            if (items != null && items.length() != 0) {
               // At most 6 rows: with 20 items only the first 6 indices are read, and a null entry
               // among them uses up a slot, so fewer rows may appear.
               int shown = Math.min(items.length(), 6);
               for (int i = 0; i < shown; i++) {
                  JSONObject partner = items.optJSONObject(i);
                  if (partner != null) {
                     String name = partner.optString("name");
                     // optString returns an empty string for a missing name, which is blank and
                     // gets the fallback.
                     if (StringsKt.isBlank(name)) {
                        name = "senza nome";
                     }
                     TextView view = new TextView(activity);
                     view.setText("\u2022  ".concat(name));
                     view.setTextSize(13.0F);
                     view.setTextColor(AppTheme.colorText);
                     view.setPadding(0, AssistantToolsKt.dpToPx(activity, 3), 0, 0);
                     list.addView(view);
                  }
               }
            } else {
               TextView view = new TextView(activity);
               view.setText(ResultUtils.exceptionOrNull(response) != null ? "Non sono riuscito a leggerla."
                     : "Ancora nessuno in rubrica.");
               view.setTextSize(12.0F);
               view.setTextColor(AppTheme.colorTextSecondary);
               list.addView(view);
            }
            return;
         }
         case 19: {
            // Speaks the rest of a streamed reply: payload holds the text already spoken, value
            // the full reply.
            StringBuilder alreadySpoken = (StringBuilder) this.payload;
            String reply = (String) this.value;
            Context context = (Context) this.extra;
            if (alreadySpoken.length() != 0) {
               String spoken = alreadySpoken.toString();
               // Only the part of the reply that has not been spoken yet
               reply = StringsKt.trim(StringsKt.removePrefix(reply, StringsKt.trim(spoken).toString())).toString();
            }
            if (!StringsKt.isBlank(reply)) {
               // With nothing spoken yet the whole reply goes through handleUserText; otherwise
               // only the remainder is spoken directly, after think tags are stripped.
               if (alreadySpoken.length() == 0) {
                  VoiceController.handleUserText(context, reply);
               } else if (!StringsKt.isBlank(reply)) {
                  String rest = StringsKt.trim(VoiceController.stripThinkTags(reply)).toString();
                  if (!StringsKt.isBlank(rest)) {
                     // The speaking flag, the recorded utterance and the running spokenText are
                     // updated before speech starts, and this happens even when tts is null.
                     VoiceController.speaking = true;
                     VoiceController.recordUtterance(rest);
                     VoiceController.spokenText = StringsKt.trim(VoiceController.spokenText + " " + rest).toString();
                     TextToSpeech tts = VoiceController.tts;
                     if (tts != null) {
                        tts.setOnUtteranceProgressListener(VoiceController.utteranceListener);
                        // Queue mode 1 is TextToSpeech.QUEUE_ADD, so the remainder plays after
                        // anything already queued instead of cutting it off.
                        tts.speak(rest, 1, null, "soway");
                        Handler handler = VoiceController.mainHandler;
                        // Every pending callback and message on mainHandler is dropped before
                        // FadeStepper is posted, so only one fade sequence is left running on that
                        // handler.
                        handler.removeCallbacksAndMessages(null);
                        handler.post(new FadeStepper());
                     } else {
                        // Without a TextToSpeech instance the remainder falls back to the normal
                        // handling path.
                        VoiceController.handleUserText(context, rest);
                     }
                  }
               }
            }
            // The speech queue is processed whenever it has a pending chat, even when the reply
            // was blank and nothing was spoken.
            if (SpeechQueue.oldestChatId() != null) {
               SpeechQueue.process(context);
            }
            return;
         }
         case 20: {
            // Same flow as the model picker in kind 14, except the chosen model is written into
            // the field through TextSetter kind 1.
            Object outcome = this.payload;
            ConfigActivity activity = (ConfigActivity) this.value;
            EditText input = (EditText) this.extra;
            if (!(outcome instanceof Failure)) {
               List models = (List) outcome;
               if (models.isEmpty()) {
                  AssistantToolsKt.showToast(activity, "Nessun modello");
               } else {
                  ModelCatalog.showPicker(activity, models, new TextSetter(input, 1));
               }
            }
            Throwable error = ResultUtils.exceptionOrNull(outcome);
            if (error != null) {
               AssistantToolsKt.showToast(activity, "Non riuscito: " + error.getMessage());
            }
            return;
         }
         case 21: {
            // Tool list for a connection on the connections screen, with a shorter expired-access
            // message than kind 15.
            Serializable outcome = (Serializable) this.payload;
            ConnessioniActivity activity = (ConnessioniActivity) this.value;
            Connection connection = (Connection) this.extra;
            String name = connection.name;
            Throwable error = ResultUtils.exceptionOrNull(outcome);
            if (error == null) {
               List tools = (List) outcome;
               if (tools.isEmpty()) {
                  AssistantToolsKt.showToast(activity, name + " non offre strumenti");
               } else {
                  List selected = connection.grantedAccess;
                  // The picker starts from the connection's granted tools; a null grant list
                  // preselects every offered tool, while an empty one preselects none.
                  Set enabled = selected != null ? CollectionsKt.toSet(selected) : CollectionsKt.toSet(tools);
                  AssistantToolsKt.showToolPicker(activity,
                        name + " \u00b7 cosa offre", tools,
                        enabled, new ConfigCallback(activity, connection, tools, 2));
               }
            } else {
               AssistantToolsKt.showToast(activity,
                     error instanceof MessageException
                     ? name + ": l'accesso e' scaduto, rientra"
                     : "Non riesco a leggerli: " + error.getMessage());
            }
            return;
         }
         case 22: {
            // Shows extra as the message of a status dialog titled with the connection name; the
            // close button has no listener, so it only dismisses.
            ConnessioniActivity activity = (ConnessioniActivity) this.payload;
            Connection connection = (Connection) this.value;
            String message = (String) this.extra;
            String title = "Stato di " + connection.name;
            AlertDialog.Builder builder = AssistantToolsKt.newAlertBuilder(activity).setTitle(title).setMessage(message)
                  .setPositiveButton("Chiudi", null);
            AssistantToolsKt.showStyledDialog(builder);
            return;
         }
         case 23: {
            CreaPostActivity activity = (CreaPostActivity) this.payload;
            Connection connection = (Connection) this.value;
            List categories = (List) this.extra;
            // Stores the categories under the connection id, replacing any earlier list for it,
            // and then redraws the site list.
            activity.categories.put(connection.id, categories);
            activity.renderSites();
            return;
         }
         case 24: {
            // Merges a fetched batch of clips into the reel list: it drops duplicates, groups the
            // rest by author and places each group, then updates the pager, the status label and
            // the loading flag.
            List fetched = (List) this.payload;
            ReelActivity activity = (ReelActivity) this.value;
            ArrayList reels = activity.reels;
            AppBridge bridge = (AppBridge) this.extra;
            int added;
            boolean midList = false;
            if (fetched.isEmpty()) {
               added = 0;
            } else {
               ViewPager2 pager = activity.pager;
               if (pager == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("pager");
                  throw null;
               }
               int currentItem = pager.getCurrentItem();
               // Clips are identified by sourceId and postId joined with "#", for example "a#7";
               // the set starts with every clip already in the list.
               HashSet<String> seen = new HashSet<>();
               for (Object item : reels) {
                  Clip clip = (Clip) item;
                  seen.add(clip.sourceId + "#" + clip.postId);
               }
               ArrayList fresh = new ArrayList<>();
               for (Object item : fetched) {
                  Clip clip = (Clip) item;
                  // seen.add returns false for a key already present, so this drops clips already
                  // shown as well as repeats inside the batch.
                  if (seen.add(clip.sourceId + "#" + clip.postId)) {
                     fresh.add(item);
                  }
               }
               added = 0;
               for (ConnectionGroup group : (List<ConnectionGroup>) SowayUtils.groupByAuthor(fresh)) {
                  // Backward scan for the author's last clip: after previous(), nextIndex() is the
                  // index of the element just returned.
                  ListIterator backwards = reels.listIterator(reels.size());
                  int last = -1;
                  while (backwards.hasPrevious()) {
                     if (Intrinsics.areEqual(((Clip) backwards.previous()).authorKey, group.key)) {
                        last = backwards.nextIndex();
                        break;
                     }
                  }
                  int size = reels.size();
                  int first = -1;
                  for (int i = 0; i < size; i++) {
                     if (Intrinsics.areEqual(((Clip) reels.get(i)).authorKey, group.key)) {
                        first = i;
                        break;
                     }
                  }
                  // Clips of an author already ahead of the current page go right after that author's clips
                  if (first > currentItem && last >= first) {
                     reels.addAll(last + 1, group.clips);
                     midList = true;
                  } else {
                     reels.addAll(group.clips);
                  }
                  added += group.clips.size();
               }
            }
            if (added > 0) {
               ViewPager2 pager = activity.pager;
               if (pager == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("pager");
                  throw null;
               }
               RecyclerView.Adapter adapter = pager.getAdapter();
               // A mid-list insert shifts later positions, so the adapter gets a full refresh;
               // pure appends report one range, for example 10 old clips and 3 added give start 10
               // and count 3.
               if (adapter != null && midList) {
                  adapter.notifyDataSetChanged();
               } else if (adapter != null) {
                  int start = reels.size() - added;
                  adapter.notifyItemRangeInserted(start, added);
               }
            }
            TextView statusLabel = activity.etichettaCaricamento;
            if (statusLabel != null) {
               // Nothing added and nothing more to load shows an end-of-list message, and
               // ViewUpdateTask kind 3 runs on the label 2200 ms later; any other case hides the
               // label.
               if (added == 0 && bridge.allItemsLoaded()) {
                  statusLabel.setText("Non ci sono altri video");
                  statusLabel.postDelayed(new ViewUpdateTask(statusLabel, 3), 2200L);
               } else {
                  statusLabel.setVisibility(View.GONE);
               }
            }
            // The loading flag is cleared before the follow-up request below is made.
            activity.caricamento.set(false);
            // A batch made only of duplicates adds 0, so when more items remain, the next batch is
            // requested at once from the current page.
            if (added == 0 && !bridge.allItemsLoaded()) {
               ViewPager2 pager = activity.pager;
               if (pager == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("pager");
                  throw null;
               }
               activity.caricaAltri(pager.getCurrentItem());
            }
            return;
         }
         default: {
            // Any other kind loads HTML into the site WebView; the base URL is also the history
            // URL, so relative links resolve against it.
            SitoActivity activity = (SitoActivity) this.payload;
            String baseUrl = (String) this.value;
            String html = (String) this.extra;
            WebView web = activity.web;
            if (web == null) {
               Intrinsics.throwUninitializedPropertyAccessException("web");
               throw null;
            }
            web.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", baseUrl);
            return;
         }
      }
   }
}
