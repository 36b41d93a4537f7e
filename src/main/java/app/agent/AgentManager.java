package app.agent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.ui.AgentPrefs;
import app.ui.ApiResponse;

/**
 * The client of the agent API on the paired server. The address is the "odoo_agent" base_url;
 * once paired, calls carry the device token.
 */
public final class AgentManager {
    /** Where the agent API lives under base_url. */
    public static final String API_PATH = "/odoo-gpt/v1/agent";

    /** The pairing: base_url, device_id and token. */
    public final AgentPrefs store;

    public AgentManager(AgentPrefs store) {
        this.store = store;
    }

    /**
     * POSTs body as JSON to base_url + API_PATH + path. Any status comes back as code with the
     * reply parsed as JSON (null when it is not JSON); a failure to reach the server gives code 0
     * and its message as error.
     */
    public static ApiResponse post(AgentManager client, String path, JSONObject body) {
        try {
            String base = client.store.getBaseUrl().replaceAll("/+$", "");
            HttpURLConnection conn = (HttpURLConnection) new URL(base + API_PATH + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            String token = client.store.prefs.getString("token", "");
            if (token != null && !token.isEmpty()) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    text = bytes.toString("UTF-8");
                }
            }
            conn.disconnect();
            JSONObject reply;
            try {
                reply = new JSONObject(text);
            } catch (Exception notJson) {
                reply = null;
            }
            return new ApiResponse(code, reply, null);
        } catch (Exception e) {
            String message = e.getMessage();
            return new ApiResponse(0, null, message != null ? message : e.toString());
        }
    }
}
