/*
 * Toggles a content view between shown and gone on each click and rewrites the leading arrow of
 * its label to match the new state. The label is expected to start with a three-character arrow
 * prefix, which is dropped and replaced on every click. Both modes run the same steps.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.ChatBubbleService;

import kotlin.text.StringsKt;

public final class CollapseToggleListener implements View.OnClickListener {
    public final TextView content;
    public final TextView label;
    public final int mode;

    public CollapseToggleListener(TextView contentView, TextView labelView, int i) {
        this.mode = i;
        this.content = contentView;
        this.label = labelView;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        String collapsedPrefix = "\u25b8  ";
        String expandedPrefix = "\u25be  ";
        int visibility = 8;
        switch (mode) {
            case 0: {
                View content = this.content;
                TextView label = this.label;
                // Visibility 0 is View.VISIBLE and 8 is View.GONE, and the new visibility is
                // always the opposite of the current one.
                boolean visibleContent = content.getVisibility() == 0;
                if (!visibleContent) {
                    visibility = 0;
                }
                content.setVisibility(visibility);
                // Drops three characters, the length of either prefix, so a label without a prefix
                // loses its own first three characters. For example, "▾  Dettagli" with its
                // content shown hides the content and becomes "▸  Dettagli".
                String currentText = StringsKt.drop(label.getText().toString(), 3);
                if (visibleContent) {
                    expandedPrefix = collapsedPrefix;
                }
                label.setText(expandedPrefix.concat(currentText));
                return;
            }
            default: {
                View content = this.content;
                TextView label = this.label;
                boolean visibleContent = content.getVisibility() == 0;
                if (!visibleContent) {
                    visibility = 0;
                }
                content.setVisibility(visibility);
                String currentText = StringsKt.drop(label.getText().toString(), 3);
                if (visibleContent) {
                    expandedPrefix = collapsedPrefix;
                }
                label.setText(expandedPrefix.concat(currentText));
            }
        }
    }
}
