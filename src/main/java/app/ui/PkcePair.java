/*
 * Immutable value holder for a PKCE verifier and its challenge. Equality, hashing and the text
 * form all use both strings.
 */
package app.ui;

import strings.StringConcat;
import kotlin.jvm.internal.Intrinsics;

public final class PkcePair {
    public final String verifier;
    public final String challenge;

    public PkcePair(String verifier, String challenge) {
        this.verifier = verifier;
        this.challenge = challenge;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PkcePair)) {
            return false;
        }
        PkcePair other = (PkcePair) o;
        if (!Intrinsics.areEqual(verifier, other.verifier)) {
            return false;
        }
        if (!Intrinsics.areEqual(challenge, other.challenge)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as verifier hash times 31 plus challenge hash. Unlike equals, which
        // compares through areEqual, this calls hashCode on both fields, so both must be non-null.
        int i = verifier.hashCode() * 31;
        return challenge.hashCode() + i;
    }

    @Override
    public final String toString() {
        return StringConcat.concat("Pkce(verifier=", verifier, ", challenge=", challenge, ")");
    }
}
