/*
 * An immutable description of one group: a required key, a name, an icon, a fallback flag,
 * initials and a list of clips. Equality compares all six fields in declaration order. hashCode
 * folds them together with multiplier 31, and toString prints Italian labels.
 */
package app.ui;

import java.util.List;

import app.runner.TextFormat;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectionGroup {

	public final String key;

	public final String name;

	public final String icon;

	public final boolean fallback;

	public final String initials;

	public final List clips;

	public ConnectionGroup(String str, String str2, String str3, boolean z, String str4, List list) {
		// Only the key is null-checked; the other references are stored as given.
		Intrinsics.checkNotNullParameter(str, "chiave");
		this.key = str;
		this.name = str2;
		this.icon = str3;
		this.fallback = z;
		this.initials = str4;
		this.clips = list;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ConnectionGroup)) {
			return false;
		}
		ConnectionGroup that = (ConnectionGroup) other;
		if (!Intrinsics.areEqual(this.key, that.key)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.name, that.name)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.icon, that.icon)) {
			return false;
		}
		if (this.fallback != that.fallback) {
			return false;
		}
		if (!Intrinsics.areEqual(this.initials, that.initials)) {
			return false;
		}
		// Clips are compared with the list's own equals, so two groups with the same clips in the
		// same order are equal even if the list objects differ.
		if (!Intrinsics.areEqual(this.clips, that.clips)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// The key hash seeds the chain. Name, icon, the flag and initials are folded in through
		// hashAppend and multiples of 31, and the clips hash is added last; this requires clips to
		// be non-null.
		return this.clips.hashCode() + TextFormat.hashAppend((TextFormat.hashAppend(TextFormat.hashAppend(this.key.hashCode() * 31, 31, this.name), 31, this.icon) + Boolean.hashCode(this.fallback)) * 31, 31, this.initials);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder("Gruppo(chiave=");
		sb.append(this.key);
		sb.append(", nome=");
		sb.append(this.name);
		sb.append(", icona=");
		sb.append(this.icon);
		sb.append(", ripiego=");
		sb.append(this.fallback);
		sb.append(", iniziali=");
		sb.append(this.initials);
		sb.append(", clip=");
		sb.append(this.clips);
		sb.append(")");
		return sb.toString();
	}
}
