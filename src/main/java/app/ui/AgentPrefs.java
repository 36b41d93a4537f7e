/*
 * Reads the agent's settings from a private SharedPreferences file and reports whether pairing is
 * complete; every getter reads the same file.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import kotlin.jvm.internal.Intrinsics;


/** Impostazioni dell'agente, salvate nelle preferenze. */
public final class AgentPrefs {
   public final SharedPreferences prefs;

   public AgentPrefs(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Mode 0 is Context.MODE_PRIVATE.
      this.prefs = context.getSharedPreferences("odoo_agent", 0);
   }

   /**
    * True only when device_id is positive, token is non-empty and base_url is non-empty; e.g.
    * device_id 0 gives false whatever the token holds.
    */
   public final boolean isConfigured() {
      SharedPreferences prefs = this.prefs;
      if (prefs.getInt("device_id", 0) > 0) {
         String token = prefs.getString("token", "");
         if ((token != null ? token : "").length() > 0 && this.getBaseUrl().length() > 0) {
            return true;
         }
      }
      return false;
   }

   /**
    * A missing key or a stored null both come back as "", so callers can test length without a
    * null check.
    */
   public final String getBaseUrl() {
      String var10000 = this.prefs.getString("base_url", "");
      return var10000 == null ? "" : var10000;
   }

   public final String getChatModel() {
      String var10000 = this.prefs.getString("chat_model", "");
      return var10000 == null ? "" : var10000;
   }
}
