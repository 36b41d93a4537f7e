/*
 * Menu action that opens one destination screen unless the caller is already on it; the mode given
 * at construction fixes the destination. Modes 0, 3 and 4 compare the stored Screen with the
 * destination's Screen constant, and the other modes check whether the stored Activity is already
 * of the destination class. Whenever it navigates, SowayUtils.navigate gets the activity, the
 * stored Screen and the destination class, and invoke always returns Unit.
 */
package app.ui;

import android.app.Activity;

import com.telravan.assistant.odoo.AccessoriActivity;
import com.telravan.assistant.odoo.CaseActivity;
import com.telravan.assistant.odoo.CercaActivity;
import com.telravan.assistant.odoo.ChatListActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;
import com.telravan.assistant.odoo.DispositiviActivity;
import com.telravan.assistant.odoo.RubricaActivity;
import com.telravan.assistant.odoo.VeicoliActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NavigationAction implements Function0 {
  public final Activity activity;
  public final Screen target;

  /**
   * The two constructors take the same values in opposite order and set the same fields, so either
   * can be used.
   */
  public NavigationAction(Activity activity, Screen screen, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.target = screen;
  }

  public final int mode;

  public NavigationAction(Screen screen, Activity activity, int mode) {
    this.mode = mode;
    this.target = screen;
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    switch (this.mode) {
      case 0: {
        // For example, with target Screen.CONNETTI the tap does nothing, while any other screen
        // opens ConnessioniActivity.
        Screen screen = Screen.CONNETTI;
        Screen current = this.target;
        if (current != screen) {
          SowayUtils.navigate(this.activity, current, ConnessioniActivity.class);
        }
        return Unit.INSTANCE;
      }
      case 1: {
        Activity current = this.activity;
        // Because this is an instance check, a subclass of AccessoriActivity also counts as
        // already being there.
        if (!(current instanceof AccessoriActivity)) {
          SowayUtils.navigate(current, this.target, AccessoriActivity.class);
        }
        return Unit.INSTANCE;
      }
      case 2: {
        Activity current = this.activity;
        if (!(current instanceof VeicoliActivity)) {
          SowayUtils.navigate(current, this.target, VeicoliActivity.class);
        }
        return Unit.INSTANCE;
      }
      case 3: {
        Screen screen = Screen.CHAT;
        Screen current = this.target;
        if (current != screen) {
          SowayUtils.navigate(this.activity, current, ChatListActivity.class);
        }
        return Unit.INSTANCE;
      }
      case 4: {
        Screen screen = Screen.CERCA;
        Screen current = this.target;
        if (current != screen) {
          SowayUtils.navigate(this.activity, current, CercaActivity.class);
        }
        return Unit.INSTANCE;
      }
      case 5: {
        Activity current = this.activity;
        if (!(current instanceof CaseActivity)) {
          SowayUtils.navigate(current, this.target, CaseActivity.class);
        }
        return Unit.INSTANCE;
      }
      case 6: {
        Activity current = this.activity;
        if (!(current instanceof DispositiviActivity)) {
          SowayUtils.navigate(current, this.target, DispositiviActivity.class);
        }
        return Unit.INSTANCE;
      }
      default: {
        Activity current = this.activity;
        if (!(current instanceof RubricaActivity)) {
          SowayUtils.navigate(current, this.target, RubricaActivity.class);
        }
        return Unit.INSTANCE;
      }
    }
  }
}
