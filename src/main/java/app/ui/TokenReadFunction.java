package app.ui;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public final class TokenReadFunction implements Function2 {
    public final int kind;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        try {
            switch (this.kind) {
                case 0:
                    String base = (String) obj;
                    String token = (String) obj2;
                    Intrinsics.checkNotNullParameter(base, "base");
                    Intrinsics.checkNotNullParameter(token, "token");
                    return McpClient.fetch(base, token);
                case 1:
                    String base2 = (String) obj;
                    String token2 = (String) obj2;
                    Intrinsics.checkNotNullParameter(base2, "base");
                    Intrinsics.checkNotNullParameter(token2, "token");
                    JSONObject params = new JSONObject().put("uri", "odoo://system/context");
                    Intrinsics.checkNotNullExpressionValue(params, "put(...)");
                    // Sends a "resources/read" request for that uri, passing 90000 as the last
                    // argument, and takes the "contents" array from the reply.
                    JSONArray contents = McpClient.rpcRequest(base2, token2, "resources/read", params, 90000).optJSONArray("contents");
                    if (contents != null) {
                        StringBuilder builder = new StringBuilder();
                        int length = contents.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject content = contents.optJSONObject(i);
                            // An entry that is not an object, or that has no text, counts as an
                            // empty part.
                            String part = content != null ? content.optString("text") : null;
                            if (part == null) {
                                part = "";
                            }
                            // Empty parts are skipped, and the separator goes only between kept
                            // parts. For example, the texts "a", "" and "b" give "a", then the
                            // separator, then "b".
                            if (part.length() > 0) {
                                if (builder.length() > 0) {
                                    builder.append(McpClient.PARAGRAPH_SEPARATOR);
                                }
                                builder.append(part);
                            }
                        }
                        String text = builder.toString();
                        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                        return text;
                    }
                    // A reply with no contents array yields an empty string instead of null.
                    return "";
                default:
                    String base3 = (String) obj;
                    String token3 = (String) obj2;
                    Intrinsics.checkNotNullParameter(base3, "base");
                    Intrinsics.checkNotNullParameter(token3, "token");
                    return McpClient.fetch(base3, token3);
            }
        } catch (Throwable th) {
            // sneakyThrow never returns normally, and the throw keyword only lets the catch block
            // end in a throw.
            throw sneakyThrow(th);
        }
    }

    public TokenReadFunction(int i) {
        this.kind = i;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable propagates unchanged
        // and no wrapper is added.
        throw (T) thrown;
    }
}
