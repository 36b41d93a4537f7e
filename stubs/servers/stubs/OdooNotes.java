// Stand-in for a tool of the user's SoWay/Odoo server that keeps data: "gestisci_appunti", the
// user's notes. action "salva" stores {testo} and returns the note with its id; action "elenca"
// returns the notes stored; any other action is refused.
package stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OdooNotes {
    /** The notes stored: id and testo. */
    public final List<JSONObject> notes = new CopyOnWriteArrayList<>();

    private OdooNotes() {
    }

    static OdooNotes install(SowayServer server) {
        OdooNotes n = new OdooNotes();
        server.tool("gestisci_appunti", "Salva ed elenca gli appunti dell'utente", n::call);
        return n;
    }

    private Object call(JSONObject args) throws Exception {
        switch (args.optString("action")) {
            case "salva": {
                String testo = args.optString("testo").trim();
                if (testo.isEmpty()) {
                    return new JSONObject().put("success", false).put("error", "manca testo");
                }
                JSONObject note = new JSONObject().put("id", notes.size() + 1).put("testo", testo);
                notes.add(note);
                return new JSONObject().put("success", true).put("appunto", note);
            }
            case "elenca":
                return new JSONObject().put("success", true).put("appunti", new JSONArray(notes));
            default:
                return new JSONObject().put("success", false).put("error", "action deve essere salva o elenca");
        }
    }
}
