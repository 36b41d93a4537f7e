package app.ui;

import java.util.Objects;

import helpers.HashUtils;
import text.TextFormatter;

/**
 * Immutable comment value. equals and hashCode use the same five fields, so equal comments hash
 * alike. A new field must go into both.
 */
public final class SocialComment {
    public final int id;
    public final String author;
    public final String text;
    public final String date;
    public final boolean mine;

    public SocialComment(int id, String author, String testo, String quando, boolean mio) {
        this.id = id;  this.author = author;  this.text = testo;  this.date = quando;  this.mine = mio;
    }
    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SocialComment)) return false;
        SocialComment d = (SocialComment) other;
        if (this.id != d.id) return false;
        if (!Objects.equals(this.author, d.author)) return false;
        if (!Objects.equals(this.text, d.text)) return false;
        if (!Objects.equals(this.date, d.date)) return false;
        return this.mine == d.mine;
    }
    @Override public final int hashCode() {
        return Boolean.hashCode(this.mine) + HashUtils.mixHash(HashUtils.mixHash(HashUtils.mixHash(Integer.hashCode(this.id) * 31, 31, this.author), 31, this.text), 31, this.date);
    }
    @Override public final String toString() {
        // The labels are Italian: Commento(id=…, autore=…, testo=…, quando=…, mio=…).
        StringBuilder sb = new StringBuilder("Commento(id=");  sb.append(this.id);  sb.append(", autore=");  sb.append(this.author);
        sb.append(", testo=");  TextFormatter.appendAll(sb, this.text, ", quando=", this.date, ", mio=");  sb.append(this.mine);  sb.append(")");
        return sb.toString();
    }
}
