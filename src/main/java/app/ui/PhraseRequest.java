/*
 * A RouteResult variant carrying the phrase to ask about. Equality and the hash depend only on
 * that phrase, and toString prints it under an Italian label.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;


public final class PhraseRequest extends RouteResult {

	public final String phrase;

	public PhraseRequest(String phrase) {
		this.phrase = phrase;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof PhraseRequest)) {
			return false;
		}
		PhraseRequest that = (PhraseRequest) other;
		if (!Intrinsics.areEqual(this.phrase, that.phrase)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// The hash dereferences phrase directly, while the constructor accepts it unchecked.
		return this.phrase.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Chiedi(frase=");
		sb.append(this.phrase);
		sb.append(")");
		return sb.toString();
	}
}
