// Stand-in for the user's SoWay/Odoo server: OAuth client registration, authorize and token
// (PKCE S256 checked), and the MCP JSON-RPC endpoint (tools/list, tools/call) for the tokens it
// issued. Tools are added with tool(); their data lives in this object.
package stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clients registered here get a code from authorize, bound to their redirect and PKCE challenge;
 * token trades that code, or a refresh token, for a new access and refresh pair, and both codes
 * and refresh tokens work only once. Any live access token opens the MCP endpoint, which
 * dispatches tools/call to the Tool registered under that name. Every tool is listed with a bare
 * object inputSchema, and its result goes back as one text item. The reply always says expires_in
 * 3600, but here an access token lasts until expireAccessTokens clears them.
 */
public class SowayServer extends StubServer {
    /** One MCP tool: its arguments in, its result (any JSON value or text) out. */
    public interface Tool {
        Object call(JSONObject args) throws Exception;
    }

    private static final class Grant {
        final String clientId;
        final String redirectUri;
        final String challenge;

        Grant(String clientId, String redirectUri, String challenge) {
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.challenge = challenge;
        }
    }

    /** client_id -> client_secret. */
    public final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    /** Live access tokens and refresh tokens. */
    public final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    public final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> descriptions = new LinkedHashMap<>();
    private final Map<String, Tool> tools = new ConcurrentHashMap<>();
    public final AgentApi agent = new AgentApi(this);
    /** The social tool manageSocialReelFeed, with its data. */
    public final SocialReelFeed social = SocialReelFeed.install(this);
    /** The people-chat API manageChatEsterno (its device directory), with its data. */
    public final ChatEsterno chatEsterno = ChatEsterno.install(this);
    /** The notes tool gestisci_appunti (OdooNotes), with the notes it keeps. */
    public final OdooNotes notes = OdooNotes.install(this);
    /** The Odoo tool search_partners, with its partner records. */
    public final OdooPartners partners = OdooPartners.install(this);
    /** The vehicle and device tools (FleetTools), with their records. */
    public final FleetTools fleet = FleetTools.install(this);

    public SowayServer() {
        route("/odoo-gpt/mcp/register", this::register);
        route("/odoo-gpt/mcp/authorize", this::authorize);
        route("/odoo-gpt/mcp/token", this::token);
        route("/odoo-gpt/mcp/sse", this::mcp);
    }

    public void tool(String name, String description, Tool tool) {
        descriptions.put(name, description);
        tools.put(name, tool);
    }

    /** A token as if the user had signed in already. */
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, "utente");
        return token;
    }

    /** Every access token stops working; refresh tokens still do. */
    public void expireAccessTokens() {
        accessTokens.clear();
    }

    private Reply register(Request r) throws Exception {
        JSONObject body = r.json();
        if (body.optJSONArray("redirect_uris") == null) {
            return json(400, new JSONObject().put("error", "redirect_uris mancante"));
        }
        String id = "cli-" + UUID.randomUUID().toString().substring(0, 8);
        String secret = UUID.randomUUID().toString();
        clients.put(id, secret);
        return json(201, new JSONObject().put("client_id", id).put("client_secret", secret));
    }

    /** The user approves at once: back to the redirect with a code bound to the PKCE challenge. */
    private Reply authorize(Request r) throws Exception {
        Map<String, String> q = r.query;
        if (!clients.containsKey(q.getOrDefault("client_id", "")) || !"S256".equals(q.get("code_challenge_method"))) {
            return json(400, new JSONObject().put("error", "invalid_request"));
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, new Grant(q.get("client_id"), q.get("redirect_uri"), q.get("code_challenge")));
        String location = q.get("redirect_uri") + "?code=" + code + "&state=" + URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8);
        return new Reply(302, "text/plain", "").header("Location", location);
    }

    private Reply token(Request r) throws Exception {
        Map<String, String> f = r.form();
        String clientId = f.getOrDefault("client_id", "");
        String secret = clients.get(clientId);
        if (secret == null || (f.containsKey("client_secret") && !secret.equals(f.get("client_secret")))) {
            return json(401, new JSONObject().put("error", "invalid_client"));
        }
        if ("authorization_code".equals(f.get("grant_type"))) {
            Grant grant = codes.remove(f.getOrDefault("code", ""));
            if (grant == null || !grant.clientId.equals(clientId) || !grant.redirectUri.equals(f.get("redirect_uri"))
                    || !grant.challenge.equals(challengeOf(f.getOrDefault("code_verifier", "")))) {
                return json(400, new JSONObject().put("error", "invalid_grant"));
            }
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            if (refreshTokens.remove(f.getOrDefault("refresh_token", "")) == null) {
                return json(400, new JSONObject().put("error", "invalid_grant"));
            }
        } else {
            return json(400, new JSONObject().put("error", "unsupported_grant_type"));
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, clientId);
        refreshTokens.put(refresh, clientId);
        return json(200, new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("token_type", "Bearer").put("expires_in", 3600));
    }

    private Reply mcp(Request r) throws Exception {
        if (!accessTokens.containsKey(r.bearer())) {
            return json(401, new JSONObject().put("error", "unauthorized"));
        }
        JSONObject call = r.json();
        JSONObject params = call.optJSONObject("params") == null ? new JSONObject() : call.optJSONObject("params");
        JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", call.opt("id"));
        if ("tools/list".equals(call.optString("method"))) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> d : descriptions.entrySet()) {
                list.put(new JSONObject().put("name", d.getKey()).put("description", d.getValue())
                        .put("inputSchema", new JSONObject().put("type", "object")));
            }
            return json(200, reply.put("result", new JSONObject().put("tools", list)));
        }
        if ("tools/call".equals(call.optString("method"))) {
            Tool tool = tools.get(params.optString("name"));
            if (tool == null) {
                return json(200, reply.put("error", new JSONObject().put("code", -32602).put("message", "strumento sconosciuto: " + params.optString("name"))));
            }
            JSONObject args = params.optJSONObject("arguments") == null ? new JSONObject() : params.optJSONObject("arguments");
            Object result = tool.call(args);
            JSONObject text = new JSONObject().put("type", "text").put("text", String.valueOf(result));
            return json(200, reply.put("result", new JSONObject().put("content", new JSONArray().put(text))));
        }
        return json(200, reply.put("error", new JSONObject().put("code", -32601).put("message", "metodo sconosciuto")));
    }

    static String challengeOf(String verifier) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }
}
