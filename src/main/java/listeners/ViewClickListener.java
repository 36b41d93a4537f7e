package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

/**
 * Click listener whose kind picks the branch: 10 opens the home portal in the browser (the
 * CaseActivity note), 12 picks a photo (ChatPersonaActivity), 13 closes the activity
 * (CreaPostActivity "✕"), 14 runs the Function0 it was given (CreaPostActivity "Pubblica").
 */
public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ViewClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** The View argument only selects this form; target is the screen. */
    public ViewClickListener(View view, Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 10:
                ((Activity) target).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portale.example")));
                return;
            case 12:
                // The photo button of ChatPersonaActivity: the picked image comes back as 5701.
                ((Activity) target).startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 5701);
                return;
            case 13:
                ((Activity) target).finish();
                return;
            default:
                ((Function0) target).invoke();
        }
    }
}
