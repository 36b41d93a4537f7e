/*
 * Spinner listener that stores the chosen option under key in the activity's chosenCategory map.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.telravan.assistant.odoo.CreaPostActivity;

import java.util.ArrayList;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final CreaPostActivity activity;

    public final String key;

    public final ArrayList options;

    public SpinnerSelectionListener(final CreaPostActivity activity, final String key, final ArrayList options) {
        this.activity = activity;
        this.key = key;
        this.options = options;
    }

    @Override
    public final void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // The position indexes options directly, so options must follow the spinner's item order.
        // The a field of the e9.e_2 at that position is cast to Integer and stored, replacing any
        // earlier value for the key.
        this.activity.chosenCategory.put(this.key, (Integer) ((e9.e_2) this.options.get(position)).a);
    }

    @Override
    public final void onNothingSelected(final AdapterView adapterView) {
    }
}
