package app.ui;

import androidx.viewpager2.widget.ViewPager2;

import com.telravan.assistant.odoo.ReelActivity;

/**
 * ReelActivity's page callback: the page that becomes current opens its video and, when few
 * clips remain after it, asks for more.
 */
public final class ReelPageCallback extends ViewPager2.OnPageChangeCallback {
    public final ReelActivity activity;

    public ReelPageCallback(ReelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.attivaPagina(position);
        activity.caricaAltri(position);
    }
}
