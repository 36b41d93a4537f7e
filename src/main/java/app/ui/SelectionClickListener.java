/*
 * Handles a select-all or clear-all button for the tool list. It adds or removes every item of
 * source.a in the shared selected set, then redraws the list through
 * AssistantToolsKt.populateToolList using the current search-field text as the filter, and
 * refreshes the count shown in summary. The set is changed in place, so any other code holding the
 * same HashSet sees the change.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class SelectionClickListener implements View.OnClickListener {
    public final boolean selectAll;
    public final HashSet selected;
    public final t9.p_2 source;
    public final EditText searchField;
    public final List entries;
    public final LinearLayout container;
    public final Activity activity;
    public final TextView summary;

    public SelectionClickListener(boolean selectAll, HashSet selected, t9.p_2 source, EditText searchField, List entries, LinearLayout container, Activity activity, TextView summary) {
        this.selectAll = selectAll;
        this.selected = selected;
        this.source = source;
        this.searchField = searchField;
        this.entries = entries;
        this.container = container;
        this.activity = activity;
        this.summary = summary;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean selectAll = this.selectAll;
        HashSet selected = this.selected;
        t9.p_2 source = this.source;
        if (selectAll) {
            // Items that are already selected stay in the set once, because a set ignores
            // duplicates. Entries outside source.a are left untouched in both directions.
            selected.addAll((Collection) source.a);
        } else {
            selected.removeAll(CollectionsKt.toSet((Iterable) source.a));
        }
        // The list is redrawn after the set changes so the rows reflect the new state, and the
        // current search text is passed so a filtered list stays filtered.
        AssistantToolsKt.populateToolList(source, this.entries, this.container, this.activity, selected, this.summary, this.searchField.getText().toString());
        AssistantToolsKt.showSelectionCount(this.summary, selected, this.entries);
    }
}
