/*
 * Click handler for a contact-request dialog. It reads the connection chosen in a spinner and the
 * typed username. A blank username shows an error in the status text; otherwise a progress message
 * is shown and MultiActionTask runs on a new thread with the activity, connection, username, note
 * field, status text and dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telravan.assistant.odoo.PersoneChatActivity;

import java.util.ArrayList;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

public final class ContactRequestClickListener implements View.OnClickListener {
    public final ArrayList items;
    public final Spinner spinner;
    public final EditText usernameField;
    public final TextView statusText;
    public final PersoneChatActivity activity;
    public final EditText noteField;
    public final AlertDialog dialog;

    public ContactRequestClickListener(ArrayList arrayList, Spinner spinner, EditText editText, TextView textView,
                                PersoneChatActivity personeChatActivity, EditText editText2, AlertDialog alertDialog) {
        this.items = arrayList;
        this.spinner = spinner;
        this.usernameField = editText;
        this.statusText = textView;
        this.activity = personeChatActivity;
        this.noteField = editText2;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {

        // The spinner position indexes items directly, so items must list connections in the same
        // order as the spinner's entries.
        int selectedItemPosition = spinner.getSelectedItemPosition();
        Connection connection = (Connection) items.get(selectedItemPosition);
        
        String text = usernameField.getText().toString().trim();
        
        boolean isBlank = StringsKt.isBlank(text);
        TextView textView = statusText;
        
        // A blank username starts no request and leaves the dialog open, with the message shown in
        // the error colour.
        if (isBlank) {
            textView.setText("Serve il suo nome utente.");
            textView.setTextColor(AppTheme.colorError);
        } else {
            // The colour is reset before the progress text is shown, so an earlier error colour
            // does not remain.
            textView.setTextColor(AppTheme.colorTextSecondary);
            textView.setText("Chiedo al sito…");
            ThreadsKt.thread(true, false, null, null, -1, new MultiActionTask(activity, connection, text, noteField, textView, dialog));
        }
    }
}
