package app.ui;

import android.app.Activity;
import android.view.View;

import com.telravan.assistant.odoo.CentralinoActivity;
import com.telravan.assistant.odoo.ChatListActivity;

/**
 * A tab of the side rail: kinds 0 and 1 (the switchboard's face, open and closed rail) open the
 * switchboard, kind 2 the chat list; nothing happens on the screen already showing.
 */
public final class NavTabClickListener implements View.OnClickListener {
    public final Screen screen;
    public final Activity activity;
    public final int kind;

    public NavTabClickListener(Screen screen, Activity activity, int kind) {
        this.screen = screen;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
            case 1:
                if (this.screen != Screen.CENTRALINO) {
                    SowayUtils.navigate(this.activity, this.screen, CentralinoActivity.class);
                }
                return;
            default:
                if (this.screen != Screen.CHAT) {
                    SowayUtils.navigate(this.activity, this.screen, ChatListActivity.class);
                }
        }
    }
}
