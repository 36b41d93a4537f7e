/*
 * Deferred UI step run as a Kotlin Function0 that returns Unit. Kind 0 fills the sidebar; any
 * other kind rebuilds the top bar with a microphone row, a bubble row and a settings icon.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.OdooSetupActivity;

import eu.workingwithweb.sowai.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SetupAction implements Function0 {
   public final int kind;
   public final LinearLayout container;
   public final OdooSetupActivity activity;
   public final float density;

   public SetupAction(LinearLayout container, OdooSetupActivity activity, float density, int kind) {
      this.kind = kind;
      this.container = container;
      this.activity = activity;
      this.density = density;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            OdooSetupActivity.populateSidebar(this.container, this.activity, this.density);
            break;
         default:
            LinearLayout bar = this.container;
            OdooSetupActivity activity = this.activity;
            float d = this.density;
            // Clearing first lets the action run again without duplicating the rows.
            bar.removeAllViews();
            // Both the row state and the icon come from the "ascolto_spento" flag: when the flag
            // is true, the row receives false and shows ic_mic_off.
            boolean listening = !activity.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false);
            LinearLayout iconButton = activity.createMenuRow(
               listening,
               activity.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false) ? R.drawable.ic_mic_off : R.drawable.ic_mic,
               "",
               new OdooNavigationAction(activity, 1)
            );
            bar.addView(iconButton);
            LinearLayout bubbleButton = activity.createMenuRow(ChatBubbleService.running, R.drawable.ic_bolla, "bolla", new ActionTask2(activity, 20, bar));
            LinearLayout.LayoutParams lpWrap = new LinearLayout.LayoutParams(-2, -2);
            // Six density-independent units converted to pixels and truncated: at density 2.75
            // that is 16 (from 16.5). The same value is the bubble's start margin and the settings
            // icon's argument.
            int i = (int)(6.0F * d);
            lpWrap.setMarginStart(i);
            bar.addView(bubbleButton, lpWrap);
            View gear = SowayUtils.buildSettingsIcon(activity, i);
            bar.addView(gear);
      }

      return Unit.INSTANCE;
   }
}
