/*
 * Refilters a model list each time the text of a search field changes, handing the current text to
 * ModelCatalog.filterModels together with the shared holder, the full item list, the ListView and
 * the activity.
 */
package app.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class ListFilterWatcher implements TextWatcher {
    public final Activity activity;
    public final List items;
    public final Ref.ObjectRef holder;
    public final ListView listView;

    public ListFilterWatcher(Ref.ObjectRef holder, List items, ListView listView, Activity activity) {
        this.holder = holder;
        this.items = items;
        this.listView = listView;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String string;
        // A null Editable, or a null string from it, becomes an empty query.
        if (editable == null || (string = editable.toString()) == null) {
            string = "";
        }
        ModelCatalog.filterModels(this.holder, this.items, this.listView, this.activity, string);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
