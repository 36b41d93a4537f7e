/*
 * An immutable value holding a comment's author, text and date, with equality over all three
 * fields, a hash that combines them and a labelled string form. Only the text is checked for null
 * at construction.
 */
package app.ui;

import app.ui.hashing.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class Comment {
    public final String author;
    public final String text;
    public final String date;

    public Comment(String author, String testo, String date) {
        this.author = author;
        Intrinsics.checkNotNullParameter(testo, "testo");
        this.text = testo;
        this.date = date;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Comment)) {
            return false;
        }
        Comment other = (Comment) o;
        // areEqual compares null-safely, so two null authors or two null dates count as equal.
        if (!Intrinsics.areEqual(author, other.author)) {
            return false;
        }
        if (!Intrinsics.areEqual(text, other.text)) {
            return false;
        }
        if (!Intrinsics.areEqual(date, other.date)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Author and text are mixed through combineHash and the date hash is added last, so
        // comments that are equal under equals always hash alike.
        int combined = HashUtils.combineHash(author.hashCode() * 31, 31, text);
        return date.hashCode() + combined;
    }

    @Override
    public final String toString() {
        // Produces the labels and values in field order, for example Commento(autore=A, testo=T,
        // quando=D).
        return HashUtils.openBuilder("Commento(autore=", author,
                ", testo=", text, ", quando=").append(date).append(")").toString();
    }
}
