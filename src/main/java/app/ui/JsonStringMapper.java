/*
 * Maps a position in a JSON array to the string stored there, for use as a Kotlin function; every
 * kind value takes the same path, so kind never changes the result.
 */
package app.ui;

import org.json.JSONArray;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class JsonStringMapper implements Function1 {
    public final int kind;
    public final JSONArray array;

    public JsonStringMapper(JSONArray jsonArray, int kind) {
        this.kind = kind;
        this.array = jsonArray;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be an Integer index; anything else fails with a ClassCastException.
        int index = (Integer) obj;
        switch (this.kind) {
            case 0: {
                // optString returns an empty string rather than null when the index holds no
                // value, so this null check passes.
                String value = this.array.optString(index);
                Intrinsics.checkNotNullExpressionValue(value, "optString(...)");
                return value;
            }
            case 1: {
                String value = this.array.optString(index);
                Intrinsics.checkNotNullExpressionValue(value, "optString(...)");
                return value;
            }
            default: {
                String value = this.array.optString(index);
                Intrinsics.checkNotNullExpressionValue(value, "optString(...)");
                return value;
            }
        }
    }
}
