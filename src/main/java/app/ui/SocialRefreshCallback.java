/*
 * A one-argument callback that receives a result string from the social screen's actions and
 * applies it according to the mode given at construction. Mode 0 treats the string as an action
 * outcome: it shows a short toast and reloads the content on success. Any other mode treats it as
 * a feed payload, clears the body, and fills it with a message or one card per parsed post.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.Toast;

import com.telravan.assistant.odoo.SocialActivity;

import java.util.List;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class SocialRefreshCallback implements Function1 {

	public final SocialActivity activity;

	public final int mode;

	public SocialRefreshCallback(SocialActivity socialActivity, int i) {
		this.mode = i;
		this.activity = socialActivity;
	}

	public final Object invoke(Object obj) {
		int i = this.mode;
		Unit unit = Unit.INSTANCE;
		SocialActivity socialActivity = this.activity;
		String str = (String) obj;
		switch (i) {
			case 0:
				Intrinsics.checkNotNullParameter(str, "esito");
				// Success means the text contains neither "\"error" nor "errore", ignoring case.
				// For example, {"error":"x"} fails the check and produces the failure message.
				boolean z = !StringsKt.contains(str, "\"error", true) && !StringsKt.contains(str, "errore", true);
				// Only the first 120 characters of a failed outcome are shown, which keeps the
				// toast short.
				String concat = z ? "Fatto." : "Non ce l'ho fatta: ".concat(StringsKt.take(str, 120));
				socialActivity.getClass();
				Toast.makeText(socialActivity, concat, Toast.LENGTH_SHORT).show();
				// The content is reloaded only after success, so a failed action leaves the
				// current view as it is.
				if (z) {
					socialActivity.loadContent();
				}
				return unit;
			default:
				Intrinsics.checkNotNullParameter(str, "esito");
				// The body is late-initialised; using it before it is set throws
				// UninitializedPropertyAccessException.
				ViewGroup viewGroup = socialActivity.body;
				if (viewGroup == null) {
					Intrinsics.throwUninitializedPropertyAccessException("corpo");
					throw null;
				}
				// The body is cleared first, so each refresh replaces the feed instead of
				// appending to it.
				viewGroup.removeAllViews();
				List<JSONObject> itemi = SocialActivity.parseItems(str);
				// An empty parse result, whether the payload has no posts or none could be read,
				// shows a single explanatory message.
				if (itemi.isEmpty()) {
					ViewGroup viewGroup2 = socialActivity.body;
					if (viewGroup2 != null) {
						viewGroup2.addView(socialActivity.newMessageView("Non segui ancora nessuno, oppure chi segui non ha pubblicato niente di recente."));
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("corpo");
						throw null;
					}
				} else {
					for (JSONObject post : itemi) {
						ViewGroup viewGroup3 = socialActivity.body;
						if (viewGroup3 != null) {
							// Cards are added in the order parseItems returns them, and the second
							// argument to buildPostCard is false for every card.
							viewGroup3.addView(socialActivity.buildPostCard(post, false));
						} else {
							Intrinsics.throwUninitializedPropertyAccessException("corpo");
							throw null;
						}
					}
				}
				return unit;
		}
	}
}
