/*
 * An immutable record of one tool call: the tool name, its arguments and the outcome text.
 * Equality and hashing cover all three fields, and toString prints Italian field labels.
 */
package app.ui;

import app.runner.TextFormat;
import kotlin.jvm.internal.Intrinsics;

public final class ActionRecord {

	public final String tool;

	public final String arguments;

	public final String outcome;

	public ActionRecord(String str, String str2, String str3) {
		// Only tool and outcome are null-checked here; arguments is stored without a check.
		Intrinsics.checkNotNullParameter(str, "strumento");
		Intrinsics.checkNotNullParameter(str3, "esito");
		this.tool = str;
		this.arguments = str2;
		this.outcome = str3;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ActionRecord)) {
			return false;
		}
		ActionRecord that = (ActionRecord) obj;
		if (!Intrinsics.areEqual(this.tool, that.tool)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.arguments, that.arguments)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.outcome, that.outcome)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// The tool hash is scaled by 31 and combined with arguments through TextFormat.hashAppend,
		// then the outcome hash is added on top. This follows the field order used by equals.
		return this.outcome.hashCode() + TextFormat.hashAppend(this.tool.hashCode() * 31, 31, this.arguments);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("Azione(strumento=");
		sb.append(this.tool);
		sb.append(", argomenti=");
		sb.append(this.arguments);
		sb.append(", esito=");
		return sb.append(this.outcome).append(")").toString();
	}
}
