/*
 * Shows clips full screen, one per page of a horizontal ViewPager2, and plays the visible page's
 * video in an embedded WebView. onCreate decodes the clips from a JSON array in the intent into
 * reels, builds the pager, a close button and a loading label, and jumps to the requested page. If
 * no clip survives decoding, the activity finishes at once. attivaPagina releases the players of
 * every other attached page and loads a YouTube or Vimeo embed for the chosen one. onPause
 * releases every player and onResume reopens the current page, while caricaAltri starts at most
 * one background search for more clips near the end of the list.
 */
package com.telravan.assistant.odoo;

import aa.f;
import aa.i_2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.ActionTask2;
import app.ui.AssistantHelpers;
import app.ui.Clip;
import app.ui.Connection;
import app.ui.ConnectionType;
import app.ui.PanelHolder;
import app.ui.ReelAdapter;
import app.ui.ReelPageCallback;
import app.ui.ReelUpdateRunnable;
import app.ui.ThumbnailLoader;



import i7.t1_2;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.listeners.ViewActionRunner;


import org.json.JSONArray;
import org.json.JSONObject;

import app.reel.AppBridge;

import w8.a_2;
import kotlin.collections.EmptyList;
import kotlin.concurrent.ThreadsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * La pagina video: le clip a schermo intero, una per pagina. Sulla pagina
 * attiva il video si apre in un WebView incorporato.
 */
public final class ReelActivity extends Activity {

    /**
     * EXTRA_REELS carries the clips as a JSON array string, and EXTRA_DA carries the starting page
     * index, which onCreate clamps into the list's range.
     */
    private static final String EXTRA_REELS = "clip";
    private static final String EXTRA_DA = "da";

    /**
     * Start page used when the intent has no EXTRA_DA value.
     */
    public static final int DEFAULT_PAGE = 0;

    public ViewPager2 pager;
    /**
     * Built in onCreate from the filtered connections; caricaAltri does nothing while this is
     * still null.
     */
    public AppBridge adapter;

    /**
     * Indexed by adapter position: attivaPagina reads it with getOrNull, so a position past the
     * end yields null and no player is opened.
     */
    public final ArrayList reels = new ArrayList<>();

    // Una sola ricerca di altri video alla volta.
    public final AtomicBoolean caricamento = new AtomicBoolean(false);

    public TextView etichettaCaricamento;

    /**
     * Set to the pager's current item in onResume and reset to 0 in onPause.
     */
    public int currentPage;
    public final long durataScorrimento;
    public final Handler mainHandler;
    // Il GestureDetector si crea al primo uso.
    public final Lazy gestureDetector;

    public ReelActivity() {
        durataScorrimento = 330L;
        // Bound to the main looper; onPause drops every pending callback and message on it.
        mainHandler = new Handler(Looper.getMainLooper());
        ViewActionRunner crea = new ViewActionRunner(this, 14);
        // Lazy, so the detector is built on the first touch event rather than while the activity
        // is being constructed.
        gestureDetector = LazyKt.lazy(crea);
    }

    /** Una sfumatura nera che sale o scende, per leggere il testo sopra il video. */
    public static final View shade(ReelActivity activity, boolean dallAlto) {
        View view = new View(activity);
        // The gradient runs from translucent black to transparent, so with dallAlto true the top
        // edge is darkest and it fades downward.
        view.setBackground(new GradientDrawable(dallAlto ? GradientDrawable.Orientation.TOP_BOTTOM
                : GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.parseColor("#A6000000"), 0}));
        return view;
    }

    /** Ferma e distrugge il WebView della pagina, se c'e'. */
    public static void releasePlayer(PanelHolder holder) {
        // Loading about:blank before removal and destroy stops the page's playback. The holder's
        // slot is cleared even when it was already empty, so attivaPagina always sees a free slot
        // afterwards.
        WebView web = holder.webView;
        if (web != null) {
            web.loadUrl("about:blank");
            holder.lettore.removeView(web);
            web.destroy();
        }
        holder.webView = null;
    }

    /** Libera i lettori delle altre pagine e apre il video della pagina indicata. */
    public final void attivaPagina(int posizione) {
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child; if that child
        // is missing, there is nothing to walk and the method stops.
        View figlio = pager.getChildAt(0);
        RecyclerView lista;
        if (figlio instanceof RecyclerView) {
            lista = (RecyclerView) figlio;
        } else {
            lista = null;
        }
        if (lista == null) {
            return;
        }
        int childCount = lista.getChildCount();
        int i = 0;
        while (true) {
            // Reset to -1 on each pass, so a child without a holder counts as a different page and
            // is released.
            int pos = -1;
            if (i >= childCount) {
                break;
            }
            View child = lista.getChildAt(i);
            RecyclerView.ViewHolder holder = lista.getChildViewHolder(child);
            if (holder != null) {
                pos = holder.getAbsoluteAdapterPosition();
            }
            // With an offscreen limit of 1, neighbouring pages stay attached; releasing their
            // players keeps only the chosen page playing.
            if (pos != posizione) {
                RecyclerView.ViewHolder altro = lista.getChildViewHolder(child);
                if (altro instanceof PanelHolder) {
                    releasePlayer((PanelHolder) altro);
                }
            }
            i++;
        }
        // This is null when the target page is not laid out yet, and then no player is created.
        RecyclerView.ViewHolder attuale = lista.findViewHolderForAdapterPosition(posizione);
        PanelHolder panel;
        if (attuale instanceof PanelHolder) {
            panel = (PanelHolder) attuale;
        } else {
            panel = null;
        }
        if (panel == null) {
            return;
        }
        Clip clip = (Clip) CollectionsKt.getOrNull(reels, posizione);
        if (clip == null) {
            return;
        }
        String video = clip.videoUrl;
        // A clip not marked playable, or with a blank video URL, gets no player.
        if (!clip.playable || StringsKt.isBlank(video)) {
            return;
        }
        // If the page already has a WebView, the method returns, so calling it again for the same
        // page does not restart the video.
        if (panel.webView != null) {
            return;
        }
        String embed;
        if (!StringsKt.isBlank(video)) {
            // Group 1 is the video id: a youtu.be/ link followed by "abcDEF12" yields "abcDEF12".
            // Ids shorter than six characters do not match. The id is repeated as playlist so that
            // loop=1 has something to repeat.
            Pattern youtube = Pattern.compile("(?:youtube(?:-nocookie)?\\.com/(?:embed/|shorts/|watch\\?v=)|youtu\\.be/)([A-Za-z0-9_-]{6,})");
            Matcher matcher = youtube.matcher(video);
            i_2 trovato = t1_2.a(matcher, 0, video);
            String idYoutube;
            if (trovato != null) {
                idYoutube = (String) ((f) trovato.a()).get(1);
            } else {
                idYoutube = null;
            }
            if (idYoutube != null) {
                embed = "https://www.youtube-nocookie.com/embed/" + idYoutube
                        + "?autoplay=1&playsinline=1&rel=0&modestbranding=1&loop=1&playlist=" + idYoutube;
            } else {
                // Takes a numeric id of at least six digits, with or without "video/", for example
                // 1234567 from a vimeo.com/video/1234567 link.
                Pattern vimeo = Pattern.compile("vimeo\\.com/(?:video/)?(\\d{6,})");
                Matcher matcherVimeo = vimeo.matcher(video);
                i_2 trovatoVimeo = t1_2.a(matcherVimeo, 0, video);
                String idVimeo;
                if (trovatoVimeo != null) {
                    idVimeo = (String) ((f) trovatoVimeo.a()).get(1);
                } else {
                    idVimeo = null;
                }
                if (idVimeo != null) {
                    embed = "https://player.vimeo.com/video/" + idVimeo + "?autoplay=1&loop=1";
                } else {
                    embed = null;
                }
            }
        } else {
            embed = null;
        }
        // Any other host gives no embed, and no WebView is created.
        if (embed == null) {
            return;
        }
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        // Lets the embed autoplay without a tap on the page.
        web.getSettings().setMediaPlaybackRequiresUserGesture(false);
        web.setBackgroundColor(Color.BLACK);
        // La base e' l'origine del link della clip, cosi' l'embed ha un referer.
        Object base;
        try {
            URL url = new URL(clip.link);
            base = url.getProtocol() + "://" + url.getHost() + "/";
        } catch (Throwable e) {
            base = a_2.h(e);
        }
        web.loadDataWithBaseURL((String) (base instanceof e9.f ? "https://localhost/" : base),
                "<!doctype html><html><head><meta name='viewport' content='width=device-width,initial-scale=1'><style>html,body{margin:0;padding:0;height:100%;background:#000;overflow:hidden}iframe{border:0;width:100%;height:100%;display:block}</style></head><body><iframe src='"
                        + embed
                        + "' allow='autoplay; encrypted-media; picture-in-picture' allowfullscreen></iframe></body></html>",
                "text/html", "utf-8", null);
        // Stored in the holder so that releasePlayer and the early return above can find it; the
        // -1 values make it fill the player frame.
        panel.webView = web;
        panel.lettore.addView(web, new FrameLayout.LayoutParams(-1, -1));
    }

    public final void openSite(String url) {
        // A blank URL is ignored; otherwise SitoActivity opens with the URL in its "url" extra.
        if (StringsKt.isBlank(url)) {
            return;
        }
        startActivity(new Intent(this, SitoActivity.class).putExtra("url", url));
    }

    public final void loadThumbnail(String url, ImageView view) {
        // The hash's minus sign becomes "n": a hash of -12345 gives the key "reel_n12345", and
        // 6789 gives "reel_6789".
        String chiave = "reel_".concat(StringsKt.replace(String.valueOf(url.hashCode()), "-", "n", false));
        // The loader runs on a new background thread, so the UI thread never waits on the
        // download.
        ThreadsKt.thread(true, false, null, null, -1, new ThumbnailLoader(this, url, chiave, view, 1));
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent e) {
        // The detector sees every event before normal dispatch. A throw inside it is caught, so
        // the pager still receives the event below.
        try {
            ((GestureDetector) gestureDetector.getValue()).onTouchEvent(e);
        } catch (Throwable errore) {
            a_2.h(errore);
        }
        return super.dispatchTouchEvent(e);
    }

    public final int dpToPx(int dp) {
        // The result is truncated: 10 dp at density 2.75 is 27.5, which becomes 27 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** Cerca altri video quando ne restano tre o meno dopo la pagina indicata. */
    public final void caricaAltri(int pagina) {
        AppBridge af = adapter;
        // With 10 clips, page 7 leaves 3 and proceeds, but page 6 leaves 4 and returns.
        // compareAndSet also returns while an earlier search still holds the flag, as it does when
        // the adapter reports all items loaded.
        if (af == null || af.allItemsLoaded() || reels.size() - pagina > 3 || !caricamento.compareAndSet(false, true)) {
            return;
        }
        // May still be null if called before onCreate built the label.
        TextView etichetta = etichettaCaricamento;
        if (etichetta != null) {
            etichetta.setText("Cerco altri video\u2026");
            etichetta.setVisibility(View.VISIBLE);
        }
        // The search runs on a background thread and receives the adapter.
        ThreadsKt.thread(true, false, null, null, -1, new ActionTask2(this, 22, af));
    }

    public final GradientDrawable roundedBackground(int colore, int raggio) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colore);
        // The radius is given in dp and converted here.
        drawable.setCornerRadius(dpToPx(raggio));
        return drawable;
    }

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);

        String extra = getIntent().getStringExtra(EXTRA_REELS);
        // A missing extra becomes "". Parsing it then throws and takes the catch path, clip ends
        // up null, the list stays empty and the activity finishes.
        String json = extra == null ? "" : extra;
        Object letto;
        try {
            letto = new JSONArray(json);
        } catch (Throwable e) {
            letto = a_2.h(e);
        }
        JSONArray clip = (JSONArray) (letto instanceof e9.f ? null : letto);
        Collection dati;
        if (clip != null) {
            // Walks the indices 0 to length-1. Entries that are not JSON objects give null from
            // optJSONObject and are skipped.
            x9.a_2 indici = m6.a_2.y(0, clip.length());
            ArrayList lette = new ArrayList<>();
            Iterator iterator = indici.iterator();
            while (true) {
                x9.b_2 cursore = (x9.b_2) iterator;
                if (!cursore.c) {
                    break;
                }
                JSONObject object = clip.optJSONObject(cursore.nextInt());
                Clip voce;
                if (object == null) {
                    voce = null;
                } else {
                    // Missing keys fall back to the opt defaults: "" for strings, 0 for postId and
                    // false for the flags.
                    String fonteId = object.optString("fonteId");
                    int postId = object.optInt("postId");
                    String link = object.optString("link");
                    String titolo = object.optString("titolo");
                    String data = object.optString("data");
                    String copertina = object.optString("copertina");
                    String autoreChiave = object.optString("autoreChiave");
                    String autoreNome = object.optString("autoreNome");
                    String autoreIcona = object.optString("autoreIcona");
                    boolean autoreRipiego = object.optBoolean("autoreRipiego");
                    String autoreIniziali = object.optString("autoreIniziali");
                    String autoreUrl = object.optString("autoreUrl");
                    String sitoNome = object.optString("sitoNome");
                    String sitoLogo = object.optString("sitoLogo");
                    String fonte = object.optString("fonte");
                    String piattaforma = object.optString("piattaforma");
                    String videoUrl = object.optString("videoUrl");
                    boolean noleggio = object.optBoolean("noleggio");
                    boolean riproducibile = object.optBoolean("riproducibile");
                    boolean riconosciuto = object.optBoolean("riconosciuto");
                    voce = new Clip(fonteId, postId, link, titolo, data, copertina, autoreChiave, autoreNome,
                            autoreIcona, autoreRipiego, autoreIniziali, autoreUrl, sitoNome, sitoLogo, fonte,
                            piattaforma, videoUrl, noleggio, riproducibile, riconosciuto);
                }
                if (voce != null) {
                    lette.add(voce);
                }
            }
            dati = lette;
        } else {
            dati = EmptyList.INSTANCE;
        }
        reels.addAll(dati);
        // Senza clip non c'e' niente da mostrare.
        if (reels.isEmpty()) {
            finish();
            return;
        }

        // Solo i siti WordPress e WWW_NETWORK attivi forniscono altri video.
        ArrayList connessioni = AssistantHelpers.loadConnections(this);
        ArrayList gestionali = new ArrayList<>();
        int size = connessioni.size();
        int i = 0;
        while (i < size) {
            Object elemento = connessioni.get(i);
            // The index advances before the type test, so the continue below cannot loop forever
            // on the same element.
            i++;
            Connection c = (Connection) elemento;
            if (c.active) {
                ConnectionType tipo = c.type;
                if (tipo != ConnectionType.WORDPRESS && tipo != ConnectionType.WWW_NETWORK) {
                    continue;
                }
                gestionali.add(elemento);
            }
        }
        // The adapter sees only the active WordPress and WWW_NETWORK connections, in their stored
        // order.
        adapter = new AppBridge(this, gestionali);

        pager = new ViewPager2(this);
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        pager.setAdapter(new ReelAdapter(this));
        // Keeps one page on each side attached; this is why attivaPagina has to release the other
        // children.
        pager.setOffscreenPageLimit(1);
        FrameLayout radice = new FrameLayout(this);
        radice.setBackgroundColor(Color.BLACK);
        radice.addView(pager, new FrameLayout.LayoutParams(-1, -1));

        TextView chiudi = new TextView(this);
        chiudi.setText("\u2715");
        chiudi.setTextSize(19f);
        chiudi.setTextColor(Color.WHITE);
        chiudi.setBackground(roundedBackground(Color.parseColor("#66000000"), 20));
        chiudi.setPadding(dpToPx(13), dpToPx(6), dpToPx(13), dpToPx(9));
        chiudi.setOnClickListener(new listeners.ViewClickListener(this, 13));

        FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pins the close button to the top end corner, 10 dp in from each edge.
        ps.gravity = Gravity.TOP | Gravity.END;
        ps.topMargin = dpToPx(10);
        ps.rightMargin = dpToPx(10);
        radice.addView(chiudi, ps);

        // Si vede quando il rullo sta cercando altri video.
        etichettaCaricamento = new TextView(this);
        etichettaCaricamento.setTextSize(11.5f);
        etichettaCaricamento.setTextColor(Color.WHITE);
        etichettaCaricamento.setBackground(roundedBackground(Color.parseColor("#66000000"), 10));
        etichettaCaricamento.setPadding(dpToPx(12), dpToPx(5), dpToPx(12), dpToPx(6));
        // Stays hidden until caricaAltri shows it.
        etichettaCaricamento.setVisibility(View.GONE);
        FrameLayout.LayoutParams el = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        el.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        el.bottomMargin = dpToPx(8);
        radice.addView(etichettaCaricamento, el);

        setContentView(radice);

        // Clamped to the valid page range: -2 becomes 0, and 15 with 10 clips becomes 9. The range
        // is never empty because empty lists already returned above.
        int da = RangesKt.coerceIn(getIntent().getIntExtra(EXTRA_DA, DEFAULT_PAGE), 0, reels.size() - 1);
        // The false argument jumps straight to the page without a smooth scroll.
        pager.setCurrentItem(da, false);

        pager.registerOnPageChangeCallback(new ReelPageCallback(this));

        // Posted to the pager's queue, so it runs only after this setup has finished.
        pager.post(new ReelUpdateRunnable(this, 0));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Nessun video deve continuare a suonare in sottofondo.
        View figlio = pager.getChildAt(0);
        RecyclerView lista;
        if (figlio instanceof RecyclerView) {
            lista = (RecyclerView) figlio;
        } else {
            lista = null;
        }
        if (lista != null) {
            int childCount = lista.getChildCount();
            // Walks every attached holder, including the visible page.
            for (int i = 0; i < childCount; i++) {
                RecyclerView.ViewHolder holder = lista.getChildViewHolder(lista.getChildAt(i));
                if (holder instanceof PanelHolder) {
                    releasePlayer((PanelHolder) holder);
                }
            }
        }
        // Drops anything still scheduled on the main handler, so nothing queued runs while the
        // activity is paused.
        mainHandler.removeCallbacksAndMessages(null);
        currentPage = 0;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Senza video l'Activity si e' gia' chiusa in onCreate e non ha pagine.
        if (pager == null) return;
        // Riapre il video della pagina visibile, liberato in onPause.
        currentPage = pager.getCurrentItem();
        attivaPagina(currentPage);
    }
}
