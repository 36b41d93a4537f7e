/*
 * Classifies a raw URL as a playable stream and returns a FoundItem with the address to use, a
 * ReadingMode and a short label, or null when the URL is not recognized. The checks run in a fixed
 * order: rtsp or rtsps scheme, then YouTube hosts, then .m3u8, .m3u and direct video file endings.
 */
package app.ui;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.runner.TextFormat;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class StreamUrlParser {
    /**
     * The pattern text matches http, https, rtsp or rtsps followed by :// and the characters up to
     * the first whitespace, angle bracket, quote, closing parenthesis or closing bracket.
     */
    public static final aa.k_2 urlPattern = new aa.k_2("(?:https?|rtsps?)://[^\\s<>\"')\\]]+", 0);

    public static FoundItem parseStreamUrl(String str) {
        Object logFailure;
        Intrinsics.checkNotNullParameter(str, "grezzo");
        // Trailing punctuation is stripped first, so …/clip.mp4). becomes …/clip.mp4. This trimmed
        // form, in its original case and with its query, is what non-YouTube items return.
        String trimChars = StringsKt.trimEnd(str, '.', ',', ';', ':', '!', '?', ')', ']', '\"', '\'');
        String withoutQuery = StringsKt.substringBefore(trimChars, '?', trimChars);
        // Scheme and ending tests use this lower-cased copy without query or fragment, so
        // …/live.M3U8?token=x counts as .m3u8.
        String lowerCase = StringsKt.substringBefore(withoutQuery, '#', withoutQuery).toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        try {
            String host = new URI(trimChars).getHost();
            if (host != null) {
                logFailure = host.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(logFailure, "toLowerCase(...)");
            } else {
                logFailure = null;
            }
        } catch (Throwable th) {
            logFailure = w8.a_2.h(th);
        }
        // A missing host and a URI parse failure both leave host3 empty, which fails every YouTube
        // host test.
        boolean z = logFailure instanceof Result.Failure;
        
        String host2 = (String) (z ? null : logFailure);
        String host3 = host2 == null ? "" : host2;
        
        if (StringsKt.startsWith(lowerCase, "rtsp://", false) || StringsKt.startsWith(lowerCase, "rtsps://", false)) {
            ReadingMode mode = ReadingMode.TELECAMERA;
            String shortenLabel = shortenLabel(lowerCase);
            return new FoundItem(trimChars, mode, shortenLabel);
        }
        if (StringsKt.endsWith(host3, "youtube.com", false) || StringsKt.endsWith(host3, "youtu.be", false) || StringsKt.endsWith(host3, "youtube-nocookie.com", false)) {
            // ID patterns are tried in order: a v= parameter, a youtu.be path, then /embed/,
            // /shorts/ and /live/. Each needs at least 6 letters, digits, underscores or hyphens,
            // and each is matched against the trimmed URL including its query.
            Pattern compile = Pattern.compile("[?&]v=([A-Za-z0-9_-]{6,})");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
            Matcher matcher = compile.matcher(trimChars);
            Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            aa.i_2 find = i7.t1_2.a(matcher, 0, trimChars);
            String str2 = find != null ? (String) ((aa.f) find.a()).get(1) : null;
            
            if (str2 == null) {
                Pattern compile2 = Pattern.compile("youtu\\.be/([A-Za-z0-9_-]{6,})");
                Intrinsics.checkNotNullExpressionValue(compile2, "compile(...)");
                Matcher matcher2 = compile2.matcher(trimChars);
                Intrinsics.checkNotNullExpressionValue(matcher2, "matcher(...)");
                aa.i_2 find2 = i7.t1_2.a(matcher2, 0, trimChars);
                str2 = find2 != null ? (String) ((aa.f) find2.a()).get(1) : null;
            }
            if (str2 == null) {
                Pattern compile3 = Pattern.compile("/embed/([A-Za-z0-9_-]{6,})");
                Intrinsics.checkNotNullExpressionValue(compile3, "compile(...)");
                Matcher matcher3 = compile3.matcher(trimChars);
                Intrinsics.checkNotNullExpressionValue(matcher3, "matcher(...)");
                aa.i_2 find3 = i7.t1_2.a(matcher3, 0, trimChars);
                str2 = find3 != null ? (String) ((aa.f) find3.a()).get(1) : null;
            }
            if (str2 == null) {
                Pattern compile4 = Pattern.compile("/shorts/([A-Za-z0-9_-]{6,})");
                Intrinsics.checkNotNullExpressionValue(compile4, "compile(...)");
                Matcher matcher4 = compile4.matcher(trimChars);
                Intrinsics.checkNotNullExpressionValue(matcher4, "matcher(...)");
                aa.i_2 find4 = i7.t1_2.a(matcher4, 0, trimChars);
                str2 = find4 != null ? (String) ((aa.f) find4.a()).get(1) : null;
            }
            if (str2 == null) {
                Pattern compile5 = Pattern.compile("/live/([A-Za-z0-9_-]{6,})");
                Intrinsics.checkNotNullExpressionValue(compile5, "compile(...)");
                Matcher matcher5 = compile5.matcher(trimChars);
                Intrinsics.checkNotNullExpressionValue(matcher5, "matcher(...)");
                aa.i_2 find5 = i7.t1_2.a(matcher5, 0, trimChars);
                str2 = find5 != null ? (String) ((aa.f) find5.a()).get(1) : null;
            }
            
            // A YouTube host with no ID returns null here and does not fall through to the ending
            // checks.
            if (str2 == null) {
                return null;
            }
            String format = TextFormat.format("https://www.youtube-nocookie.com/embed/", str2, "?autoplay=1");
            String concat = "youtube · ".concat(str2);
            ReadingMode mode2 = ReadingMode.YOUTUBE;
            return new FoundItem(format, mode2, concat);
        }
        if (StringsKt.endsWith(lowerCase, ".m3u8", false)) {
            ReadingMode mode3 = ReadingMode.FLUSSO;
            String shortenLabel2 = shortenLabel(lowerCase);
            return new FoundItem(trimChars, mode3, shortenLabel2);
        }
        if (StringsKt.endsWith(lowerCase, ".m3u", false)) {
            ReadingMode mode4 = ReadingMode.ELENCO;
            String shortenLabel3 = shortenLabel(lowerCase);
            return new FoundItem(trimChars, mode4, shortenLabel3);
        }
        // Only .mpd, .mp4, .webm, .mkv, .ts and .mov endings reach DIRETTO; any other ending
        // returns null.
        if (!StringsKt.endsWith(lowerCase, ".mpd", false) && !StringsKt.endsWith(lowerCase, ".mp4", false) && !StringsKt.endsWith(lowerCase, ".webm", false) && !StringsKt.endsWith(lowerCase, ".mkv", false) && !StringsKt.endsWith(lowerCase, ".ts", false) && !StringsKt.endsWith(lowerCase, ".mov", false)) {
            return null;
        }
        ReadingMode mode5 = ReadingMode.DIRETTO;
        String shortenLabel4 = shortenLabel(lowerCase);
        return new FoundItem(trimChars, mode5, shortenLabel4);
    }

    /**
     * Takes the last path segment and cuts it to 40 characters: …/stream1 gives stream1, while
     * input ending in a slash has a blank last segment and keeps the whole string.
     */
    public static String shortenLabel(String str) {
        String substringAfterLast = StringsKt.substringAfterLast(str, '/', str);
        if (!StringsKt.isBlank(substringAfterLast)) {
            str = substringAfterLast;
        }
        return StringsKt.take(str, 40);
    }
}
