package app.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telravan.assistant.odoo.BachecaActivity;

import app.ui.ChatTask;

import org.json.JSONObject;
import kotlin.concurrent.ThreadsKt;

/**
 * "Invia" of the comments dialog (kind 2, set by DialogShowListener): blank text does nothing;
 * otherwise the field is cleared and the comment is sent off the UI thread by ChatTask kind 1,
 * which then reloads the list.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final EditText input;
    public final BachecaActivity activity;
    public final JSONObject post;
    public final LinearLayout list;
    public final int kind;

    public DialogButtonListener(EditText input, BachecaActivity activity, JSONObject post, LinearLayout list, int kind) {
        this.input = input;
        this.activity = activity;
        this.post = post;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        String testo = input.getText().toString().trim();
        if (testo.isEmpty()) {
            return;
        }
        input.setText("");
        ThreadsKt.thread(true, false, null, null, -1, new ChatTask(activity, post, testo, list, 1));
    }
}
