/*
 * Fetches the model list of an OpenAI-compatible endpoint and lets the user pick a model from a
 * searchable dialog. fetchModels turns the /models JSON into ModelInfo values sorted by id.
 * showModelPicker builds the dialog and relies on filterModels, which rewrites a shared reference
 * to the currently shown sublist so a tapped position maps back to the right model. lookupModel
 * serves single models from a shared cache keyed by id and fills it with a background fetch on a
 * miss.
 */
package app.ui

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.webkit.WebSettings
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import app.ui.AssistantHelpers.appContext
import app.ui.AssistantHelpers.userAgent as cachedUserAgent
import app.ui.TextListAdapter as ModelListAdapter

object ModelCatalog {

    /** Provider compatibili con l'API OpenAI: nome mostrato -> URL base. */
    @JvmField
    val PROVIDERS = linkedMapOf(
        "OpenRouter" to "https://openrouter.ai/api/v1",
        "OpenAI" to "https://api.openai.com/v1",
        "Groq" to "https://api.groq.com/openai/v1",
        "Google (Gemini)" to "https://generativelanguage.googleapis.com/v1beta/openai",
        "In casa (llama.cpp)" to "http://192.168.1.51:8088/v1"
    )

    /** Modelli già letti, per id. */
    @JvmField
    val cache = ConcurrentHashMap<String, ModelInfo>()

    @JvmStatic
    @JvmName("dpToPx")
    fun dp(activity: Activity, value: Int): Int {
        // Truncates rather than rounds: with density 2.75, 14 dp gives 38.5 and returns 38.
        return (value * activity.resources.displayMetrics.density).toInt()
    }

    /** Legge l'elenco dei modelli da "<endpoint>/models", ordinato per id. */
    @JvmStatic
    fun fetchModels(endpoint: String, chiave: String): List<ModelInfo> {
        val url = URL(endpoint.trimEnd('/') + "/models")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 15_000
        conn.readTimeout = 60_000
        conn.setRequestProperty("Authorization", "Bearer $chiave")
        // The same lazily built user agent as the MCP requests, shared through one cache.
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

        // disconnect runs in finally, so the connection is released even when reading the status
        // or body throws.
        val (code, body) = try {
            val status = conn.responseCode
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            status to (stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            conn.disconnect()
        }
        if (code !in 200..299) throw RuntimeException("HTTP $code: ${body.take(160)}")

        // A body without a data array yields an empty list; entries that are not objects are
        // skipped.
        val data = JSONObject(body).optJSONArray("data") ?: return emptyList()
        val models = ArrayList<ModelInfo>()
        for (i in 0 until data.length()) {
            val m = data.optJSONObject(i) ?: continue
            val arch = m.optJSONObject("architecture")
            val pricing = m.optJSONObject("pricing")
            // Prezzi per token convertiti in prezzi per milione di token; -1 se assenti
            val inputPrice = pricing?.optString("prompt")?.toDoubleOrNull()?.let { it * 1_000_000 } ?: -1.0
            val outputPrice = pricing?.optString("completion")?.toDoubleOrNull()?.let { it * 1_000_000 } ?: -1.0
            val id = m.optString("id")

            // Modalità dal modello o dalla sua "architecture"; solo testo se mancano
            fun modalities(key: String): List<String> {
                val arr = m.optJSONArray(key) ?: arch?.optJSONArray(key) ?: return listOf("text")
                return (0 until arr.length()).map { arr.optString(it) }
            }

            val input = modalities("input_modalities")
            val output = modalities("output_modalities")
            // context_window wins over context_length, and 0 means unknown.
            val context = m.optInt("context_window", m.optInt("context_length", 0))
            models.add(ModelInfo(id, input, output, context, inputPrice, outputPrice))
        }
        return models.sortedBy { it.modelId }
    }

    /** Dialogo con ricerca per scegliere un modello dall'elenco. */
    @JvmStatic
    @JvmName("showPicker")
    fun showModelPicker(activity: Activity, models: List<ModelInfo>, onSelect: (ModelInfo) -> Unit) {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(dp(activity, 14), dp(activity, 10), dp(activity, 14), 0)
        val search = EditText(activity)
        search.hint = "Cerca: qwen, flash, gratis\u2026"
        search.setSingleLine()
        search.setTextColor(AppTheme.textPrimary)
        search.setHintTextColor(AppTheme.muted)
        search.background = buildRoundedBackground(activity, AppTheme.surface, 20, null)
        search.setPadding(dp(activity, 14), dp(activity, 10), dp(activity, 14), dp(activity, 10))
        val list = ListView(activity)
        layout.addView(search)
        layout.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(activity, 380)))
        val dialog = activity.newAlertBuilder()
            .setTitle("Modelli disponibili (${models.size})")
            .setView(layout)
            .setNegativeButton("Annulla", null)
            .create()

        // The reference is shared by filterModels, the text watcher and the click listener, so a
        // tapped position indexes the list currently shown, not the full one.
        val filtered = Ref.ObjectRef<List<ModelInfo>>()
        filtered.element = models

        // The empty query fills the list with every model before the user types.
        filterModels(filtered, models, list, activity, "")
        search.addTextChangedListener(ListFilterWatcher(filtered, models, list, activity))
        list.setOnItemClickListener { _, _, position, _ ->
            dialog.dismiss()
            onSelect(filtered.element[position])
        }
        dialog.show()
        styleDialog(dialog)
    }

    // "gratis"/"free" mostra i modelli senza costo, altrimenti filtra per id
    @JvmStatic
    fun filterModels(filtered: Ref.ObjectRef<List<ModelInfo>>, models: List<ModelInfo>, list: ListView, activity: Activity, query: String) {
        // The query is trimmed and lowercased. Only an exact gratis or free selects models whose
        // input and output prices are both 0; anything else is a case-insensitive substring match
        // on the id.
        val q = query.trim().lowercase(Locale.ROOT)
        var shown = models
        if (q.isNotEmpty()) {
            shown = if (q == "gratis" || q == "free") {
                models.filter { it.inputPrice == 0.0 && it.outputPrice == 0.0 }
            } else {
                models.filter { it.modelId.lowercase(Locale.ROOT).contains(q) }
            }
        }
        filtered.element = shown
        val labels = shown.map { model ->
            val extra = ArrayList<String>()
            if (model.acceptsImage()) extra.add("immagini")
            if (model.acceptsAudio()) extra.add("audio")
            val modal = if (extra.isEmpty()) "solo testo" else "testo + " + extra.joinToString(", ")
            // A negative input price means unknown and shows nothing; for prices 1.5 and 6 the
            // label reads $1.50/$6.00 per M.
            val price = when {
                model.inputPrice < 0.0 -> ""
                model.inputPrice == 0.0 && model.outputPrice == 0.0 -> "  \u00b7  GRATIS"
                else -> String.format("  \u00b7  \$%.2f/\$%.2f per M", model.inputPrice, model.outputPrice)
            }
            // Context size is shown in thousands by integer division: 131072 becomes 131k.
            if (model.contextSize > 0) {
                "${model.modelId}  \u2014  $modal$price  \u00b7  ${model.contextSize / 1000}k"
            } else {
                "${model.modelId}  \u2014  $modal$price"
            }
        }
        // A new adapter is built on every call, replacing the old list contents.
        list.adapter = ModelListAdapter(activity, ArrayList(labels))
    }

    /** Cerca un modello in cache, altrimenti rilegge l'elenco in background. */
    @JvmStatic
    @JvmName("resolveModel")
    fun lookupModel(endpoint: String, chiave: String, modello: String, callback: (ModelInfo) -> Unit) {
        // A blank endpoint or model name returns without ever invoking the callback.
        if (endpoint.isBlank() || modello.isBlank()) return
        val cached = cache[modello]
        if (cached != null) {
            // On a hit the callback runs synchronously on the caller's thread.
            callback(cached)
            return
        }
        // On a miss the whole list is fetched and cached on a new thread, and the callback runs
        // there only if the model is found. A failed fetch is swallowed and the callback is not
        // called.
        Thread {
            try {
                fetchModels(endpoint, chiave).forEach { cache[it.modelId] = it }
                cache[modello]?.let(callback)
            } catch (e: Exception) {
            }
        }.start()
    }
}
