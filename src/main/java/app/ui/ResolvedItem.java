package app.ui;

/**
 * Holds an id, a label and an s9.l_2 payload. There is no equals, so instances compare by
 * identity.
 */
public final class ResolvedItem {

    public final String id;

    public final String label;

    public final s9.l_2 payload;

    public ResolvedItem(final String id, final String label, final s9.l_2 payload) {
        this.id = id;
        this.label = label;
        this.payload = payload;
    }
}
