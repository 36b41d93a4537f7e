/*
 * Keeps state across detect calls: a sliding audio window, melBuffer of mel rows and
 * embeddingBuffer of embeddings, so early calls return null until enough history exists. The three
 * stages are held in melInterpreter, embeddingInterpreter and the optional headInterpreter.
 * flattenEmbeddings reads the same embeddingBuffer that detect fills. close releases all three
 * stages. WAKE_WORDS maps wake-word keys to their display phrases.
 */
package app.ui;

import android.util.Log;

import base.Pair;
import collections.FloatDeque;
import collections.MapUtils;
import results.ResultUtils;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.tensorflow.lite.a_2;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/* Rileva la parola di sveglia: blocchi audio da 1280 campioni -> melspectrogram
 * -> embedding su 76 righe mel -> testa che da' il punteggio su 16 embedding. */
public final class WakeWordDetector implements Closeable {
    public final a_2 melInterpreter;
    public final a_2 embeddingInterpreter;
    public final a_2 headInterpreter;
  public final int melRows;
  public final int melCols;
  public final int embeddingWindow;
  public final int embeddingSize;
  public final int headWindow;

  public final FloatDeque melBuffer = new FloatDeque();
  public final FloatDeque embeddingBuffer = new FloatDeque();

    public final String wakeWord;

    /* Ultimi 1760 campioni: 480 del blocco precedente seguiti dai 1280 nuovi. */
    public final short[] audioBuffer;
    /**
     * Stays false until the first full chunk arrives. That call only loads audio into the window
     * and returns null, because the window's oldest 480 samples are still zeros.
     */
    public boolean primed = false;

  public WakeWordDetector(
      a_2 melInterpreter,
      a_2 embeddingInterpreter,
      a_2 headInterpreter,
      String wakeWord
  ) {
    this.melInterpreter = melInterpreter;
    this.embeddingInterpreter = embeddingInterpreter;
      this.headInterpreter = headInterpreter;
      this.wakeWord = wakeWord;
melInterpreter.a();
embeddingInterpreter.o(new int[] { 1, 76, 32, 1 });
embeddingInterpreter.a();
if (headInterpreter != null) headInterpreter.o(new int[] { 1, 16, 96 });
if (headInterpreter != null) headInterpreter.a();

          int[] melShape = melInterpreter.i().a();
          // le ultime due dimensioni sono righe e colonne mel
          melRows = melShape[melShape.length - 2];
          melCols = melShape[melShape.length - 1];

// The fixed sizes 76 and 16 match the shapes given to embeddingInterpreter and headInterpreter
// above.
embeddingWindow = 76;
          int[] embShape = embeddingInterpreter.i().a();
          embeddingSize = embShape[embShape.length - 1];
headWindow = 16;

        Log.i("LumoSveglia", "\"" + wakeWord + "\" pronta: mel " + melRows + "x"
                + melCols + ", embedding su " + embeddingWindow + " righe -> "
              + embeddingSize + ", testa su " + headWindow);
        audioBuffer = new short[1760];
    }

    /* Processa un blocco audio e restituisce il punteggio della testa;
 * null finche' le finestre non sono piene o se manca la testa. */
public final Float detect(short[] chunk, int len) {
// Chunks shorter than 1280 samples are ignored entirely, and longer chunks contribute only their
// first 1280 samples.
if (len < 1280) return null;
// Shifts the window left by 1280, keeping the last 480 old samples (1760 − 1280) at the front,
// then copies the new chunk in starting at index 480.
System.arraycopy(audioBuffer, 1280, audioBuffer, 0, audioBuffer.length - 1280);
System.arraycopy(chunk, 0, audioBuffer, audioBuffer.length - 1280, 1280);
if (!primed) { primed = true; return null; }

ByteBuffer melIn = ByteBuffer.allocateDirect(4 * audioBuffer.length)
    .order(ByteOrder.nativeOrder());
// Samples are passed as floats in their raw 16-bit range, for example −32768 to 32767, without
// scaling.
for (int i = 0; i < audioBuffer.length; i++) melIn.putFloat(audioBuffer[i]);
melIn.rewind();

float[][] melRowsOut = new float[melRows][];
for (int i = 0; i < melRows; i++) melRowsOut[i] = new float[melCols];
float[][][][] melOut = new float[][][][] { new float[][][] { melRowsOut } };
melInterpreter.x(melIn, melOut);
              // Trasformazione "mel/10+2" su ogni valore.
              for (int r = 0; r < melRows; r++) {
                  float[] row = new float[melCols];
                  // For example, a raw output of −20 becomes −20 / 10 + 2 = 0.
                  for (int c = 0; c < melCols; c++) row[c] = melOut[0][0][r][c] / 10.0f + 2.0f;
                  melBuffer.addLast(row);
              }
              // Teniamo al massimo quattro finestre di righe mel.
              while (melBuffer.size > embeddingWindow * 4) melBuffer.removeFirst();
              if (melBuffer.size < embeddingWindow) return null;
          // Only the newest 76 rows feed the embedding stage, each row as melCols values with a
          // trailing channel of size 1.
          List<float[]> melWindow = CollectionsKt.takeLast((List) CollectionsKt.toList(melBuffer), embeddingWindow);
float[][][][] embIn = new float[1][embeddingWindow][melCols][1];
for (int t = 0; t < embeddingWindow; t++) {
for (int c = 0; c < melCols; c++) embIn[0][t][c][0] = melWindow.get(t)[c];
}
float[][][][] embOut = new float[][][][] { new float[][][] { new float[][] { new float[embeddingSize] } } };
embeddingInterpreter.x(embIn, embOut);
// The embedding is copied, so the buffered row does not share the output array.
float[] embedding = Arrays.copyOf(embOut[0][0][0], embOut[0][0][0].length);
            embeddingBuffer.addLast(embedding);
            while (embeddingBuffer.size > headWindow * 2) embeddingBuffer.removeFirst();
            if (embeddingBuffer.size < headWindow) return null;

float[][][] headIn = new float[1][headWindow][embeddingSize];
List<float[]> embedWindow = CollectionsKt.takeLast((List) CollectionsKt.toList(embeddingBuffer), headWindow);
for (int t = 0; t < headWindow; t++) headIn[0][t] = embedWindow.get(t);
// Without a head stage, embeddings are still buffered, so flattenEmbeddings keeps working while
// detect returns null.
if (headInterpreter == null) return null;
float[][] headOut = new float[][] { new float[1] };
headInterpreter.x(headIn, headOut);
return headOut[0][0];
}

    @Override
    public final void close() {
        // Each close is tried separately, so a failure in one stage still releases the others.
        // Errors are discarded.
        try { melInterpreter.close(); } catch (Throwable t) { ResultUtils.createFailure(t); }
        try { embeddingInterpreter.close(); } catch (Throwable t) { ResultUtils.createFailure(t); }
        try { if (headInterpreter != null) headInterpreter.close(); } catch (Throwable t) { ResultUtils.createFailure(t); }
    }

    /** Concatena gli ultimi embedding della finestra della testa;
     *  null se la finestra non e' ancora piena. */
    public final float[] flattenEmbeddings() {
        if (embeddingBuffer.size < headWindow) return null;
        List<float[]> window = CollectionsKt.takeLast((List) CollectionsKt.toList(embeddingBuffer), headWindow);
        // The result holds headWindow × embeddingSize floats, oldest embedding first; with
        // embeddingSize 96 that is 16 × 96 = 1536 values.
        float[] flat = new float[headWindow * embeddingSize];
        int off = 0;
        for (float[] row : window) {
            System.arraycopy(row, 0, flat, off, row.length);
            off += row.length;
        }
        return flat;
    }

    /**
     * The LinkedHashMap keeps the four wake words in the listed order, keyed by id, with the
     * display phrase as the value.
     */
    public static final LinkedHashMap WAKE_WORDS;

    static {
        Pair[] pairs = {
                new Pair("hey_jarvis", "Hey Jarvis"),
                new Pair("okay_nabu", "Okay Nabu"),
                new Pair("hey_mycroft", "Hey Mycroft"),
                new Pair("hey_rhasspy", "Hey Rhasspy")
        };
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(4));
        MapUtils.putAll(map, pairs);
        WAKE_WORDS = map;
    }
}
