/*
 * Performs the actions available on one saved connection, choosing the action by the mode given at
 * construction. Modes 3 and 7 show a toast and start a new thread that runs another
 * ConnectionAction in mode 1 or in the default mode. Modes 0, 1, 2 and the default do network or
 * storage work, then post a runnable with the outcome to the UI thread. Modes 4 to 6 and 8 act
 * directly on the activity. Guarded steps catch any Throwable and turn it into a Failure value
 * through ErrorLogger.createFailure, so one failing step does not stop the steps after it.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravan.assistant.odoo.ConnessioniActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import core.Failure;
import kotlin.Unit;
import app.dispatch.DispatchTask;
import errors.ErrorLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Instances are constructed on the UI thread for quick actions and passed to a worker thread for
 * slow ones. Nothing here checks which thread invoke runs on.
 */
public final class ConnectionAction implements Function0 {

	public final Connection connection;

	public final ConnessioniActivity activity;

	public final int mode;

	public ConnectionAction(ConnessioniActivity connessioniActivity, Connection connection, int mode) {
		this.mode = mode;
		this.activity = connessioniActivity;
		this.connection = connection;
	}

	public final Object invoke() {
		int i = this.mode;
		Connection connection = this.connection;
		Object obj = connection;
		ConnessioniActivity connessioniActivity = this.activity;
		Unit unit = Unit.INSTANCE;
		switch (i) {
			case 0:
				// Mode 0 registers an OAuth client at the connection's base URL, creates a PKCE
				// pair, and builds a state made of the connection id, a pipe and the first 8
				// characters of a random UUID. The result is either the authorize URL or a
				// Failure, and it goes to UiCallback mode 4.
				Connection connection2 = this.connection;
				String str = connection2.baseUrl;
				Object obj2;
				try {
					String id = connection2.id;
					ClientCredentials oAuthClient = AssistantHelpers.registerClient(str);
					String str2 = oAuthClient.clientId;
					String str3 = oAuthClient.clientSecret;
					PkcePair pkce = AssistantHelpers.newPairingSecret();
					// For example, with id "c1" and a UUID starting "3f2a9c1e-", the state is
					// "c1|3f2a9c1e". Because the id comes before the first pipe, the state can be
					// traced back to its connection.
					String stateSuffix = StringsKt.take(UUID.randomUUID().toString(), 8);
					// The client credentials, verifier and state are written to the "odoo_agent"
					// preferences. Each write is a separate asynchronous apply, and all of them
					// happen before the authorize URL is produced.
					SharedPreferences sharedPreferences = connessioniActivity.getSharedPreferences("odoo_agent", 0);
					sharedPreferences.edit().putString("oauth_client_id", str2).apply();
					sharedPreferences.edit().putString("oauth_client_secret", str3).apply();
					sharedPreferences.edit().putString("pkce_verifier", pkce.verifier).apply();
					String str5 = id + "|" + stateSuffix;
					Intrinsics.checkNotNullParameter(str5, "v");
					sharedPreferences.edit().putString("oauth_state", str5).apply();
					// The stored connection is updated with the newly registered client id and
					// secret. Other fields are kept through Connection.copy.
					AssistantHelpers.upsertConnection(connessioniActivity, Connection.copy(connection2, null, null, null, null, null, str2, str3, null, null, null, 0, 0L, null, 65343));
					obj2 = AssistantHelpers.authorizeUrl(str, str2, pkce.challenge, id + "|" + stateSuffix);
				} catch (Throwable th) {
					obj2 = ErrorLogger.createFailure(th);
				}
				connessioniActivity.runOnUiThread(new UiCallback(obj2, 4, connessioniActivity));
				return unit;
			case 1:
				// Mode 1 only builds a description of the connection and hands it, with the
				// connection, to DispatchTask code 22 on the UI thread.
				String descrivi = SowayUtils.describeConnection(connection);
				connessioniActivity.runOnUiThread(new DispatchTask(connessioniActivity, obj, descrivi, 22));
				return unit;
			case 2:
				// Mode 2 first completes the connection, keeping the original if completion fails,
				// and saves it. It then tries to set up a social area, a home-assistant chat and a
				// site chat, and syncs the partner contact. The results go to ActionRunnable2 mode
				// 1.
				String descrivi2 = SowayUtils.describeConnection(connection);
				Object resolved;
				try {
					resolved = SowayUtils.completeConnection(connection);
				} catch (Throwable th2) {
					resolved = ErrorLogger.createFailure(th2);
				}
				// A failed completion falls back to the unmodified connection, so the upsert below
				// always stores a usable Connection.
				if (resolved instanceof Failure) {
					resolved = obj;
				}
				Connection connection3 = (Connection) resolved;
				ConnessioniActivity connessioniActivity2 = this.activity;
				AssistantHelpers.upsertConnection(connessioniActivity2, connection3);
				Object areaResult;
				try {
					AreaInfo areaInfo = AssistantToolsKt.fetchSocialManifest(connessioniActivity2, connection3, null);
					if (areaInfo == null) {
						areaResult = null;
					} else {
						Object fetchToolsManifest;
						try {
							fetchToolsManifest = SowayUtils.toolsManifest(connection3);
						} catch (Throwable th3) {
							fetchToolsManifest = ErrorLogger.createFailure(th3);
						}
						// A missing tools manifest is passed as null, so the social chat is still
						// created, just without tool data.
						if (fetchToolsManifest instanceof Failure) {
							fetchToolsManifest = null;
						}
						AssistantToolsKt.createSocialChat(connessioniActivity2, areaInfo, (JSONObject) fetchToolsManifest);
						areaResult = areaInfo;
					}
				} catch (Throwable th4) {
					areaResult = ErrorLogger.createFailure(th4);
				}
				if (areaResult instanceof Failure) {
					areaResult = null;
				}
				AreaInfo verifiedArea = (AreaInfo) areaResult;
				Chat chat = null;
				// The home-assistant chat is looked up only when no social area was found. When an
				// area exists, chat stays null.
				if (verifiedArea == null) {
					Object homeChat;
					try {
						homeChat = AssistantHelpers.findHomeAssistantChat(connessioniActivity2, connection3);
					} catch (Throwable th5) {
						homeChat = ErrorLogger.createFailure(th5);
					}
					if (homeChat instanceof Failure) {
						homeChat = null;
					}
					chat = (Chat) homeChat;
				}
				Object createSiteChat;
				try {
					createSiteChat = AssistantToolsKt.createSiteChat(connessioniActivity2, connection3);
				} catch (Throwable th6) {
					createSiteChat = ErrorLogger.createFailure(th6);
				}
				if (createSiteChat instanceof Failure) {
					createSiteChat = null;
				}
				Chat chat2 = (Chat) createSiteChat;
				try {
					// A failed contact sync is recorded as a Failure but then ignored; it does not
					// change what is posted to the UI.
					AssistantToolsKt.syncPartnerContact(connessioniActivity2, connection3);
				} catch (Throwable th7) {
					ErrorLogger.createFailure(th7);
				}
				connessioniActivity2.runOnUiThread(new ActionRunnable2(connessioniActivity2, connection3, descrivi2, verifiedArea, chat, chat2, 1));
				return unit;
			case 3:
				AssistantToolsKt.showToast(connessioniActivity, "Chiedo al sito…");
				// This uses the second constructor, whose argument order is swapped, to run mode 1
				// on a new thread after the toast appears.
				ThreadsKt.thread(true, false, null, null, -1, new ConnectionAction(connection, connessioniActivity, 1));
				return unit;
			case 4:
				connessioniActivity.mostraAggiungi(connection, ConnectionType.WORDPRESS);
				return unit;
			case 5:
				connessioniActivity.accedi(connection);
				return unit;
			case 6:
				// Mode 6 builds an edit form with a type line, a name field and an address field.
				// Saving is handled by ConnectionSaveListener, which receives both fields and the
				// original connection.
				LinearLayout linearLayout = new LinearLayout(connessioniActivity);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setPadding(AssistantToolsKt.dpToPx(connessioniActivity, 20), AssistantToolsKt.dpToPx(connessioniActivity, 12), AssistantToolsKt.dpToPx(connessioniActivity, 20), 0);
				TextView textView = new TextView(connessioniActivity);
				textView.setText("Tipo: ".concat(connection.type.label()));
				textView.setTextSize(12.5f);
				textView.setTextColor(AppTheme.colorTextSecondary);
				linearLayout.addView(textView);
				linearLayout.addView(AssistantToolsKt.buildSubtitle(connessioniActivity, "Nome"));
				String str6 = connection.name;
				EditText editText = AssistantToolsKt.buildInputField(connessioniActivity, "Come lo chiami tu", str6, 0, 12);
				linearLayout.addView(editText);
				linearLayout.addView(AssistantToolsKt.buildSubtitle(connessioniActivity, "Indirizzo"));
				EditText editText2 = AssistantToolsKt.buildInputField(connessioniActivity, "https://…", connection.baseUrl, 16, 8);
				linearLayout.addView(editText2);
				TextView textView2 = new TextView(connessioniActivity);
				textView2.setText("Cambiando l'indirizzo l'accesso andra' rifatto: le credenziali valgono per il server che le ha date, non per un altro.");
				textView2.setTextSize(12.0f);
				textView2.setTextColor(AppTheme.colorTextSecondary);
				textView2.setPadding(0, AssistantToolsKt.dpToPx(connessioniActivity, 10), 0, 0);
				linearLayout.addView(textView2);
				AssistantToolsKt.newAlertBuilder(connessioniActivity)
						.setTitle("Modifica " + str6)
						.setView(linearLayout)
						.setPositiveButton("Salva", new ConnectionSaveListener(editText2, connessioniActivity, connection, editText)).setNegativeButton("Annulla", null)
						.show();
				return unit;
			case 7:
				AssistantToolsKt.showToast(connessioniActivity, "Leggo gli strumenti di " + connection.name + "…");
				// The worker runs mode 9, which falls to the default branch and reads the tool
				// names off the UI thread.
				ThreadsKt.thread(true, false, null, null, -1, new ConnectionAction(connessioniActivity, connection, 9));
				return unit;
			case 8:
				// Mode 8 deletes the connection. It rewrites the "connessioni" store with every
				// other connection, then removes the id from each chat that lists it as a source.
				// Finally it shows a toast and refreshes the list.
				String id2 = connection.id;
				Intrinsics.checkNotNullParameter(id2, "id");
				ArrayList<Connection> caricaConnessioni = AssistantHelpers.loadConnections(connessioniActivity);
				ArrayList arrayList = new ArrayList();
				for (Object obj3 : caricaConnessioni) {
					if (!Intrinsics.areEqual(((Connection) obj3).id, id2)) {
						arrayList.add(obj3);
					}
				}
				JSONArray jSONArray = new JSONArray();
				int size = arrayList.size();
				for (int i12 = 0; i12 < size; i12++) {
					// The whole list is serialised again and saved in one call, so the store ends
					// up holding exactly the connections that remain.
					jSONArray.put(((Connection) arrayList.get(i12)).toJson());
				}
				AssistantHelpers.saveDeposit(connessioniActivity, "connessioni", jSONArray);
				List<Chat> caricaChat = AssistantHelpers.loadChats(connessioniActivity);
				// Only chats whose sources contain the id are saved again; the others are left
				// untouched.
				for (Chat chat3 : caricaChat) {
					if (chat3.sources.contains(id2)) {
						List<String> sources = chat3.sources;
						Intrinsics.checkNotNullParameter(sources, "<this>");
						ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(sources, 10));
						// drop only the first occurrence of the deleted connection
						boolean removed = false;
						for (String source : sources) {
							if (removed || !Intrinsics.areEqual(source, id2)) {
								arrayList2.add(source);
							} else {
								removed = true;
							}
						}
						AssistantHelpers.saveChat(connessioniActivity, Chat.copy(chat3, null, arrayList2, null, null, null, null, null, null, null, 0, 0, null, 0.0d, 0, null, null, null, null, 1048571));
					}
				}
				AssistantToolsKt.showToast(connessioniActivity, "Eliminata");
				connessioniActivity.aggiornaLista();
				return unit;
			default:
				Object toolsManifest;
				try {
					// The default mode reads the connection's tool names and posts either the list
					// or a Failure to DispatchTask code 21.
					toolsManifest = ToolCatalog.toolNames(connection);
				} catch (Throwable th8) {
					toolsManifest = ErrorLogger.createFailure(th8);
				}
				connessioniActivity.runOnUiThread(new DispatchTask(toolsManifest, connessioniActivity, obj, 21));
				return unit;
		}
	}

	/**
	 * Same fields as the first constructor, but with connection first. It is used where a worker
	 * thread is started from mode 3.
	 */
	public ConnectionAction(Connection connection, ConnessioniActivity connessioniActivity, int mode) {
		this.mode = mode;
		this.connection = connection;
		this.activity = connessioniActivity;
	}
}
