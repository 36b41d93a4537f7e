package com.telravan.assistant.odoo;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ActionClickListener2;
import app.ui.AppTheme;
import app.ui.AssistantToolsKt;
import app.ui.DragTouchListener;
import eu.workingwithweb.sowai.R;
import kotlin.jvm.internal.Ref;

/**
 * The overlay media player for the streams, playlists and videos found in a chat reply: a small
 * window the user drags where he likes (the place is kept in "lettore_x"/"lettore_y"), with the
 * title, "open outside" and stop. YOUTUBE plays its embed page in a WebView, the rest in the
 * framework's MediaPlayer.
 */
public final class LettoreService extends Service {
    public WindowManager wm;
    /** The window on screen, null while none is shown. */
    public LinearLayout overlay;
    public MediaPlayer player;
    public WebView webView;
    /** What the player says: loading, playing, or why it can't play. */
    public TextView status;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppTheme.applyTheme(this);
        wm = getSystemService(WindowManager.class);
    }

    /** Each start ("url", "genere", "titolo") replaces what was playing. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent != null ? intent.getStringExtra("url") : null;
        String genere = intent != null && intent.getStringExtra("genere") != null ? intent.getStringExtra("genere") : "FLUSSO";
        String titolo = intent != null && intent.getStringExtra("titolo") != null ? intent.getStringExtra("titolo") : "";
        AssistantToolsKt.startForegroundNotice(this, 5, "lettore", "Lettore", R.drawable.logo_soway,
                titolo.isEmpty() ? "Lettore" : titolo, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        if (url == null || url.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        release();
        show(url, genere, titolo);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private int dp(int value) {
        return AssistantToolsKt.dpToPx(this, value);
    }

    private void show(String url, String genere, String titolo) {
        int width = dp(288);
        int screenHeight = dp(162);
        int height = dp(40) + screenHeight;
        LinearLayout window = new LinearLayout(this);
        window.setOrientation(LinearLayout.VERTICAL);
        window.setBackground(AssistantToolsKt.buildRoundedBackground(this, Color.BLACK, 12, null));
        window.setPadding(dp(6), dp(4), dp(6), dp(6));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText(titolo);
        title.setTextColor(Color.WHITE);
        title.setSingleLine(true);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        bar.addView(barButton("\u2197", new ActionClickListener2(this, url, genere, 3)));
        bar.addView(barButton("\u2715", v -> stopSelf()));
        window.addView(bar, new LinearLayout.LayoutParams(-1, dp(34)));
        if (genere.equals("YOUTUBE")) {
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setBackgroundColor(Color.BLACK);
            webView.loadDataWithBaseURL("https://www.youtube-nocookie.com/",
                    "<!doctype html><html><head><meta name='viewport' content='width=device-width,initial-scale=1'><style>html,body{margin:0;padding:0;height:100%;background:#000;overflow:hidden}iframe{border:0;width:100%;height:100%;display:block}</style></head><body><iframe src='"
                            + url + "' allow='autoplay; encrypted-media; picture-in-picture' allowfullscreen></iframe></body></html>",
                    "text/html", "utf-8", null);
            window.addView(webView, new LinearLayout.LayoutParams(-1, screenHeight));
        } else {
            SurfaceView screen = new SurfaceView(this);
            status = new TextView(this);
            status.setTextColor(Color.WHITE);
            status.setText("Carico\u2026");
            window.addView(status);
            window.addView(screen, new LinearLayout.LayoutParams(-1, screenHeight));
            play(url, screen);
        }
        SharedPreferences prefs = getSharedPreferences("soway_deposito", 0);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = prefs.getInt("lettore_x", dp(16));
        params.y = prefs.getInt("lettore_y", dp(120));
        // Dragged by any part but its buttons and the WebView, which keep their own touches.
        window.setClickable(true);
        window.setOnTouchListener(new DragTouchListener(new Ref.FloatRef(), new Ref.FloatRef(), new Ref.IntRef(), params,
                new Ref.IntRef(), new Ref.BooleanRef(), this, getResources().getDisplayMetrics().widthPixels, width,
                getResources().getDisplayMetrics().heightPixels, height, prefs, window));
        wm.addView(window, params);
        overlay = window;
    }

    private TextView barButton(String glyph, View.OnClickListener onTap) {
        TextView button = new TextView(this);
        button.setText(glyph);
        button.setTextSize(17f);
        button.setTextColor(Color.WHITE);
        button.setPadding(dp(10), 0, dp(6), 0);
        button.setOnClickListener(onTap);
        return button;
    }

    /** Plays url in the background; the picture goes to screen once its surface exists. */
    private void play(String url, SurfaceView screen) {
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
        mp.setOnPreparedListener(ready -> {
            ready.start();
            status.setText("\u25b6  In riproduzione");
        });
        mp.setOnErrorListener((failed, what, extra) -> {
            status.setText("Non riesco a riprodurre questo flusso");
            return true;
        });
        mp.setOnCompletionListener(done -> status.setText("Finito"));
        screen.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player == mp) {
                    mp.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player == mp) {
                    mp.setDisplay(null);
                }
            }
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            status.setText("Non riesco a riprodurre questo flusso");
        }
    }

    /** Stops what plays and takes the window off the screen. */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (overlay != null) {
            try {
                wm.removeView(overlay);
            } catch (Throwable ignored) {
                // Already off the screen.
            }
            overlay = null;
        }
    }
}
