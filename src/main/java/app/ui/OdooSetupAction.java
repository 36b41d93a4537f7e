/*
 * Action bound to one AreaInfo inside OdooSetupActivity. Modes 0 to 2 open its social view with
 * the section "diario", "post" or "bacheca", and any other mode opens PortaleActivity for the
 * area's source. invoke always returns Unit.
 */
package app.ui;

import android.content.Intent;

import com.telravan.assistant.odoo.OdooSetupActivity;
import com.telravan.assistant.odoo.PortaleActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OdooSetupAction implements Function0 {
  public final OdooSetupActivity activity;
  public final AreaInfo channel;

  public OdooSetupAction(OdooSetupActivity odooSetupActivity, AreaInfo areaInfo, int mode) {
    this.mode = mode;
    this.activity = odooSetupActivity;
    this.channel = areaInfo;
  }

  public final int mode;

  @Override
  public final Object invoke() {
    Unit unit = Unit.INSTANCE;
    AreaInfo areaInfo = this.channel;
    OdooSetupActivity odooSetupActivity = this.activity;
    switch (this.mode) {
      case 0: {
        odooSetupActivity.openSocial(areaInfo, "diario");
        break;
      }
      case 1: {
        odooSetupActivity.openSocial(areaInfo, "post");
        break;
      }
      case 2: {
        odooSetupActivity.openSocial(areaInfo, "bacheca");
        break;
      }
      default: {
        // The area's sourceId travels as the "fonte" extra. No task flag is set because the launch
        // starts from an Activity.
        odooSetupActivity.startActivity(new Intent(odooSetupActivity, PortaleActivity.class).putExtra("fonte", areaInfo.sourceId));
        break;
      }
    }
    return unit;
  }
}
