/*
 * Handles a click on a row of one of two screens, chosen by kind. For kind 0, the activity is the
 * search screen and the item is a site: its id is toggled in the screen's selection, the selection
 * is saved to preferences, the chips are refreshed and a search is scheduled. For any other kind,
 * the item is a vehicle JSON record, and the click either starts the OBD exchange on a background
 * thread or opens the Bluetooth adapter chooser. The pressed flag, fixed at construction, picks
 * between the two actions in each case.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.telravan.assistant.odoo.CercaActivity;
import com.telravan.assistant.odoo.VeicoliActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;


public final class ItemClickListener2 implements View.OnClickListener {
   public final int kind;
   public final boolean pressed;
   public final Activity activity;
   public final Object item;

   public ItemClickListener2(int kind, Activity activity, Object item, boolean pressed) {
      this.kind = kind;
      this.pressed = pressed;
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      int kind = this.kind;
      Object item = this.item;
      Activity activity = this.activity;
      boolean pressed = this.pressed;
      switch (kind) {
         case 0:
            CercaActivity search = (CercaActivity)activity;
            Connection site = (Connection)item;
            // Toggle the site in the selection, then persist it
            if (pressed) {
               // A null selectedSites means the search screen's late-initialised set was never
               // assigned. This raises the Kotlin uninitialized-property exception, here and in
               // the two checks below.
               Set selected = search.selectedSites;
               if (selected == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("sitiSelezionati");
                  throw null;
               }
               selected.remove(site.id);
            } else {
               Set selected = search.selectedSites;
               if (selected == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("sitiSelezionati");
                  throw null;
               }
               selected.add(site.id);
            }

            SharedPreferences.Editor editor = search.getSharedPreferences("cerca_siti_selezionati", 0).edit();
            Set current = search.selectedSites;
            if (current == null) {
               Intrinsics.throwUninitializedPropertyAccessException("sitiSelezionati");
               throw null;
            }
            // Stores a copy of the selection under the same name as the preference file, before
            // the chips and search are refreshed. apply writes it asynchronously.
            editor.putStringSet("cerca_siti_selezionati", new HashSet<>(current)).apply();
            search.updateSiteChips();
            search.scheduleSearch(true);
            return;
         default:
            VeicoliActivity vehicles = (VeicoliActivity)activity;
            JSONObject vehicle = (JSONObject)item;
            if (pressed) {
               // optString yields an empty string when obd_mac is missing, so a vehicle with no
               // saved adapter goes to the chooser; a missing id becomes 0.
               String macObd = vehicle.optString("obd_mac");
               int idAuto = vehicle.optInt("id");
               Intrinsics.checkNotNull(macObd);
               if (StringsKt.isBlank(macObd)) {
                  vehicles.chooseBluetoothAdapter(vehicle);
               } else if (!ObdClient.isBluetoothEnabled(vehicles)) {
                  vehicles.showToast("Accendi il Bluetooth");
               } else {
                  vehicles.showToast("Parlo con la centralina… tieni il quadro acceso");
                  // The exchange runs on a newly started non-daemon thread, so the click handler
                  // returns at once.
                  ThreadsKt.thread(true, false, null, null, -1, new BackgroundTask(vehicles, idAuto, macObd));
               }
            } else {
               vehicles.chooseBluetoothAdapter(vehicle);
            }
      }
   }
}
