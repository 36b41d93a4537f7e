package mainthread;

import android.widget.TextView;

import com.telravan.assistant.odoo.CreaPostActivity;


import app.ui.AssistantToolsKt;
import app.ui.Connection;
import app.ui.DialogClickHandler;

import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

/**
 * Shows on the UI thread the outcome of a background job; kind picks the job and how the five
 * captured objects are cast.
 * Kind 2 (DispatchTask kind 17): the key published on the management connection, then the sites
 * told where it is. Kind 4 (MenuBuilderTask kind 0): one site's reply to a CreaPost publish, with
 * the offer to sign in on a site that refused it.
 */
public final class UiRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final int kind;

    public UiRunnable(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                TextView status = (TextView) first;
                List sites = (List) third;
                int failures = ((runtime.IntRef) fourth).element;
                Connection management = (Connection) fifth;
                Throwable error = e9.g_2.a(second);
                if (error != null) {
                    status.setText("Non pubblicata su " + management.name + ": " + error.getMessage());
                } else if (sites.isEmpty() || failures == 0) {
                    status.setText("Pubblicata su " + management.name + (sites.isEmpty() ? "." : " e sui tuoi " + sites.size() + " siti."));
                } else {
                    status.setText("Pubblicata su " + management.name + ", ma " + failures + " passaggi sui siti non sono riusciti.");
                }
                return;
            }
            default: {
                // A reply counts as failed when it is a failure or holds "\"error" or "errore", as
                // in SocialRefreshCallback. Each site adds one line; the last one drops the "…".
                t9.o_2 remaining = (t9.o_2) second;
                CreaPostActivity activity = (CreaPostActivity) third;
                StringBuilder log = (StringBuilder) fourth;
                Connection site = (Connection) fifth;
                Throwable error = e9.g_2.a(first);
                String reply = error == null ? String.valueOf(first) : "";
                String lower = reply.toLowerCase(Locale.ROOT);
                boolean ok = error == null && !lower.contains("\"error") && !lower.contains("errore");
                String detail = ok ? "pubblicato" : error != null ? String.valueOf(error.getMessage()) : reply.substring(0, Math.min(120, reply.length()));
                log.append(ok ? "\u2713 " : "\u2715 ").append(site.name).append(": ").append(detail).append('\n');
                remaining.a--;
                activity.esiti.setText(remaining.a > 0 ? log + "\u2026" : log.toString().trim());
                // A site that refused the post offers the sign-in on its login page.
                if (!ok) AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(activity).setTitle("Accedi a " + site.name).setMessage(detail)
                        .setPositiveButton("Accedi", new DialogClickHandler(activity, StringsKt.removeSuffix(StringsKt.trimEnd(site.baseUrl, '/'), "/wp-json") + "/wp-login.php", site, 6)).setNegativeButton("Annulla", null));
                return;
            }
        }
    }
}
