/*
 * When the board dialog appears, starts a background thread that runs ActionTask kind 2 for the
 * activity, the item and the container. It also wires the dialog's positive button to
 * DialogButtonListener with the input field.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.widget.DialogButtonListener;

import com.telravan.assistant.odoo.BachecaActivity;

import org.json.JSONObject;
import kotlin.concurrent.ThreadsKt;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final BachecaActivity activity;
    public final JSONObject item;
    public final LinearLayout container;
    public final EditText input;

    public DialogShowListener(AlertDialog alertDialog, BachecaActivity bachecaActivity, JSONObject jSONObject, LinearLayout linearLayout, EditText editText) {
        this.dialog = alertDialog;
        this.activity = bachecaActivity;
        this.item = jSONObject;
        this.container = linearLayout;
        this.input = editText;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        BachecaActivity bachecaActivity = this.activity;
        JSONObject jSONObject = this.item;
        LinearLayout linearLayout = this.container;
        // The arguments start the thread at once, as a non-daemon thread with the default class
        // loader, name and priority.
        ThreadsKt.thread(true, false, null, null, -1, new ActionTask((Object) bachecaActivity, (Object) jSONObject, (Object) linearLayout, 2));
        // -1 is the positive button. getButton returns it only once the dialog is showing, which
        // is why this happens here. A listener set directly on the button keeps the dialog from
        // dismissing on that click.
        this.dialog.getButton(-1).setOnClickListener(new DialogButtonListener(this.input, bachecaActivity, jSONObject, linearLayout, 2));
    }
}
