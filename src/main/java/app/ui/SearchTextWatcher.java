/*
 * Re-filters a tool list as the user types. After each edit, the current query goes with the
 * captured state holder, item list, container, activity, selection set and count view to
 * AssistantToolsKt.populateToolList, which fills the container. All collaborators are fixed at
 * construction and reused on every edit. Only afterTextChanged does anything; the two other
 * TextWatcher callbacks are empty.
 */
package app.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.TextView;

import checks.Holder;

import java.util.HashSet;
import java.util.List;

public final class SearchTextWatcher implements TextWatcher {
    public final Activity activity;
    public final LinearLayout container;
    /**
     * Shared with populateToolList on every call, so the entries in it carry over from one query
     * to the next.
     */
    public final HashSet selected;
    public final TextView countView;
    public final List items;
    public final Holder state;

    public SearchTextWatcher(Holder state, List items, LinearLayout container, Activity activity, HashSet selected, TextView countView) {
        this.state = state;
        this.items = items;
        this.container = container;
        this.activity = activity;
        this.selected = selected;
        this.countView = countView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String query;
        // A null Editable, or a null result from toString, becomes the empty query, so
        // populateToolList never receives null.
        if (editable == null || (query = editable.toString()) == null) {
            query = "";
        }
        AssistantToolsKt.populateToolList(this.state, this.items, this.container, this.activity, this.selected, this.countView, query);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
