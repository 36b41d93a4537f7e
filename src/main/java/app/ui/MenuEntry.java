/*
 * An immutable menu item holding a title, a URL and a child flag, with equality, hashing and a
 * text form over all three fields.
 */
package app.ui;

import app.runner.TextFormat;
import kotlin.jvm.internal.Intrinsics;

public final class MenuEntry {
    public final String title;
    public final String url;
    public final boolean child;

    /**
     * A null title or URL is rejected with an exception naming titolo or url.
     */
    public MenuEntry(String str, String str2, boolean z) {
        Intrinsics.checkNotNullParameter(str, "titolo");
        Intrinsics.checkNotNullParameter(str2, "url");
        this.title = str;
        this.url = str2;
        this.child = z;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MenuEntry)) return false;
        MenuEntry entry = (MenuEntry) obj;
        return Intrinsics.areEqual(this.title, entry.title) &&
                Intrinsics.areEqual(this.url, entry.url) &&
                this.child == entry.child;
    }

    public int hashCode() {
        int titleHash = this.title.hashCode();
        // The title hash times 31 is combined with the URL by TextFormat.combineHash, and then the
        // child flag's hash is added, so entries that are equal under equals hash the same.
        return Boolean.hashCode(this.child) + TextFormat.combineHash(titleHash * 31, 31, this.url);
    }

    public String toString() {
        StringBuilder sb = TextFormat.startBuilder("Voce(titolo=", this.title, ", url=", this.url, ", figlia=");
        sb.append(this.child);
        sb.append(")");
        return sb.toString();
    }
}
