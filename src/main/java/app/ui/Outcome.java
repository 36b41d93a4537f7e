/*
 * Value pairing a JSON message with a reasoning string, compared and hashed on both fields. The
 * constructor takes the reasoning first, while equals, hashCode and toString handle the message
 * first. Neither constructor argument is checked for null.
 */
package app.ui;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class Outcome {
    public final JSONObject message;
    public final String reasoning;

    public Outcome(String str, JSONObject jSONObject) {
        this.message = jSONObject;
        this.reasoning = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Outcome)) {
            return false;
        }
        Outcome outcome = (Outcome) obj;
        // JSONObject compares by identity, so two Outcomes match only when they share the same
        // message object and have equal reasoning.
        if (!Intrinsics.areEqual(this.message, outcome.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reasoning, outcome.reasoning)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes message*31 + reasoning, in the same field order that equals uses.
        return this.reasoning.hashCode() + (this.message.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Esito(messaggio=" + this.message + ", ragionamento=" + this.reasoning + ")";
    }
}
