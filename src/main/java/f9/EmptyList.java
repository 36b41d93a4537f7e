// kotlin.collections.EmptyList under another name the shrunk code uses (see f9.t_2).
package f9;

public final class EmptyList extends t_2 {
}
