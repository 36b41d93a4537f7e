/*
 * Builds the Bundle that saves the scanning activity's result registry, held in its field l, so it
 * can be restored later. It copies the registered codes and keys, the launched keys and the
 * pending results under fixed keys.
 */
package app.listeners;

import android.os.Bundle;

import app.listeners.g_2;

import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Salva nel Bundle lo stato del registro dei risultati dell'activity.
 */
public final class ActivityStateSaver implements z3.d_2 {
    public final GmsBarcodeScanningDelegateActivity activity;

    public ActivityStateSaver(GmsBarcodeScanningDelegateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle a() {
        Bundle bundle = new Bundle();
        g_2 registry = this.activity.l;
        HashMap map = registry.b;
        // Values and keys come from the same unchanged HashMap, whose two views iterate in
        // matching order, so the n-th code lines up with the n-th key.
        bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>(map.values()));
        bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(map.keySet()));
        bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(registry.d));
        bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", (Bundle) registry.g.clone());
        return bundle;
    }
}
