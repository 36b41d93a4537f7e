/*
 * Holds the app's color palette in static fields that screens read directly, so every reader sees
 * whatever palette was loaded last. The static initializer loads the light palette; applyTheme, or
 * apply which forwards to it, switches between the dark and light sets according to the system
 * night-mode bits. Each palette load ends with setAliases, which copies the main colors into the
 * second set of names, so the aliases match only while that call stays last.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import kotlin.jvm.internal.Intrinsics;

public abstract class AppTheme {
    public static int colorBackground;
    public static int colorBorder;
    public static int colorError;
    public static int colorNavigationBar;
    public static int colorPrimary;
    public static int colorPrimaryDark;
    public static int colorSuccess;
    public static int colorSurface;
    public static int colorSurfaceVariant;
    public static int colorText;
    public static int colorTextSecondary;
    public static int colorToolbar;
    public static boolean darkMode;
    // The same palette under the names the page frame and some screens use, set with it.
    public static int accent;
    public static int onAccent;
    public static int background;
    public static int surface;
    public static int chip;
    public static int bar;
    public static int toolbar;
    public static int textPrimary;
    public static int textSecondary;
    public static int title;
    public static int caption;
    public static int muted;
    public static int success;
    public static int warning;
    public static int ring;

    static {
        applyLightTheme();
    }

    public static void applyLightTheme() {
        darkMode = false;
        colorBackground = Color.parseColor("#F5F7FA");
        colorPrimary = Color.parseColor("#2B5FE3");
        colorPrimaryDark = Color.parseColor("#1D4ED8");
        colorSurface = Color.parseColor("#EEF3FC");
        colorSurfaceVariant = Color.parseColor("#EDF1F7");
        colorBorder = Color.parseColor("#D6DEEA");
        colorText = Color.parseColor("#1F2937");
        colorTextSecondary = Color.parseColor("#6B7280");
        colorError = Color.parseColor("#C0392B");
        colorSuccess = Color.parseColor("#1E7A5A");
        // -1 is opaque white as an ARGB int, so the light toolbar and navigation bar are white.
        colorToolbar = -1;
        colorNavigationBar = -1;
        // warning has no colorX counterpart and is set directly in both palettes rather than in
        // setAliases.
        warning = Color.parseColor("#B45309");
        setAliases();
    }

    public static void apply(Context context) {
        applyTheme(context);
    }

    /**
     * bar, toolbar and ring all take colorToolbar and onAccent is white in both modes; colorError,
     * colorBorder, colorPrimaryDark and colorNavigationBar get no alias.
     */
    private static void setAliases() {
        accent = colorPrimary;
        onAccent = -1;
        background = colorBackground;
        surface = colorSurface;
        chip = colorSurfaceVariant;
        bar = colorToolbar;
        toolbar = colorToolbar;
        textPrimary = colorText;
        textSecondary = colorTextSecondary;
        title = colorText;
        caption = colorTextSecondary;
        muted = colorTextSecondary;
        success = colorSuccess;
        ring = colorToolbar;
    }

    public static void applyTheme(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        // Masking uiMode with 48 keeps the night-mode bits (UI_MODE_NIGHT_MASK), and 32 is
        // UI_MODE_NIGHT_YES.
        boolean isDark = (context.getResources().getConfiguration().uiMode & 48) == 32;
        // The palette is reloaded only when the system mode differs from the loaded one or
        // colorBackground is 0, so repeated calls in the same mode change nothing.
        if (isDark != darkMode || colorBackground == 0) {
            if (isDark) {
                darkMode = true;
                colorBackground = Color.parseColor("#0F141C");
                colorPrimary = Color.parseColor("#7BA2FF");
                colorPrimaryDark = Color.parseColor("#9DBAFF");
                colorSurface = Color.parseColor("#1B2740");
                colorSurfaceVariant = Color.parseColor("#1B2331");
                colorBorder = Color.parseColor("#2E3A4D");
                colorText = Color.parseColor("#E8EDF5");
                colorTextSecondary = Color.parseColor("#9AA6B8");
                colorError = Color.parseColor("#FF8A7A");
                colorSuccess = Color.parseColor("#5BD6A6");
                colorToolbar = Color.parseColor("#18202C");
                colorNavigationBar = Color.parseColor("#0B1020");
                warning = Color.parseColor("#F5B74E");
                setAliases();
                return;
            }
            applyLightTheme();
        }
    }
}
