/*
 * Keeps a shared set of chosen values in step with one checkbox. After each change, it refreshes
 * the counter text from that set and the full item list.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

public final class SiteCheckListener implements CompoundButton.OnCheckedChangeListener {
   public final HashSet selected;
   public final String value;
   public final TextView counter;
   public final List items;

   public SiteCheckListener(HashSet selected, String value, TextView counter, List items) {
      this.selected = selected;
      this.value = value;
      this.counter = counter;
      this.items = items;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean checked) {
      HashSet selected = this.selected;
      String v = this.value;
      TextView counter = this.counter;
      List items = this.items;
      // As a HashSet, the selection ignores a repeated add and an absent remove, so replayed
      // events leave it unchanged.
      if (checked) {
         selected.add(v);
      } else {
         selected.remove(v);
      }

      AssistantToolsKt.showSelectionCount(counter, selected, items);
   }
}
