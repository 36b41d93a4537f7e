/*
 * Function0 callback that asks a PersoneChatActivity to show its add-contact dialog and returns
 * Unit.INSTANCE. It holds only the activity and the kind, both fixed at construction, and keeps no
 * state between calls. The dialog call runs on whatever thread invokes it.
 */
package app.ui;

import com.telravan.assistant.odoo.PersoneChatActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PersonaChatAction implements Function0 {
    /**
     * Read only by the switch in invoke.
     */
    public final int kind;
    public final PersoneChatActivity activity;

    public PersonaChatAction(PersoneChatActivity personeChatActivity, int i) {
        this.kind = i;
        this.activity = personeChatActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Object unit = Unit.INSTANCE;
        PersoneChatActivity personeChatActivity = this.activity;
        // Both branches call showAddContactDialog, so kind never changes the outcome; the result is always
        // Unit.INSTANCE.
        switch (i) {
            case 0:
                personeChatActivity.showAddContactDialog();
                break;
            default:
                personeChatActivity.showAddContactDialog();
                break;
        }
        return unit;
    }
}
