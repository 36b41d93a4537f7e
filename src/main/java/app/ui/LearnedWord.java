/*
 * Value holder whose two final fields are set once in the constructor. hashCode and toString
 * follow the same two fields that equals uses.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs a word with its LogisticModel. Equality compares both fields through Intrinsics.areEqual.
 */
public final class LearnedWord {

    public final String parola;

    public final LogisticModel testa;

    public LearnedWord(final String parola, final LogisticModel testa) {
        this.parola = parola;
        this.testa = testa;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LearnedWord)) {
            return false;
        }
        final LearnedWord learnedWord = (LearnedWord) o;
        return Intrinsics.areEqual(this.parola, learnedWord.parola) && Intrinsics.areEqual(this.testa, learnedWord.testa);
    }

    @Override
    public final int hashCode() {
        // The result is parola's hash times 31 plus testa's hash, so both fields must be non-null.
        // For example, if both hashes are 1, the result is 32.
        return this.testa.hashCode() + (this.parola.hashCode() * 31);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("Imparata(parola=");
        sb.append(this.parola);
        sb.append(", testa=");
        sb.append(this.testa);
        sb.append(")");
        return sb.toString();
    }
}
