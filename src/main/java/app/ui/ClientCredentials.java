/*
 * Immutable holder for a client id and client secret with value equality: equals compares both
 * fields, hashCode mixes both, and toString includes both values.
 */
package app.ui;

import strings.Concat;
import kotlin.jvm.internal.Intrinsics;

public final class ClientCredentials {
    public final String clientId;
    public final String clientSecret;

    public ClientCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClientCredentials)) {
            return false;
        }
        ClientCredentials clientCredentials = (ClientCredentials) other;
        return Intrinsics.areEqual(this.clientId, clientCredentials.clientId) && Intrinsics.areEqual(this.clientSecret, clientCredentials.clientSecret);
    }

    @Override
    public final int hashCode() {
        // Both fields must be non-null here, unlike in equals; for example, an id hash of 3 and a
        // secret hash of 5 give 3 * 31 + 5 = 98.
        return this.clientSecret.hashCode() + (this.clientId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return Concat.join("Client(id=", this.clientId, ", secret=", this.clientSecret, ")");
    }
}
