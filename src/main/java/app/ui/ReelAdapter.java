/*
 * RecyclerView adapter that shows each clip as a full-screen panel. onCreateViewHolder builds a
 * black FrameLayout holding a cover image and a player frame. onBindViewHolder releases any
 * previous player, resets the cover and strips every later child. It then rebuilds the overlays:
 * two shades, a top block with the site logo, name and optional title link, and a bottom block
 * with the author row, an optional rental badge and an optional site button. onViewRecycled
 * releases the player as well, and taps go to ReelClickListener with mode 0, 1 or 2.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;

import com.telravan.assistant.odoo.ReelActivity;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Builds one full-screen panel for each entry of activity.reels; getItemCount returns that count.
 */
public final class ReelAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the reels list and the helpers used while binding: dp conversion, rounded
     * backgrounds and image loading.
     */
    public final ReelActivity activity;

    public ReelAdapter(final ReelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        // Reads the activity's list size on each call, so after that list changes this adapter
        // must be notified for the panels to match.
        return this.activity.reels.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final PanelHolder panelHolder = (PanelHolder) viewHolder;
        final ViewGroup root = panelHolder.root;
        final ReelActivity reelActivity = this.activity;
        // getOrNull returns null for a position outside the list, such as a stale position after
        // the list shrank. In that case the bind returns and leaves the panel as it was.
        final Clip reel = (Clip) CollectionsKt.getOrNull(reelActivity.reels, position);
        if (reel == null) {
            return;
        }
        final boolean hasVideo = reel.playable;
        // Releases whatever player the holder still has from its previous clip before anything is
        // rebuilt.
        ReelActivity.releasePlayer(panelHolder);
        // The cover is cleared and given a dark backdrop, so an old image is not left on a reused
        // panel. With a blank thumbnail URL, only the backdrop remains.
        panelHolder.copertina.setImageDrawable(null);
        panelHolder.copertina.setBackgroundColor(Color.parseColor("#101418"));
        // isBlank is true for an empty or whitespace-only URL, and then no thumbnail load is
        // requested.
        if (!StringsKt.isBlank(reel.getThumbnailUrl())) {
            final String thumbnailUrl = reel.getThumbnailUrl();
            reelActivity.loadThumbnail(thumbnailUrl, panelHolder.copertina);
        }
        // The first two children are the cover and the player; everything after is rebuilt.
        while (root.getChildCount() > 2) {
            root.removeViewAt(2);
        }
        // The top shade is 200 dp tall and pinned to the top (48 is Gravity.TOP). The bottom shade
        // is 230 dp and pinned to the bottom (80 is Gravity.BOTTOM). Both are added before the
        // text blocks, so they draw beneath them.
        final View topShade = ReelActivity.shade(reelActivity, true);
        final FrameLayout.LayoutParams topShadeParams = new FrameLayout.LayoutParams(-1, reelActivity.dpToPx(200));
        topShadeParams.gravity = 48;
        root.addView(topShade, topShadeParams);
        final View bottomShade = ReelActivity.shade(reelActivity, false);
        final FrameLayout.LayoutParams bottomShadeParams = new FrameLayout.LayoutParams(-1, reelActivity.dpToPx(230));
        bottomShadeParams.gravity = 80;
        root.addView(bottomShade, bottomShadeParams);
        final LinearLayout linearLayout = new LinearLayout(reelActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The right padding of 56 dp is wider than the 14 dp left padding, which keeps the top
        // block clear of the panel's right side.
        linearLayout.setPadding(reelActivity.dpToPx(14), reelActivity.dpToPx(6), reelActivity.dpToPx(56), reelActivity.dpToPx(6));
        final LinearLayout linearLayout2 = new LinearLayout(reelActivity);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        final ImageView imageView = new ImageView(reelActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackground(reelActivity.roundedBackground(Color.parseColor("#33FFFFFF"), 6));
        final String sourceId = reel.sourceId;
        final String title = reel.title;
        final String sourceLogoUrl = reel.siteLogo;
        // A cached logo, if present, shows at once. The logo URL is also requested for the same
        // view unless StringsKt.isBlank holds for it.
        final Bitmap loadCachedLogo = SowayUtils.loadCachedLogo(reelActivity, "logo_" + sourceId + ".png");
        if (loadCachedLogo != null) {
            imageView.setImageBitmap(loadCachedLogo);
        }
        if (!StringsKt.isBlank(sourceLogoUrl)) {
            reelActivity.loadThumbnail(sourceLogoUrl, imageView);
        }
        // The logo is fixed at 24 by 24 dp, beside the site name.
        linearLayout2.addView(imageView, new LinearLayout.LayoutParams(reelActivity.dpToPx(24), reelActivity.dpToPx(24)));
        final TextView textView = new TextView(reelActivity);
        textView.setText(reel.siteName);
        textView.setTextSize(12.5f);
        // -1 is 0xFFFFFFFF, opaque white, and -16777216 is 0xFF000000, opaque black, used here as
        // the shadow color. The same pair recurs in every overlay text view below.
        textView.setTextColor(-1);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setShadowLayer(6.0f, 0.0f, 1.0f, -16777216);
        textView.setPadding(reelActivity.dpToPx(8), 0, 0, 0);
        linearLayout2.addView(textView);
        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, -2));
        // The title row appears only when StringsKt.isBlank holds for neither title nor permaUrl, and a tap
        // opens the permalink. The title has width 0 and weight 1, so the arrow keeps its size
        // while the title ellipsizes after two lines.
        if (!StringsKt.isBlank(title) && !StringsKt.isBlank(reel.link)) {
            final LinearLayout linearLayout3 = new LinearLayout(reelActivity);
            linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout3.setClickable(true);
            // Mode 0 makes ReelClickListener open reel.link.
            linearLayout3.setOnClickListener(new ReelClickListener(reelActivity, reel, 0));
            linearLayout3.setPadding(0, reelActivity.dpToPx(8), 0, 0);
            final TextView textView2 = new TextView(reelActivity);
            textView2.setText(title);
            textView2.setTextSize(15.0f);
            textView2.setTypeface(Typeface.DEFAULT_BOLD);
            textView2.setTextColor(-1);
            textView2.setShadowLayer(6.0f, 0.0f, 1.0f, -16777216);
            textView2.setMaxLines(2);
            textView2.setEllipsize(TextUtils.TruncateAt.END);
            textView2.setLineSpacing(0.0f, 1.05f);
            linearLayout3.addView(textView2, new LinearLayout.LayoutParams(0, -2, 1.0f));
            final TextView textView3 = new TextView(reelActivity);
            textView3.setText("\u2192");
            textView3.setTextSize(17.0f);
            textView3.setTypeface(Typeface.DEFAULT_BOLD);
            textView3.setTextColor(-1);
            textView3.setShadowLayer(6.0f, 0.0f, 1.0f, -16777216);
            textView3.setPadding(reelActivity.dpToPx(10), 0, 0, 0);
            linearLayout3.addView(textView3, new LinearLayout.LayoutParams(-2, -2));
            linearLayout.addView(linearLayout3, new LinearLayout.LayoutParams(-1, -2));
        }
        // The top block is pinned 14 dp below the top edge. It is added after the shades, so it
        // draws above them.
        final FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(-1, -2);
        topParams.gravity = 48;
        topParams.topMargin = reelActivity.dpToPx(14);
        root.addView(linearLayout, topParams);
        final LinearLayout linearLayout4 = new LinearLayout(reelActivity);
        linearLayout4.setOrientation(LinearLayout.VERTICAL);
        linearLayout4.setPadding(reelActivity.dpToPx(14), 0, reelActivity.dpToPx(14), 0);
        final LinearLayout linearLayout5 = new LinearLayout(reelActivity);
        linearLayout5.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout5.setGravity(Gravity.CENTER_VERTICAL);
        final String authorUrl = reel.authorUrl;
        final boolean paid = reel.rental;
        final String authorName = reel.authorName;
        final String authorImageUrl = reel.authorIcon;
        // The author row takes taps, which open authorUrl, only when StringsKt.isBlank does not hold for
        // authorUrl.
        if (!StringsKt.isBlank(authorUrl)) {
            linearLayout5.setClickable(true);
            // Mode 1 makes ReelClickListener open reel.authorUrl.
            linearLayout5.setOnClickListener(new ReelClickListener(reelActivity, reel, 1));
        }
        final ImageView imageView2 = new ImageView(reelActivity);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView2.setBackground(reelActivity.roundedBackground(Color.parseColor("#55FFFFFF"), 17));
        // A remote photo is used only when authorFallback is false and the image URL is not blank.
        // Otherwise a 34 dp generated avatar is drawn from the author name, key and initials.
        if (!reel.authorFallback && !StringsKt.isBlank(authorImageUrl)) {
            // The author photo is loaded in the background, cached under a key made from the URL hash.
            final String cacheKey = "volto_".concat(StringsKt.replace(String.valueOf(authorImageUrl.hashCode()), "-", "n", false));
            // For example, a hash of -123 gives the key volto_n123. The loader thread starts at
            // once as a non-daemon thread and receives the URL, the key and the avatar view.
            ThreadsKt.thread(true, false, null, null, -1, new ThumbnailLoader(reelActivity, authorImageUrl, cacheKey, imageView2, 0));
        } else {
            final String avatarKey = reel.authorKey;
            imageView2.setImageBitmap(AssistantHelpers.makeAvatarBitmap(reelActivity.dpToPx(34), authorName, avatarKey, reel.authorInitials));
        }
        linearLayout5.addView(imageView2, new LinearLayout.LayoutParams(reelActivity.dpToPx(34), reelActivity.dpToPx(34)));
        final TextView textView4 = new TextView(reelActivity);
        textView4.setText(authorName);
        textView4.setTextSize(15.0f);
        textView4.setTextColor(-1);
        textView4.setTypeface(Typeface.DEFAULT_BOLD);
        textView4.setShadowLayer(6.0f, 0.0f, 1.0f, -16777216);
        textView4.setPadding(reelActivity.dpToPx(10), 0, 0, 0);
        linearLayout5.addView(textView4);
        linearLayout4.addView(linearLayout5, new LinearLayout.LayoutParams(-1, -2));
        // Only rental clips get a badge: "Tuo" when the clip is also playable, and "A noleggio"
        // when it is not.
        if (paid) {
            final TextView textView5 = new TextView(reelActivity);
            String str;
            if (hasVideo) {
                str = "Tuo";
            } else {
                str = "A noleggio";
            }

            textView5.setText(str);
            textView5.setTextSize(10.5f);
            textView5.setTextColor(-1);
            textView5.setBackground(reelActivity.roundedBackground(Color.parseColor("#B3000000"), 9));
            textView5.setPadding(reelActivity.dpToPx(9), reelActivity.dpToPx(3), reelActivity.dpToPx(9),
                    reelActivity.dpToPx(3));

            final LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
            badgeParams.topMargin = reelActivity.dpToPx(8);
            linearLayout4.addView(textView5, badgeParams);
        }

        // The site button is skipped only for an owned reel whose videoUrl fails StringsKt.isBlank. Labels
        // are checked in order: owned first, then paid and logged out, then paid. Every label
        // opens the permalink.
        if (!hasVideo || StringsKt.isBlank(reel.videoUrl)) {
            final TextView textView6 = new TextView(reelActivity);
            String str2;
            // A playable clip reaches this branch only when its videoUrl is blank, so it is
            // labelled "Guarda sul sito".
            if (hasVideo) {
                str2 = "Guarda sul sito";
            } else if (paid && !reel.recognized) {
                str2 = "Accedi per guardarlo";
            } else if (paid) {
                str2 = "Sbloccalo sul sito";
            } else {
                str2 = "Apri sul sito";
            }

            textView6.setText(str2.concat("  \u2192"));
            textView6.setTextSize(13.5f);
            textView6.setTextColor(-1);
            textView6.setTypeface(Typeface.DEFAULT_BOLD);
            textView6.setBackground(reelActivity.roundedBackground(Color.parseColor("#CC2B5FE3"), 12));
            textView6.setPadding(reelActivity.dpToPx(16), reelActivity.dpToPx(9), reelActivity.dpToPx(16),
                    reelActivity.dpToPx(9));

            // Mode 2 opens reel.link, the same target as the title row.
            textView6.setOnClickListener(new ReelClickListener(reelActivity, reel, 2));

            final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
            buttonParams.topMargin = reelActivity.dpToPx(12);
            linearLayout4.addView(textView6, buttonParams);
        }

        // The bottom block sits 34 dp above the bottom edge. It is the last child added, so it
        // draws over every other child.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = 80;
        layoutParams.bottomMargin = reelActivity.dpToPx(34);
        root.addView(linearLayout4, layoutParams);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final ReelActivity activity = this.activity;
        final FrameLayout root = new FrameLayout(activity);
        // -1 by -1 is MATCH_PARENT in both directions, so each panel fills the RecyclerView.
        root.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
        root.setBackgroundColor(-16777216);
        final PanelHolder panelHolder = new PanelHolder(root);
        final ImageView cover = new ImageView(activity);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        panelHolder.copertina = cover;
        panelHolder.lettore = new FrameLayout(activity);
        // The cover goes in at index 0 and the player frame at index 1. onBindViewHolder keeps these two and
        // removes every later child, so this order must not change.
        root.addView(panelHolder.copertina, new FrameLayout.LayoutParams(-1, -1));
        root.addView(panelHolder.lettore, new FrameLayout.LayoutParams(-1, -1));
        return panelHolder;
    }

    @Override
    public final void onViewRecycled(final RecyclerView.ViewHolder viewHolder) {
        final PanelHolder panelHolder = (PanelHolder) viewHolder;
        // Releases the holder's player, the same release onBindViewHolder performs before rebinding.
        ReelActivity.releasePlayer(panelHolder);
    }
}
