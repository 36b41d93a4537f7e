/*
 * Switches the headset-key service on or off from the chat list, stores the choice in shared
 * preferences and then refreshes the list. When the flag given at construction is true, the
 * service is stopped and false is stored. When it is false, the service is started and true is
 * stored.
 */
package app.ui;

import android.content.Intent;

import com.telravan.assistant.odoo.ChatListActivity;
import com.telravan.assistant.odoo.TastiCuffieService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HeadsetToggleAction implements Function0 {
    public final boolean enable;
    public final ChatListActivity activity;

    public HeadsetToggleAction(boolean enable, ChatListActivity chatListActivity) {
        this.enable = enable;
        this.activity = chatListActivity;
    }

    @Override
    public final Object invoke() {
        boolean enableAction = this.enable;
        ChatListActivity chatListActivity = this.activity;
        if (enableAction) {
            Intent intent = new Intent(chatListActivity, TastiCuffieService.class);
            chatListActivity.stopService(intent);
            chatListActivity.getSharedPreferences("soway_deposito", 0).edit().putBoolean("cuffie_attive", false).apply();
            AssistantToolsKt.showToast(chatListActivity, "Spento");
            chatListActivity.refresh();
        } else {
            // Ask mic before
            if (chatListActivity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                // Without microphone permission, only the runtime prompt is shown, with request
                // code 77. On this call the service is not started and the preference is not
                // changed.
                chatListActivity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 77);
            } else {
                Intent intent = new Intent(chatListActivity, TastiCuffieService.class);
                // The service is started in the foreground, and the stored flag is written only
                // after this call returns.
                chatListActivity.startForegroundService(intent);
                chatListActivity.getSharedPreferences("soway_deposito", 0).edit().putBoolean("cuffie_attive", true).apply();
                AssistantToolsKt.showToast(chatListActivity, "Attivo");
                chatListActivity.refresh();
            }
        }
        return Unit.INSTANCE;
    }
}
