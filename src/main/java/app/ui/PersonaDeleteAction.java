/*
 * Function0 callback acting on one Persona of a PersoneChatActivity. Kind 0 opens
 * ChatPersonaActivity with the persona's id under the "persona" extra; any other kind deletes the
 * persona. Deletion first rewrites the whole saved persona list without it, then drops its stored
 * messages from preferences, and last calls refreshContactList.
 */
package app.ui;

import android.content.Intent;

import com.telravan.assistant.odoo.ChatPersonaActivity;
import com.telravan.assistant.odoo.PersoneChatActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PersonaDeleteAction implements Function0 {
    public final int kind;
    public final PersoneChatActivity activity;
    public final Persona persona;

    public PersonaDeleteAction(PersoneChatActivity personeChatActivity, Persona persona, int i) {
        this.kind = i;
        this.activity = personeChatActivity;
        this.persona = persona;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Object unit = Unit.INSTANCE;
        Persona persona = this.persona;
        PersoneChatActivity personeChatActivity = this.activity;
        switch (i) {
            case 0:
                personeChatActivity.startActivity(new Intent(personeChatActivity, ChatPersonaActivity.class).putExtra("persona", persona.id));
                break;
            default:
                // Removes the persona from the saved list and deletes its chat history.
                String str = persona.id;
                JSONArray jSONArray = new JSONArray();
                ArrayList arrayList = new ArrayList();
                // The list is reloaded from storage here, so deletion works on the saved state,
                // not on what the screen currently shows.
                Iterator it = AssistantHelpers.loadPersonas(personeChatActivity).iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    // Matching by id removes every entry with that id, so duplicates go together.
                    // If none matches, the list is saved back unchanged.
                    if (!((Persona) next).id.equals(str)) {
                        arrayList.add(next);
                    }
                }
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    jSONArray.put(((Persona) it2.next()).toJson());
                }
                // The filtered list is written back as a JSON array under the "persone" key.
                AssistantHelpers.savePersonaChat(personeChatActivity, "persone", jSONArray);
                // Messages live under the key "msg|" plus the id in the soway_persona_chat
                // preferences (mode 0 is MODE_PRIVATE), and apply writes them asynchronously.
                personeChatActivity.getSharedPreferences("soway_persona_chat", 0).edit().remove("msg|".concat(str)).apply();
                personeChatActivity.refreshContactList();
                break;
        }
        return unit;
    }
}
