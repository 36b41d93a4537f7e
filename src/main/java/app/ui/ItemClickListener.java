/*
 * Handles a pick in a dialog list of models: it closes the dialog and passes the ModelInfo at the
 * clicked position to a callback.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;


import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final t9.p_2 models;
    public final Function1 onSelected;

    public ItemClickListener(AlertDialog alertDialog, t9.p_2 models, Function1 sourceType) {
        this.dialog = alertDialog;
        this.models = models;
        this.onSelected = sourceType;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The dialog closes even when the click selects nothing.
        this.dialog.dismiss();
        // getOrNull gives null for any position outside the list, and then the callback is not
        // invoked.
        ModelInfo modelInfo = (ModelInfo) CollectionsKt.getOrNull((List) this.models.a, position);
        if (modelInfo != null) {
            this.onSelected.invoke(modelInfo);
        }
    }
}
