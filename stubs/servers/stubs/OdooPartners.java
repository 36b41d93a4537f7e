// Stand-in for the Odoo MCP tool "search_partners" of the user's SoWay/Odoo server: the partner
// records (res.partner: name, email, phone, mobile) held here, answered as {"items": [...]}, at
// most "limit" of them, in the "order" asked ("name asc" / "name desc").
package stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OdooPartners {
    /** The partners: name, email, phone, mobile. */
    public final List<JSONObject> partners = new CopyOnWriteArrayList<>();

    private OdooPartners() {
    }

    static OdooPartners install(SowayServer server) {
        OdooPartners p = new OdooPartners();
        server.tool("search_partners", "Cerca i contatti (partner) del gestionale", p::search);
        return p;
    }

    /** A partner; phone or mobile may be "". */
    public JSONObject add(String name, String email, String phone, String mobile) throws Exception {
        JSONObject partner = new JSONObject().put("id", partners.size() + 1).put("name", name)
                .put("email", email).put("phone", phone).put("mobile", mobile);
        partners.add(partner);
        return partner;
    }

    private Object search(JSONObject args) throws Exception {
        List<JSONObject> out = new ArrayList<>(partners);
        String[] order = args.optString("order", "name asc").trim().split("\\s+");
        Comparator<JSONObject> by = Comparator.comparing(o -> o.optString(order[0]).toLowerCase());
        out.sort(order.length > 1 && order[1].equalsIgnoreCase("desc") ? by.reversed() : by);
        int limit = args.optInt("limit", 80);
        return new JSONObject().put("items", new JSONArray(out.subList(0, Math.min(limit, out.size()))));
    }
}
