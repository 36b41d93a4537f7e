/*
 * A click handler for the social screen that chooses its action from the mode given at
 * construction. Mode 0 opens the edit dialog with no existing item. Any other mode creates a
 * social chat for the screen's area and opens it in ChatBollaActivity, passing the chat id as the
 * "chat" extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.SocialActivity;
import kotlin.jvm.internal.Intrinsics;


public final class SocialClickListener implements View.OnClickListener {

	public final SocialActivity activity;

	public final int mode;

	public SocialClickListener(SocialActivity socialActivity, int i) {
		this.mode = i;
		this.activity = socialActivity;
	}

	public final void onClick(View view) {
		int i = this.mode;
		SocialActivity socialActivity = this.activity;
		switch (i) {
			case 0:
				socialActivity.showEditDialog(null);
				return;
			default:
				AreaInfo areaInfo = socialActivity.area;
				// The area is a late-initialised property; clicking before it is set throws
				// UninitializedPropertyAccessException.
				if (areaInfo == null) {
					Intrinsics.throwUninitializedPropertyAccessException("area");
					throw null;
				}
				Chat createSocialChat = AssistantToolsKt.createSocialChat(socialActivity, areaInfo, null);
				// A null chat means no chat model is configured yet, so the user gets a toast
				// instead of a new screen.
				if (createSocialChat == null) {
					Toast.makeText(socialActivity, "Configura prima il modello di una chat", Toast.LENGTH_SHORT).show();
					return;
				} else {
					socialActivity.startActivity(new Intent(socialActivity, ChatBollaActivity.class).putExtra("chat", createSocialChat.id));
					return;
				}
		}
	}
}
