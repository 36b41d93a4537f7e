/*
 * Collects Bluetooth LE scan hits into a caller-supplied concurrent map keyed by device address.
 * Each hit is stored as a small JSON record with the address, name and signal strength. A device
 * seen again replaces its earlier record, so the map holds the latest RSSI per address.
 */
package app.ui;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;


public final class BleScanCallback extends ScanCallback {
   public final ConcurrentHashMap results;

   public BleScanCallback(ConcurrentHashMap results) {
      this.results = results;
   }

   @Override
   public void onScanResult(int callbackType, ScanResult result) {
      try {
         Intrinsics.checkNotNullParameter(result, "result");
         String name = null;

         // Reading the name can throw SecurityException when the app lacks the needed Bluetooth
         // permission. The name then stays null, and because org.json's put drops a null value,
         // the record has no "nome" key.
         try {
            name = result.getDevice().getName();
         } catch (SecurityException e) {
         }

         String mac = result.getDevice().getAddress();
         JSONObject device = new JSONObject()
            .put("mac", result.getDevice().getAddress())
            .put("nome", name)
            .put("rssi", result.getRssi());
         this.results.put(mac, device);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows any throwable (including checked JSON exceptions) without wrapping it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
