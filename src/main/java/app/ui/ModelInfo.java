package app.ui;

import java.util.Iterator;
import java.util.List;

import helpers.HashUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Value class for one model; equality and hashing cover all six fields.
 */
public final class ModelInfo {
    public final double inputPrice;
    public final List inputModalities;
    public final double outputPrice;
    public final String modelId;
    public final List outputModalities;
    public final int contextSize;

    public ModelInfo(String id, List inputModalities, List outputModalities, int contextSize, double inputPrice, double outputPrice) {
        this.modelId = id;
        this.inputModalities = inputModalities;
        this.outputModalities = outputModalities;
        this.contextSize = contextSize;
        this.inputPrice = inputPrice;
        this.outputPrice = outputPrice;
    }

    /**
     * True if any input modality matches "audio"; an empty list gives false. acceptsImage and
     * acceptsVideo work the same way.
     */
    public boolean acceptsAudio() {
        Iterator it = this.inputModalities.iterator();
        while (it.hasNext()) {
            if (StringsKt.equals((String) it.next(), "audio", true)) {
                return true;
            }
        }
        return false;
    }

    public boolean acceptsImage() {
        Iterator it = this.inputModalities.iterator();
        while (it.hasNext()) {
            if (StringsKt.equals((String) it.next(), "image", true)) {
                return true;
            }
        }
        return false;
    }

    public boolean acceptsVideo() {
        Iterator it = this.inputModalities.iterator();
        while (it.hasNext()) {
            if (StringsKt.equals((String) it.next(), "video", true)) {
                return true;
            }
        }
        return false;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ModelInfo)) return false;
        ModelInfo o = (ModelInfo) other;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode.
        return Intrinsics.areEqual(this.modelId, o.modelId) && Intrinsics.areEqual(this.inputModalities, o.inputModalities) && Intrinsics.areEqual(this.outputModalities, o.outputModalities) && this.contextSize == o.contextSize && Double.compare(this.inputPrice, o.inputPrice) == 0 && Double.compare(this.outputPrice, o.outputPrice) == 0;
    }

    public int hashCode() {
        // Requires a non-null modelId and non-null modality lists, because each is dereferenced
        // here.
        return Double.hashCode(this.outputPrice) + ((Double.hashCode(this.inputPrice) + HashUtils.mixInt(this.contextSize, (this.outputModalities.hashCode() + ((this.inputModalities.hashCode() + (this.modelId.hashCode() * 31)) * 31)) * 31, 31)) * 31);
    }

    public String toString() {
        return "Modello(id=" + this.modelId + ", accetta=" + this.inputModalities + ", produce=" + this.outputModalities + ", contesto=" + this.contextSize + ", prezzoIn=" + this.inputPrice + ", prezzoOut=" + this.outputPrice + ")";
    }
}
