// Stand-in for the TensorFlow Lite interpreter under the name the shrunk code uses (no served
// build runs on the JVM). It runs no model: every output value is the mean of the input values.
package org.tensorflow.lite;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class a_2 implements Closeable {
    /** The output tensor's shape: the model's, or the last shape given to o(). */
    public final class Tensor {
        public int[] a() {
            return shape.clone();
        }
    }

    private int[] shape;

    public a_2(File model) {
        this.shape = new int[] {1, 1};
    }

    public void a() {
    }

    public void o(int[] inputShape) {
        this.shape = inputShape.clone();
    }

    public Tensor i() {
        return new Tensor();
    }

    public void x(Object input, Object output) {
        double[] sum = new double[2];
        add(input, sum);
        fill(output, sum[1] == 0 ? 0f : (float) (sum[0] / sum[1]));
    }

    @Override
    public void close() {
    }

    private static void add(Object value, double[] sum) {
        if (value instanceof ByteBuffer) {
            ByteBuffer buffer = ((ByteBuffer) value).duplicate();
            buffer.rewind();
            while (buffer.remaining() >= 4) {
                sum[0] += buffer.getFloat();
                sum[1]++;
            }
        } else if (value instanceof float[]) {
            for (float f : (float[]) value) {
                sum[0] += f;
                sum[1]++;
            }
        } else if (value != null && value.getClass().isArray()) {
            for (int k = 0; k < Array.getLength(value); k++) {
                add(Array.get(value, k), sum);
            }
        }
    }

    private static void fill(Object value, float mean) {
        if (value instanceof float[]) {
            Arrays.fill((float[]) value, mean);
        } else if (value != null && value.getClass().isArray()) {
            for (int k = 0; k < Array.getLength(value); k++) {
                fill(Array.get(value, k), mean);
            }
        }
    }
}
