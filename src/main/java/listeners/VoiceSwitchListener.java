package listeners;

import android.app.Activity;
import android.widget.CompoundButton;

/**
 * Kind 1: the settings switch "Voce dal server (XTTS)". It stores "voce_dal_server", which
 * VoiceController reads before it speaks.
 */
public final class VoiceSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity activity;
    public final int kind;

    public VoiceSwitchListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.getSharedPreferences("soway_deposito", 0).edit().putBoolean("voce_dal_server", isChecked).apply();
    }
}
