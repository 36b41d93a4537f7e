/*
 * A RouteResult variant carrying a reason text. Equality and the hash depend only on that text,
 * and toString prints it under an Italian label.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;


public final class NoReason extends RouteResult {

	public final String reason;

	public NoReason(String str) {
		this.reason = str;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof NoReason)) {
			return false;
		}
		NoReason that = (NoReason) other;
		if (!Intrinsics.areEqual(this.reason, that.reason)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// The hash dereferences reason directly, while the constructor accepts it unchecked.
		return this.reason.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Niente(motivo=");
		sb.append(this.reason);
		sb.append(")");
		return sb.toString();
	}
}
