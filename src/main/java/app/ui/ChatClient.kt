package app.ui

import android.webkit.WebSettings
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.TreeMap

/** Client HTTP con streaming per il formato `/chat/completions`. Si appoggia a [HttpURLConnection]. */
object ChatClient {

    /** Campi in cui può arrivare il ragionamento, a seconda dell'implementazione. */
    val reasoningKeys = listOf("reasoning_content", "reasoning", "thinking", "thought")

    /**
     * Invia una richiesta streaming (SSE). I pezzi di testo/ragionamento arrivano via callback mentre
     * il modello scrive. Restituisce il messaggio assistente completo (col testo incollato) e il
     * ragionamento complessivo. Lancia eccezione se il server risponde con un errore, la rete cade o il flusso
     * si interrompe senza aver mandato niente. Va chiamato fuori dal thread principale.
     */
    fun streamChat(
        chat: Chat,
        messaggi: JSONArray,
        tools: JSONArray,
        onContent: (String) -> Unit,
        onReasoning: (String) -> Unit,
    ): Outcome {
        val url = URL("${chat.endpoint.trimEnd('/')}/chat/completions")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 15_000
            // The 300 s read timeout applies between reads, so long pauses while the model thinks
            // are tolerated.
            readTimeout = 300_000
            setRequestProperty("Authorization", "Bearer ${chat.apiKey}")
            setRequestProperty("Content-Type", "application/json")
            // Indica di voler ricevere SSE.
            setRequestProperty("Accept", "text/event-stream")
            // User-agent della WebView (o uno di Chrome come ripiego), calcolato una volta e memorizzato.
            setRequestProperty("User-Agent", userAgent())
        }

        val reqJson = JSONObject()
            .put("model", chat.model)
            .put("messages", messaggi)
            .put("stream", true)
        if (tools.length() > 0) reqJson.put("tools", tools).put("tool_choice", "auto")
        // A negative temperature means the field is omitted.
        if (chat.temperature >= 0) reqJson.put("temperature", chat.temperature.toDouble())
        // max_tokens limita quanto l'assistente può rispondere per volta: a 0 non si invia.
        if (chat.maxTokens > 0) reqJson.put("max_tokens", chat.maxTokens)
        conn.outputStream.use { it.write(reqJson.toString().toByteArray(Charsets.UTF_8)) }

        val code = conn.responseCode
        if (code !in 200..299) {
            // With no error stream, raw is empty.
            val raw = conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            conn.disconnect()
            // The message is taken from error.message, then from a string "error", then from the
            // first 200 characters. Non-JSON bodies produce a message with the HTTP code.
            val err = runCatching {
                val o = JSONObject(raw)
                o.optJSONObject("error")?.optString("message")?.takeIf { it.isNotBlank() }
                    ?: o.optString("error").takeIf { it.isNotBlank() } ?: raw.take(200)
            }.getOrElse { "Il modello ha risposto male (HTTP $code): ${raw.take(200)}" }
            throw RuntimeException(err)
        }

        // The think state lives on the shared object, so it is reset before each stream. Otherwise
        // an unclosed block from the previous reply would swallow the new text.
        inThinkBlock = false
        val testoSb = StringBuilder()
        val ragioSb = StringBuilder()
        val toolAcc = HashMap<Int, JSONObject>() // indice + accumulazione della chiamata strumento

        var finito = false // se è arrivato [DONE]
        conn.inputStream.bufferedReader(Charsets.UTF_8).use { r ->
            var line = r.readLine()
            while (line != null) {
                if (line.startsWith("data:")) {
                    val data = line.removePrefix("data:").trim()
                    // Lines after [DONE] are not read.
                    if (data == "[DONE]") { finito = true; break }
                    // Data lines that are not JSON are skipped, and only the first choice is used.
                    val chunk = runCatching { JSONObject(data) }.getOrNull()
                    val choice = chunk?.optJSONArray("choices")?.optJSONObject(0)
                    val delta = choice?.optJSONObject("delta")
                    if (delta != null) {
                        // ragionamento (campi diversi a seconda del provider; può essere annidato in un oggetto con `content`)
                        var rg: String? = null
                        // Keys are tried in list order. A plain string value wins over a nested
                        // object's "content".
                        for (key in reasoningKeys) {
                            rg = delta.optNonEmptyString(key)
                            if (rg != null) break
                            val nested = delta.optJSONObject(key) ?: continue
                            rg = nested.optNonEmptyString("content")
                            if (rg != null) break
                        }
                        rg?.let { ragioSb.append(it); onReasoning(it) }
                        // testo — tolgo i blocchi <think> spostandoli nel ragionamento
                        delta.optNonEmptyString("content")?.let { txt ->
                            val (viste, pensiero) = splitThinkTags(txt)
                            if (pensiero.isNotEmpty()) { ragioSb.append(pensiero); onReasoning(pensiero) }
                            if (viste.isNotEmpty()) { testoSb.append(viste); onContent(viste) }
                        }
                        // strumenti
                        delta.optJSONArray("tool_calls")?.let { tcs -> mergeToolCallDeltas(toolAcc, tcs) }
                    }
                }
                line = r.readLine()
            }
        }
        conn.disconnect()
        // This throws only when there is no [DONE], no text and no tool call. Reasoning alone does
        // not count as output.
        if (!finito && testoSb.isEmpty() && toolAcc.isEmpty()) {
            throw RuntimeException("Il flusso si e' interrotto senza dire niente.")
        }

        // Alcuni modelli mandano le chiamate strumento nel testo (<tool_call>name(json)</tool_call>):
        // se non sono arrivate "tool_calls" strutturati, tiro fuori quelle chiamate e le rimetto nel formato atteso.
        var contenuto = testoSb.toString()
        // The TreeMap orders calls by their stream index, whatever order the fragments arrived in.
        var chiamate: List<JSONObject> = TreeMap(toolAcc).values.toList()
        // Calls are extracted from the text only when none came in structured form. The
        // "tool_call" check ignores case.
        if (chiamate.isEmpty() && (contenuto.contains("tool_call", true) ||
                    contenuto.contains("[TOOL_CALLS]"))) {
            val (ripulito, estratte) = estraiChiamateVerbali(contenuto)
            if (estratte.isNotEmpty()) { chiamate = estratte; contenuto = ripulito }
        }
        // strumenti raccolti dallo streaming o estratti dal testo
        val msg = JSONObject().put("role", "assistant").put("content", contenuto)
        if (chiamate.isNotEmpty()) {
            val arr = JSONArray()
            chiamate.forEach { arr.put(it) }
            msg.put("tool_calls", arr)
        }
        return Outcome(ragioSb.toString(), msg)
    }

    /** User-agent da mandare: quello della WebView con il suffisso dell'app, oppure uno di Chrome se manca. */
    private fun userAgent(): String {
        // Computed once and cached. When no context is available, the fallback string is cached
        // too and is never recomputed.
        var ua = AssistantHelpers.userAgent
        if (ua == null) {
            val ctx = AssistantHelpers.appContext
            val predefinito = if (ctx != null) runCatching { WebSettings.getDefaultUserAgent(ctx) }.getOrNull() else null
            ua = if (predefinito != null && !predefinito.isBlank()) {
                "$predefinito SoWay/1.0"
            } else {
                "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0"
            }
            AssistantHelpers.userAgent = ua
        }
        return ua
    }

    /**
     * Cerca nel testo le chiamate strumento scritte a mano, provando un formato dopo l'altro.
     * Ritorna (testo ripulito, chiamate nel formato `tool_calls`); se non trova niente il testo resta com'è.
     */
    private fun estraiChiamateVerbali(testo: String): Pair<String, List<JSONObject>> {
        val estratte = ArrayList<JSONObject>()
        val formati = listOf(
            Regex("""<\|?tool_call\|?>\s*(?:call:)?\s*([A-Za-z0-9_\-]+)\s*\(([\s\S]*?)\)\s*<\/?tool_call\|?>"""),
            Regex("""<tool_call>\s*([\s\S]*?)\s*</tool_call>"""),
            Regex("""\[TOOL_CALLS\]\s*([A-Za-z0-9_\-]+)\s*\(([\s\S]*?)\)"""),
        )
        for (formato in formati) {
            for (m in formato.findAll(testo)) {
                val gruppi = m.groupValues
                // nome(argomenti) oppure un oggetto JSON con "name" e "arguments"
                val (nome, argomenti) = if (gruppi.size >= 3) {
                    gruppi[1] to gruppi[2]
                } else {
                    val obj = runCatching { JSONObject(repairToolArguments(gruppi[1])) }.getOrNull()
                    (obj?.optString("name") ?: "") to (obj?.opt("arguments")?.toString() ?: "")
                }
                if (!nome.isBlank()) {
                    estratte.add(
                        JSONObject().put("type", "function")
                            .put("id", "testo_" + estratte.size)
                            .put("function", JSONObject().put("name", nome).put("arguments", repairToolArguments(argomenti)))
                    )
                }
            }
            // The first format that yields at least one call wins. Only its matches are removed,
            // and later formats are not tried.
            if (estratte.isEmpty()) continue
            return formato.replace(testo, "").trim() to estratte
        }
        return testo to estratte
    }

    /** Unisce un'onda di delta con `tool_calls` nell'accumulazione per indice (id + nome + parti di argomenti). */
    fun mergeToolCallDeltas(acc: HashMap<Int, JSONObject>, arr: JSONArray) {
        for (i in 0 until arr.length()) {
            val d = arr.optJSONObject(i) ?: continue
            // Without an explicit "index", the position in this delta's array is used.
            val idx = d.optInt("index", i)
            val cur = acc.getOrPut(idx) {
                JSONObject().put("type", "function").put("id", "")
                    .put("function", JSONObject().put("name", "").put("arguments", ""))
            }
            // Empty ids and names in later fragments never overwrite values already received.
            d.optString("id").takeIf { it.isNotEmpty() }?.let { cur.put("id", it) }
            val fd = d.optJSONObject("function")
            if (fd != null) {
                val curFn = cur.getJSONObject("function")
                fd.optString("name").takeIf { it.isNotEmpty() }?.let { curFn.put("name", it) }
                fd.optString("arguments").takeIf { it.isNotEmpty() }?.let {
                    // Argument fragments are concatenated. For example, "{\"a\":" followed by "1}"
                    // gives "{\"a\":1}".
                    curFn.put("arguments", curFn.optString("arguments") + it)
                }
            }
        }
    }

    /** Stato fra più chunk: se si è dentro un blocco `<think>`. */
    @Volatile
    var inThinkBlock = false

    /** Separa i blocchi `<think>…</think>` dal flusso di testo: ritorna (testo visibile, pensiero). */
    fun splitThinkTags(s: String): Pair<String, String> {
        // Fast path: with no tag fragment in the chunk and no open block, the text passes through
        // unchanged.
        if (!"<think".let { s.contains(it) || s.contains("</think") } && !inThinkBlock) return s to ""
        val vis = StringBuilder(); val pen = StringBuilder()
        var i = 0
        while (i < s.length) {
            if (!inThinkBlock) {
                val st = s.indexOf("<think", i)
                if (st < 0) { vis.append(s.substring(i)); break }
                vis.append(s, i, st)
                // When the closing '>' of the opening tag is not in this chunk, the rest of the
                // chunk is dropped and everything after it counts as thought until a closing tag
                // appears.
                val gt = s.indexOf('>', st + 4)
                if (gt < 0) { inThinkBlock = true; break }
                inThinkBlock = true; i = gt + 1
            } else {
                val en = s.indexOf("</think", i)
                if (en < 0) { pen.append(s.substring(i)); break }
                pen.append(s, i, en)
                val gt = s.indexOf('>', en + 6)
                // If the closing tag's '>' is missing from this chunk, the state stays inside the
                // block and the text after "</think" is dropped.
                if (gt < 0) break
                inThinkBlock = false; i = gt + 1
            }
        }
        return vis.toString() to pen.toString()
    }

    /**
     * Ripara argomenti di chiamata strumento malformati. Se il JSON è valido viene restituito com'è;
     * altrimenti si tolgono marcature Markdown, si raddrizzano i backslash difettosi (`\_`), si chiudono
     * le parentesi graffe mancanti e infine si quotano le chiavi non quotate.
     */
    fun repairToolArguments(s: String): String {
        val t = s.trim()
        if (t.isEmpty()) return "{}"
        if (runCatching { JSONObject(t) }.isSuccess) return t
        // togli marcature tipo <tool_call> / <|tool_call|> e l'enfasi Markdown (**, \_)
        var r = t
        // substringAfter returns the whole string when the marker is absent.
        r = r.substringAfter("<tool_").substringAfter("<|").trim()
            .replace("**", "").replace("\\_", "_")
        // equilibra le parentesi graffe
        val aperte = r.count { it == '{' }
        val chiuse = r.count { it == '}' }
        // Only missing closers are added. For example, "{\"a\":{\"b\":1}" has 2 open and 1 closed
        // brace, so one "}" is appended.
        if (aperte > chiuse) r += "}".repeat(aperte - chiuse)
        // se resta invalido, prova a quotare le chiavi non quotate
        if (runCatching { JSONObject(r) }.isSuccess) return r
        // This quotes bare keys, for example {a: 1} becomes {"a": 1}.
        r = Regex("""([{,]\s*)([A-Za-z_][A-Za-z0-9_]*)(\s*:)""").replace(r) { m ->
            m.groupValues[1] + "\"" + m.groupValues[2] + "\"" + m.groupValues[3]
        }
        // The result is always parseable as a JSON object; "{}" is returned when repair fails.
        return if (runCatching { JSONObject(r) }.isSuccess) r else "{}"
    }

    /**
     * Only string values count; numbers and JSON null give null.
     */
    fun JSONObject.optNonEmptyString(key: String): String? =
        (opt(key) as? String)?.takeIf { it.isNotEmpty() }
}
