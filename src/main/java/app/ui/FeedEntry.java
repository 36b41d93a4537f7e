/*
 * Value type for one feed entry holding a source id and name, a ConnectionType, a name, a route
 * and a title. equals compares all six fields, and hashCode and toString draw on the same six. The
 * five-argument constructor fills the route with an empty string.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class FeedEntry {

    public final String fonteId;

    public final String fonteNome;

    public final ConnectionType tipo;

    public final String nome;

    public final String rotta;

    public final String titolo;

    public FeedEntry(final String fonteId, final String fonteNome, final ConnectionType tipo, final String nome, final String titolo) {
        // Delegates with an empty route, so an entry built this way equals a six-argument one only
        // if that one's route is "" too.
        this(fonteId, fonteNome, tipo, nome, "", titolo);
    }

    public FeedEntry(final String fonteId, final String fonteNome, final ConnectionType tipo, final String nome, final String rotta, final String titolo) {
        this.fonteId = fonteId;
        this.fonteNome = fonteNome;
        this.tipo = tipo;
        this.nome = nome;
        this.rotta = rotta;
        this.titolo = titolo;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FeedEntry)) {
            return false;
        }
        final FeedEntry feedEntry = (FeedEntry) o;
        // The tipo values are compared with ==, which is enough because ConnectionType is compared
        // by identity. The strings go through Intrinsics.areEqual, which also accepts nulls.
        return Intrinsics.areEqual(this.fonteId, feedEntry.fonteId) && Intrinsics.areEqual(this.fonteNome, feedEntry.fonteNome) && this.tipo == feedEntry.tipo && Intrinsics.areEqual(this.nome, feedEntry.nome) && Intrinsics.areEqual(this.rotta, feedEntry.rotta) && Intrinsics.areEqual(this.titolo, feedEntry.titolo);
    }

    @Override
    public final int hashCode() {
        // hashCode is called directly on titolo, tipo and fonteId, so those three must be non-null
        // here. Equal entries get equal hashes because the same six fields feed both methods.
        return this.titolo.hashCode() + a7.n_2.d(a7.n_2.d((this.tipo.hashCode() + a7.n_2.d(this.fonteId.hashCode() * 31, 31, this.fonteNome)) * 31, 31, this.nome), 31, this.rotta);
    }

    @Override
    public final String toString() {
        final StringBuilder r = a7.n_2.r("Voce(fonteId=", this.fonteId, ", fonteNome=", this.fonteNome, ", tipo=");
        r.append(this.tipo);
        r.append(", nome=");
        r.append(this.nome);
        r.append(", rotta=");
        r.append(this.rotta);
        r.append(", titolo=");
        r.append(this.titolo);
        r.append(")");
        return r.toString();
    }
}
