/*
 * Holds a float-array fingerprint together with a label, and gives it equals, hashCode and
 * toString built from both fields. equals and hashCode follow the usual contract: the same
 * instance is always equal, and any object of another type is never equal.
 */
package app.ui;

import app.runner.TextFormat;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;


public final class FingerprintSample {
    public final String label;
    public final float[] fingerprint;

    /**
     * Only the fingerprint is checked for null here; a null array throws at once with the Kotlin
     * parameter name, while the label is stored unchecked.
     */
    public FingerprintSample(float[] fingerprint, String label) {
        Intrinsics.checkNotNullParameter(fingerprint, "impronta");
        this.fingerprint = fingerprint;
        this.label = label;
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the array's contents, so two samples with the same numbers print
        // alike.
        return TextFormat.format("Esempio(impronta=", Arrays.toString(this.fingerprint), ", quale=", this.label, ")");
    }

    @Override
    public final int hashCode() {
        // The hash is the array hash times 31 plus the label hash. For example, an array hash of 2
        // and a label hash of 5 give 67.
        return this.label.hashCode() + (Arrays.hashCode(this.fingerprint) * 31);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FingerprintSample)) {
            return false;
        }
        FingerprintSample that = (FingerprintSample) other;
        // Intrinsics.areEqual compares through the first argument's equals method, and is true
        // when both are null.
        if (!Intrinsics.areEqual(this.fingerprint, that.fingerprint)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, that.label)) {
            return false;
        }
        return true;
    }
}
