package app.labels;

import app.ui.Connection;

import kotlin.jvm.functions.Function1;

/**
 * The label joinToString gives each item. Kind 2 (BachecaActionListener, the sites a shout goes
 * to): the connection's name.
 */
public final class LabelFunction implements Function1 {
    public final int kind;

    public LabelFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object item) {
        return ((Connection) item).name;
    }
}
