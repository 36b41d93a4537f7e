package app.ui;

import kotlin.jvm.functions.Function1;

/**
 * Holds an id, a label and an Function1 payload. There is no equals, so instances compare by
 * identity.
 */
public final class ResolvedItem {

    public final String id;

    public final String label;

    public final Function1 payload;

    public ResolvedItem(final String id, final String label, final Function1 payload) {
        this.id = id;
        this.label = label;
        this.payload = payload;
    }
}
