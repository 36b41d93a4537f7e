/*
 * Immutable value holding a URL, a ReadingMode and a title, with equals and hashCode both taken
 * over all three fields in that order. The constructor rejects a null url or title through
 * Kotlin's parameter checks; the ReadingMode is not checked.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class FoundItem {
    public final String url;
    public final ReadingMode genre;
    public final String title;

    public FoundItem(String url, ReadingMode readingMode, String titolo) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(titolo, "titolo");
        this.url = url;
        this.genre = readingMode;
        this.title = titolo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FoundItem)) {
            return false;
        }
        FoundItem foundItem = (FoundItem) obj;
        if (!Intrinsics.areEqual(this.url, foundItem.url)) {
            return false;
        }
        if (this.genre != foundItem.genre) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, foundItem.title)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (url*31 + genre)*31 + title, the same fields equals compares, so equal items
        // get equal hashes.
        return this.title.hashCode() + ((this.genre.hashCode() + (this.url.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Produces text such as Trovato(url=..., genere=..., titolo=...), with the enum printed
        // through its toString.
        return new StringBuilder("Trovato(url=").append(this.url).append(", genere=").append(this.genre).append(", titolo=").append(this.title).append(")").toString();
    }
}
