/*
 * Sends JSON-RPC 2.0 requests by HTTP POST to an MCP endpoint under a base URL and turns each
 * reply into a result object or an exception. callTool and listTools build the params for
 * tools/call and tools/list and hand them to rpcRequest, which also reads SSE-framed replies.
 * refreshAccessToken swaps the token and saves the updated connection. The user agent is built
 * once and kept in a cache shared with other callers.
 */
package app.ui

import android.content.Context
import android.webkit.WebSettings
import app.social.SocialNonCollegatoException
import app.ui.AssistantHelpers.appContext
import app.ui.AssistantHelpers.refreshToken
import app.ui.AssistantHelpers.upsertConnection
import app.ui.AssistantHelpers.userAgent as cachedUserAgent
import app.ui.MessageException as SessionScadutaException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

object McpClient {

    /** Due separatori di riga consecutivi. */
    @JvmField
    val PARAGRAPH_SEPARATOR: String = System.lineSeparator() + System.lineSeparator()

    /** Una chiamata tool MCP, estrae il testo dalla risposta "content". */
    @JvmStatic
    fun callTool(
        base: String,
        token: String,
        nome: String,
        arguments: JSONObject,
        timeoutMs: Int
    ): String {
        val params = JSONObject().put("name", nome).put("arguments", arguments)
        val result = rpcRequest(base, token, "tools/call", params, timeoutMs)
        val content = result.optJSONArray("content")
            ?: return result.toString()
        // Only items of type text are joined, in order: content [{text a}, {image}, {text b}]
        // gives ab; if none are found or all are empty, the whole result JSON is returned instead.
        val sb = StringBuilder()
        for (i in 0 until content.length()) {
            val item = content.getJSONObject(i)
            if (item.optString("type") == "text") sb.append(item.optString("text"))
        }
        return sb.toString().ifEmpty { result.toString() }
    }

    /** tools/list: ritorna il JSONArray dei tool disponibili. */
    @JvmStatic
    @JvmName("fetch")
    fun listTools(base: String, token: String): JSONArray {
        // Uses a fixed 90 second read timeout and an empty params object; a result without tools
        // gives an empty array.
        val result = rpcRequest(base, token, "tools/list", JSONObject(), 90_000)
        return result.optJSONArray("tools") ?: JSONArray()
    }

    /**
     * Rinfresca il token MCP dal refresh_token salvato.
     * Ritorna la connessione aggiornata (token nuovo persistito) oppure null.
     */
    fun refreshAccessToken(ctx: Context, account: Connection): Connection? {
        val refresh = account.mcpRefresh
        if (refresh.isNullOrBlank()) return null
        return try {
            val j = refreshToken(account.baseUrl, account.clientId, account.clientSecret, refresh)
            val newTok = j.optString("access_token")
            if (newTok.isNullOrBlank()) return null
            val newRef = j.optString("refresh_token")
            // If the response omits refresh_token the old one is kept, and the connection is saved
            // before it is returned; any error during the exchange yields null.
            val aggiornato = account.copy(
                mcpToken = newTok,
                mcpRefresh = if (newRef.isNullOrBlank()) refresh else newRef
            )
            upsertConnection(ctx, aggiornato)
            aggiornato
        } catch (e: Throwable) { null }
    }

    @JvmStatic
    fun rpcRequest(
        base: String,
        token: String,
        method: String,
        params: JSONObject,
        timeoutMs: Int
    ): JSONObject {
        val url = URL("$base/odoo-gpt/mcp/sse")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 15_000
            readTimeout = timeoutMs
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept", "application/json, text/event-stream")
        }
        // Built once: the system WebView user agent with a suffix appended, or a fixed string when
        // there is no context or the lookup fails, then stored for later requests.
        var userAgent = cachedUserAgent
        if (userAgent == null) {
            val context = appContext
            val system = if (context != null) {
                runCatching { WebSettings.getDefaultUserAgent(context) }.getOrNull()
            } else {
                null
            }
            userAgent = if (system != null && !system.isBlank()) {
                "$system Corvella/1.0"
            } else {
                "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 Corvella/1.0"
            }
            cachedUserAgent = userAgent
        }
        conn.setRequestProperty("User-Agent", userAgent)
        val message = JSONObject()
            .put("jsonrpc", "2.0")
            .put("id", 1)
            .put("method", method)
            .put("params", params)
        conn.outputStream.use { it.write(message.toString().toByteArray()) }

        val code = conn.responseCode
        // Error responses are read from errorStream; a null stream gives an empty body.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        conn.disconnect()

        // A 401 is thrown as the session exception before any parsing; a 403 uses the server's own
        // text when the body is JSON carrying messaggio or, failing that, error, and otherwise
        // keeps the default message.
        if (code == 401) throw SessionScadutaException("MCP $method: accesso negato (HTTP $code)")
        if (code == 403) {
            // Operazione negata: il motivo arriva in "messaggio" o "error" della risposta.
            var msg = "MCP $method: permesso negato."
            try {
                val j = JSONObject(text)
                val m = j.optString("messaggio").ifBlank { j.optString("error") }
                if (m.isNotBlank()) msg = m
            } catch (e: Exception) {}
            throw SocialNonCollegatoException(msg)
        }

        // Risposta può essere JSON puro o stream SSE ("data: {json}").
        var obj: JSONObject? = null
        // The first data: line that parses as JSON wins; otherwise the whole trimmed body is tried
        // as plain JSON, and a body that is neither is thrown with its first 200 characters,
        // whatever the status.
        for (line in text.lineSequence()) {
            val l = line.trim()
            if (l.startsWith("data:")) {
                obj = runCatching { JSONObject(l.substring(5).trim()) }.getOrNull()
                if (obj != null) break
            }
        }
        if (obj == null) obj = runCatching { JSONObject(text.trim()) }.getOrNull()
        if (obj == null) throw RuntimeException("MCP $method: risposta non valida: ${text.take(200)}")

        val err = obj.optJSONObject("error")
        // Both a JSON-RPC error object and a plain error string count; an object's message is
        // used, or the whole object as text. Messages containing unauthorized or Autenticazione in
        // any case become the session exception.
        if (err != null || obj.optString("error").isNotEmpty()) {
            val msg = err?.optString("message", err.toString()) ?: obj.optString("error")
            if (msg.contains("unauthorized", ignoreCase = true) ||
                msg.contains("Autenticazione", ignoreCase = true)
            ) throw SessionScadutaException("MCP $method: $msg")
            throw RuntimeException("MCP $method: $msg")
        }
        // Checked after the error field, so a non-2xx reply with a JSON error reports the server's
        // message rather than the status.
        if (code !in 200..299) throw RuntimeException("MCP $method: HTTP $code: ${text.take(200)}")
        return obj.optJSONObject("result") ?: JSONObject()
    }

}
