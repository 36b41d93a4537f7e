/*
 * Click handler for a reaction choice in a dialog: it closes the dialog, then saves the chosen
 * reaction on a new thread. It passes the item JSON, the reaction kind and the reaction view to
 * BachecaSaveAction's five-argument constructor, which selects that class's reaction-saving
 * branch.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.telravan.assistant.odoo.BachecaActivity;

import org.json.JSONObject;
import kotlin.concurrent.ThreadsKt;

public final class BachecaReactionClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final TextView textView;
    public final BachecaActivity activity;
    public final JSONObject json;
    public final String genre;
    public final TextView reactionView;

    public BachecaReactionClickListener(AlertDialog alertDialog, TextView textView, BachecaActivity bachecaActivity, JSONObject jSONObject, String str, TextView textView2) {
        this.dialog = alertDialog;
        this.textView = textView;
        this.activity = bachecaActivity;
        this.json = jSONObject;
        this.genre = str;
        this.reactionView = textView2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AlertDialog alertDialog = this.dialog;
        // The dialog is dismissed before the save starts, so it closes at once whatever the save's
        // outcome.
        alertDialog.dismiss();
        TextView textView = this.textView;
        BachecaActivity bachecaActivity = this.activity;
        JSONObject jSONObject = this.json;
        String str = this.genre;
        TextView textView2 = this.reactionView;
        ThreadsKt.thread(true, false, null, null, -1, new BachecaSaveAction(textView, bachecaActivity, jSONObject, str, textView2));
    }
}
