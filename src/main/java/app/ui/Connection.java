/*
 * Holds one configured connection as an immutable value: type, display name, base URL, an mcp
 * token pair with client id and secret, wp token fields, an active flag, an expiry value and an
 * optional list of granted access entries. Changes are made by building a new instance with copy,
 * whose bit mask chooses which fields keep their old values. hasCredentials and isActive judge
 * whether the connection is usable from the type's ordinal and from which token is present. toJson
 * writes every field under the same keys used as labels in the null checks, such as tipo, nome and
 * base.
 */
package app.ui;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

public final class Connection {
    /**
     * Stored and serialized as attiva, but neither isActive nor hasCredentials reads it.
     */
    public final boolean active;
    public final String baseUrl;
    /**
     * May be null; toJson then omits the accesi key, while an empty list writes an empty array.
     */
    public final List<String> grantedAccess;
    public final String clientId;
    public final String clientSecret;
    /**
     * Serialized as scadutaIl. isActive accepts only 0, so any other value, positive or negative,
     * makes the connection inactive.
     */
    public final long expiredAt;
    public final String id;
    public final String mcpRefresh;
    public final String mcpToken;
    public final String name;
    public final ConnectionType type;
    /**
     * copy never changes this value; the short constructor sets it to 0.
     */
    public final int wpServerId;
    public final String wpToken;
    public final String wpUserCode;
    public final int wpUserId;
    public final String wpRenewal;

    /**
     * Only the id, type, name, base URL, mcp token pair, client id and client secret are
     * null-checked here; the three wp strings and grantedAccess are stored without a check.
     */
    public Connection(String id, ConnectionType type, String name, String baseUrl, String mcpToken, String mcpRefresh, String clientId, String clientSecret, String wpToken, String wpUserCode, String wpRenewal, int wpServerId, int wpUserId, boolean active, long expiredAt, List grantedAccess) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(type, "tipo");
        Intrinsics.checkNotNullParameter(name, "nome");
        Intrinsics.checkNotNullParameter(baseUrl, "base");
        Intrinsics.checkNotNullParameter(mcpToken, "mcpToken");
        Intrinsics.checkNotNullParameter(mcpRefresh, "mcpRefresh");
        Intrinsics.checkNotNullParameter(clientId, "clientId");
        Intrinsics.checkNotNullParameter(clientSecret, "clientSecret");
        this.id = id;
        this.type = type;
        this.name = name;
        this.baseUrl = baseUrl;
        this.mcpToken = mcpToken;
        this.mcpRefresh = mcpRefresh;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.wpToken = wpToken;
        this.wpUserCode = wpUserCode;
        this.wpRenewal = wpRenewal;
        this.wpServerId = wpServerId;
        this.wpUserId = wpUserId;
        this.active = active;
        this.expiredAt = expiredAt;
        this.grantedAccess = grantedAccess;
    }

    // Each set bit in mask keeps the original value instead of the given argument.
    public static Connection copy(Connection connection, ConnectionType newType, String newName, String newBaseUrl, String newMcpToken, String newMcpRefresh, String newClientId, String newClientSecret, String newWpToken, String newWpUserCode, String newWpRenewal, int newWpUserId, long newExpiredAt, List newGrantedAccess, int mask) {
        // The id and wpServerId are always carried over, and bits 1 and 2048 are never tested.
        // Example: mask 65531 (all sixteen bits except 4) keeps every field except name, which
        // takes newName.
        String id = connection.id;
        ConnectionType type = (mask & 2) != 0 ? connection.type : newType;
        String name = (mask & 4) != 0 ? connection.name : newName;
        String baseUrl = (mask & 8) != 0 ? connection.baseUrl : newBaseUrl;
        String mcpToken = (mask & 16) != 0 ? connection.mcpToken : newMcpToken;
        String mcpRefresh = (mask & 32) != 0 ? connection.mcpRefresh : newMcpRefresh;
        String clientId = (mask & 64) != 0 ? connection.clientId : newClientId;
        String clientSecret = (mask & 128) != 0 ? connection.clientSecret : newClientSecret;
        String wpToken = (mask & 256) != 0 ? connection.wpToken : newWpToken;
        String wpUserCode = (mask & 512) != 0 ? connection.wpUserCode : newWpUserCode;
        String wpRinnovo = (mask & 1024) != 0 ? connection.wpRenewal : newWpRenewal;
        int wpServerId = connection.wpServerId;
        int wpUserId = (mask & 4096) != 0 ? connection.wpUserId : newWpUserId;
        // There is no argument for a new active value: with bit 8192 clear, the copy is active
        // whatever the original held.
        boolean active = (mask & 8192) != 0 ? connection.active : true;
        long expiredAt = (mask & 16384) != 0 ? connection.expiredAt : newExpiredAt;
        List grantedAccess = (mask & 32768) != 0 ? connection.grantedAccess : newGrantedAccess;
        connection.getClass();
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(type, "tipo");
        Intrinsics.checkNotNullParameter(name, "nome");
        Intrinsics.checkNotNullParameter(baseUrl, "base");
        Intrinsics.checkNotNullParameter(mcpToken, "mcpToken");
        Intrinsics.checkNotNullParameter(mcpRefresh, "mcpRefresh");
        Intrinsics.checkNotNullParameter(clientId, "clientId");
        Intrinsics.checkNotNullParameter(clientSecret, "clientSecret");
        // Here the three wp strings are null-checked as well. Copying a connection that holds a
        // null wpToken, wpUserCode or wpRenewal therefore fails unless the mask supplies a
        // non-null replacement.
        Intrinsics.checkNotNullParameter(wpToken, "wpToken");
        Intrinsics.checkNotNullParameter(wpUserCode, "wpUserCode");
        Intrinsics.checkNotNullParameter(wpRinnovo, "wpRinnovo");
        return new Connection(id, type, name, baseUrl, mcpToken, mcpRefresh, clientId, clientSecret, wpToken, wpUserCode, wpRinnovo, wpServerId, wpUserId, active, expiredAt, grantedAccess);
    }

    /**
     * The active field is not consulted here. This requires credentials and an expiredAt of
     * exactly 0.
     */
    public final boolean isActive() {
        return hasCredentials() && this.expiredAt == 0;
    }

    /**
     * Which token counts depends on the type's ordinal. Ordinals 2 and 3 need a non-blank wpToken,
     * ordinal 4 needs nothing and returns true, and every other ordinal needs a non-blank
     * mcpToken. Example: ordinal 0 with mcpToken "" gives false even when wpToken is set.
     */
    public final boolean hasCredentials() {
        int ordinal = this.type.ordinal();
        if (ordinal == 2 || ordinal == 3) {
            return !StringsKt.isBlank(this.wpToken);
        }
        if (ordinal != 4) {
            return !StringsKt.isBlank(this.mcpToken);
        }
        return true;
    }

    public final JSONObject toJson() {
        // Several keys differ from the field names: tipo, nome, base and scadutaIl here, and
        // wpRinnovo, attiva and accesi below.
        try {
            JSONObject put = new JSONObject().put("id", this.id).put("tipo", this.type.name()).put("nome", this.name).put("base", this.baseUrl).put("mcpToken", this.mcpToken).put("mcpRefresh", this.mcpRefresh).put("scadutaIl", this.expiredAt);
            List list = this.grantedAccess;
            if (list != null) {
                JSONArray jsonArray = new JSONArray();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    // Each element is cast to String as it is copied, so a list holding any other
                    // type fails with ClassCastException.
                    jsonArray.put((String) it.next());
                }
                put.put("accesi", jsonArray);
            }
            JSONObject put2 = put.put("clientId", this.clientId).put("clientSecret", this.clientSecret).put("wpToken", this.wpToken).put("wpUserCode", this.wpUserCode).put("wpRinnovo", this.wpRenewal).put("wpServerId", this.wpServerId).put("attiva", this.active).put("wpUserId", this.wpUserId);
            Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
            return put2;
        } catch (Throwable th) {
            // Any throwable from the chained puts, such as a JSONException, propagates unchanged
            // through rethrow instead of being wrapped.
            throw rethrow(th);
        }
    }

    /**
     * Compares all sixteen fields, tokens and secrets included, so two connections with the same
     * id but a refreshed token are not equal.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Connection)) {
            return false;
        }
        Connection connection = (Connection) obj;
        if (!Intrinsics.areEqual(this.id, connection.id) || this.type != connection.type || !Intrinsics.areEqual(this.name, connection.name) || !Intrinsics.areEqual(this.baseUrl, connection.baseUrl) || !Intrinsics.areEqual(this.mcpToken, connection.mcpToken) || !Intrinsics.areEqual(this.mcpRefresh, connection.mcpRefresh) || !Intrinsics.areEqual(this.clientId, connection.clientId) || !Intrinsics.areEqual(this.clientSecret, connection.clientSecret) || !Intrinsics.areEqual(this.wpToken, connection.wpToken) || !Intrinsics.areEqual(this.wpUserCode, connection.wpUserCode) || !Intrinsics.areEqual(this.wpRenewal, connection.wpRenewal) || this.wpServerId != connection.wpServerId || this.wpUserId != connection.wpUserId || this.active != connection.active || this.expiredAt != connection.expiredAt || !Intrinsics.areEqual(this.grantedAccess, connection.grantedAccess)) {
            return false;
        }
        return true;
    }

    /**
     * Draws on the same sixteen fields that equals compares; a null grantedAccess adds 0.
     */
    public final int hashCode() {
        int d = a7.n_2.d(a7.n_2.d(a7.n_2.d(a7.n_2.d(a7.n_2.d(a7.n_2.d(a7.n_2.d(a7.n_2.d(a7.n_2.d((this.type.hashCode() + (this.id.hashCode() * 31)) * 31, 31, this.name), 31, this.baseUrl), 31, this.mcpToken), 31, this.mcpRefresh), 31, this.clientId), 31, this.clientSecret), 31, this.wpToken), 31, this.wpUserCode), 31, this.wpRenewal);
        return (this.grantedAccess == null ? 0 : this.grantedAccess.hashCode()) + ((Long.hashCode(this.expiredAt) + ((Boolean.hashCode(this.active) + a7.n_2.x(this.wpUserId, a7.n_2.x(this.wpServerId, d, 31), 31)) * 31)) * 31);
    }

    public final String toString() {
        // Labels match the JSON keys where those differ from the field names, for example tipo,
        // attiva and scadutaIl.
        StringBuilder sb = new StringBuilder("Connessione(id=");
        sb.append(this.id);
        sb.append(", tipo=");
        sb.append(this.type);
        sb.append(", nome=");
        sb.append(this.name).append(", base=").append(this.baseUrl).append(", mcpToken=");
        sb.append(this.mcpToken).append(", mcpRefresh=").append(this.mcpRefresh).append(", clientId=");
        sb.append(this.clientId).append(", clientSecret=").append(this.clientSecret).append(", wpToken=");
        sb.append(this.wpToken).append(", wpUserCode=").append(this.wpUserCode).append(", wpRinnovo=");
        sb.append(this.wpRenewal);
        sb.append(", wpServerId=");
        sb.append(this.wpServerId);
        sb.append(", wpUserId=");
        sb.append(this.wpUserId);
        sb.append(", attiva=");
        sb.append(this.active);
        sb.append(", scadutaIl=");
        sb.append(this.expiredAt);
        sb.append(", accesi=");
        sb.append(this.grantedAccess);
        sb.append(")");
        return sb.toString();
    }

    // Bits in mask select the defaults for the id and the optional credentials.
    public Connection(ConnectionType type, String name, String baseUrl, String mcpToken, String mcpRefresh, String clientId, String clientSecret, int mask) {
        // Bit 1 gives a random id, otherwise the fixed id "telefono". Bits 16 to 128 blank the
        // matching credential. Bit 32768 leaves grantedAccess null, else the empty list. wp fields start
        // empty, ids 0, active true, expiredAt 0.
        this((mask & 1) != 0 ? randomId() : "telefono", type, name, baseUrl, (mask & 16) != 0 ? "" : mcpToken, (mask & 32) != 0 ? "" : mcpRefresh, (mask & 64) != 0 ? "" : clientId, (mask & 128) != 0 ? "" : clientSecret, "", "", "", 0, 0, true, 0L, (32768 & mask) != 0 ? null : EmptyList.INSTANCE);
    }

    /**
     * Returns the first 8 characters of a random UUID string. In the standard 8-4-4-4-12 layout
     * these are the hex digits before the first hyphen, e.g. "3f2a9c1b".
     */
    private static String randomId() {
        String uuid = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
        return StringsKt.take(uuid, 8);
    }

    /**
     * Throws th itself. The generic cast is erased at runtime, so checked exceptions pass through
     * without wrapping, and the declared RuntimeException return type lets callers write throw
     * rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
