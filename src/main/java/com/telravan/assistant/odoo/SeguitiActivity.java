/*
 * Builds a scrolling page whose vertical container is refilled by a background load. onCreate
 * creates the container, stores it in corpo, wraps it in a ScrollView and the shared page frame
 * for Screen.ALTRO, then calls loadContent. loadContent clears the container, shows a placeholder
 * message and starts a new thread running a ListLoadTask that receives the activity.
 * createMessageView and createToggleRow build rows for that container, and every size passes
 * through toPx. corpo must be assigned before loadContent runs, which onCreate ensures by setting
 * it first.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.view.Gravity;




import app.ui.AppTheme;
import app.ui.ListLoadTask;
import app.ui.Screen;
import app.ui.ToggleListener;
import app.ui.SowayUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.concurrent.ThreadsKt;

public final class SeguitiActivity extends Activity {
   public LinearLayout corpo;

   public final TextView createMessageView(String text) {
      TextView view = new TextView(this);
      view.setText(text);
      view.setTextSize(14.0F);
      view.setTextColor(AppTheme.colorTextSecondary);
      int horizontal = this.toPx(6);
      view.setPadding(horizontal, this.toPx(20), horizontal, this.toPx(20));
      return view;
   }

   /**
    * Static builder for a label and a Switch on one line. The label gets width 0 with weight 1, so
    * it takes all the space the Switch leaves. The starting state comes from checked, and changes
    * go through a ToggleListener holding the Switch, the activity and onToggle.
    */
   public static final LinearLayout createToggleRow(SeguitiActivity activity, String label, boolean checked, Function1 onToggle) {
      LinearLayout row = new LinearLayout(activity);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setGravity(Gravity.CENTER_VERTICAL);
      row.setPadding(activity.toPx(2), activity.toPx(4), activity.toPx(2), activity.toPx(4));
      TextView labelView = new TextView(activity);
      labelView.setText(label);
      labelView.setTextSize(13.5F);
      labelView.setTextColor(AppTheme.colorText);
      row.addView(labelView, new LinearLayout.LayoutParams(0, -2, 1.0F));
      Switch toggle = new Switch(activity);
      toggle.setChecked(checked);
      toggle.setOnCheckedChangeListener(new ToggleListener(toggle, activity, onToggle, 1));
      row.addView(toggle);
      return row;
   }

   /**
    * Converts dp to pixels by screen density, truncating toward zero: 6 dp at density 2.75 gives
    * 16.5, returned as 16.
    */
   public final int toPx(int dp) {
      return (int)((float)dp * this.getResources().getDisplayMetrics().density);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppTheme.applyTheme(this);
      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setPadding(this.toPx(12), this.toPx(8), this.toPx(12), this.toPx(24));
      this.corpo = layout;
      ScrollView scroll = new ScrollView(this);
      LinearLayout current = this.corpo;
      LinearLayout body = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("corpo");
         body = null;
      }

      scroll.addView(body);
      scroll.setFillViewport(true);
      ListLoadTask headerAction = new ListLoadTask(this, 0);
      this.setContentView(SowayUtils.wrapPage(this, Screen.ALTRO, scroll, "", "Chi segui", headerAction));
      this.loadContent();
   }

   public final void loadContent() {
      LinearLayout current = this.corpo;
      LinearLayout body = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("corpo");
         body = null;
      }

      body.removeAllViews();
      current = this.corpo;
      body = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("corpo");
         body = null;
      }

      body.addView(this.createMessageView("Sto guardando chi segui…"));
      // Kotlin's thread starts the task at once on a non-daemon thread with default name and
      // priority (-1 keeps the default). The call returns immediately, leaving the placeholder on
      // screen while the task runs.
      ThreadsKt.thread(true, false, null, null, -1, new ListLoadTask(this, 1));
   }
}
