/*
 * Helpers that find views in a screen or dialog built in code. Every lookup goes through all(), a
 * depth-first walk that lists matching views parent before children and children in index order,
 * so "first" and duplicate handling follow that order. frame(), rail() and railAction() instead
 * step through fixed child positions and so depend on how the screen is nested. Misses differ:
 * field() and button() throw, card() fails an assertion, text() and find() return null.
 */
package com.telravan.assistant.odoo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Finds what a screen built in code shows: cards by title, fields by hint, buttons by label. */
final class Views {
    private Views() {
    }

    /** The card whose title is the given text. */
    static View card(Activity activity, String title) {
        View root = activity.getWindow().getDecorView();
        TextView heading = text(root, title);
        assertNotNull("no card " + title, heading);
        // The heading's direct parent is taken as the card, so the title must sit directly inside
        // the card's own view group.
        return (View) heading.getParent();
    }

    static EditText field(View root, String hint) {
        List<EditText> all = all(root, EditText.class);
        for (EditText field : all) {
            // Fields without a hint are skipped, and the hint must match exactly, not just contain
            // the text.
            if (field.getHint() != null && hint.equals(field.getHint().toString())) {
                return field;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    static Button button(View root, String label) {
        for (Button button : all(root, Button.class)) {
            // With two buttons sharing a label, the first one in the walk's order wins.
            if (label.equals(button.getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("no button " + label);
    }

    static TextView text(View root, String shown) {
        for (TextView view : all(root, TextView.class)) {
            // EditText is a TextView, so it is excluded to keep typed text from matching; Button
            // is also a TextView and can be returned here.
            if (!(view instanceof EditText) && shown.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** The frame every screen is built in (SowayUtils.wrapPage): the top bar, then the rail's row. */
    static ViewGroup frame(Activity activity) {
        // The first child of the content view is taken as the frame; any other child layout breaks
        // this cast chain.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The rail's column: the home icon, the action icon and the entries (MenuBuilderTask). */
    static ViewGroup rail(Activity activity) {
        // Child 1 of the frame is the rail's row (child 0 is the top bar); two levels of first
        // children then reach the column. If the nesting differs, a cast throws ClassCastException
        // or getChildAt returns null.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) frame(activity).getChildAt(1)).getChildAt(0)).getChildAt(0);
    }

    /** The rail's action icon (reload, refresh). */
    static View railAction(Activity activity) {
        // Position 1 follows the home icon at position 0.
        return rail(activity).getChildAt(1);
    }

    static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // The root itself is included when it matches the type.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }

    /** Waits for the model picker, returns the ids it lists and picks the one given. */
    static List<String> pickModel(String id) {
        // The picker must be the latest dialog, an AlertDialog, showing, and already holding a
        // ListView before it is read.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item's text is cut at its first space, so an item shown as "m1 extra" yields
            // "m1".
            ids.add(String.valueOf(list.getAdapter().getItem(i)).split(" ")[0]);
        }
        // The click uses the id's position in the list gathered above, with no row view, and
        // picking must close the dialog.
        list.performItemClick(null, ids.indexOf(id), 0);
        assertFalse(dialog.isShowing());
        return ids;
    }

    /**
     * Turns items such as a dialog's CharSequence array into strings so they can be compared with
     * equals.
     */
    static List<String> labels(CharSequence[] items) {
        List<String> out = new ArrayList<>();
        for (CharSequence item : items) {
            out.add(item.toString());
        }
        return out;
    }
}
