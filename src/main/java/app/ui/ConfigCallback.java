/*
 * Receives one value from a Kotlin caller and applies it in one of three hosts, chosen by the
 * action code. Code 0 posts a ChatTask built from the incoming string to ChatBubbleService. Code 1
 * saves which tools of a connection a chat may use in ChatConfigActivity. Any other code stores a
 * connection's enabled tool list through ConnessioniActivity. The host, first and second fields
 * are cast to different types per action, so the constructor arguments must match the chosen code.
 */
package app.ui;

import android.content.ContextWrapper;

import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.ChatConfigActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.collections.EmptyList;
import java.util.Collection;
import kotlin.collections.CollectionsKt;

public final class ConfigCallback implements Function1 {
    public final int action;
    public final ContextWrapper host;
    public final Object first;
    public final Object second;

    public ConfigCallback(ContextWrapper host, Object first, Object second, int action) {
        this.action = action;
        this.host = host;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object o) {
        // A host or argument that does not fit the action fails with ClassCastException at the
        // casts below.
        switch (this.action) {
            case 0:
                {
                    ChatBubbleService service = (ChatBubbleService) this.host;
                    StringBuilder buffer = (StringBuilder) this.first;
                    t9.p_2 ref = (t9.p_2) this.second;
                    String s = (String) o;
                    // The incoming string, the buffer and the second object are packed into a
                    // ChatTask with code 5 and handed to the service.
                    service.postMessageTask(new ChatTask(buffer, s, ref, service, 5));
                    break;
                }
            case 1:
                {
                    ChatConfigActivity activity = (ChatConfigActivity) this.host;
                    List all = (List) this.first;
                    String connectionId = ((Connection) this.second).id;
                    List enabled = (List) o;
                    // Chat-level filters are strings of the form "connectionId:tool". Entries for
                    // other connections survive unchanged: with id "c1" and tools ["c1:a",
                    // "c2:b"], kept is ["c2:b"].
                    Iterable tools = activity.config.tools;
                    ArrayList kept = new ArrayList<>();
                    for (Object tool : tools) {
                        // Matching on the id plus a colon keeps "c1" from also removing entries of
                        // "c10".
                        if (!((String) tool).startsWith(connectionId + ":")) {
                            kept.add(tool);
                        }
                    }
                    // Tutti accesi: per questa connessione non resta nessuna voce.
                    Iterable added;
                    // Compares sizes only. With all = [a, b, c] and enabled = [a, c] for "c1",
                    // added becomes ["c1:a", "c1:c"].
                    if (enabled.size() == all.size()) {
                        added = EmptyList.INSTANCE;
                    } else {
                        ArrayList prefixed = new ArrayList<>(enabled.size());
                        added = prefixed;
                        Iterator iterator = enabled.iterator();
                        while (iterator.hasNext()) {
                            prefixed.add(connectionId + ":" + (String) iterator.next());
                        }
                        // None enabled is stored as "connectionId:" alone, since no entry means all.
                        if (enabled.isEmpty()) {
                            prefixed.add(connectionId + ":");
                        }
                    }
                    // The result is the other connections' entries followed by this connection's
                    // new ones.
                    ArrayList newTools = (ArrayList) CollectionsKt.plus(kept, added);
                    activity.saveConfig(Chat.copy(activity.config, null, null, newTools, null, null, null, null, null, null,
                            0, 0, null, 0.0, 0, null, null, null, null, 1048567));
                    // The form is rebuilt after saving, so it redraws from the updated config.
                    activity.buildForm();
                    break;
                }
            default:
                {
                    ConnessioniActivity activity = (ConnessioniActivity) this.host;
                    // The saved copy, not the card's: a token refreshed while the tools were read
                    // must not be written back stale.
                    Connection saved = AssistantHelpers.findConnectionById(activity, ((Connection) this.first).id);
                    Connection connection = saved != null ? saved : (Connection) this.first;
                    List all = (List) this.second;
                    List enabled = (List) o;
                    // Unlike the chat path, the connection stores the enabled names unprefixed, as
                    // a fresh list made by toList. An empty list is stored as it is.
                    AssistantHelpers.upsertConnection(activity,
                            Connection.copy(connection, null, null, null, null, null, null, null, null, null, null, 0,
                            0L, CollectionsKt.toList(enabled), 32767));
                    // Examples: 0 enabled gives "Nessuno acceso", 5 of 5 gives "Tutti accesi", and
                    // 2 of 5 gives "2 accesi su 5". The empty case is tested first, so 0 of 0 also
                    // reads "Nessuno acceso".
                    AssistantToolsKt.showToast(activity,
                            enabled.isEmpty() ? "Nessuno acceso"
                            : enabled.size() == all.size() ? "Tutti accesi"
                            : enabled.size() + " accesi su " + all.size());
                    // Refreshes the list so the card reflects the saved change.
                    activity.aggiornaLista();
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
