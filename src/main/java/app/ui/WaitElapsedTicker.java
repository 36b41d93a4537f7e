/*
 * The ticker reschedules itself with postDelayed on the label, so one post starts a loop that ends
 * by itself once the activity's flag turns false. The constructor chosen fixes kind: the
 * DispositiviActivity one watches loading and shows the device-list text, and the VeicoliActivity
 * one watches requestInFlight and shows the vehicle text. startTime must be in the same
 * millisecond base as System.currentTimeMillis for the seconds to be right.
 */
package app.ui;

import android.app.Activity;
import android.widget.TextView;

import com.telravan.assistant.odoo.DispositiviActivity;
import com.telravan.assistant.odoo.VeicoliActivity;

/* Updates the waiting label once a second while the activity's request is still pending. */
public final class WaitElapsedTicker implements Runnable {
    /**
     * Set only by the constructors: 0 for DispositiviActivity and 1 for VeicoliActivity.
     */
    public final int kind;
    public final Activity activity;
    public final long startTime;
    public final TextView waitLabel;
    public final Connection connection;

    public WaitElapsedTicker(VeicoliActivity veicoliActivity, TextView textView, Connection connection, long j) {
        this.kind = 1;
        this.activity = veicoliActivity;
        this.waitLabel = textView;
        this.connection = connection;
        this.startTime = j;
    }

    public WaitElapsedTicker(DispositiviActivity dispositiviActivity, long j, TextView textView, Connection connection) {
        this.kind = 0;
        this.activity = dispositiviActivity;
        this.startTime = j;
        this.waitLabel = textView;
        this.connection = connection;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long currentTimeMillis;
        switch (this.kind) {
            case 0:
                if (((DispositiviActivity) this.activity).loading) {
                    // Integer division truncates, so for example 2,999 ms after the start still
                    // shows 2s.
                    currentTimeMillis = (System.currentTimeMillis() - this.startTime) / 1000;
                    this.waitLabel.setText("Chiedo l'elenco a " + this.connection.name + "…  " + currentTimeMillis + "s");
                    // Reposts this same object. Once the flag is false, the method returns without
                    // reposting and the loop stops.
                    this.waitLabel.postDelayed(this, 1000L);
                    break;
                } else {
                    return;
                }
            default:
                // The cast holds because the only constructor that sets kind 1 takes a
                // VeicoliActivity.
                if (((VeicoliActivity) this.activity).requestInFlight) {
                    currentTimeMillis = (System.currentTimeMillis() - this.startTime) / 1000;
                    this.waitLabel.setText("Chiedo i veicoli a " + this.connection.name + "…  " + currentTimeMillis + "s");
                    this.waitLabel.postDelayed(this, 1000L);
                    break;
                } else {
                    return;
                }
        }
    }
}
