// kotlin.sequences.Sequence under the name the shrunk code uses.
package z9;

public interface f extends kotlin.sequences.Sequence {
}
