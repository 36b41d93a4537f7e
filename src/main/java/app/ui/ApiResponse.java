/*
 * Holds one server reply as an immutable triple: a status code, an optional JSON body and an
 * optional error text. Equality and hashing use all three fields, so two replies are equal only
 * when code, body and error all match.
 */
package app.ui;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;


public final class ApiResponse {
    public final int code;
    public final JSONObject body;
    public final String error;

    public ApiResponse(int i, JSONObject jSONObject, String str) {
        this.code = i;
        this.body = jSONObject;
        this.error = str;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApiResponse other)) return false;
        if (code != other.code) return false;
        if (!Intrinsics.areEqual(body, other.body)) return false;
        if (!Intrinsics.areEqual(error, other.error)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields as (codeHash*31 + bodyHash)*31 + errorHash, and a null field adds 0.
        // For example, code 1 with no body and error "x" gives (1*31 + 0)*31 + 120 = 1081.
        int result = Integer.hashCode(code);
        int hash = result * 31;
        JSONObject jSONObject = body;
        int part = jSONObject == null ? 0 : jSONObject.hashCode();
        result = (hash + part) * 31;
        String str = error;
        part = str != null ? str.hashCode() : 0;
        return result + part;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Risposta(codice=");
        sb.append(code);
        sb.append(", corpo=");
        sb.append(body);
        sb.append(", errore=");
        return sb.append(error).append(")").toString();
    }
}
