/*
 * Decodes a single value in invoke by switching on the int given to the constructor. Cases 0 to 9
 * read an int array and return an Integer or a Double. Case 10 turns a Byte into two hex digits.
 * Cases 11 and 12 only reject a null String and return Unit. Every other kind reads a LearnedWord
 * and returns its parola.
 */
package app.ui;

import com.telravan.assistant.odoo.TastiCuffieService;
import com.telravan.assistant.odoo.WakeWordService;


import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;


/**
 * Each kind decodes one value. Array kinds expect unsigned bytes 0–255, most significant first,
 * and, apart from kind 5, use integer division that truncates. An array shorter than a kind reads throws
 * ArrayIndexOutOfBoundsException.
 */
public final class ValueDecoder implements Function1 {
    public final int kind;

    public ValueDecoder(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                int[] b = (int[]) obj;
                Intrinsics.checkNotNullParameter(b, "b");
                // Two bytes, high byte first: {1, 44} gives 256 + 44 = 300. Cases 8 and 9 use the
                // same formula.
                return (256 * b[0]) + b[1];
            }
            case 1: {
                int[] b = (int[]) obj;
                Intrinsics.checkNotNullParameter(b, "b");
                // {0, 0, 4, 210} gives 1234, then 123. When b[0] is 128 or more, the sum exceeds
                // int and wraps to a negative value.
                return ((((((256 * b[0]) + b[1]) * 256) + b[2]) * 256) + b[3]) / 10;
            }
            case 2: {
                int[] b = (int[]) obj;
                Intrinsics.checkNotNullParameter(b, "b");
                // {1, 0} gives 256 / 4 = 64, and {0, 3} gives 0.
                return ((256 * b[0]) + b[1]) / 4;
            }
            case 3: {
                int[] b = (int[]) obj;
                Intrinsics.checkNotNullParameter(b, "b");
                return Integer.valueOf(b[0]);
            }
            case 4: {
                int[] b = (int[]) obj;
                Intrinsics.checkNotNullParameter(b, "b");
                // Scales 0–255 to 0–100: 128 gives 12800 / 255 = 50. Case 6 is identical.
                return Integer.valueOf((b[0] * 100) / 255);
            }
            case 5: {
                int[] b = (int[]) obj;
                Intrinsics.checkNotNullParameter(b, "b");
                // Millivolts to volts: {49, 56} gives 12600 / 1000.0 = 12.6.
                return ((256 * b[0]) + b[1]) / 1000.0;
            }
            case 6: {
                int[] b = (int[]) obj;
                Intrinsics.checkNotNullParameter(b, "b");
                return Integer.valueOf((b[0] * 100) / 255);
            }
            case 7: {
                int[] b = (int[]) obj;
                Intrinsics.checkNotNullParameter(b, "b");
                // Subtracts 40: 0 gives -40 and 255 gives 215.
                return Integer.valueOf(b[0] - 40);
            }
            case 8: {
                int[] b = (int[]) obj;
                Intrinsics.checkNotNullParameter(b, "b");
                return (256 * b[0]) + b[1];
            }
            case 9: {
                int[] b = (int[]) obj;
                Intrinsics.checkNotNullParameter(b, "b");
                return (256 * b[0]) + b[1];
            }
            case 10: {
                // Formatter widens a negative Byte by 256 for %x, so -1 gives "ff" and 10 gives
                // "0a".
                return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) obj}, 1));
            }
            case 11: {
                Intrinsics.checkNotNullParameter((String) obj, "it");
                return Unit.INSTANCE;
            }
            case 12: {
                String it = (String) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                return Unit.INSTANCE;
            }
            default: {
                LearnedWord learnedWord = (LearnedWord) obj;
                Intrinsics.checkNotNullParameter(learnedWord, "it");
                // Reached for every kind other than 0 to 12.
                return learnedWord.parola;
            }
        }
    }
}
