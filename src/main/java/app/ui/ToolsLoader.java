/*
 * Loads the tool names of one connection for the chat configuration screen, choosing its work by
 * the mode given at construction. Mode 0 shows a toast and starts a new thread running mode 1. Any
 * other mode looks up the names, caching them per connection id in the activity's
 * modelsByConnection map, and posts the list or a Failure to DispatchTask code 15 on the UI
 * thread.
 */
package app.ui;

import com.telravan.assistant.odoo.ChatConfigActivity;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import app.dispatch.DispatchTask;
import errors.ErrorLogger;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;

public final class ToolsLoader implements Function0 {

	public final ChatConfigActivity activity;

	public final Connection connection;

	public final int mode;

	public ToolsLoader(ChatConfigActivity chatConfigActivity, Connection connection, int i) {
		this.mode = i;
		this.activity = chatConfigActivity;
		this.connection = connection;
	}

	public final Object invoke() {
		int i = this.mode;
		Unit unit = Unit.INSTANCE;
		Connection connection = this.connection;
		ChatConfigActivity chatConfigActivity = this.activity;
		switch (i) {
			case 0:
				AssistantToolsKt.showToast(chatConfigActivity, "Leggo gli strumenti di " + connection.name + "…");
				ThreadsKt.thread(true, false, null, null, -1, new ToolsLoader(chatConfigActivity, connection, 1));
				return unit;
			default:
				// The cache lives on the activity, so repeated requests for the same connection
				// during that activity's life reuse the first list fetched.
				HashMap map = chatConfigActivity.modelsByConnection;
				String str = connection.id;
				Object result;
				try {
					result = (List) map.get(str);
					// Only a successful fetch is stored; after a thrown error the cache stays
					// empty for this id, and the next request fetches again.
					if (result == null) {
						result = ToolCatalog.toolNames(connection);
						map.put(str, result);
					}
				} catch (Throwable th) {
					result = ErrorLogger.createFailure(th);
				}
				chatConfigActivity.runOnUiThread(new DispatchTask(result, chatConfigActivity, connection, 15));
				return unit;
		}
	}
}
