package app.ui;

import java.util.Map;

/**
 * The trained chat router: per-chat term weights, the terms' idf, how many examples it learned
 * from and when.
 */
public final class ModelSnapshot {
    public final Map<String, ? extends Map<String, Double>> weights;
    public final Map<String, Double> idf;
    public final int exampleCount;
    public final long trainedAt;

    public ModelSnapshot(Map<String, ? extends Map<String, Double>> weights, Map<String, Double> idf, int exampleCount, long trainedAt) {
        this.weights = weights;
        this.idf = idf;
        this.exampleCount = exampleCount;
        this.trainedAt = trainedAt;
    }
}
