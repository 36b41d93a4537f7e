package g4;

import androidx.viewpager2.widget.ViewPager2;

import com.telravan.assistant.odoo.ReelActivity;

/**
 * ReelActivity's page callback (an app class R8 placed in this package): the page that becomes
 * current opens its video and, when few clips remain after it, asks for more.
 */
public final class b_2 extends ViewPager2.OnPageChangeCallback {
    public final ReelActivity activity;

    public b_2(ReelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.attivaPagina(position);
        activity.caricaAltri(position);
    }
}
