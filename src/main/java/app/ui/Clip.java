/*
 * Immutable record of one video post: its source and post id, link, title, date, cover, author
 * details, site, platform and video URL, plus boolean flags. It derives a thumbnail URL from the
 * cover or a YouTube link, and implements value equality, a matching hash and a readable dump, so
 * two clips built from the same data compare equal and behave as one key in sets or maps.
 */
package app.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.format.TextFormatter;
import app.runner.TextFormat;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class Clip {
    public final boolean authorFallback;
    public final String authorIcon;
    public final String authorInitials;
    public final String authorKey;
    public final String authorName;
    public final String authorUrl;
    public final String cover;
    public final String date;
    public final String link;
    public final String platform;
    public final boolean playable;
    public final int postId;
    public final boolean recognized;
    public final boolean rental;
    public final String siteLogo;
    public final String siteName;
    public final String source;
    public final String sourceId;
    public final String title;
    public final String videoUrl;

    public Clip(String sourceId, int postId, String link, String title, String date, String cover, String authorKey, String authorName, String authorIcon, boolean authorFallback, String authorInitials, String authorUrl, String siteName, String siteLogo, String source, String platform, String videoUrl, boolean rental, boolean playable, boolean recognized) {
        // Only sourceId and authorKey are null-checked, failing with an exception that names the
        // Italian parameter; hashCode calls sourceId.hashCode() directly and relies on this check.
        Intrinsics.checkNotNullParameter(sourceId, "fonteId");
        Intrinsics.checkNotNullParameter(authorKey, "autoreChiave");
        this.sourceId = sourceId;
        this.postId = postId;
        this.link = link;
        this.title = title;
        this.date = date;
        this.cover = cover;
        this.authorKey = authorKey;
        this.authorName = authorName;
        this.authorIcon = authorIcon;
        this.authorFallback = authorFallback;
        this.authorInitials = authorInitials;
        this.authorUrl = authorUrl;
        this.siteName = siteName;
        this.siteLogo = siteLogo;
        this.source = source;
        this.platform = platform;
        this.videoUrl = videoUrl;
        this.rental = rental;
        this.playable = playable;
        this.recognized = recognized;
    }

    // Uses the cover when set, otherwise the YouTube thumbnail of the video, or "".
    public final String getThumbnailUrl() {
        String str = this.cover;
        // A non-blank cover wins outright; a whitespace-only cover counts as blank and falls
        // through to the video URL.
        if (!StringsKt.isBlank(str)) {
            return str;
        }

        // Accepts youtube.com and youtube-nocookie.com embed/, shorts/ and watch?v= paths as well
        // as youtu.be/ short links; group 1 captures an id of at least six letters, digits,
        // underscores or hyphens, stopping at the first other character such as & or ?. The
        // pattern is compiled anew on every call.
        Pattern pattern = Pattern.compile("(?:youtube(?:-nocookie)?\\.com/(?:embed/|shorts/|watch\\?v=)|youtu\\.be/)([A-Za-z0-9_-]{6,})");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        String url = this.videoUrl;
        Matcher matcher = pattern.matcher(url);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        aa.i_2 match = i7.t1_2.a(matcher, 0, url);
        if (match != null) {
            // Index 1 is the capture group; with id abc123XYZ the result ends in
            // vi/abc123XYZ/hqdefault.jpg.
            String videoId = (String) ((aa.f) match.a()).get(1);
            if (videoId != null) {
                return TextFormat.concat("https://img.youtube.com/vi/", videoId, "/hqdefault.jpg");
            }
        }
        // No cover and no recognised YouTube id give an empty string rather than null.
        return "";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Clip)) {
            return false;
        }
        Clip other = (Clip) obj;
        // Every one of the twenty fields takes part; Intrinsics.areEqual treats two nulls as
        // equal, so nullable strings compare without throwing.
        return Intrinsics.areEqual(this.sourceId, other.sourceId) && this.postId == other.postId && Intrinsics.areEqual(this.link, other.link) && Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.date, other.date) && Intrinsics.areEqual(this.cover, other.cover) && Intrinsics.areEqual(this.authorKey, other.authorKey) && Intrinsics.areEqual(this.authorName, other.authorName) && Intrinsics.areEqual(this.authorIcon, other.authorIcon) && this.authorFallback == other.authorFallback && Intrinsics.areEqual(this.authorInitials, other.authorInitials) && Intrinsics.areEqual(this.authorUrl, other.authorUrl) && Intrinsics.areEqual(this.siteName, other.siteName) && Intrinsics.areEqual(this.siteLogo, other.siteLogo) && Intrinsics.areEqual(this.source, other.source) && Intrinsics.areEqual(this.platform, other.platform) && Intrinsics.areEqual(this.videoUrl, other.videoUrl) && this.rental == other.rental && this.playable == other.playable && this.recognized == other.recognized;
    }

    @Override
    public final int hashCode() {
        // Folds the same twenty fields in declaration order, multiplying the running value by 31
        // before each addition, so it agrees with equals; a field added to one must be added to
        // the other in the same place.
        return Boolean.hashCode(this.recognized) + ((Boolean.hashCode(this.playable) + ((Boolean.hashCode(this.rental) + TextFormat.addHash(TextFormat.addHash(TextFormat.addHash(TextFormat.addHash(TextFormat.addHash(TextFormat.addHash(TextFormat.addHash((Boolean.hashCode(this.authorFallback) + TextFormat.addHash(TextFormat.addHash(TextFormat.addHash(TextFormat.addHash(TextFormat.addHash(TextFormat.addHash(TextFormat.addHash(TextFormat.addIntHash(this.postId, this.sourceId.hashCode() * 31, 31), 31, this.link), 31, this.title), 31, this.date), 31, this.cover), 31, this.authorKey), 31, this.authorName), 31, this.authorIcon)) * 31, 31, this.authorInitials), 31, this.authorUrl), 31, this.siteName), 31, this.siteLogo), 31, this.source), 31, this.platform), 31, this.videoUrl)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Labels use the Italian property names such as fonteId, titolo and copertina rather than
        // the Java field names, in declaration order.
        StringBuilder sb = new StringBuilder("Clip(fonteId=");
        sb.append(this.sourceId);
        sb.append(", postId=");
        sb.append(this.postId);
        sb.append(", link=");
        TextFormatter.appendAll(sb, this.link, ", titolo=", this.title, ", data=");
        TextFormatter.appendAll(sb, this.date, ", copertina=", this.cover, ", autoreChiave=");
        TextFormatter.appendAll(sb, this.authorKey, ", autoreNome=", this.authorName, ", autoreIcona=");
        sb.append(this.authorIcon);
        sb.append(", autoreRipiego=");
        sb.append(this.authorFallback);
        sb.append(", autoreIniziali=");
        TextFormatter.appendAll(sb, this.authorInitials, ", autoreUrl=", this.authorUrl, ", sitoNome=");
        TextFormatter.appendAll(sb, this.siteName, ", sitoLogo=", this.siteLogo, ", fonte=");
        TextFormatter.appendAll(sb, this.source, ", piattaforma=", this.platform, ", videoUrl=");
        sb.append(this.videoUrl);
        sb.append(", noleggio=");
        sb.append(this.rental);
        sb.append(", riproducibile=");
        sb.append(this.playable);
        sb.append(", riconosciuto=");
        sb.append(this.recognized);
        sb.append(")");
        return sb.toString();
    }
}
