package app.runner;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.util.SparseArray;
import android.view.Surface;
import android.widget.Toast;

/* Left out of the build: library internals (media3 HLS/ExoPlayer), see README.
import agents.AgentManager;

import analytics.AnalyticsHub;
import analytics.EventStamp;
import analytics.StatsEvent;
*/

import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Chat;
import app.ui.DialogActionListener;
import app.ui.Persona;
import app.ui.ResourceFactory;
import app.ui.ScreenActionCallback;
import app.ui.VoiceController;

/* Left out of the build: library internals (media3 ExoPlayer, Guava), see README.
import audio.AudioEventTask;
import audio.AudioRendererImpl;
import audio.AudioTrackConfig;

import collect.ArrayFrozenList;
import collect.ConfirmClickListener;
import collect.FrozenList;
import collect.FrozenListBuilder;
import collect.FrozenMap;
import collect.FrozenMultimap;
*/


import com.telravan.assistant.odoo.AccessoActivity;
import com.telravan.assistant.odoo.BachecaActivity;
import com.telravan.assistant.odoo.CentralinoActivity;
import com.telravan.assistant.odoo.CercaActivity;
import com.telravan.assistant.odoo.ChatBollaActivity;

/* Left out of the build: library internals (Guava, androidx.concurrent-futures, media3 ExoPlayer, androidx.core, unidentified library), see README.
import common.EntrySorter;

import concurrent.FutureBase;

import consumers.ValueConsumer;

import events.EventDispatcher;

import extract.SeekIndex;
import extract.UnseekableIndex;

import flags.FlagStore;

import fonts.FontCallback;
*/

import functions.LayoutRef;

/* Left out of the build: library internals (androidx.concurrent-futures, media3 RTSP/HLS, Firebase components, unidentified library), see README.
import futures.Completer;

import headers.HeaderBuilder;

import hls.AudioPlayer;
import hls.Playlist;
import hls.PlaylistTracker;

import hlsplaylist.PlaylistBundle;

import imaging.BitmapTarget;

import inject.LazySet;
import inject.OptionalProvider;
*/

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* Left out of the build: library internals (media3 ExoPlayer, dnsjava, Firebase components/Crashlytics), see README.
import listeners.SimpleEvent;

import media.FrameSize;
import media.MediaTimeline;
import media.ParseError;
import media.TimelinePeriod;

import org.xbill.DNS.tools.jnamed;

import playback.PlaybackInfoUpdate;

import player.DecoderStats;
import player.FlipClickListener;
import player.PlaybackState;
import player.PlayerCore;
import player.PlaylistTimeline;
import player.SourceHolder;
import player.VideoSizeEvent;

import providers.DeferredHandler;
import providers.ValueProvider;

import reports.ReportSender;
*/

import result.Failure;
import result.ResultUtils;
import result.ValuePair;

/* Left out of the build: library internals (media3 RTSP/ExoPlayer, Play Services tasks, Firebase datatransport), see README.
import rtsp.CompletionListener;
import rtsp.KeepAliveMonitor;
import rtsp.McpTools;
import rtsp.MessageSender;
import rtsp.NetworkCacheEntry;
import rtsp.PlaybackError;
import rtsp.RtpInfo;
import rtsp.RtspConnection;
import rtsp.RtspRequest;
import rtsp.SessionHeader;
import rtsp.SessionTiming;
import rtsp.TransportError;
import rtsp.ViewBinder;

import source.MediaLoader;
import source.Session;

import suppliers.InstanceSupplier;
import suppliers.TransportHolder;

import taskapi.TaskSource;

import tasks.ResponseTask;
*/

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/* Left out of the build: library internals (Firebase datatransport, media3 ExoPlayer, unidentified library), see README.
import transport.Priority;

import transportruntime.TransportRuntimeHolder;
import transportruntime.TransportTarget;

import util.Checks;
import util.MediaUtil;
import util.ValueSource;

import video.TextureSurface;
*/

/**
 * Runs one of several small jobs chosen by kind. primary and secondary hold that job's two
 * arguments, and each branch casts them to the types it expects. A kind paired with the wrong
 * objects fails with ClassCastException only when run. Any kind not listed, including negatives,
 * takes the default branch.
 */
public final class TaskRunner implements Runnable   {

    public final Object secondary;
    public final int kind;
    public final Object primary;

    /**
     * Always builds the kind 3 job, which writes data to the binder's output. The list argument is
     * not stored.
     */
/* Left out of the build: library internals (media3 RTSP), see README.
    public TaskRunner(ViewBinder viewBinder, byte[] data, List list) {
        this.kind = 3;
        this.primary = viewBinder;
        this.secondary = data;
    }
*/

    /**
     * i10 picks the branch in run(), and obj and obj2 must match the types that branch casts to.
     */
    public TaskRunner(Object obj, int i10, Object obj2) {
        this.kind = i10;
        this.primary = obj;
        this.secondary = obj2;
    }

/* Left out of the build: library internals (media3 HLS, Firebase components, unidentified library), see README.
    private final void applyBitmap() {
        Object obj = this.primary;
        BitmapTarget.deliver((BitmapTarget) obj, (Bitmap) this.secondary);
    }

    private final void cancelLoad() {
        AudioPlayer audioPlayer = (AudioPlayer) this.primary;
        Playlist playlist = (Playlist) this.secondary;
        AgentManager agentManager = audioPlayer.manager;
        Uri uri = playlist.uri;
        ((PlaylistBundle) ((PlaylistTracker) agentManager.target).tracker.bundles.get(uri)).cancel(true);
    }

    private final void resumeLoad() {
        PlaylistBundle playlistBundle = (PlaylistBundle) this.primary;
        Uri uri = (Uri) this.secondary;
        playlistBundle.loadPending = false;
        playlistBundle.load(uri);
    }

    private final void provideValue() {
        DeferredHandler deferredHandler;
        OptionalProvider optionalProvider = (OptionalProvider) this.primary;
        ValueProvider valueProvider = (ValueProvider) this.secondary;
        // The delegate starts as the EMPTY sentinel, so a second call finds it replaced and
        // throws.
        if (optionalProvider.delegate != OptionalProvider.EMPTY) {
            throw new IllegalStateException("provide() can be called only once.");
        }
        // The handler is swapped out and the delegate installed together under the lock. The
        // handler is then called after the lock is released.
        synchronized (optionalProvider) {
            deferredHandler = optionalProvider.handler;
            optionalProvider.handler = null;
            optionalProvider.delegate = valueProvider;
        }
        deferredHandler.handle(valueProvider);
    }

    private final void addPendingItem() {
        LazySet lazySet = (LazySet) this.primary;
        ValueProvider valueProvider = (ValueProvider) this.secondary;
        // Under the set's lock, a provider is queued while values is still null. Once values
        // exists, the provider is resolved immediately.
        synchronized (lazySet) {
            if (lazySet.values == null) {
                lazySet.providers.add(valueProvider);
            } else {
                lazySet.values.add(valueProvider.get());
            }
        }
    }
*/

    private final void handleCentralinoResult() {
        CentralinoActivity centralinoActivity_Ext = (CentralinoActivity) this.primary;
        Chat intercomState = (Chat)this.secondary;

        centralinoActivity_Ext.refreshCallButtons(intercomState);
    }

    private final void showErrorToast() {
        BachecaActivity threadActivity = (BachecaActivity) this.primary;
        Throwable e10 = (Throwable)this.secondary;
        String message = e10.getMessage();
        if (message == null) {
            message = "Non riesco a seguire.";
        }
        Toast.makeText(threadActivity, message, Toast.LENGTH_LONG).show();
    }

    private final void showAddResult() {
        CercaActivity cercaActivity_Ext = (CercaActivity) this.secondary;

        Object obj = this.primary;
        // obj is either a Failure or a Persona. Success saves and announces the person, and a
        // failure is reported below instead.
        if (obj instanceof Failure)    {
        }
        else {
            Persona participantProfile = (Persona)obj;
            AssistantHelpers.savePersona(cercaActivity_Ext,participantProfile);
            AssistantToolsKt.showToast(cercaActivity_Ext, "Aggiunto: "+participantProfile.nome);
        }
        // exceptionOrNull returns null on success, so at most one of the two toasts is shown.
        Throwable th = ResultUtils.exceptionOrNull(obj);
        if (th != null) {
            String message = th.getMessage();
            // A null message is shown as empty, and the text is shortened by StringsKt.take
            // with limit 150.
            AssistantToolsKt.showToast(cercaActivity_Ext, "Non aggiunto: "+ StringsKt.take(message == null ? "" : message, 150));
        }
    }

    private final void showChannelListError() {
        ChatBollaActivity bollaActivity = (ChatBollaActivity) this.primary;
        Throwable elencoError = (Throwable)this.secondary;

        String errorMessage = elencoError.getMessage();
        // A non-null message is shortened with limit 80. A null one is concatenated as the text
        // "null".
        AssistantToolsKt.showToast(bollaActivity, "Non riesco a leggere l'elenco: " + (errorMessage != null ? StringsKt.take(errorMessage, 80) : null));
    }

    private final void showAccessError() {
        AccessoActivity accessoActivity = (AccessoActivity) this.secondary;

        // On success, obj is the string passed to openBrowser.
        Object obj = this.primary;
        if (obj instanceof Failure)    {
        }
        else {
            accessoActivity.openBrowser((String)obj);
        }
        Throwable th = ResultUtils.exceptionOrNull(obj);
        if (th != null) {
            AssistantToolsKt.showToast(accessoActivity, "Non riesco a preparare l'accesso: " + th.getMessage());
        }
    }

    private final void requestPermission() {
        Context context = (Context) this.primary;
        kotlin.jvm.internal.Ref.ObjectRef layoutRef = (kotlin.jvm.internal.Ref.ObjectRef) this.secondary;
        ScreenActionCallback screenActionCallback = new ScreenActionCallback(context, 0, layoutRef);
        VoiceController.startListening(context, new ResourceFactory(4), screenActionCallback);
    }

/* Left out of the build: library internals (media3 ExoPlayer), see README.
    private final void handleSurfaceUpdate() {
        EventDispatcher eventDispatcher = (EventDispatcher) this.primary;
        DecoderStats decoderStats = (DecoderStats)this.secondary;
        synchronized (decoderStats) {
        }

        AnalyticsHub analyticsHub = eventDispatcher.listener.player.analytics;
        EventStamp session = analyticsHub.createEventTime(((Session)analyticsHub.periodQueue.readingPeriod));
        analyticsHub.sendEvent(session, 1013, new SimpleEvent(28));
    }

    private final void postAudioEvent() {
        int i10 = 2;
        ConfirmClickListener confirmClickListener = (ConfirmClickListener) this.primary;
        AudioTrackConfig audioTrackConfig = (AudioTrackConfig)this.secondary;

        AudioRendererImpl audioRenderer = (AudioRendererImpl) confirmClickListener.target;
        EventDispatcher eventDispatcher = audioRenderer.eventDispatcher;
        Handler handler = eventDispatcher.handler;
        // With no handler on the dispatcher, the event is not posted.
        if (handler != null) {
            handler.post(new AudioEventTask(eventDispatcher, audioTrackConfig, i10));
        }
    }
*/

    @Override
    public final void run() {
        boolean z4;
        int i10 = this.kind;
        // -9223372036854775807L is Long.MIN_VALUE + 1. It serves as the unset time here, as for
        // the cleared seek position and the unknown duration below.
        long timelineChangeTime = -9223372036854775807L;
        boolean z;
        int i11 = 1;
        switch (i10) {
/* Left out of the build: library internals (Firebase components/Crashlytics/datatransport, androidx.concurrent-futures, androidx.core, media3 ExoPlayer/RTSP/HLS/UI, Guava, Play Services tasks, dnsjava, unidentified library), see README.
            case 0: {
                ImageLoadTask imageLoadTask = (ImageLoadTask) this.primary;
                Runnable runnable = (Runnable) this.secondary;
                // The priority and StrictMode policy are applied to the current thread before the
                // task runs, and they stay in place after it returns.
                android.os.Process.setThreadPriority(imageLoadTask.threadPriority);
                StrictMode.ThreadPolicy threadPolicy = imageLoadTask.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            }
            case 1: {
                Callable callable = (Callable) this.primary;
                Completer completer = (Completer)this.secondary;
                try {
                    Object objCall = callable.call();
                    // A null result is replaced by the FutureBase.NULL sentinel. The
                    // compare-and-set below expects null as the unset value, so a raw null result
                    // would be indistinguishable from unset.
                    SettableResult settableResult = (SettableResult) completer.future;
                    if (objCall == null)
                        objCall = FutureBase.NULL;
                    // The compare-and-set succeeds only if the future has no value yet. If a value
                    // is already set, this result is dropped and no completion runs.
                    if (FutureBase.ATOMIC_HELPER.casValue(settableResult, null, objCall))
                        FutureBase.complete(settableResult);
                    return;
                } catch (Exception e10) {
                    // Exceptions from the callable fail the future instead of escaping run().
                    completer.setException(e10);
                    return;
                }
            }
            case 2: {
                ResponseTask responseTask = (ResponseTask) this.primary;
                FrozenList lines = (FrozenList) this.secondary;
                FrozenMap emptyHeaders = FrozenMap.EMPTY;
                RtspConnection connection = (RtspConnection) responseTask.owner;
                connection.getClass();
                MessageSender messageSender = connection.messageSender;
                SparseArray pendingRequests = connection.pendingRequests;
                Pattern pattern = NetworkCacheEntry.RESPONSE_PATTERN;
                // A status line means a response to one of our requests; anything else is a request from the server.
                if (pattern.matcher((CharSequence) lines.get(0)).matches()) {
                    Matcher statusMatcher = pattern.matcher((CharSequence) lines.get(0));
                    // A second matcher is run because group() needs a successful match on the same
                    // matcher.
                    Checks.checkArgument(statusMatcher.matches());
                    String statusGroup = statusMatcher.group(1);
                    statusGroup.getClass();
                    int statusCode = Integer.parseInt(statusGroup);
                    // Header lines run from after the first line up to the first blank line, and
                    // the body is everything after that blank line. A message with no blank line
                    // after the first line fails checkArgument. For example, ["RTSP/1.0 200 OK",
                    // "CSeq: 3", "", "v=0"] gives blankIndex 2, one header line and body "v=0".
                    int blankIndex = lines.indexOf("");
                    boolean z2 = blankIndex > 0;
                    Checks.checkArgument(z2);
                    List headerLines = lines.subList(1, blankIndex);
                    HeaderBuilder headerBuilder = new HeaderBuilder(5);
                    headerBuilder.addAll(headerLines);
                    CompletionListener completionListener = new CompletionListener(headerBuilder);
                    String str = NetworkCacheEntry.LINE_BREAK;
                    EntrySorter bodyJoiner = new EntrySorter(str);
                    List bodyLines = lines.subList(blankIndex + 1, lines.size());
                    String body = bodyJoiner.join(bodyLines);
                    String cseqValue = completionListener.get("CSeq");
                    cseqValue.getClass();
                    // cseq and the status code are parsed before the try below. A missing or
                    // non-numeric CSeq therefore throws out of run() instead of being reported
                    // through dispatchError.
                    int cseq = Integer.parseInt(cseqValue);
                    Completer sessionListener = connection.sessionListener;
                    // A response whose CSeq matches no pending request is ignored.
                    RtspRequest request = (RtspRequest) pendingRequests.get(cseq);
                    if (request != null) {
                        // The pending entry is removed before handling, so a repeated response
                        // with the same CSeq finds nothing and is ignored.
                        pendingRequests.remove(cseq);
                        int method = request.method;
                        try {
                            switch (statusCode) {
                                case 200:
                                    switch (method) {
                                        case 1:
                                            break;
                                        case 2:
                                            responseTask.onDescribeResponse(new ResponseTask(completionListener, 5, McpTools.parse(body)));
                                            break;
                                        case 3:
                                            break;
                                        case 4: {
                                            // The list comes from the Public header. An empty list
                                            // is taken as allowing method 2, while a non-empty
                                            // list without it fails the session. This only happens
                                            // while no keep-alive exists.
                                            FrozenList publicMethods = FrozenList.copyOf(NetworkCacheEntry.parsePublicHeader(completionListener.get("Public")));
                                            if (connection.keepAlive == null) {
                                                if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                                    sessionListener.fail("DESCRIBE not supported.", null);
                                                } else {
                                                    Uri uri = connection.uri;
                                                    messageSender.sendRequest(messageSender.createRequest(2, connection.sessionId, emptyHeaders, uri));
                                                }
                                            }
                                            break;
                                        }
                                        case 5:
                                            responseTask.onPauseResponse();
                                            break;
                                        case 6: {
                                            String rangeValue = completionListener.get("Range");
                                            // A missing Range header falls back to
                                            // SessionTiming.DEFAULT.
                                            SessionTiming timing = rangeValue == null ? SessionTiming.DEFAULT : SessionTiming.parse(rangeValue);
                                            ArrayFrozenList trackInfos;
                                            try {
                                                String rtpInfoValue = completionListener.get("RTP-Info");
                                                // An RTP-Info header that fails to parse is treated
                                                // like an absent one. The result is an empty track
                                                // list rather than an error.
                                                trackInfos = rtpInfoValue == null ? ArrayFrozenList.EMPTY : RtpInfo.parseList(connection.uri, rtpInfoValue);
                                            } catch (ParseError unused) {
                                                trackInfos = ArrayFrozenList.EMPTY;
                                            }
                                            FrozenList trackInfoList = FrozenList.copyOf(trackInfos);
                                            int state = connection.state;
                                            if (state != 1 && state != 2) {
                                                z4 = false;
                                            } else {
                                                z4 = true;
                                            }
                                            // Allowed only from state 1 or 2. Any other state
                                            // throws IllegalStateException, which the catch below
                                            // does not handle.
                                            Checks.checkState(z4);
                                            connection.state = 2;
                                            if (connection.keepAlive == null) {
                                                // The keep-alive period is half the session timeout,
                                                // so 60000 ms gives 30000 ms. The monitor is created
                                                // only once per connection and started only if not
                                                // already running.
                                                long j = connection.sessionTimeoutMs / 2;
                                                KeepAliveMonitor keepAliveMonitor = new KeepAliveMonitor(connection, j);
                                                connection.keepAlive = keepAliveMonitor;
                                                if (!keepAliveMonitor.running) {
                                                    keepAliveMonitor.running = true;
                                                    keepAliveMonitor.handler.postDelayed(keepAliveMonitor, j);
                                                }
                                            }
                                            // Any pending seek position is cleared once playback
                                            // start is reported.
                                            connection.pendingSeekPositionUs = -9223372036854775807L;
                                            connection.playbackListener.onPlaybackStarted(MediaUtil.msToUs(timing.startTimeMs), trackInfoList);
                                            break;
                                        }
                                        case 7:
                                            break;
                                        case 8:
                                            break;
                                        case 9:
                                            break;
                                        case 10: {
                                            String sessionValue = completionListener.get("Session");
                                            String transportValue = completionListener.get("Transport");
                                            if (sessionValue == null || transportValue == null) {
                                                // This ParseError is caught below and reported
                                                // through dispatchError.
                                                throw ParseError.of("Missing mandatory session or transport header", null);
                                            }
                                            SessionHeader sessionHeader = NetworkCacheEntry.parseSessionHeader(sessionValue);
                                            // Rejected once the state is -1. The session id and
                                            // timeout are stored before continueSetup is called.
                                            Checks.checkState(connection.state != -1);
                                            connection.state = 1;
                                            connection.sessionId = (String) sessionHeader.sessionId;
                                            connection.sessionTimeoutMs = sessionHeader.timeoutMs;
                                            connection.continueSetup();
                                            break;
                                        }
                                        case 11:
                                            break;
                                        case 12:
                                            break;
                                        default:
                                            // An unknown method code throws IllegalStateException,
                                            // which the catch below does not handle.
                                            throw new IllegalStateException();
                                    }
                                    break;
                                case 301:
                                case 302:
                                    // A redirect resets the state to 0 unless the state is -1.
                                    if (connection.state != -1) {
                                    connection.state = 0;
                                    }
                                    String location = completionListener.get("Location");
                                    if (location == null) {
                                        sessionListener.fail("Redirection without new location.", null);
                                    } else{
                                        Uri uriParse = Uri.parse(location);
                                        // Credentials embedded in the new location are stripped
                                        // from the stored uri and kept separately in credentials.
                                        connection.uri = NetworkCacheEntry.stripCredentials(uriParse);
                                        connection.credentials = NetworkCacheEntry.parseCredentials(uriParse);
                                        Uri uri2 = connection.uri;
                                        // The redirect is followed by sending request 2 to the new
                                        // uri with the current session id.
                                        messageSender.sendRequest(messageSender.createRequest(2, connection.sessionId, emptyHeaders, uri2));
                                    }
                                    break;
                                case 401:
                                    // Authentication is retried at most once per connection. A
                                    // second 401 after the retry, or any 401 without credentials,
                                    // is reported as "<method> 401".
                                    if (connection.credentials != null) {
                                        if (connection.hasRetriedAuth) {
                                            RtspConnection.dispatchError(connection, new PlaybackError(NetworkCacheEntry.methodName(method) + " " + statusCode));
                                        } else {
                                            String authHeaderName = CompletionListener.normalizeName("WWW-Authenticate");
                                            FrozenList authHeaders = completionListener.headers.get(authHeaderName);
                                            if (authHeaders.isEmpty()) {
                                                throw ParseError.of("Missing WWW-Authenticate header in a 401 response.", null);
                                            }
                                            // Challenges are parsed in order and the loop stops at
                                            // the first one with scheme 2. If none has it, the
                                            // last one parsed stays in authInfo.
                                            for (int i14 = 0; i14 < authHeaders.size(); i14++) {
                                                connection.authInfo = NetworkCacheEntry.parseAuthHeader((String) authHeaders.get(i14));
                                                if (connection.authInfo.scheme == 2) {
                                                    break;
                                                }
                                            }
                                            messageSender.retryLastRequest();
                                            connection.hasRetriedAuth = true;
                                        }
                                    } else {
                                        RtspConnection.dispatchError(connection, new PlaybackError(NetworkCacheEntry.methodName(method) + " " + statusCode));
                                    }
                                    break;
                                case 461:
                                    String methodName = NetworkCacheEntry.methodName(method);
                                    String transportHeader = request.headers.get("Transport");
                                    transportHeader.getClass();
                                    // A 461 becomes a TransportError only when request 10 was
                                    // rejected and its own Transport header did not contain "TCP".
                                    // Every other 461 is a plain PlaybackError.
                                    PlaybackError playbackError = (method != 10 || transportHeader.contains("TCP"))
                                            ? new PlaybackError(methodName + " " + statusCode) : new TransportError(methodName + " " + statusCode);
                                    RtspConnection.dispatchError(connection, playbackError);
                                    break;
                                default:
                                    RtspConnection.dispatchError(connection, new PlaybackError(NetworkCacheEntry.methodName(method) + " " + statusCode));
                            }
                        } catch (IllegalArgumentException | ParseError e11) {
                            // IllegalArgumentException also covers NumberFormatException from
                            // parsing inside the try. It and ParseError end the request with a
                            // PlaybackError instead of escaping. IllegalStateException from the
                            // state checks is not caught here.
                            RtspConnection.dispatchError(connection, new PlaybackError(e11));
                        }
                    }
                } else {
                    // Requests from the server are answered with 405 Method Not Allowed.
                    Matcher requestMatcher = NetworkCacheEntry.REQUEST_PATTERN.matcher((CharSequence) lines.get(0));
                    Checks.checkArgument(requestMatcher.matches());
                    String methodGroup = requestMatcher.group(1);
                    methodGroup.getClass();
                    // The method and URI are parsed only so that invalid values throw. Their
                    // results and the joined body are not used.
                    NetworkCacheEntry.parseMethod(methodGroup);
                    String uriGroup = requestMatcher.group(2);
                    uriGroup.getClass();
                    Uri.parse(uriGroup);
                    int blankIndex2 = lines.indexOf("");
                    boolean z5 = blankIndex2 > 0;
                    Checks.checkArgument(z5);
                    List headerLines2 = lines.subList(1, blankIndex2);
                    HeaderBuilder requestHeaderBuilder = new HeaderBuilder(5);
                    requestHeaderBuilder.addAll(headerLines2);
                    CompletionListener requestHeaders = new CompletionListener(requestHeaderBuilder);
                    String str3 = NetworkCacheEntry.LINE_BREAK;
                    List bodyLines2 = lines.subList(blankIndex2 + 1, lines.size());
                    EntrySorter bodyJoiner2 = new EntrySorter(str3);
                    bodyJoiner2.join(bodyLines2);
                    String requestCseqValue = requestHeaders.get("CSeq");
                    requestCseqValue.getClass();

                    int cseq = Integer.parseInt(requestCseqValue);
                    RtspConnection owner = (RtspConnection) messageSender.second;
                    // The reply echoes the request's CSeq and carries the owner's user agent and
                    // session id.
                    HeaderBuilder responseHeaderBuilder = new HeaderBuilder(owner.userAgent, cseq, owner.sessionId);
                    CompletionListener responseHeaderList = new CompletionListener(responseHeaderBuilder);
                    MessageSender response405 = new MessageSender();
                    response405.number = 405;
                    response405.first = responseHeaderList;
                    response405.second = "";

                    int i16 = response405.number;
                    CompletionListener responseHeaders = (CompletionListener) response405.first;
                    // Every reply must carry a CSeq.
                    Checks.checkArgument(responseHeaders.get("CSeq") != null);
                    FrozenListBuilder lineBuilder = new FrozenListBuilder(4);
                    String statusText;
                    // Status text exists only for the listed codes. Any other code throws
                    // IllegalArgumentException.
                    switch (i16) {
                        case 200:
                            statusText = "OK";
                            break;
                        case 301:
                            statusText = "Move Permanently";
                            break;
                        case 302:
                            statusText = "Move Temporarily";
                            break;
                        default:
                            if (i16 == 400) {
                                statusText = "Bad Request";
                            } else{
                                if (i16 == 401) {
                                    statusText = "Unauthorized";
                                } else{
                                    if (i16 == 404) {
                                        statusText = "Not Found";
                                    } else{
                                        if (i16 == 405) {
                                            statusText = "Method Not Allowed";
                                        } else{
                                            if (i16 == 500) {
                                                statusText = "Internal Server Error";
                                            } else{
                                                if (i16 == 505) {
                                                    statusText = "RTSP Version Not Supported";
                                                } else{
                                                    switch (i16) {
                                                        case 454:
                                                            statusText = "Session Not Found";
                                                            break;
                                                        case 455:
                                                            statusText = "Method Not Valid In This State";
                                                            break;
                                                        case 456:
                                                            statusText = "Header Field Not Valid";
                                                            break;
                                                        case 457:
                                                            statusText = "Invalid Range";
                                                            break;
                                                        case 461:
                                                            statusText = "Unsupported Transport";
                                                            break;
                                                        default:
                                                            throw new IllegalArgumentException();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    }
                    Locale locale = Locale.US;
                    // The reply is laid out as the status line, one "name: value" line per header
                    // value, a blank line, and the body, which is empty for this 405.
                    lineBuilder.add("RTSP/1.0 " + i16 + " " + statusText);
                    FrozenMultimap headerMap = responseHeaders.headers;

                    Iterator it = headerMap.map.keySet().frozenIterator();
                    while (it.hasNext()) {
                        String str8 = (String) it.next();
                        // Formatting with Locale.US keeps the header lines independent of the
                        // device locale.
                        FrozenList headerValues = headerMap.get(str8);
                        for (int i18 = 0; i18 < headerValues.size(); i18++)
                            lineBuilder.add(String.format(Locale.US, "%s: %s", str8, headerValues.get(i18)));
                    }
                    lineBuilder.add("");
                    lineBuilder.add((String) response405.second);
                    ArrayFrozenList responseMessage = lineBuilder.build();

                    owner.sender.send(responseMessage);
                    // Raises the next CSeq we send above the one the server used. For example,
                    // number 4 and an incoming CSeq of 7 give 8; a lower incoming CSeq leaves it
                    // unchanged.
                    messageSender.number = Math.max(messageSender.number, cseq + 1);
                }
                return;
            }
            case 3: {
                ViewBinder viewBinder = (ViewBinder) this.primary;
                byte[] bArr = (byte[])this.secondary;

                viewBinder.getClass();
                try {
                    viewBinder.output.write(bArr);
                } catch (Exception e12) {
                    return;
                }
                return;
            }
            case 4: {
                FontCallback fontCallback = (FontCallback) this.primary;
                Typeface typeface = (Typeface) this.secondary;
                fontCallback.onTypefaceRetrieved(typeface);
                return;
            }
            case 5: {
                MediaLoader mediaLoader = (MediaLoader)this.primary;
                SeekIndex seekIndex = (SeekIndex)this.secondary;
                // With ICY headers present, the source is given an unseekable index of unknown
                // duration. durationUs is still taken from the original index.
                if (mediaLoader.icyHeaders == null) {
                    mediaLoader.seekIndex = seekIndex;
                } else {
                    mediaLoader.seekIndex = new UnseekableIndex(-9223372036854775807L);
                }
                mediaLoader.durationUs = seekIndex.getDurationUs();
                // The source counts as live when the length is unknown and the index has no
                // duration. dataType is then 7, otherwise 1.
                boolean z7 = !mediaLoader.lengthKnown && seekIndex.getDurationUs() == -9223372036854775807L;
                mediaLoader.isLive = z7;
                mediaLoader.dataType = z7 ? 7 : i11;
                // The first index finishes preparation; later ones report refreshed info to the
                // listener.
                if (mediaLoader.prepared) {
                    mediaLoader.listener.onSourceInfoRefreshed(mediaLoader.durationUs, seekIndex.isSeekable(), mediaLoader.isLive);
                } else {
                    mediaLoader.finishPrepare();
                }
                return;
            }
            case 6: {
                FlagStore flagStore = (FlagStore) this.primary;
                String str = (String) this.secondary;
                flagStore.put(str, Boolean.FALSE);
                return;
            }
            case 7: {
                InstanceSupplier supplier = (InstanceSupplier) this.primary;
                TaskSource consumer = (TaskSource) this.secondary;

                try {
                    // Failures from the supplier go to the task as an exception instead of
                    // escaping run().
                    Object newInstance = supplier.get();
                    consumer.setResult(newInstance);
                } catch (Exception e13) {
                    consumer.task.trySetException(e13);
                }
                return;
            }
            case 8: {
                EventDispatcher eventDispatcher = (EventDispatcher) this.primary;
                FrameSize frameSize = (FrameSize) this.secondary;

                PlayerCore playerCore = eventDispatcher.listener.player;
                // The size is stored before listeners get event 25, so a listener reading
                // videoSize sees the new value.
                playerCore.videoSize = frameSize;
                playerCore.listeners.send(25, new VideoSizeEvent(frameSize));
                return;
            }
            case 9: {
                EventDispatcher eventDispatcher = (EventDispatcher) this.primary;
                DecoderStats decoderStats = (DecoderStats) this.secondary;
                // The empty synchronized block waits for any thread holding the stats lock and
                // makes its writes visible before the stats are passed to the event.
                synchronized (decoderStats) {
                }
                AnalyticsHub analyticsHub = eventDispatcher.listener.player.analytics;
                EventStamp session = analyticsHub.createEventTime(((Session)analyticsHub.periodQueue.readingPeriod));
                analyticsHub.sendEvent(session, 1020, new StatsEvent(session, decoderStats, 1));
                return;
            }
            case 10: {
                TextureSurface textureSurface = (TextureSurface)this.primary;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.secondary;
                SurfaceTexture surfaceTexture2 = textureSurface.surfaceTexture;
                Surface surface = textureSurface.surface;

                // The new surface is installed and handed to every listener before the old texture
                // and surface are released. This way listeners are moved off the old ones before
                // release.
                Surface surface2 = new Surface(surfaceTexture);
                textureSurface.surfaceTexture = surfaceTexture;
                textureSurface.surface = surface2;
                Iterator it2 = textureSurface.listeners.iterator();
                while (it2.hasNext()) {
                    ((FlipClickListener)it2.next()).player.setVideoOutput(surface2);
                }
                if (surfaceTexture2 != null) surfaceTexture2.release();
                if (surface != null) surface.release();
                return;
            }
            case 11: {
                ReportSender reportSender = (ReportSender) this.primary;
                CountDownLatch countDownLatch = (CountDownLatch) this.secondary;

                try {
                    TransportHolder transportHolder = reportSender.transportHolder;
                    TransportTarget target = ((TransportTarget) transportHolder.transport).withPriority(Priority.HIGHEST);
                    TransportRuntimeHolder.getInstance().uploader.upload(target,i11);
                } catch (Exception e2) {
                }
                // countDown runs whether or not the upload throws, so a thread waiting on the
                // latch is always released.
                countDownLatch.countDown();
                return;
            }
            case 12: {
                ValueSource valueSource = (ValueSource) this.primary;
                ValueConsumer valueConsumer = (ValueConsumer) this.secondary;
                valueConsumer.accept(valueSource.get());
                return;
            }
            case 13:
                jnamed.a((jnamed) this.primary, (Socket) this.secondary);
                return;
            // jobFinished with false tells the system not to reschedule the job.
            case 14:
                ((JobService) this.primary).jobFinished((JobParameters) this.secondary, false);
                return;
            case 15: {
                PlayerCore playerCore = (PlayerCore) this.primary;
                PlaybackInfoUpdate update = (PlaybackInfoUpdate) this.secondary;

                // An update is applied only once every pending operation has been acknowledged.
                // For example, 2 pending and an update carrying 1 ack leave 1, and only that
                // update's discontinuity flag and reason are kept.
                playerCore.pendingOperationAcks = playerCore.pendingOperationAcks - update.operationAcks;
                if (update.hasDiscontinuity) {
                    playerCore.pendingDiscontinuityReason = update.discontinuityReason;
                    playerCore.pendingDiscontinuity = true;
                }
                if (playerCore.pendingOperationAcks == 0) {
                    MediaTimeline timeline = ((PlaybackState) update.playbackState).timeline;
                    // When the timeline goes from non-empty to empty, the masking window index
                    // drops to -1 and its position to 0.
                    if (!playerCore.playbackState.timeline.isEmpty() && timeline.isEmpty()) {
                        playerCore.maskingWindowIndex = -1;
                        playerCore.maskingWindowPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List listAsList = Arrays.asList(((PlaylistTimeline) timeline).timelines);
                        // Each child timeline replaces the timeline of the source holder at the
                        // same index, so the two counts must match.
                        Checks.checkState(listAsList.size() == playerCore.sourceHolders.size());
                        for (int i23 = 0; i23 < listAsList.size(); i23++) {
                            ((SourceHolder) playerCore.sourceHolders.get(i23)).timeline = (MediaTimeline) listAsList.get(i23);
                        }
                    }
                    if (playerCore.pendingDiscontinuity) {
                        // A pending discontinuity is reported only if the period changed or the
                        // requested position differs from the current position.
                        if (((PlaybackState)update.playbackState).periodId.equals(playerCore.playbackState.periodId) && ((PlaybackState)update.playbackState).requestedPositionUs == playerCore.playbackState.positionUs) {
                            z = false;
                        } else {
                            z = true;
                        }
                        if (z) {
                            // For an empty timeline or an ad period, the requested position is
                            // used as is. Otherwise the period's offset in its window is added:
                            // 5000000 us requested in a period starting 2000000 us into the window
                            // gives 7000000.
                            if (timeline.isEmpty() || ((PlaybackState)update.playbackState).periodId.isAd()) {
                                timelineChangeTime = ((PlaybackState)update.playbackState).requestedPositionUs;
                            } else {
                                PlaybackState playbackState = (PlaybackState)update.playbackState;
                                Session periodId = playbackState.periodId;
                                long requestedPositionUs = playbackState.requestedPositionUs;
                                Object periodUid = periodId.periodUid;
                                TimelinePeriod period = playerCore.period;
                                timeline.getPeriodByUid(periodUid, period);
                                timelineChangeTime = requestedPositionUs + period.positionInWindowUs;
                            }
                        } else {
                            timelineChangeTime = -9223372036854775807L;
                        }
                    } else {
                        timelineChangeTime = -9223372036854775807L;
                        z = false;
                    }
                    // The flag is cleared before updatePlaybackInfo, but the stored reason is not
                    // reset.
                    playerCore.pendingDiscontinuity = false;
                    playerCore.updatePlaybackInfo((PlaybackState)update.playbackState, 1, z, playerCore.pendingDiscontinuityReason, timelineChangeTime, -1, false);
                    return;
                }
                return;
            }
            case 16:
                handleSurfaceUpdate();
                return;
            case 17:
                postAudioEvent();
                return;
            case 18:
                applyBitmap();
                return;
            case 19:
                cancelLoad();
                return;
            case 20:
                resumeLoad();
                return;
            case 21:
                provideValue();
                return;
            case 22:
                addPendingItem();
                return;
*/
            case 23:
                showAccessError();
                return;
            case 24:
                requestPermission();
                return;
            case 25:
                showErrorToast();
                return;
            case 26:
                handleCentralinoResult();
                return;
            case 27:
                showAddResult();
                return;
            case 28:
                showChannelListError();
                return;
            default: {
                ArrayList elenco_Ext = (ArrayList) this.primary;
                ChatBollaActivity bollaActivity = (ChatBollaActivity) this.secondary;

                // An empty list shows a toast and no dialog.
                if (elenco_Ext.isEmpty())
                    AssistantToolsKt.showToast(bollaActivity, "Nessun canale in quell'elenco");
                else {
                    // The dialog items are the first element of each pair in list order, and the
                    // title shows the count.
                    ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(elenco_Ext, 10));
                    int size = elenco_Ext.size();
                    int index = 0;
                    while (index < size) {
                        Object item = elenco_Ext.get(index);
                        index++;
                        arrayList2.add((String) ((kotlin.Pair) item).getFirst());
                    }
                    String[] strArr2 = (String[]) arrayList2.toArray(new String[0]);
                    AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(bollaActivity).setTitle(
                            elenco_Ext.size() + " canali").setItems((CharSequence[]) strArr2, new DialogActionListener(elenco_Ext, i11, bollaActivity)).setNegativeButton("Annulla", null));
                }
                return;
            }
        }
    }
}
