/*
 * Runs one of two jobs, chosen by the kind the constructor sets, and shares its slots between
 * them. Kind 0 builds a create-post JSON request for one connection, sends it through the tool
 * API, and hands the result or the error to a UiRunnable on the main thread. Kind 1 rebuilds a
 * side menu inside a FrameLayout. It reads the "chiuso" preference to pick a wide column of icon
 * buttons or a narrow rail with a rotating site card, then sets the frame's width to match. The
 * generic fields hold different types per kind, and invoke casts them back. Any throwable escapes
 * unchecked through rethrow.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.Gravity;

import app.listeners.ViewActionRunner;

import collections.CollectionUtils;

import com.telravan.assistant.odoo.AccessoriActivity;
import com.telravan.assistant.odoo.CaseActivity;
import com.telravan.assistant.odoo.CreaPostActivity;
import com.telravan.assistant.odoo.DispositiviActivity;
import com.telravan.assistant.odoo.RubricaActivity;
import com.telravan.assistant.odoo.SeguitiActivity;
import com.telravan.assistant.odoo.VeicoliActivity;

import errors.ErrorLogger;

import eu.workingwithweb.sowai.R;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;


import org.json.JSONArray;
import org.json.JSONObject;

import runtime.IntRef;
import runtime.LayoutRef;

import screen.SnapshotFormatter;


import mainthread.UiRunnable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class MenuBuilderTask implements Function0 {
    /**
     * 0 selects the post request; invoke treats every other value as the menu job.
     */
    public final int kind;
    public final Activity activity;
    /**
     * A Connection for kind 0, or the FrameLayout the menu is drawn into for kind 1.
     */
    public final Object container;
    /**
     * A list of id strings for kind 0, or the current Screen for kind 1.
     */
    public final Serializable model;
    /**
     * The boundary object passed on to the UiRunnable for kind 0, or an optional refresh callback
     * for kind 1 (null hides the refresh button).
     */
    public final Object onRefresh;
    /**
     * The StringBuilder passed on to the UiRunnable for kind 0, or a LayoutRef for kind 1.
     */
    public final Serializable extra;
    /**
     * The post content text for kind 0, or the caption shown under the open menu for kind 1.
     */
    public final String subtitle;
    /**
     * The post title for kind 0, or the id of the selected social source for kind 1.
     */
    public final String title;

        /**
         * The boundary and builder are not used while building the request; they are only
         * forwarded to the UiRunnable together with the result.
         */
        public MenuBuilderTask(String groupKey, String question, CreaPostActivity activity, Connection fonte, ArrayList images, t9.o_2 multipart, StringBuilder filePart) {
            this.kind = 0;
            this.title = groupKey;
            this.subtitle = question;
            this.activity = activity;
            this.container = fonte;
            this.model = images;
            this.onRefresh = multipart;
            this.extra = filePart;
        }

    /**
     * The screen and selected source id decide which buttons are drawn as selected.
     */
    public MenuBuilderTask(Activity activity, FrameLayout container, Screen screen, String selectedSourceId, String caption, Function0 onRefresh, LayoutRef layoutRef) {
        this.kind = 1;
        this.activity = activity;
        this.container = container;
        this.model = screen;
        this.title = selectedSourceId;
        this.subtitle = caption;
        this.onRefresh = onRefresh;
        this.extra = layoutRef;
    }

    @Override
    public final Object invoke() {
        // Any throwable from either job, checked or not, reaches the catch below and is rethrown
        // as it is.
        try {
        switch (kind) {
            case 0: {
                String questionTag = (String) title;
                String contentText = (String) subtitle;
                CreaPostActivity creaPostActivity = (CreaPostActivity) activity;
                Connection connection = (Connection) container;
                ArrayList featuredImageMediaIds = (ArrayList) model;
                t9.o_2 multipartBoundary = (t9.o_2) onRefresh;
                StringBuilder multipartBuilder = (StringBuilder) extra;
                // The content is split on newlines and passed to CollectionUtils.join with a
                // SnapshotFormatter(18) before it is stored. Status is always "publish".
                JSONObject args = new JSONObject().put("action", "create-post").put("title", questionTag).put("content", CollectionUtils.join(StringsKt.split(contentText, new String[]{"\n"}, false, 0), "", null, null, new SnapshotFormatter(18), 30)).put("status", "publish");
                // The chosen category is looked up by connection id; null means none was chosen,
                // and the request then has no categories key.
                Number cat = (Integer) creaPostActivity.chosenCategory.get(connection.id);
                if (cat != null) {
                    int id = cat.intValue();
                    // Negative ids are clamped to 0, and 0 leaves the key out. For example, -3
                    // becomes 0 and is omitted, while 7 gives "categories": [7].
                    if (id <= 0) id = 0;
                    if (id != 0) args.put("categories", new JSONArray().put(id));
                }
                // The ids are copied one by one into a JSONArray under "tags"; an empty list adds
                // no key.
                if (!featuredImageMediaIds.isEmpty()) {
                    JSONArray mediaIds = new JSONArray();
                    Iterator mediaIdIterator = featuredImageMediaIds.iterator();
                    while (mediaIdIterator.hasNext()) {
                        mediaIds.put((String) mediaIdIterator.next());
                    }
                    args.put("tags", mediaIds);
                }
                Object result;
                // A failing call becomes an error result instead of escaping, so the main-thread
                // step below runs on success and on failure.
                try {
                    result = SowayUtils.callToolApi(connection, creaPostActivity.requiredCapability, args);
                } catch (Throwable e) {
                    result = ErrorLogger.errorResult(e);
                }
                // The UiRunnable takes the result with the boundary, the activity, the builder and
                // the connection; its case 4 is selected by the trailing number.
                creaPostActivity.runOnUiThread(new UiRunnable(result, multipartBoundary, creaPostActivity, multipartBuilder, connection, 4));
                return Unit.INSTANCE;
            }
            default: {
                Activity activity = (Activity) this.activity;
                FrameLayout frameLayout = (FrameLayout) this.container;
                Screen screen = (Screen) this.model;
                String sourceId = (String) this.title;
                String caption = (String) this.subtitle;
                Function0 onRefresh = (Function0) this.onRefresh;
                LayoutRef xyScaled = (LayoutRef) this.extra;
                // Throws at once if the activity slot is null.
                Intrinsics.checkNotNullParameter(activity, "a");
                // "chiuso" defaults to true, so the narrow rail is shown until the preference is
                // set to false.
                boolean closed = activity.getSharedPreferences("soway_menu", 0).getBoolean("chiuso", true);
                // A single ConfigAction serves both layouts: it goes into the logo button of
                // either the open or the closed menu.
                ConfigAction refreshAction = new ConfigAction(1, activity, xyScaled, closed);
                // Clearing the frame first means that each new run replaces the earlier menu
                // instead of stacking a second one beside it.
                frameLayout.removeAllViews();
                LinearLayout menu;
                // The open menu is the wide column; the closed one is the narrow rail with the site rotor.
                if (!closed) {
                    menu = new LinearLayout(activity);
                    menu.setOrientation(LinearLayout.VERTICAL);
                    menu.setBackgroundColor(AppTheme.colorSurface);
                    menu.setPadding(SowayUtils.dpToPx(activity, 4), SowayUtils.dpToPx(activity, 10), SowayUtils.dpToPx(activity, 4), SowayUtils.dpToPx(activity, 10));
                    // The true flag is passed for the open column; the closed rail passes false to
                    // the same helper.
                    ImageView logoButton = SowayUtils.buildLogoButton(activity, true, refreshAction);
                    LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, 36), SowayUtils.dpToPx(activity, 36));
                    logoLayoutParams.bottomMargin = SowayUtils.dpToPx(activity, 6);
                    // Gravity value 1 is CENTER_HORIZONTAL, used for every centred button in both
                    // layouts.
                    logoLayoutParams.gravity = 1;
                    menu.addView(logoButton, logoLayoutParams);
                    // Each button is drawn as selected only when the current Screen matches it.
                    // The trailing number picks the NavigationAction case.
                    SowayUtils.addIconButton(activity, menu, R.drawable.ic_connetti, null, screen == Screen.CONNETTI, new NavigationAction(screen, activity, 0));
                    SowayUtils.addIconButton(activity, menu, R.drawable.ic_chat, null, screen == Screen.CHAT, new NavigationAction(screen, activity, 3));
                    SowayUtils.addIconButton(activity, menu, R.drawable.ic_cerca, null, screen == Screen.CERCA, new NavigationAction(screen, activity, 4));
                    // The centralino button is fully opaque only on the CENTRALINO screen and 55%
                    // opaque elsewhere.
                    FaceView centralinoBtn = new FaceView(activity, AppTheme.colorPrimary);
                    centralinoBtn.setAlpha(screen == Screen.CENTRALINO ? 1f : 0.55f);
                    Chat chatBTN = AssistantHelpers.ensureDefaultChat(activity);
                    // The face comes from the default chat's cached icon. Without a chat or an
                    // icon, null is passed.
                    centralinoBtn.setFaccia(chatBTN != null && chatBTN.icon != null ? SowayUtils.loadCachedLogo(activity, chatBTN.icon) : null);
                    GradientDrawable centralinoBg = new GradientDrawable();
                    centralinoBg.setCornerRadius(SowayUtils.dpToPx(activity, 11));
                    centralinoBg.setColor(screen == Screen.CENTRALINO ? AppTheme.colorToolbar : 0);
                    centralinoBtn.setBackground(centralinoBg);
                    centralinoBtn.setPadding(SowayUtils.dpToPx(activity, 7), SowayUtils.dpToPx(activity, 7), SowayUtils.dpToPx(activity, 7), SowayUtils.dpToPx(activity, 7));
                    centralinoBtn.setClickable(true);
                    centralinoBtn.setOnClickListener(new NavTabClickListener(screen, activity, 0));
                    LinearLayout.LayoutParams centralinoLp = new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, 40), SowayUtils.dpToPx(activity, 40));
                    centralinoLp.topMargin = SowayUtils.dpToPx(activity, 5);
                    centralinoLp.gravity = 1;
                    menu.addView(centralinoBtn, centralinoLp);
                    // Social sources get a toggle button in the main column and a hidden
                    // sub-column with one button per source.
                    ArrayList socialSources = AssistantToolsKt.loadActiveSocialSources(activity);
                    if (!socialSources.isEmpty()) {
                        // The first source supplies the toggle's picture; every source, this one
                        // included, also gets its own button in the sub-column.
                        AreaInfo activeSource = (AreaInfo) CollectionsKt.first(socialSources);
                        LinearLayout socialSub = new LinearLayout(activity);
                        socialSub.setOrientation(LinearLayout.VERTICAL);
                        socialSub.setVisibility(View.GONE);
                        Iterator sourceIterator = socialSources.iterator();
                        while (sourceIterator.hasNext()) {
                            AreaInfo socialSource = (AreaInfo) sourceIterator.next();
                            // A source button is selected only when the screen is SOCIAL and its
                            // sourceId equals the selected id.
                            SowayUtils.addIconButton(activity, socialSub, R.drawable.ic_wordpress, SowayUtils.loadCachedLogo(activity, "logo_" + socialSource.sourceId + ".png"), screen == Screen.SOCIAL && sourceId.equals(socialSource.sourceId), new ChatTask(screen, sourceId, socialSource, activity, 9));
                        }
                        Bitmap socialLogo = SowayUtils.loadCachedLogo(activity, "logo_" + activeSource.sourceId + ".png");
                        Bitmap logoSource;
                        // Without a cached logo, a 96-pixel square filled with the primary colour
                        // is used, and the source name's first letter is drawn on it below.
                        if (socialLogo == null) {
                            logoSource = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                            new Canvas(logoSource).drawColor(AppTheme.colorPrimary);
                            Intrinsics.checkNotNullExpressionValue(logoSource, "apply(...)");
                        } else {
                            logoSource = socialLogo;
                        }
                        // Whichever bitmap is chosen is cut to a 96-pixel circle and copied onto a
                        // fresh 96×96 canvas, so the overlay drawing never touches the cached
                        // logo.
                        Bitmap croppedLogo = SowayUtils.circleCrop(logoSource, 96);
                        Bitmap socialIcon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                        Intrinsics.checkNotNullExpressionValue(socialIcon, "createBitmap(...)");
                        Canvas canvas = new Canvas(socialIcon);
                        canvas.drawBitmap(croppedLogo, 0.0f, 0.0f, null);
                        if (socialLogo == null) {
                            Paint paint = new Paint(1);
                            paint.setColor(AppTheme.colorNavigationBar);
                            paint.setTextSize(96 * 0.42f);
                            paint.setTextAlign(Paint.Align.CENTER);
                            // The baseline is moved so the glyph's middle sits at y = 48. With
                            // ascent -30 and descent 8, y = 48 - (-22 / 2) = 59.
                            canvas.drawText(StringsKt.take(activeSource.sourceName, 1).toUpperCase(Locale.ROOT), 48.0f, 48.0f - ((paint.descent() + paint.ascent()) / 2.0f), paint);
                        }
                        Paint lines = new Paint(1);
                        lines.setColor(-1);
                        // White at alpha 130 of 255 draws the overlay lines half see-through.
                        lines.setAlpha(130);
                        lines.setStyle(Paint.Style.STROKE);
                        // The stroke is 96 × 0.035 = 3.36 px; the text size above is 96 × 0.42 =
                        // 40.32 px.
                        lines.setStrokeWidth(96 * 0.035f);
                        float r = 96.0f / 2.0f;
                        canvas.drawLine(0.0f, r, 96, r, lines);
                        // The mid-line runs across at y = 48. The oval spans x 29.76 to 66.24 (r ×
                        // 0.62 to r × 1.38) and the full height.
                        canvas.drawOval(r * 0.62f, 0.0f, r * 1.38f, 96, lines);
                        // The toggle is never drawn as selected. Its action is bound to the
                        // sub-column, which is added directly after it.
                        SowayUtils.addIconButton(activity, menu, 0, socialIcon, false, new ViewActionRunner(socialSub, 9));
                        menu.addView(socialSub);
                    }
                    ArrayList connections = AssistantHelpers.loadConnections(activity);
                    ArrayList houseConnections = new ArrayList();
                    for (Object candidate : connections) {
                        Connection connection = (Connection) candidate;
                        // A connection counts only when it is active and its id is stored as true
                        // in the "soway_case" preferences.
                        if (connection.active && activity.getSharedPreferences("soway_case", 0).getBoolean(connection.id, false)) {
                            houseConnections.add(candidate);
                        }
                    }
                    if (!houseConnections.isEmpty()) {
                        // This button appears only when at least one connection qualifies. It is
                        // selected by the activity's class, not by the Screen.
                        SowayUtils.addIconButton(activity, menu, 0, SowayUtils.makeAvatar(null, "Le mie case"), activity instanceof CaseActivity, new NavigationAction(activity, screen, 5));
                    }
                    // This button and the ones after it mark selection by checking which activity
                    // class hosts the menu.
                    SowayUtils.addIconButton(activity, menu, 0, SowayUtils.createLogoBitmap(96), activity instanceof SeguitiActivity, new ViewActionRunner(activity, 10));
                    SowayUtils.addIconButton(activity, menu, R.drawable.ic_dashboard, null, activity instanceof DispositiviActivity, new NavigationAction(activity, screen, 6));
                    SowayUtils.addIconButton(activity, menu, R.drawable.ic_rubrica, null, activity instanceof RubricaActivity, new NavigationAction(activity, screen, 7));
                    SowayUtils.addIconButton(activity, menu, 0, SowayUtils.createMicIcon(), activity instanceof AccessoriActivity, new NavigationAction(activity, screen, 1));
                    SowayUtils.addIconButton(activity, menu, 0, SowayUtils.createVehicleIcon(), activity instanceof VeicoliActivity, new NavigationAction(activity, screen, 2));
                    View spacer = new View(activity);
                    // A zero-height view with weight 1 takes the free space, which pushes the
                    // hamburger, refresh and caption to the bottom.
                    menu.addView(spacer, new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, 1), 0, 1f));
                    TextView hamburgerButton = new TextView(activity);
                    hamburgerButton.setText("≡");
                    hamburgerButton.setTextSize(20f);
                    hamburgerButton.setTextColor(AppTheme.colorPrimaryDark);
                    hamburgerButton.setGravity(Gravity.CENTER);
                    GradientDrawable hamburgerBg = new GradientDrawable();
                    hamburgerBg.setCornerRadius(SowayUtils.dpToPx(activity, 11));
                    hamburgerBg.setColor(AppTheme.colorToolbar);
                    hamburgerButton.setBackground(hamburgerBg);
                    hamburgerButton.setPadding(0, SowayUtils.dpToPx(activity, 3), 0, SowayUtils.dpToPx(activity, 6));
                    hamburgerButton.setClickable(true);
                    hamburgerButton.setOnClickListener(new NavClickListener(activity, 0));
                    LinearLayout.LayoutParams hamburgerLp = new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, 40), -2);
                    hamburgerLp.gravity = 1;
                    hamburgerLp.bottomMargin = SowayUtils.dpToPx(activity, 6);
                    menu.addView(hamburgerButton, hamburgerLp);
                    // The refresh button exists only when a callback was passed; a click runs it
                    // through ClickActionListener case 4.
                    if (onRefresh != null) {
                        TextView refreshButton = new TextView(activity);
                        refreshButton.setText("↻");
                        refreshButton.setTextSize(19f);
                        refreshButton.setTextColor(AppTheme.colorPrimary);
                        refreshButton.setGravity(Gravity.CENTER);
                        GradientDrawable refreshBg = new GradientDrawable();
                        refreshBg.setCornerRadius(SowayUtils.dpToPx(activity, 11));
                        refreshBg.setColor(AppTheme.colorToolbar);
                        refreshButton.setBackground(refreshBg);
                        refreshButton.setPadding(0, SowayUtils.dpToPx(activity, 5), 0, SowayUtils.dpToPx(activity, 7));
                        refreshButton.setClickable(true);
                        refreshButton.setOnClickListener(new ClickActionListener(onRefresh, 4));
                        LinearLayout.LayoutParams refreshLp = new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, 40), -2);
                        refreshLp.gravity = 1;
                        menu.addView(refreshButton, refreshLp);
                    }
                    // The caption is shown only when it holds a non-whitespace character; it fills
                    // the column's width.
                    if (!StringsKt.isBlank(caption)) {
                        TextView subtitle = new TextView(activity);
                        subtitle.setText(caption);
                        subtitle.setTextSize(9.5f);
                        subtitle.setTextColor(AppTheme.colorTextSecondary);
                        subtitle.setGravity(Gravity.CENTER);
                        subtitle.setLineSpacing(0f, 0.95f);
                        subtitle.setPadding(SowayUtils.dpToPx(activity, 2), SowayUtils.dpToPx(activity, 7), SowayUtils.dpToPx(activity, 2), 0);
                        menu.addView(subtitle, new LinearLayout.LayoutParams(-1, -2));
                    }
                } else {
                    LinearLayout siteColumn = new LinearLayout(activity);
                    siteColumn.setOrientation(LinearLayout.VERTICAL);
                    siteColumn.setGravity(Gravity.CENTER_HORIZONTAL);
                    ArrayList cards = new ArrayList();
                    ArrayList dispLabels = new ArrayList();
                    ArrayList dispLogos = new ArrayList();
                    // This callback shares the label and logo lists and the site column with the
                    // rotor. It is given to the rotor and also called directly with 0 below.
                    ChatRowCallback renderCard = new ChatRowCallback(1, activity, dispLabels, siteColumn, dispLogos);
                    ChildChangeFlipper dispRotor = new ChildChangeFlipper(activity, renderCard);
                    // A fixed default site card is added before any connection cards.
                    SowayUtils.addSiteCard(cards, dispLabels, dispRotor, activity, null, R.drawable.logo_www, "https://vendor.example", "");
                    // Hosts already given a card are kept here, so sites that share a host get a
                    // single card.
                    HashSet seenHosts = new HashSet();
                    ArrayList siteConnections = AssistantHelpers.loadConnections(activity);
                    ArrayList dispFonti = new ArrayList();
                    for (Object candidate : siteConnections) {
                        Connection fonte = (Connection) candidate;
                        // Only active connections of type WORDPRESS or WWW_NETWORK become site
                        // cards.
                        if (fonte.active && (fonte.type == ConnectionType.WORDPRESS || fonte.type == ConnectionType.WWW_NETWORK)) {
                            dispFonti.add(candidate);
                        }
                    }
                    Iterator fontiIterator = dispFonti.iterator();
                    while (fontiIterator.hasNext()) {
                        Connection fonte = (Connection) fontiIterator.next();
                        String host = Uri.parse(fonte.baseUrl).getHost();
                        // A URL with no host gives "", which the blank check below skips.
                        if (host == null) {
                            host = "";
                        }
                        String hostKey = StringsKt.removePrefix(host, "www.").toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(hostKey, "toLowerCase(...)");
                        if (!StringsKt.isBlank(hostKey) && seenHosts.add(hostKey)) {
                            SowayUtils.addSiteCard(cards, dispLabels, dispRotor, activity, SowayUtils.loadCachedLogo(activity, "logo_" + fonte.id + ".png"), R.drawable.ic_wordpress, fonte.baseUrl, fonte.name);
                        }
                    }
                    dispRotor.setPadding(SowayUtils.dpToPx(activity, 2), SowayUtils.dpToPx(activity, 2), SowayUtils.dpToPx(activity, 2), SowayUtils.dpToPx(activity, 2));
                    dispRotor.setInAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left));
                    dispRotor.setOutAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right));
                    dispRotor.setFlipInterval(3200);
                    // With one card the rotor stays still; with more it advances every 3200 ms.
                    if (cards.size() > 1) {
                        dispRotor.startFlipping();
                    }
                    // Draws the first card straight away instead of waiting for the first flip.
                    renderCard.invoke(0);
                    dispRotor.setClickable(true);
                    dispRotor.setOnClickListener(new ActionClickListener2(cards, dispRotor, activity, 4));
                    DispositiviTask picks = new DispositiviTask(dispRotor, activity, siteColumn, dispLabels, dispLogos, 2);
                    // When the icon map is already loaded, the picks run at once; otherwise they
                    // are handed to UiCallback case 8 on a new thread.
                    if (SowayUtils.iconsByKey != null) {
                        picks.invoke();
                    } else {
                        new Thread(new UiCallback(activity, 8, picks)).start();
                    }
                    LinearLayout masterFrame = new LinearLayout(activity);
                    masterFrame.setOrientation(LinearLayout.VERTICAL);
                    masterFrame.setGravity(Gravity.CENTER_HORIZONTAL);
                    masterFrame.setBackgroundColor(AppTheme.colorSurface);
                    masterFrame.setPadding(SowayUtils.dpToPx(activity, 2), SowayUtils.dpToPx(activity, 10), SowayUtils.dpToPx(activity, 2), SowayUtils.dpToPx(activity, 10));
                    // The rotor gets a 32×30 dp cell at the top of the rail.
                    LinearLayout.LayoutParams rotorLp = new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, 32), SowayUtils.dpToPx(activity, 30));
                    rotorLp.gravity = 1;
                    masterFrame.addView(dispRotor, rotorLp);
                    masterFrame.addView(siteColumn, new LinearLayout.LayoutParams(-1, -2));
                    // This is the same centralino button as in the open menu, scaled down to 32 dp
                    // with radius 9 and padding 5, and bound to NavTabClickListener case 1.
                    FaceView centralinoBtn = new FaceView(activity, AppTheme.colorPrimary);
                    centralinoBtn.setAlpha(screen == Screen.CENTRALINO ? 1f : 0.55f);
                    Chat chatBTN = AssistantHelpers.ensureDefaultChat(activity);
                    centralinoBtn.setFaccia(chatBTN != null && chatBTN.icon != null ? SowayUtils.loadCachedLogo(activity, chatBTN.icon) : null);
                    GradientDrawable centralinoBg = new GradientDrawable();
                    centralinoBg.setCornerRadius(SowayUtils.dpToPx(activity, 9));
                    centralinoBg.setColor(screen == Screen.CENTRALINO ? AppTheme.colorToolbar : 0);
                    centralinoBtn.setBackground(centralinoBg);
                    centralinoBtn.setPadding(SowayUtils.dpToPx(activity, 5), SowayUtils.dpToPx(activity, 5), SowayUtils.dpToPx(activity, 5), SowayUtils.dpToPx(activity, 5));
                    centralinoBtn.setClickable(true);
                    centralinoBtn.setOnClickListener(new NavTabClickListener(screen, activity, 1));
                    LinearLayout.LayoutParams centralinoLp = new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, 32), SowayUtils.dpToPx(activity, 32));
                    centralinoLp.topMargin = SowayUtils.dpToPx(activity, 8);
                    centralinoLp.gravity = 1;
                    masterFrame.addView(centralinoBtn, centralinoLp);
                    ImageView chatBtn = new ImageView(activity);
                    chatBtn.setImageResource(R.drawable.ic_chat);
                    // Chat is the only tab here that is drawn straight from a resource; like the
                    // others, it is 55% opaque unless its screen is current.
                    chatBtn.setAlpha(screen == Screen.CHAT ? 1f : 0.55f);
                    GradientDrawable chatBg = new GradientDrawable();
                    chatBg.setCornerRadius(SowayUtils.dpToPx(activity, 9));
                    chatBg.setColor(screen == Screen.CHAT ? AppTheme.colorToolbar : 0);
                    chatBtn.setBackground(chatBg);
                    chatBtn.setPadding(SowayUtils.dpToPx(activity, 5), SowayUtils.dpToPx(activity, 5), SowayUtils.dpToPx(activity, 5), SowayUtils.dpToPx(activity, 5));
                    chatBtn.setClickable(true);
                    chatBtn.setOnClickListener(new NavTabClickListener(screen, activity, 2));
                    LinearLayout.LayoutParams chatLp = new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, 32), SowayUtils.dpToPx(activity, 32));
                    chatLp.topMargin = SowayUtils.dpToPx(activity, 5);
                    chatLp.gravity = 1;
                    masterFrame.addView(chatBtn, chatLp);
                    ImageView allLogo = new ImageView(activity);
                    // The logo is rendered at 64 dp worth of pixels and then shown in a 32 dp
                    // cell.
                    allLogo.setImageBitmap(SowayUtils.createLogoBitmap(SowayUtils.dpToPx(activity, 64)));
                    allLogo.setAlpha(activity instanceof SeguitiActivity ? 1.0f : 0.55f);
                    GradientDrawable allLogoBg = new GradientDrawable();
                    allLogoBg.setCornerRadius(SowayUtils.dpToPx(activity, 9));
                    allLogoBg.setColor(activity instanceof SeguitiActivity ? AppTheme.colorToolbar : 0);
                    allLogo.setBackground(allLogoBg);
                    allLogo.setPadding(SowayUtils.dpToPx(activity, 5), SowayUtils.dpToPx(activity, 5), SowayUtils.dpToPx(activity, 5), SowayUtils.dpToPx(activity, 5));
                    allLogo.setClickable(true);
                    // Selected only when the host is a SeguitiActivity.
                    allLogo.setOnClickListener(new NavClickListener(activity, 4));
                    LinearLayout.LayoutParams allLogoLp = new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, 32), SowayUtils.dpToPx(activity, 32));
                    allLogoLp.topMargin = SowayUtils.dpToPx(activity, 5);
                    allLogoLp.gravity = 1;
                    masterFrame.addView(allLogo, allLogoLp);
                    // The logo button sits at the bottom of the rail, carrying the same
                    // ConfigAction as the open menu.
                    ImageView actions = SowayUtils.buildLogoButton(activity, false, refreshAction);
                    LinearLayout.LayoutParams actionsLp = new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, 32), SowayUtils.dpToPx(activity, 32));
                    actionsLp.topMargin = SowayUtils.dpToPx(activity, 8);
                    actionsLp.gravity = 1;
                    masterFrame.addView(actions, actionsLp);
                    menu = masterFrame;
                }
                frameLayout.addView(menu, new FrameLayout.LayoutParams(-1, -1));
                // The frame is 40 dp wide when closed and 56 dp when open; the height -1 is
                // MATCH_PARENT.
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(SowayUtils.dpToPx(activity, closed ? 40 : 56), -1));
                return Unit.INSTANCE;
            }
        }
        } catch (Throwable thrown) {
            // rethrow never returns; declaring it with a RuntimeException return type lets this
            // line be written as a throw.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing, and the caught throwable, whether checked,
        // unchecked or an Error, propagates unchanged.
        throw (T) thrown;
    }
}
