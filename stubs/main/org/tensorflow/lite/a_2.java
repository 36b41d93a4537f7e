// Stand-in for the TensorFlow Lite interpreter under the name the shrunk code uses (no served
// build runs on the JVM). It runs no network: a model file here is plain text naming the output
// shape and one of two fixed computations, made from the inputs:
//   op melspectrogram: the samples, cut in frames (frame, hop), as log energy in mel bands
//     (band lowest highest Hz, rate) in dB, one row per frame;
//   op pool: each column's mean over equal stretches of the input's rows (as many stretches as the
//     output has values per column).
// Lines "output d1 d2 ..." give the output tensor's shape; "#" starts a comment.
package org.tensorflow.lite;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a_2 implements Closeable {
    /** The output tensor: a() is its shape. */
    public final class Tensor {
        public int[] a() {
            return output.clone();
        }
    }

    private final Map<String, String[]> lines = new HashMap<>();
    private final String op;
    private final int[] output;
    private int[] input;
    private float[][] bands;

    public a_2(File model) {
        List<String> text;
        try {
            text = Files.readAllLines(model.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("model not loaded: " + model, e);
        }
        for (String line : text) {
            String[] words = line.trim().split("\\s+");
            if (!words[0].isEmpty() && !words[0].startsWith("#")) {
                lines.put(words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        if (!lines.containsKey("op") || !lines.containsKey("output")) {
            throw new IllegalArgumentException("not a model: " + model);
        }
        op = lines.get("op")[0];
        output = ints("output");
        input = lines.containsKey("input") ? ints("input") : null;
    }

    /** allocateTensors(). */
    public void a() {
    }

    /** resizeInput(0, shape). */
    public void o(int[] shape) {
        // Only records the shape, which pool() reads for its row count; the real resizeInput also
        // takes the input's index and marks the tensors for reallocation.
        input = shape.clone();
    }

    /** getOutputTensor(0). */
    public Tensor i() {
        // Takes no index, so this stub has a single output tensor; the real getOutputTensor takes
        // the output's index.
        return new Tensor();
    }

    /** run(input, output). */
    public void x(Object in, Object out) {
        // Unlike the real run, which rejects inputs and outputs that do not match the model, this
        // stub flattens any nested float array or float ByteBuffer and fills out only as far as
        // the result reaches.
        float[] values = flatten(in);
        float[] result;
        if (op.equals("melspectrogram")) {
            result = melspectrogram(values);
        } else if (op.equals("pool")) {
            result = pool(values);
        } else {
            throw new IllegalArgumentException("unknown op " + op);
        }
        fill(out, result, new int[1]);
    }

    /**
     * Frees nothing here; the real interpreter's close releases its native resources.
     */
    @Override
    public void close() {
    }

    private int[] ints(String key) {
        String[] words = lines.get(key);
        int[] out = new int[words.length];
        for (int k = 0; k < words.length; k++) out[k] = Integer.parseInt(words[k]);
        return out;
    }

    private float[] melspectrogram(float[] samples) {
        int rows = output[output.length - 2];
        int count = output[output.length - 1];
        int rate = ints("rate")[0];
        int frame = ints("frame")[0];
        int hop = ints("hop")[0];
        int size = Integer.highestOneBit(frame - 1) << 1;
        if (bands == null) bands = filters(count, size, rate, ints("band"));
        float[] out = new float[rows * count];
        for (int r = 0; r < rows; r++) {
            double[] re = new double[size];
            double[] im = new double[size];
            for (int n = 0; n < frame && r * hop + n < samples.length; n++) {
                // 16-bit samples as they come (short 1000 = 1000.0), Hann window.
                re[n] = samples[r * hop + n] / 32768.0 * (0.5 - 0.5 * Math.cos(2 * Math.PI * n / frame));
            }
            fft(re, im);
            for (int b = 0; b < count; b++) {
                double energy = 0;
                for (int k = 0; k < bands[b].length; k++) {
                    energy += bands[b][k] * (re[k] * re[k] + im[k] * im[k]);
                }
                out[r * count + b] = (float) (10 * Math.log10(energy + 1e-6));
            }
        }
        return out;
    }

    /** Triangular mel filters over the first size/2+1 bins. */
    private static float[][] filters(int count, int size, int rate, int[] band) {
        double low = mel(band[0]);
        double high = mel(band[1]);
        float[][] out = new float[count][size / 2 + 1];
        for (int b = 0; b < count; b++) {
            double left = hz(low + (high - low) * b / (count + 1));
            double centre = hz(low + (high - low) * (b + 1) / (count + 1));
            double right = hz(low + (high - low) * (b + 2) / (count + 1));
            for (int k = 0; k <= size / 2; k++) {
                double f = (double) k * rate / size;
                double w = f <= centre ? (f - left) / (centre - left) : (right - f) / (right - centre);
                out[b][k] = (float) Math.max(0, w);
            }
        }
        return out;
    }

    private static double mel(double hz) {
        return 2595 * Math.log10(1 + hz / 700);
    }

    private static double hz(double mel) {
        return 700 * (Math.pow(10, mel / 2595) - 1);
    }

    /** In-place radix-2 FFT. */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = i + k;
                    int b = a + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr; im[b] = im[a] - xi;
                    re[a] += xr; im[a] += xi;
                }
            }
        }
    }

    /** The input as rows (input shape's second dimension) by columns (the rest). */
    private float[] pool(float[] values) {
        int rows = input[1];
        int cols = values.length / rows;
        int total = 1;
        for (int d : output) total *= d;
        int stretches = total / cols;
        float[] out = new float[total];
        for (int s = 0; s < stretches; s++) {
            int from = rows * s / stretches;
            int to = rows * (s + 1) / stretches;
            for (int c = 0; c < cols; c++) {
                float sum = 0;
                for (int r = from; r < to; r++) sum += values[r * cols + c];
                out[s * cols + c] = sum / (to - from);
            }
        }
        return out;
    }

    private static float[] flatten(Object value) {
        if (value instanceof ByteBuffer) {
            ByteBuffer buffer = ((ByteBuffer) value).duplicate().order(((ByteBuffer) value).order());
            buffer.rewind();
            float[] out = new float[buffer.remaining() / 4];
            for (int k = 0; k < out.length; k++) out[k] = buffer.getFloat();
            return out;
        }
        if (value instanceof float[]) return (float[]) value;
        int length = Array.getLength(value);
        float[][] parts = new float[length][];
        int total = 0;
        for (int k = 0; k < length; k++) {
            parts[k] = flatten(Array.get(value, k));
            total += parts[k].length;
        }
        float[] out = new float[total];
        int at = 0;
        for (float[] part : parts) {
            System.arraycopy(part, 0, out, at, part.length);
            at += part.length;
        }
        return out;
    }

    private static void fill(Object target, float[] values, int[] at) {
        if (target instanceof float[]) {
            float[] row = (float[]) target;
            for (int k = 0; k < row.length && at[0] < values.length; k++) row[k] = values[at[0]++];
        } else {
            for (int k = 0; k < Array.getLength(target); k++) fill(Array.get(target, k), values, at);
        }
    }
}
