/*
 * Scores a feature vector against fixed weights, a center, a bias and a scale, returning a value
 * in the range 0 to 1.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class LogisticModel {
    public final float bias;
    public final float[] center;
    public final float scale;
    public final float[] weights;

    public LogisticModel(float[] weights, float bias, float scale, float[] center) {
        this.weights = weights;
        this.bias = bias;
        this.scale = scale;
        this.center = center;
    }

    // Sigmoid of the cosine similarity between the centered input and the weights.
    public final float predict(float[] x) {
        Intrinsics.checkNotNullParameter(x, "x");
        int length = x.length;
        float[] centered = new float[length];
        for (int i = 0; i < length; i++) {
            // center and weights must have at least x.length entries, or indexing fails.
            centered[i] = x[i] - this.center[i];
        }
        int centeredLength = centered.length;
        float dot = 0.0f;
        float weightNormSq = 0.0f;
        int index = 0;
        float inputNormSq = 0.0f;
        while (index < centeredLength) {
            float value = centered[index];
            float weight = this.weights[index];
            index++;
            dot += value * weight;
            inputNormSq += value * value;
            weightNormSq += weight * weight;
        }
        float norm = (float) Math.sqrt((double) inputNormSq * weightNormSq);
        // A near-zero norm, such as an all-zero centered input, gives cosine 0 instead of dividing
        // by zero.
        float cosine = norm < 1.0E-6f ? 0.0f : dot / norm;
        // scale is floored at 0.0001; with cosine 0.5, bias 0.3 and scale 0.1 the exponent input
        // is 2 and the score about 0.88, and a cosine equal to bias gives 0.5.
        return 1.0f / (((float) Math.exp(-((cosine - this.bias) / Math.max(0.0001f, this.scale)))) + 1.0f);
    }
}
