/*
 * Runs one chat turn against a chat-completions HTTP endpoint and lets the model reach the tools
 * of the chat's connections through three meta-actions: search the catalogue, read a tool's sheet,
 * execute a tool. runChat prepares the history and the system prompt, then tries
 * runConstrainedLoop, where every reply is a JSON step forced by a schema. If the server refuses
 * the schema, it falls back to a loop of native tool calls. Both loops send their actions through
 * runTool and their HTTP requests through requestCompletion. The two loops share readSheets and
 * lastTool, which runChat resets, and turnCounter, which it never resets.
 */
package app.ui

import android.content.Context
import android.util.Log
import android.webkit.WebSettings
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import app.ui.ActionRecord as ToolEvent
import app.ui.AgentStep as Passo
import app.ui.ConnectionType as SourceType
import app.ui.FeedEntry as ToolEntry

/**
 * Singleton holding per-run state in fields, so runTool's rule that a sheet must be read before
 * execution depends on runChat having reset readSheets and lastTool first.
 */
object ChatAgent {

    /**
     * Names of tools whose sheet was read in the current run. esegui_strumento refuses to run a
     * tool whose name is missing here, returning its sheet instead. When the model gives no tool
     * name and exactly one sheet has been read, that name is used.
     */
    private val readSheets = HashSet<String>()

    /**
     * Last tool whose sheet runTool fetched on its own. It is used as the tool name when none is
     * given and readSheets does not hold exactly one name, provided the catalogue still has it.
     */
    private var lastTool = ""
    /**
     * Counts successful source tool executions across all runs and is never reset. Every 10th
     * success triggers AssistantHelpers.trainModel.
     */
    private var turnCounter = 0

    /**
     * Returns the final answer text and mutates messaggi in place: it puts the system message at
     * index 0 and appends assistant, tool and internal messages. Cancellation returns the
     * cancellation text, and 12 rounds without an answer return a fixed notice. Errors other than
     * a schema refusal propagate to the caller.
     */
    @JvmStatic
    fun runChat(
        ctx: Context,
        chat: Chat,
        messaggi: JSONArray,
        log: (String) -> Unit,
        onDelta: ((String) -> Unit)? = null,
        onThought: ((String) -> Unit)? = null,
        onGiro: ((Int) -> Unit)? = null,
        onTool: ((ToolEvent) -> Unit)? = null,
        cancelled: (() -> Boolean)? = null,
    ): String {
        // Returns before touching messaggi, so an unconfigured chat leaves the history unchanged.
        if (!chat.isConfigured()) return "Questa chat non ha ancora un modello: aprine le impostazioni."

        // Stamps every non-system message that has no positive "quando" with the current time.
        // requestCompletion later prefixes the text of such messages with that time. Existing
        // stamps are kept.
        for (i in 0 until messaggi.length()) {
            val m = messaggi.optJSONObject(i) ?: continue
            if (m.optLong("quando") <= 0 && m.optString("role") != "system") {
                m.put("quando", System.currentTimeMillis())
            }
        }

        // Stored on AssistantHelpers for code that reads it there. pendingText below is also
        // reused by runTool when it records successful calls.
        AssistantHelpers.pendingChatId = chat.id
        // The most recent message written by the user, not counting internal ones.
        AssistantHelpers.pendingText = run {
            // Walks backwards and stops at the first user message that is not marked sw_interno.
            // String content is cut to 300 characters. Array content gives its first "text" part,
            // and an array without one moves on to an earlier message. Any other content, such as
            // none at all, yields "".
            for (i in messaggi.length() - 1 downTo 0) {
                val m = messaggi.optJSONObject(i) ?: continue
                if (m.optBoolean("sw_interno") || m.optString("role") != "user") continue
                val content = m.opt("content")
                if (content !is JSONArray) return@run (content as? String ?: "").take(300)
                for (j in 0 until content.length()) {
                    val parte = content.optJSONObject(j) ?: continue
                    if (parte.optString("type") == "text") return@run parte.optString("text").take(300)
                }
            }
            ""
        }

        // The list must be mutable, because replaceAll below swaps entries in place.
        val tenute = AssistantHelpers.connectionsForChat(ctx, chat)
        if (tenute.isEmpty()) log("nessuna fonte collegata: rispondo senza strumenti")
        // Only ToolEntry items are kept from the collected tools. With no connections, the
        // catalogue is not queried at all.
        val catalogo = if (tenute.isEmpty()) emptyList() else ToolCatalog.collectTools(tenute, chat).filterIsInstance<ToolEntry>()
        // Reading the catalogue may have renewed a token: the tools run with the connections as stored now.
        val ora = AssistantHelpers.loadConnections(ctx).associateBy { it.id }
        // Each connection is replaced by the stored one with the same id. A connection no longer
        // stored keeps its old object.
        tenute.replaceAll { c -> ora[c.id] ?: c }
        Log.i(
            "SoWayMotore",
            "chat ${chat.name}: ${tenute.size} fonti, ${catalogo.size} strumenti, vincolo=${EndpointFilter.isEndpointAllowed(chat.endpoint)}"
        )

        // Any failure is swallowed. The count is logged only when it is a positive number.
        runCatching {
            seedMemory(
                ctx,
                chat,
                catalogo.map { it.name }
            )
        }
            .getOrNull()
            ?.takeIf { it > 0 }
            ?.let { log("memoria seminata con $it esempi") }

        // Diagnostic logging only. Failures are ignored and nothing here changes the result.
        runCatching {
            val frase = AssistantHelpers.pendingText
            if (frase.isNotBlank()) {
                val parole = AbbreviationExpander.keywords(frase)
                val normalizzata = AbbreviationExpander.expand(frase)
                if (normalizzata != frase) log("normalizzata: \"$normalizzata\"")
                log("parole che contano: ${parole.joinToString(", ")}")
            }
            val stato = AssistantHelpers.modelStatus(ctx)
            log(
                if (stato.optBoolean("allenato"))
                    "cervellino: allenato su ${stato.optInt("esempi")} esempi"
                else
                    "cervellino: non allenato (servono ${stato.optInt("esempi_minimi")} riuscite vere)"
            )
        }

        // The prompt is assembled in order: persona, context prompt, fixed behaviour rules, a
        // block for one specific chat id, the sources section and the JSON step format. The step
        // format is included only under the same condition that starts the constrained loop. It
        // closes with a fixed tag.
        val sistema = buildString {
            if (chat.persona.isNotBlank()) {
                append(chat.persona.trim())
                append("\n\n")
            }
            append(AssistantHelpers.buildContextPrompt(ctx))
            append("\nSei l'assistente di SoWay dentro la chat \"")
            append(chat.name)
            append("\". Rispondi in italiano, conciso, e basati sui risultati veri degli strumenti.\n")
            append("\nSEI DENTRO UN'APP, SU UN TELEFONO. Chi ti parla ha aperto SoWay per fare una cosa ")
            append("precisa, non per conversare: spesso parla a voce e ha le mani occupate. Quindi agisci e ")
            append("poi racconta in una riga cosa hai fatto. Non annunciare quello che stai per fare, non ")
            append("chiedere conferme che nessuno ti ha chiesto di chiedere, e non elencare opzioni: scegli.\n")
            append("\nPRIMA DI OGNI ALTRA COSA chiama memoria-degli-strumenti con action=cosa-somiglia e ")
            append("intento uguale alla richiesta riscritta da te in forma piana. E' la tua memoria fra una ")
            append("conversazione e l'altra: ti dice se una richiesta come questa ha gia' funzionato e con ")
            append("quali argomenti. Sopra somiglianza 0.82 rifai quella chiamata cambiando solo cio' che ")
            append("cambia; sotto, leggi le schede e decidi tu.\n")
            append("Quando impari qualcosa che ti e' costato un errore - un parametro che si chiama ")
            append("diversamente da come sembra, un'action da chiamare prima di un'altra, una strada che NON ")
            append("funziona - scrivilo con action uguale a cosa-ho-capito-su-questo-tool. Domani lo rileggerai ")
            append("al posto di risbagliare.\n")
            // Only the chat with this id gets the routing instructions.
            if (chat.id == "marvin") {
                append("\nTU SEI IL CENTRALINO. Il tuo mestiere non e' rispondere: e' capire a QUALE chat va ")
                append("mandata la frase, e mandarcela. Non hai strumenti tuoi apposta, cosi' non puoi ")
                append("combinare guai per sbaglio. Usa centralino-delle-chat con action=elenca-chat per ")
                append("vedere chi c'e' e cosa sa fare, e action=entra-in-chat per instradare. Con ")
                append("memoria-degli-strumenti action=lista-i-tool-salvati-in-memoria vedi cosa OGNI chat ha ")
                append("imparato davvero a fare: e' l'informazione migliore che hai, perche' non dice cosa e' ")
                append("collegato ma cosa ha funzionato.\n")
                append("Quanto sei efficace conta piu' di quanto sei bravo a parlare: una frase instradata ")
                append("bene vale piu' di una risposta elegante, e una instradata male fa credere che l'app ")
                append("sia rotta. Se non sei sicuro e la frase AGISCE sul mondo, chiedi a chi parla invece ")
                append("di indovinare; se la frase si limita a leggere, prova la strada piu' probabile.\n")
            }

            // Three cases: tools were found, connections exist but the catalogue gave nothing, or
            // there are no connections at all.
            if (catalogo.isNotEmpty()) {
                append("\nHai ").append(catalogo.size).append(" strumenti da ").append(tenute.size)
                append(if (tenute.size == 1) " fonte" else " fonti")
                append(
                    ". Non li vedi tutti: cercali con cerca_strumenti, poi LEGGI la scheda con " +
                        "scheda_strumento e solo dopo usa esegui_strumento. La scheda dice i parametri " +
                        "veri, che cambiano quando la fonte si aggiorna: non tirarli a indovinare.\n"
                )
                append("\nLe fonti collegate a questa chat:\n")
                for (s in tenute) {
                    // Counts the catalogue entries whose sourceId equals the connection id.
                    val nConta = if (catalogo.isEmpty()) 0 else catalogo.count { it.sourceId == s.id }
                    append("  - ").append(s.name).append(" (").append(s.type.label())
                    append(", ").append(nConta).append(" strumenti)\n")
                    // A summary that throws or comes back blank is skipped. Otherwise it is
                    // trimmed and cut to 700 characters.
                    val descrizione = runCatching { ToolCatalog.siteSummary(s) }.getOrDefault("")
                    if (descrizione.isNotBlank()) {
                        append("      ").append(descrizione.trim().take(700)).append('\n')
                    }
                }
            } else if (tenute.isNotEmpty()) {
                append("\nATTENZIONE: hai ").append(tenute.size)
                append(if (tenute.size == 1) " fonte collegata" else " fonti collegate")
                append(
                    ", ma NESSUNO strumento e' " +
                        "raggiungibile - il catalogo non si e' caricato. NON puoi accendere, spegnere, " +
                        "mandare o modificare niente. Se ti chiedono di agire, dillo chiaro: gli " +
                        "strumenti di questa chat non rispondono, e non fingere di aver fatto qualcosa.\n"
                )
            } else {
                append("\nQuesta chat non ha fonti collegate: puoi solo conversare.\n")
            }

            // Same condition as the constrained-loop check further down, so the JSON step
            // instructions appear only when that loop is attempted.
            if (catalogo.isNotEmpty() && EndpointFilter.isEndpointAllowed(chat.endpoint)) {
                append(
                    "\nCOME RISPONDI. Ogni tua risposta e' un oggetto JSON con questi campi:\n" +
                        "  pensiero   ragiona qui, come vuoi. Nessuno lo legge ad alta voce.\n" +
                        "  azione     una fra: cerca_strumenti, scheda_strumento, esegui_strumento, rispondi\n" +
                        "  cerca      le parole chiave, quando azione=cerca_strumenti\n" +
                        "  strumento  il nome ESATTO, quando azione=scheda_strumento o esegui_strumento\n" +
                        "  argomenti  gli argomenti, quando azione=esegui_strumento. E' una STRINGA che " +
                        "contiene un oggetto JSON: le graffe vanno DENTRO le virgolette, non e' un oggetto vero.\n" +
                        "  risposta   il testo per me, quando azione=rispondi\n" +
                        "\nUn'azione per volta. Prima cerca_strumenti per trovarlo, poi scheda_strumento " +
                        "per sapere i parametri veri, poi esegui_strumento. Non scrivere mai una " +
                        "chiamata dentro 'risposta': quella e' solo testo per me, e non esegue niente.\n" +
                        "\nNON DIRE DI AVER FATTO UNA COSA CHE NON HAI FATTO. Se uno strumento risponde " +
                        "con un errore, l'azione NON e' avvenuta: dillo, o riprova con gli argomenti corretti. " +
                        "Dichiarare un successo che non c'e' stato e' l'unico errore davvero grave, perche' io ci credo e non controllo.\n"
                )
            }

            append("[SW]")
        }

        val system = JSONObject().put("role", "system").put("content", sistema)
        // An existing system message at index 0 is overwritten, so repeated runs do not stack
        // prompts. Otherwise the array is rebuilt: copy with the system message first, empty the
        // original, refill it. The caller's array object ends up holding the new order.
        if (messaggi.optJSONObject(0)?.optString("role") == "system") {
            messaggi.put(0, system)
        } else {
            val nuovo = JSONArray().put(system)
            for (i in 0 until messaggi.length()) nuovo.put(messaggi.opt(i))
            while (messaggi.length() > 0) messaggi.remove(messaggi.length() - 1)
            for (i in 0 until nuovo.length()) messaggi.put(nuovo.opt(i))
        }

        // Per-run state is cleared before either loop can call runTool.
        readSheets.clear()
        lastTool = ""
        val catalogoStrumenti = catalogo

        // The three meta-tools are offered only to the native tool-call loop. With an empty
        // catalogue the array stays empty, and requestCompletion then sends no tools.
        val strumenti = if (catalogo.isEmpty()) JSONArray() else JSONArray()
            .put(
                JSONObject().put("type", "function").put(
                    "function", JSONObject()
                        .put("name", "cerca_strumenti")
                        .put("description", "Cerca fra gli strumenti disponibili. Torna nome, rotta e fonte.")
                        .put(
                            "parameters", JSONObject().put("type", "object")
                                .put("properties", JSONObject().put("cerca", textParam("parole chiave, es. 'trascrizione video' o 'contatti'")))
                                .put("required", JSONArray().put("cerca"))
                        )
                )
            )
            .put(
                JSONObject().put("type", "function").put(
                    "function", JSONObject()
                        .put("name", "scheda_strumento")
                        .put("description", "La scheda di uno strumento, chiesta alla sua fonte: parametri, tipi, obbligatori, azioni. Da leggere SEMPRE prima di eseguirlo.")
                        .put(
                            "parameters", JSONObject().put("type", "object")
                                .put("properties", JSONObject().put("strumento", textParam("nome esatto dello strumento")))
                                .put("required", JSONArray().put("strumento"))
                        )
                )
            )
            .put(
                JSONObject().put("type", "function").put(
                    "function", JSONObject()
                        .put("name", "esegui_strumento")
                        .put("description", "Esegue uno strumento con i suoi argomenti, come descritti nella sua scheda.")
                        .put(
                            "parameters", JSONObject().put("type", "object")
                                .put(
                                    "properties", JSONObject()
                                        .put("strumento", textParam("nome esatto dello strumento"))
                                        .put("argomenti", JSONObject().put("type", "object").put("description", "gli argomenti, come da scheda"))
                                )
                                .put("required", JSONArray().put("strumento").put("argomenti"))
                        )
                )
            )

        // Servers that accept a JSON schema get the step-by-step loop; if one refuses it, fall back to tool calls.
        if (catalogo.isNotEmpty() && EndpointFilter.isEndpointAllowed(chat.endpoint)) {
            // A successful constrained loop is final. Only an error whose message refusesSchema
            // recognises is absorbed: the endpoint is added to EndpointFilter.noSchema and the
            // native loop below runs. Every other error is rethrown.
            try {
                return runConstrainedLoop(ctx, chat, tenute, catalogo, messaggi, log, onThought, onGiro, onTool, cancelled)
            } catch (e: Throwable) {
                if (!EndpointFilter.refusesSchema(e.message)) throw e
                EndpointFilter.noSchema.add(chat.endpoint)
                log("senza schema: questo server non lo accetta")
            }
        }

        // At most 12 model responses. onGiro receives 1 to 12 because repeat counts from 0.
        repeat(12) {
            if (cancelled?.invoke() == true) return " annullata"
            onGiro?.invoke(it + 1)
            // Without streaming callbacks it makes a plain request. If streaming throws, it logs
            // the first 60 characters of the message and makes a plain request instead.
            val resp = if (onDelta == null && onThought == null) {
                requestWithDefaults(messaggi, strumenti, null, chat)
            } else {
                runCatching {
                    ChatClient.streamChat(chat, messaggi, strumenti, onDelta ?: {}, onThought ?: {}).message
                }.getOrElse { e ->
                    log("senza flusso: ${e.message?.take(60)}")
                    requestWithDefaults(messaggi, strumenti, null, chat)
                }
            }
            // The assistant message goes in before its tool results, so every tool message follows
            // the call that produced its tool_call_id.
            messaggi.put(resp)
            val calls = resp.optJSONArray("tool_calls")
            if (calls == null || calls.length() == 0) {
                // A response without tool calls ends the run. Non-string content, such as null,
                // gives "".
                return resp.opt("content") as? String ?: ""
            }
            for (i in 0 until calls.length()) {
                val call = calls.getJSONObject(i)
                val fn = call.optJSONObject("function") ?: continue
                val nome = fn.optString("name")
                // Arguments that are empty or not valid JSON become an empty object instead of
                // failing the round.
                val argomenti = runCatching {
                    JSONObject(fn.optString("arguments").ifEmpty { "{}" })
                }.getOrDefault(JSONObject())
                // Cancellation is checked before each tool, so a cancel stops between tools of the
                // same response.
                if (cancelled?.invoke() == true) {
                    log("annullo: hai detto altro")
                    return " annullata"
                }
                val risultato = runTool(ctx, chat, tenute, catalogoStrumenti, nome, argomenti, log)
                if (onTool != null) {
                    // Reports the inner tool name for scheda and esegui calls, or the meta-tool
                    // name when there is none, together with the unwrapped arguments.
                    val strumento = argomenti.optString("strumento").ifEmpty { nome }
                    onTool(ToolEvent(strumento, unwrapArgs(argomenti).toString(), risultato))
                }
                // The result is cut to 30,000 characters before it joins the history.
                messaggi.put(
                    JSONObject().put("role", "tool").put("tool_call_id", call.optString("id"))
                        .put("name", nome).put("content", risultato.take(30_000))
                )
            }
        }
        return "(troppi passaggi senza arrivare a una risposta)"
    }

    /**
     * Asks one structured question and returns the parsed JSON, or null. When the endpoint is
     * allowed it first sends the strict schema. An error that is not a schema refusal returns null
     * at once. A refusal records the endpoint and repeats the question without a format. Any
     * failure there also gives null.
     */
    @JvmStatic
    fun askChoice(chat: Chat, sistema: String, domanda: String, schema: JSONObject): JSONObject? {
        val messaggi = JSONArray()
            .put(JSONObject().put("role", "system").put("content", sistema))
            .put(JSONObject().put("role", "user").put("content", domanda))
        val formato = JSONObject().put("type", "json_schema")
            .put("json_schema", JSONObject().put("name", "scelta").put("strict", true).put("schema", schema))
        val endpoint = chat.endpoint
        if (EndpointFilter.isEndpointAllowed(endpoint)) {
            try {
                return parseContent(requestWithDefaults(messaggi, JSONArray(), formato, chat))
            } catch (e: Throwable) {
                if (!EndpointFilter.refusesSchema(e.message)) return null
                EndpointFilter.noSchema.add(endpoint)
            }
        }
        return runCatching { parseContent(requestWithDefaults(messaggi, JSONArray(), null, chat)) }.getOrNull()
    }

    // Reads the message content as JSON, falling back to the outermost braces.
    private fun parseContent(message: JSONObject): JSONObject? {
        // Example: content `Ecco: {"a":1} fine` fails as a whole, then parses the substring from
        // the first `{` to the last `}` as {"a":1}. Content with no braces, or with the last `}`
        // before the first `{`, gives null.
        val s = message.opt("content") as? String ?: ""
        return try {
            JSONObject(s)
        } catch (e: Throwable) {
            val inizio = s.indexOf('{')
            val fine = s.lastIndexOf('}')
            if (inizio >= 0 && inizio < fine) {
                runCatching { JSONObject(s.substring(inizio, fine + 1)) }.getOrNull()
            } else {
                null
            }
        }
    }

    /**
     * Finds the real tool arguments inside a call object. It tries "argomenti" as an object, then
     * as a string starting with "{", then the same two forms for arguments, params and parameters.
     * It falls back to the whole object, and every path ends in unwrapNested. Example:
     * {"strumento":"x","argomenti":"{\"a\":1}"} gives {"a":1}.
     */
    private fun unwrapArgs(obj: JSONObject): JSONObject {
        val intero = obj.toString().take(700)
        Log.i("SoWayArgs", "campi=${obj.keys().asSequence().toList()} intero=$intero")
        obj.optJSONObject("argomenti")?.let { return unwrapNested(it) }
        obj.optString("argomenti").trim().let { s ->
            if (s.startsWith("{")) runCatching { JSONObject(s) }.getOrNull()?.let { return unwrapNested(it) }
        }
        for (chiave in listOf("arguments", "params", "parameters")) {
            obj.optJSONObject(chiave)?.let { return unwrapNested(it) }
            obj.optString(chiave).trim().let { s ->
                if (s.startsWith("{")) {
                    runCatching { JSONObject(s) }.getOrNull()?.let { return unwrapNested(it) }
                }
            }
        }
        return unwrapNested(obj)
    }

    /**
     * Peels at most three layers of a single-key wrapper named argomenti, params or arguments.
     * Example: {"params":{"arguments":{"q":1}}} becomes {"q":1}. Another key, a non-object value
     * or more than one key stops the peeling, and an empty object comes back as is.
     */
    private fun unwrapNested(obj: JSONObject): JSONObject {
        var cur = obj
        var i = 0
        while (i < 3 && cur.length() == 1) {
            val key = cur.keys().next()
            if (key != "argomenti" && key != "params" && key != "arguments") break
            val inner = cur.optJSONObject(key) ?: break
            cur = inner
            i++
        }
        return cur
    }

    /**
     * Resolves a name the model gave against the catalogue: exact match, then case-insensitive
     * match, then a near miss. A name that matches nothing comes back unchanged, so the caller's
     * "no such tool" paths still see it.
     */
    private fun matchToolName(name: String, available: List<ToolEntry>): String {
        if (available.any { it.name == name }) return name
        val lower = name.lowercase()
        available.firstOrNull { it.name.lowercase() == lower }?.let { return it.name }
        // Accept a near miss only when exactly one tool is that close.
        val tolleranza = (name.length / 8).coerceIn(1, 5)
        val simili = available.filter { t ->
            abs(t.name.length - name.length) <= tolleranza &&
                t.name.lowercase().editDistance(lower) <= tolleranza
        }
        return if (simili.size == 1) simili.first().name else name
    }

    // Levenshtein distance, keeping a single row of the table.
    private fun String.editDistance(other: String): Int {
        // row starts as the distances from the empty prefix. diag keeps the previous row's value
        // at j-1 before it is overwritten. Example: "gatto" to "gatti" gives 1. With an empty
        // receiver the loop never runs and the result is other.length.
        val row = IntArray(other.length + 1) { it }
        for (i in 1..length) {
            var diag = row[0]
            row[0] = i
            for (j in 1..other.length) {
                val up = row[j]
                row[j] = minOf(up + 1, row[j - 1] + 1, diag + if (this[i - 1] == other[j - 1]) 0 else 1)
                diag = up
            }
        }
        return row[other.length]
    }

    /**
     * Looks only at the first 400 characters, lowercased, and matches substrings. So a successful
     * result that contains, for instance, "missing" or "error" near its start is treated as a
     * failure, and no recipe is saved for it.
     */
    private fun looksLikeError(s: String): Boolean {
        val t = s.take(400).lowercase()
        return t.contains("\"success\":false") || t.contains("\"code\":\"") ||
            t.contains("errore") || t.contains("error") ||
            t.startsWith("nessuno strumento") || t.contains("non riconosciuta") ||
            t.contains("obbligatorio") || t.contains("missing")
    }

    /**
     * Executes one meta-action and always returns text for the model, never throwing for tool
     * failures. An unknown action name gets a short message.
     */
    private fun runTool(
        ctx: Context,
        chat: Chat,
        connections: List<Connection>,
        catalog: List<ToolEntry>,
        name: String,
        args: JSONObject,
        log: (String) -> Unit,
    ): String {
        return when (name) {

            "cerca_strumenti" -> {
                val cerca = args.optString("cerca")
                log("cerco strumenti: \"$cerca\"")
                // Example: "Trascrizione video!" splits into "trascrizione" and "video".
                // One-character fragments are dropped, and accented vowels in the listed set are
                // kept inside words.
                val pattern = Regex("[^a-zA-Z0-9àèéìòù]+")
                val parole = cerca.lowercase().split(pattern).filter { it.length > 1 }
                val trovati = if (parole.isNotEmpty()) {
                    val k = catalog
                        .map {
                            // Each entry scores the sum of wordScore for every query word against
                            // the tokens of its name, route, title and source name. Entries
                            // scoring 0 are dropped.
                            val parti = ToolCatalog.tokenize("${it.name} ${it.route} ${it.title} ${it.sourceName}")
                            Pair(parole.sumOf { p -> ToolCatalog.wordScore(p, parti) }, it)
                        }
                        .filter { it.first > 0.0 }
                        .sortedByDescending { it.first }
                    if (k.isEmpty()) {
                        // With no scored hits, the whole catalogue is shown only when it has 20
                        // entries or fewer. A larger one returns the "no tool" message.
                        if (catalog.size > 20) emptyList() else catalog
                    } else {
                        val migliore = k.first().first
                        // Relative cutoff: with a best score of 3.0, entries below 1.02 are
                        // dropped. At most 20 are returned, best first.
                        k.filter { it.first >= 0.34 * migliore }
                            .take(20).map { it.second }
                    }
                } else {
                    // A query with no usable words lists the first 20 catalogue entries.
                    catalog.take(20)
                }
                if (trovati.isEmpty()) "Nessuno strumento per \"$cerca\". Chiedi cerca_strumenti con parola vuota per vederli tutti."
                else trovati.joinToString("\n") {
                    "- ${it.name}  (${it.route}, ${if (it.sourceId == "memoria") "memoria interna" else "fonte ${it.sourceName}"})"
                } + "\n\nPer usarne uno, chiedine prima la scheda con scheda_strumento."
            }

            "scheda_strumento" -> {
                val nome = args.optString("strumento")
                // Only an exact name is accepted here. The constrained loop passes the name
                // already run through matchToolName, but the native loop does not.
                val t = catalog.firstOrNull { it.name == nome }
                if (t == null) "Nessuno strumento si chiama \"$nome\". Cercalo con cerca_strumenti."
                else {
                    log("leggo la scheda di $nome")
                    // The name is marked as read before fetching the sheet, so it counts as read
                    // even when the fetch fails.
                    readSheets += nome
                    // Entries with sourceId "memoria" get their sheet from memorySheet instead of
                    // from a connection.
                    if (t.sourceId == "memoria") {
                        memorySheet(nome)
                    } else {
                        val fonte = connections.first { it.id == t.sourceId }
                        runCatching { ToolCatalog.describeTool(fonte, nome) }
                            .getOrElse { e -> "Scheda non disponibile: ${e.message}" }
                    }
                }
            }

            "esegui_strumento" -> {
                // Name resolution order: the first non-blank of strumento, name, tool or nome, run
                // through matchToolName. Next, the only read sheet when exactly one was read.
                // Next, lastTool if the catalogue still has it. Otherwise "".
                val nome = listOf("strumento", "name", "tool", "nome")
                    .firstNotNullOfOrNull { k -> args.optString(k).takeIf { it.isNotBlank() } }
                    ?.let { matchToolName(it, catalog) }
                    ?: if (readSheets.size == 1) {
                        readSheets.first()
                    } else if (lastTool.isNotBlank() && catalog.any { it.name == lastTool }) {
                        lastTool
                    } else {
                        ""
                    }

                val t = catalog.firstOrNull { it.name == nome }
                if (t == null) {
                    // Not in the catalog: ask the sources that can run tools they did not list.
                    val fonti = connections.filter { it.type == SourceType.SOWAY || it.type == SourceType.ODOO }
                    if (fonti.isEmpty()) return "Nessuno strumento si chiama \"$nome\". Cercalo con cerca_strumenti."
                    val argomenti = unwrapArgs(args)
                    for (fonte in fonti) {
                        log("provo $nome su ${fonte.name} (non e' in elenco)")
                        val esito = runCatching { ToolCatalog.execute(fonte, nome, argomenti) }.getOrNull() ?: continue
                        if (!looksLikeError(esito)) {
                            AssistantHelpers.saveRecipe(ctx, chat.id, nome, argomenti)
                            return esito
                        }
                        // An error that does not say the tool is unknown means a connection
                        // recognised the tool but the call failed. That error is returned instead
                        // of trying further connections.
                        if (!esito.contains("sconosciut", ignoreCase = true) && !esito.contains("unknown", ignoreCase = true)) {
                            return esito
                        }
                    }
                    return "Nessuna fonte conosce lo strumento \"$nome\". Cercalo con cerca_strumenti."
                }

                // A memory tool with object arguments runs at once, skipping the sheet rule, and
                // is marked as read. In the constrained loop the argomenti field is always an
                // object, so memory tools always take this path there.
                if (t.sourceId == "memoria" && args.optJSONObject("argomenti") != null) {
                    val argomenti = unwrapArgs(args)
                    log("uso $nome ${argomenti.toString().take(160)}")
                    readSheets += nome
                    return runCatching { runMemoryTool(ctx, nome, argomenti) }
                        .getOrElse { e -> "errore: ${e.message}" }
                }

                // The first execution of a tool whose sheet is unread does not run it. It returns
                // the sheet and marks the tool read, so the model's next call with corrected
                // arguments runs it.
                if (nome !in readSheets) {
                    log("prima leggo la scheda di $nome")
                    readSheets += nome
                    lastTool = nome
                    val scheda = if (t.sourceId == "memoria") {
                        memorySheet(nome)
                    } else {
                        val fonte = connections.first { it.id == t.sourceId }
                        runCatching { ToolCatalog.describeTool(fonte, nome) }
                            .getOrElse { e -> "(scheda non disponibile: ${e.message})" }
                    }
                    return "Non avevi ancora letto la scheda di questo strumento. Eccola:\n\n$scheda\nOra richiamalo con gli argomenti giusti."
                }

                // Reached by memory tools whose arguments were not an object, after their sheet
                // was read.
                if (t.sourceId == "memoria") {
                    val argomenti = unwrapArgs(args)
                    log("uso $nome ${argomenti.toString().take(160)}")
                    return runCatching { runMemoryTool(ctx, nome, argomenti) }
                        .getOrElse { e -> "errore: ${e.message}" }
                }

                val fonte = connections.first { it.id == t.sourceId }
                val argomenti = unwrapArgs(args)
                log("uso $nome ${argomenti.toString().take(200)}")
                // Exceptions are kept in the Result and returned as "errore: ..." text. A result
                // that looks like an error is still returned verbatim, only without the recording
                // below.
                val esito = runCatching { ToolCatalog.execute(fonte, nome, argomenti) }
                val riuscito = esito.getOrNull()
                if (riuscito != null && !looksLikeError(riuscito)) {
                    AssistantHelpers.saveRecipe(ctx, chat.id, nome, argomenti)
                    val azione = argomenti.optString("action")
                    // The example is keyed by the user's latest phrase from runChat, not by the
                    // model's rewording.
                    val intento = AssistantHelpers.pendingText
                    val argTesto = argomenti.toString()
                    // Only plain spoken requests are kept as examples, not raw JSON or image payloads.
                    val frase = intento.trim()
                    // The phrase must have at least 2 characters and must not look like JSON or an
                    // image payload before it is stored.
                    if (frase.length >= 2 && !frase.startsWith("[") && !frase.startsWith("{") &&
                        !frase.contains("\"type\"") && !frase.contains("image_url")
                    ) {
                        // Tool memory is nested by chat id, then tool name, then "chiamate". The
                        // new entry holds action, intent (up to 200 characters), arguments (up to
                        // 400 characters) and time, and it is merged with the old ones by
                        // mergeExamples before the whole memory is saved.
                        val uso = AssistantHelpers.loadToolMemory(ctx)
                        val perChat = uso.optJSONObject(chat.id) ?: JSONObject().also { uso.put(chat.id, it) }
                        val perTool = perChat.optJSONObject(nome) ?: JSONObject().also { perChat.put(nome, it) }
                        val chiamate = perTool.optJSONArray("chiamate") ?: JSONArray()
                        val voce = JSONObject().put("azione", azione)
                            .put("intento", intento.take(200)).put("argomenti", argTesto.take(400))
                            .put("quando", System.currentTimeMillis())
                        perTool.put("chiamate", AssistantHelpers.mergeExamples(JSONArray().put(voce), chiamate))
                        AssistantHelpers.saveToolMemory(ctx, uso)
                    }
                    // Only successes advance the counter. Failures of trainModel are ignored.
                    if (++turnCounter % 10 == 0) {
                        runCatching { AssistantHelpers.trainModel(ctx) }
                    }
                }
                esito.getOrElse { e -> "errore: ${e.message}" }
            }

            else -> "Attrezzo sconosciuto: $name"
        }
    }

    private fun textParam(d: String) =
        JSONObject().put("type", "string").put("description", d)

    /**
     * Allows two retries, so a request can be sent up to three times.
     */
    private fun requestWithDefaults(
        payload: JSONArray,
        strumenti: JSONArray,
        format: JSONObject?,
        chat: Chat,
    ) = requestCompletion(2, payload, strumenti, format, chat)

    @JvmStatic
    fun requestCompletion(
        maxTentativi: Int,
        payload: JSONArray,
        strumenti: JSONArray,
        format: JSONObject?,
        chat: Chat,
    ): JSONObject {
        val url = URL("${chat.endpoint.trimEnd('/')}/chat/completions")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.connectTimeout = 15_000
        conn.readTimeout = 180_000
        conn.setRequestProperty("Authorization", "Bearer ${chat.apiKey}")
        conn.setRequestProperty("Content-Type", "application/json")
        // The user agent is computed on the first request and stored in
        // AssistantHelpers.userAgent. It is the WebView default with a suffix, or a fixed string
        // when no app context is set or the lookup fails.
        conn.setRequestProperty(
            "User-Agent",
            // Computed once, then cached.
            AssistantHelpers.userAgent ?: (
                AssistantHelpers.appContext
                    ?.let { c -> runCatching { WebSettings.getDefaultUserAgent(c) }.getOrNull() }
                    ?.takeIf { it.isNotBlank() }?.let { "$it SoWay/1.0" }
                    ?: "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0"
                ).also { AssistantHelpers.userAgent = it },
        )

        val body = JSONObject().put("model", chat.model)
        // Messages written at a known time carry that time in front of their text.
        val oraFmt = SimpleDateFormat("EEE d MMM HH:mm:ss", Locale.ITALIAN)
        val conTempo = JSONArray()
        for (i in 0 until payload.length()) {
            val m = payload.optJSONObject(i) ?: continue
            val quando = m.optLong("quando")
            val interno = m.optBoolean("sw_interno")
            val role = m.optString("role")
            // System messages, internal steps and untimed messages are sent as the same objects.
            // The others are deep-copied through their JSON text, so the time prefix never reaches
            // the caller's history. Non-string content, such as an array of parts, gets no prefix.
            if (role == "system" || interno || quando <= 0) {
                conTempo.put(m)
                continue
            }
            val copia = JSONObject(m.toString())
            (copia.opt("content") as? String)?.takeIf { it.isNotBlank() }?.let {
                copia.put("content", "[${oraFmt.format(Date(quando))}] $it")
            }
            conTempo.put(copia)
        }
        body.put("messages", conTempo)
        // Tools are sent only when present. A negative temperature and a maxTokens of 0 or less
        // leave those fields out, so server defaults apply.
        if (strumenti.length() > 0) body.put("tools", strumenti).put("tool_choice", "auto")
        format?.let { body.put("response_format", it) }
        val temp = chat.temperature
        if (temp >= 0.0) body.put("temperature", temp)
        val maxTok = chat.maxTokens
        if (maxTok > 0) body.put("max_tokens", maxTok)

        conn.outputStream.use { it.write(body.toString().toByteArray()) }

        val codice = conn.responseCode
        val code = if (codice in 200..299) {
            conn.inputStream
        } else {
            // For non-2xx codes the body comes from errorStream, which can be null. The text then
            // becomes empty.
            conn.errorStream
        }
        val testo = code?.bufferedReader()?.use { it.readText() }.orEmpty()
        conn.disconnect()

        val daRiprovare = codice in intArrayOf(502, 503, 504)
        // With the default of 2: first failure, wait 3 s; second failure, wait 8 s; a third 50x
        // response falls through to the checks below.
        if (daRiprovare && maxTentativi > 0) {
            Thread.sleep(if (maxTentativi >= 2) 3000L else 8000L)
            return requestCompletion(maxTentativi - 1, payload, strumenti, format, chat)
        }

        // A body that is not JSON throws. A 50x with no retries left gets a fixed explanation, and
        // any other code gets the first 200 characters of the body.
        val json = runCatching { JSONObject(testo) }.getOrNull()
            ?: run {
                val messaggio = if (daRiprovare) {
                    "Il modello non risponde (HTTP $codice). Il server c'e' ma non riesce a caricarlo: di " +
                        "solito e' la scheda video occupata da un altro programma."
                } else {
                    "Il modello ha risposto male (HTTP $codice): ${testo.take(200)}"
                }
                throw RuntimeException(messaggio)
            }

        // "error" may be an object, which yields its message or otherwise its whole text, or a
        // non-null, non-blank string.
        val errore = json.optJSONObject("error")?.let { it.optString("message", it.toString()) }
            ?: json.optString("error").takeIf { it.isNotBlank() && !json.isNull("error") }
        if (errore != null) {
            // Rate limits are waited out, using the delay the server suggests when it gives one.
            val attesa = if (errore.contains("rate limit", ignoreCase = true) ||
                errore.contains("try again", ignoreCase = true)
            ) {
                // Examples: "try again in 250ms" waits 370 ms; "try again in 1.5s" waits 1620 ms.
                // A rate-limit message with neither form waits 1500 ms.
                Regex("try again in ([0-9.]+)ms", RegexOption.IGNORE_CASE).find(errore)
                    ?.let { it.groupValues[1].toDouble().toLong() + 120 }
                    ?: Regex("try again in ([0-9.]+)s", RegexOption.IGNORE_CASE).find(errore)
                        ?.let { (it.groupValues[1].toDouble() * 1000).toLong() + 120 }
                    ?: 1500L
            } else {
                null
            }
            // Errors that are not rate limits throw at once. Rate-limit retries use the same
            // attempt counter as 50x retries.
            if (attesa == null || maxTentativi <= 0) throw RuntimeException(errore)
            Thread.sleep(attesa)
            return requestCompletion(maxTentativi - 1, payload, strumenti, format, chat)
        }

        // A JSON reply without choices throws, quoting 300 characters of the body.
        val scelte = json.optJSONArray("choices")
            ?: throw RuntimeException(
                "Il modello non ha risposto come previsto (HTTP $codice). " +
                    "Ha mandato: ${testo.take(300)}"
            )
        return scelte.getJSONObject(0).getJSONObject("message")
    }

    private fun addAssistantMessage(messages: JSONArray, content: String) {
        messages.put(JSONObject().put("role", "assistant").put("content", content))
    }

    /**
     * Returns null when the text cannot be read or names no known action. The action is matched by
     * substring in this order: cerca, scheda, esegui, rispond. For example, "Esegui" becomes
     * esegui_strumento. A non-blank risposta with no recognised action also means rispondi.
     */
    private fun parseStep(contenuto: String): Passo? {
        val obj = parseLenient(contenuto) ?: return null
        val grezza = obj.optString("azione").trim().lowercase()
        val pensiero = obj.optString("pensiero")
        val azione = when {
            grezza.contains("cerca") -> "cerca_strumenti"
            grezza.contains("scheda") -> "scheda_strumento"
            grezza.contains("esegui") -> "esegui_strumento"
            grezza.contains("rispond") || obj.optString("risposta").isNotBlank() -> "rispondi"
            else -> return null
        }
        // Takes the first non-blank of strumento, tool, name or nome, or "".
        val strumento = listOf("strumento", "tool", "name", "nome")
            .firstNotNullOfOrNull { k -> obj.optString(k).takeIf { it.isNotBlank() } } ?: ""
        var argomenti: JSONObject? = null
        // Arguments come from the first of five keys that holds an object or a parseable JSON
        // string starting with "{", then go through unwrapNested. A string that fails to parse
        // moves on to the next key.
        for (chiave in listOf("argomenti", "params", "arguments", "parameters", "args")) {
            val interno = obj.optJSONObject(chiave)
            if (interno != null) {
                argomenti = unwrapNested(interno)
                break
            }
            val s = obj.optString(chiave).trim()
            if (s.startsWith("{")) {
                val letto = runCatching { unwrapNested(JSONObject(s)) }.getOrNull()
                if (letto != null) {
                    argomenti = letto
                    break
                }
            }
        }
        // Search words given in the top-level cerca field are carried into argomenti.
        val cercaTop = obj.optString("cerca").trim()
        // Filled only when the arguments have no non-blank cerca of their own.
        if (azione == "cerca_strumenti" && cercaTop.isNotEmpty() && argomenti?.optString("cerca").isNullOrBlank()) {
            argomenti = (argomenti ?: JSONObject()).put("cerca", cercaTop)
        }
        return Passo(pensiero, azione, strumento, obj.optString("risposta"), argomenti ?: JSONObject())
    }

    // One action per turn, with the answer forced into a JSON schema.
    private fun runConstrainedLoop(
        ctx: Context,
        chat: Chat,
        connections: List<Connection>,
        catalog: List<ToolEntry>,
        messages: JSONArray,
        log: (String) -> Unit,
        onThought: ((String) -> Unit)?,
        onGiro: ((Int) -> Unit)?,
        onTool: ((ToolEvent) -> Unit)?,
        cancelled: (() -> Boolean)?,
    ): String {
        // The step schema is strict and forbids extra fields. argomenti is declared as a string
        // holding JSON, which parseStep parses, so the schema does not need to describe every
        // tool's parameters.
        val schema = JSONObject()
            .put("type", "object")
            .put(
                "properties", JSONObject()
                    .put("pensiero", textParam("Ragiona qui, liberamente, prima di decidere."))
                    .put(
                        "azione", JSONObject().put("type", "string")
                            .put(
                                "enum", JSONArray().put("cerca_strumenti").put("scheda_strumento")
                                    .put("esegui_strumento").put("rispondi")
                            )
                    )
                    .put("strumento", textParam("Nome esatto dello strumento; vuoto se azione=rispondi."))
                    .put("cerca", textParam("Parole chiave, solo per azione=cerca_strumenti."))
                    .put(
                        "argomenti",
                        textParam("Gli argomenti dello strumento, come oggetto JSON scritto dentro una stringa. Esempio: {'action':'search','query':'condizionatore'} con le virgolette doppie al posto degli apici.")
                    )
                    .put("risposta", textParam("Il testo per l'utente, solo per azione=rispondi."))
            )
            .put("required", JSONArray().put("pensiero").put("azione"))
            .put("additionalProperties", false)
        val formato = JSONObject()
            .put("type", "json_schema")
            .put("json_schema", JSONObject().put("name", "passo").put("strict", true).put("schema", schema))

        Log.i(
            "SoWayMotore",
            "giro vincolato: ${catalog.size} strumenti, callback pensiero=${onThought != null} azione=${onTool != null}"
        )

        var giro = 0
        // Each round sends no tools, only the schema. Then it parses one step and either returns
        // an answer or runs one action and appends its result.
        while (giro < 12) {
            if (cancelled?.invoke() == true) return " annullata"
            giro++
            onGiro?.invoke(giro)
            val risposta = requestWithDefaults(messages, JSONArray(), formato, chat)
            var testo = risposta.opt("content") as? String ?: ""
            if (testo.isBlank()) {
                // Some servers answer with native tool calls anyway: turn the first one into a step.
                val calls = risposta.optJSONArray("tool_calls")
                // Only the first native call is used. A name other than esegui_strumento is taken
                // as the tool name with its arguments. For example, accendi_luce with
                // {"stanza":"cucina"} becomes an esegui_strumento step for accendi_luce.
                if (calls != null && calls.length() > 0) {
                    val fn = calls.optJSONObject(0)?.optJSONObject("function")
                    val nomeFn = fn?.optString("name") ?: ""
                    var argomenti = runCatching {
                        JSONObject((fn?.optString("arguments") ?: "").ifEmpty { "{}" })
                    }.getOrDefault(JSONObject())
                    if (nomeFn != "esegui_strumento") {
                        argomenti = JSONObject().put("strumento", nomeFn).put("argomenti", argomenti)
                    }
                    testo = JSONObject().put("pensiero", "").put("azione", "esegui_strumento")
                        .put("strumento", argomenti.optString("strumento"))
                        .put("argomenti", argomenti.optJSONObject("argomenti") ?: JSONObject())
                        .toString()
                    // The stored step carries the translated text, not the native calls.
                    risposta.remove("tool_calls")
                    risposta.put("content", testo)
                    log("il modello ha usato i tool_calls nativi: tradotti")
                }
            }

            val passo = parseStep(testo)
            Log.i(
                "SoWayMotore",
                "giro $giro: letto=${passo != null} azione=${passo?.azione} pensiero=${passo?.pensiero?.length ?: -1} car. grezzo=${testo.take(110).replace("\n", " ")}"
            )
            // A reply that does not parse ends the run. plainReply's version of the text is stored
            // and returned as the answer.
            if (passo == null) {
                log("il server non ha rispettato lo schema")
                val pulito = plainReply(testo)
                addAssistantMessage(messages, pulito)
                return pulito
            }

            if (passo.azione == "rispondi") {
                if (passo.pensiero.isNotBlank()) onThought?.invoke(passo.pensiero)
                // A rispondi step with a blank risposta stores and returns a fixed apology instead
                // of an empty answer.
                if (passo.risposta.isNotBlank()) {
                    addAssistantMessage(messages, passo.risposta)
                    return passo.risposta
                }
                log("ha chiuso senza scrivere una risposta")
                addAssistantMessage(messages, "Ho finito, ma non sono riuscito a formulare la risposta. Richiedimelo e ci riprovo.")
                return "Ho finito, ma non sono riuscito a formulare la risposta. Richiedimelo e ci riprovo."
            }

            // The step is stored as internal. This way requestCompletion does not timestamp it and
            // pendingText never picks it up. put also marks the response object itself.
            messages.put(risposta.put("sw_interno", true))
            // The thought is shown after the step is stored, and before cancellation is checked
            // again and the action runs.
            if (passo.pensiero.isNotBlank()) onThought?.invoke(passo.pensiero)
            if (cancelled?.invoke() == true) {
                log("annullo: hai detto altro")
                return " annullata"
            }

            val cerca = if (passo.azione == "cerca_strumenti") {
                // For searches, a blank cerca falls back to the strumento field, where some models
                // put their keywords.
                passo.argomenti.optString("cerca").ifBlank { passo.strumento }
            } else {
                ""
            }
            // The name is fuzzy-matched here, so runTool's exact lookups find near misses. An
            // empty name, as in most searches, passes through unchanged.
            val chiamata = JSONObject().put("strumento", matchToolName(passo.strumento, catalog))
                .put("cerca", cerca).put("argomenti", passo.argomenti)
            val esito = runTool(ctx, chat, connections, catalog, passo.azione, chiamata, log)
            if (onTool != null) {
                // The callback gets the name as the model wrote it, or the action name when it is
                // empty, not the matched name.
                onTool(ToolEvent(passo.strumento.ifEmpty { passo.azione }, passo.argomenti.toString(), esito))
            }
            val etichetta = if (passo.strumento.isNotBlank()) "(${passo.strumento})" else ""
            // The result returns as an internal user message, cut to 30,000 characters. It is
            // never timestamped, and pendingText never takes it as the user's phrase.
            messages.put(
                JSONObject().put("role", "user").put("sw_interno", true)
                    .put("content", "Risultato di ${passo.azione} $etichetta:\n${esito.take(30_000)}")
            )
        }
        // Reached when 12 rounds pass without a rispondi step or an unreadable reply.
        return "(troppi passaggi senza arrivare a una risposta)"
    }
}
