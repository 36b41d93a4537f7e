/*
 * Shows one row's followed icons. run takes the label and value at the same index in two lists and
 * passes both, with the layout, to SowayUtils.showFollowedIcons.
 */
package app.ui;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;

public final class RowTextUpdater implements Runnable {

    public final Activity activity;
    public final LinearLayout layout;
    public final ArrayList labels;
    public final int index;
    public final ArrayList values;

    public RowTextUpdater(Activity activity, LinearLayout layout, ArrayList labels, int index, ArrayList values) {
        this.activity = activity;
        this.layout = layout;
        this.labels = labels;
        this.index = index;
        this.values = values;
    }

    @Override
    public final void run() {
        int n = this.index;
        // getOrNull returns null for an index outside the list, so index 3 on a two-item list
        // gives an empty string instead of throwing.
        String label = (String) CollectionsKt.getOrNull(this.labels, n);
        if (label == null) {
            label = "";
        }
        String value = (String) CollectionsKt.getOrNull(this.values, n);
        if (value == null) {
            value = "";
        }
        SowayUtils.showFollowedIcons(this.activity, this.layout, label, value);
    }
}
