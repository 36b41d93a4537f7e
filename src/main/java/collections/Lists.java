// kotlin.collections.EmptyList under another name the shrunk code uses (see
// collections.EmptyLists); only imported now.
package collections;

public final class Lists extends EmptyLists {
}
