/*
 * Handles a click on a bulletin-board post in one of two ways, chosen by the action code fixed at
 * construction. Code 0 builds a comments dialog with a scrollable list area above a text field. It
 * hands the dialog, the list, the field and the post to DialogShowListener when the dialog
 * appears. Any other code collects the user's active WordPress connections that have a non-blank
 * token and tells how many sites the post will reach. It then gives the post and an optional note
 * to DialogClickHandler with code 2 when "Urla" is pressed.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telravan.assistant.odoo.BachecaActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import app.labels.LabelFunction;
import kotlin.text.StringsKt;

public final class BachecaActionListener implements View.OnClickListener {
    public final int action;
    public final BachecaActivity activity;
    public final JSONObject post;

    public BachecaActionListener(BachecaActivity activity, JSONObject post, int action) {
        this.action = action;
        this.activity = activity;
        this.post = post;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is tested, so every other value, not one particular number, takes the sharing
        // path.
        switch (action) {
            case 0:
                {
                    BachecaActivity activity = this.activity;
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(activity.dp(16), activity.dp(12), activity.dp(16), activity.dp(8));
                    LinearLayout commentList = new LinearLayout(activity);
                    commentList.setOrientation(LinearLayout.VERTICAL);
                    EditText text = new EditText(activity);
                    text.setHint("Scrivi un commento");
                    text.setTextSize(14.0F);
                    text.setPadding(activity.dp(10), activity.dp(10), activity.dp(10), activity.dp(10));
                    ScrollView scroll = new ScrollView(activity);
                    scroll.addView(commentList);
                    // The width of -1 is MATCH_PARENT. The height is fixed at 300 dp, so a long
                    // comment list scrolls inside its area instead of pushing the input field out
                    // of the dialog.
                    layout.addView(scroll, new LinearLayout.LayoutParams(-1, activity.dp(300)));
                    layout.addView(text);
                    // The positive button is created with a null listener, so by itself it only
                    // dismisses; the dialog is handed to DialogShowListener on the next line,
                    // which receives it once it is shown.
                    AlertDialog dialog = AssistantToolsKt.newAlertBuilder(activity).setTitle("Commenti").setView(layout)
                            .setPositiveButton("Invia", null).setNegativeButton("Chiudi", null).create();
                    dialog.setOnShowListener(new DialogShowListener(dialog, activity, post, commentList, text));
                    dialog.show();
                    // Styling runs after show(), when the dialog's window and buttons exist.
                    AssistantToolsKt.styleDialog(dialog);
                    return;
                }
            default:
                {
                    BachecaActivity activity = this.activity;
                    // Filters by index over the saved connections; an empty or fully filtered list
                    // leads to the no-sites message below.
                    ArrayList connections = AssistantHelpers.loadConnections(activity);
                    ArrayList sites = new ArrayList<>();
                    int size = connections.size();
                    int i = 0;
                    while (i < size) {
                        Object o = connections.get(i);
                        i++;
                        Connection connection = (Connection) o;
                        // Solo i siti WordPress accesi e con le credenziali.
                        if (connection.active && connection.type == ConnectionType.WORDPRESS
                                && !StringsKt.isBlank(connection.wpToken)) {
                            sites.add(o);
                        }
                    }
                    EditText text = new EditText(activity);
                    text.setHint("Aggiungi qualcosa (facoltativo)");
                    text.setTextSize(14.0F);
                    text.setPadding(activity.dp(12), activity.dp(12), activity.dp(12), activity.dp(12));
                    // With two matching sites the text reads "Finira' su 2 siti: " followed by the
                    // joined labels; "sito" is used only when exactly one site matches, and an
                    // empty list gives the warning that the post stays local.
                    String message = sites.isEmpty() ? "Non hai siti collegati: l'urlo resterebbe solo su SoWay."
                            : "Finira' su " + sites.size() + (sites.size() == 1 ? " sito: " : " siti: ")
                            + f9.k_2.P(sites, ", ", null, null, new LabelFunction(2), 30);
                    // Built and shown in one chain; the note field may be left empty, since its
                    // hint marks it optional.
                    AssistantToolsKt.newAlertBuilder(activity).setTitle("Urla questo").setMessage(message).setView(text)
                            .setPositiveButton("Urla", new DialogClickHandler(activity, post, text, 2))
                            .setNegativeButton("Lascia stare", null).show();
                    return;
                }
        }
    }
}
