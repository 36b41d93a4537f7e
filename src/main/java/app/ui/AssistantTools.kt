// Screen building blocks (pages, cards, texts, buttons, fields), styled dialogs and the tool picker;
// then the chats' built-in tools, the services' foreground notice, voice, and the sites' social areas.
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.os.Build
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.telravan.assistant.odoo.SeguitiActivity
import com.telravan.assistant.odoo.WakeWordService
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

private const val MATCH = LinearLayout.LayoutParams.MATCH_PARENT
private const val WRAP = LinearLayout.LayoutParams.WRAP_CONTENT

/** Converts dp to pixels for this screen's density. */
fun Context.dpToPx(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

/** Shows a toast; long messages stay up longer. */
fun Context.showToast(message: String) {
    Toast.makeText(this, message, if (message.length > 60) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

/** Full-width, wrap-height params with a top margin in dp. */
fun buildTopSpacedParams(ctx: Context, topDp: Int): LinearLayout.LayoutParams =
    LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = ctx.dpToPx(topDp) }

/** Rounded fill with an optional 1 dp border. */
fun buildRoundedBackground(ctx: Context, color: Int, radiusDp: Int, strokeColor: Int?): GradientDrawable =
    GradientDrawable().apply {
        setColor(color)
        cornerRadius = ctx.dpToPx(radiusDp).toFloat()
        if (strokeColor != null) setStroke(ctx.dpToPx(1), strokeColor)
    }

/**
 * Text field. flags is the callers' Kotlin-style default mask: bit 8 clear means a multi-line
 * field; inputType 0 means plain text.
 */
fun buildInputField(ctx: Context, hint: String, value: String?, inputType: Int, flags: Int): EditText {
    val field = EditText(ctx)
    val multiLine = flags and 8 == 0
    val type = if (inputType == 0) InputType.TYPE_CLASS_TEXT else inputType
    field.inputType = if (multiLine) type or InputType.TYPE_TEXT_FLAG_MULTI_LINE else type
    if (multiLine) {
        field.minLines = 3
        field.gravity = Gravity.TOP or Gravity.START
    }
    field.hint = hint
    field.setText(value ?: "")
    field.textSize = 15f
    field.setTextColor(AppTheme.colorText)
    field.setHintTextColor(AppTheme.colorTextSecondary)
    field.background = buildRoundedBackground(ctx, AppTheme.colorSurfaceVariant, 10, AppTheme.colorBorder)
    field.setPadding(ctx.dpToPx(12), ctx.dpToPx(10), ctx.dpToPx(12), ctx.dpToPx(10))
    return field
}

private fun textView(ctx: Context, value: CharSequence, sizeSp: Float, color: Int, bold: Boolean): TextView =
    TextView(ctx).apply {
        text = value
        textSize = sizeSp
        setTextColor(color)
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }

/** Small bold label above a field. */
fun buildSubtitle(ctx: Context, value: String): TextView =
    textView(ctx, value, 13f, AppTheme.colorTextSecondary, true).apply { setPadding(0, ctx.dpToPx(10), 0, ctx.dpToPx(4)) }

/** Heading of a page section. */
fun buildSectionTitle(ctx: Context, value: String): TextView = textView(ctx, value, 18f, AppTheme.colorText, true)

/** Explanatory paragraph in the secondary colour. */
fun buildDescription(ctx: Context, value: CharSequence): TextView =
    textView(ctx, value, 13.5f, AppTheme.colorTextSecondary, false).apply { setPadding(0, ctx.dpToPx(4), 0, 0) }

/** Vertical card on a rounded surface. */
fun buildCard(ctx: Context): LinearLayout = LinearLayout(ctx).apply {
    orientation = LinearLayout.VERTICAL
    background = buildRoundedBackground(ctx, AppTheme.colorSurface, 14, AppTheme.colorBorder)
    val pad = ctx.dpToPx(16)
    setPadding(pad, pad, pad, pad)
}

/** Horizontal row; views keep their own LinearLayout params, later ones get an 8 dp gap. */
fun buildHorizontalRow(ctx: Context, vararg views: View): LinearLayout {
    val row = LinearLayout(ctx)
    row.orientation = LinearLayout.HORIZONTAL
    row.gravity = Gravity.CENTER_VERTICAL
    views.forEachIndexed { i, v ->
        val params = v.layoutParams as? LinearLayout.LayoutParams ?: LinearLayout.LayoutParams(WRAP, WRAP)
        if (i > 0) params.marginStart = ctx.dpToPx(8)
        row.addView(v, params)
    }
    return row
}

private fun styledButton(ctx: Context, label: String, textColor: Int, background: GradientDrawable, onClick: () -> Any?): Button =
    Button(ctx).apply {
        text = label
        isAllCaps = false
        setTextColor(textColor)
        this.background = background
        setPadding(ctx.dpToPx(16), ctx.dpToPx(8), ctx.dpToPx(16), ctx.dpToPx(8))
        setOnClickListener { onClick() }
    }

/** Filled button in the primary colour. */
fun buildPrimaryButton(ctx: Context, label: String, onClick: () -> Any?): Button =
    styledButton(ctx, label, Color.WHITE, buildRoundedBackground(ctx, AppTheme.colorPrimary, 12, null), onClick)

/** Bordered button whose border and text take the given colour. */
fun buildOutlineButton(ctx: Context, label: String, color: Int, onClick: () -> Any?): Button =
    styledButton(ctx, label, color, buildRoundedBackground(ctx, Color.TRANSPARENT, 12, color), onClick)

/** Round emoji button, filled with the primary colour while highlighted. */
fun buildActionCard(ctx: Context, emoji: String, highlighted: Boolean, onClick: () -> Any?): TextView =
    textView(ctx, emoji, 26f, AppTheme.colorText, false).apply {
        gravity = Gravity.CENTER
        background = buildRoundedBackground(ctx, if (highlighted) AppTheme.colorPrimary else AppTheme.colorSurfaceVariant, 32, null)
        val pad = ctx.dpToPx(16)
        setPadding(pad, pad, pad, pad)
        setOnClickListener { onClick() }
    }

/**
 * Top bar: back arrow (finishes the activity), title, and an optional action given as a
 * label/callback pair (kotlin.Pair or e9.e_2).
 */
fun buildHeaderRow(activity: Activity, title: String, action: Any?): LinearLayout {
    val bar = LinearLayout(activity)
    bar.orientation = LinearLayout.HORIZONTAL
    bar.gravity = Gravity.CENTER_VERTICAL
    bar.setBackgroundColor(AppTheme.colorToolbar)
    bar.setPadding(activity.dpToPx(8), activity.dpToPx(10), activity.dpToPx(16), activity.dpToPx(10))
    val back = textView(activity, "←", 22f, AppTheme.colorText, false)
    back.setPadding(activity.dpToPx(8), 0, activity.dpToPx(12), 0)
    back.contentDescription = "Indietro"
    back.setOnClickListener { activity.finish() }
    bar.addView(back)
    bar.addView(textView(activity, title, 19f, AppTheme.colorText, true), LinearLayout.LayoutParams(0, WRAP, 1f))
    val pair: Pair<Any?, Any?>? = when (action) {
        is Pair<*, *> -> Pair(action.first, action.second)
        is e9.e_2 -> Pair(action.a, action.b)
        else -> null
    }
    val (label, run) = pair ?: return bar
    if (label != null) {
        val button = textView(activity, label.toString(), 15f, AppTheme.colorPrimary, true)
        button.setOnClickListener { (run as? Function0<*>)?.invoke() }
        bar.addView(button)
    }
    return bar
}

/**
 * Prepares the activity (AssistantHelpers.setupActivity: theme and the app context the network
 * helpers need) and sets its content to a page: top bar, then a scrolling padded column, which it
 * returns.
 */
fun showSettingsPage(activity: Activity, title: String, action: Any?): LinearLayout {
    AssistantHelpers.setupActivity(activity)
    val page = LinearLayout(activity)
    page.orientation = LinearLayout.VERTICAL
    page.setBackgroundColor(AppTheme.colorBackground)
    page.addView(buildHeaderRow(activity, title, action), LinearLayout.LayoutParams(MATCH, WRAP))
    val content = LinearLayout(activity)
    content.orientation = LinearLayout.VERTICAL
    val pad = activity.dpToPx(16)
    content.setPadding(pad, pad, pad, pad)
    val scroll = ScrollView(activity)
    scroll.addView(content, LinearLayout.LayoutParams(MATCH, WRAP))
    page.addView(scroll, LinearLayout.LayoutParams(MATCH, 0, 1f))
    activity.setContentView(page)
    return content
}

/** AlertDialog builder in the light or dark device theme. */
fun Context.newAlertBuilder(): AlertDialog.Builder = AlertDialog.Builder(
    this,
    if (AppTheme.darkMode) android.R.style.Theme_DeviceDefault_Dialog_Alert
    else android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
)

/** Tints a shown dialog's buttons with the primary colour. */
fun styleDialog(dialog: AlertDialog) {
    for (which in intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
        dialog.getButton(which)?.setTextColor(AppTheme.colorPrimary)
    }
}

/** Shows the dialog and styles it. */
fun AlertDialog.Builder.showStyledDialog(): AlertDialog = show().also { styleDialog(it) }

/**
 * Tool picker: search field, "Tutti"/"Nessuno", a count line and a checkbox per tool. "Salva"
 * hands the checked tools, in list order, to onDone. enabled null means every tool.
 */
fun showToolPicker(activity: Activity, title: String, tools: List<String>, enabled: Collection<String>?, onDone: (List<String>) -> Any?) {
    val selected = HashSet<String>(enabled ?: tools)
    // The entries the current search shows; "Tutti"/"Nessuno" act on these only.
    val visible = checks.Holder()
    val layout = LinearLayout(activity)
    layout.orientation = LinearLayout.VERTICAL
    layout.setPadding(activity.dpToPx(20), activity.dpToPx(8), activity.dpToPx(20), 0)
    val search = buildInputField(activity, "Cerca uno strumento", null, 0, 14)
    val count = textView(activity, "", 13f, AppTheme.colorTextSecondary, false)
    val list = LinearLayout(activity)
    list.orientation = LinearLayout.VERTICAL
    val all = buildOutlineButton(activity, "Tutti", AppTheme.colorPrimary) {}
    val none = buildOutlineButton(activity, "Nessuno", AppTheme.colorPrimary) {}
    all.setOnClickListener(SelectionClickListener(true, selected, visible, search, tools, list, activity, count))
    none.setOnClickListener(SelectionClickListener(false, selected, visible, search, tools, list, activity, count))
    search.addTextChangedListener(SearchTextWatcher(visible, tools, list, activity, selected, count))
    layout.addView(search)
    layout.addView(buildHorizontalRow(activity, all, none), buildTopSpacedParams(activity, 8))
    layout.addView(count, buildTopSpacedParams(activity, 8))
    val scroll = ScrollView(activity)
    scroll.addView(list)
    layout.addView(scroll, LinearLayout.LayoutParams(MATCH, activity.dpToPx(320)))
    populateToolList(visible, tools, list, activity, selected, count, "")
    showSelectionCount(count, selected, tools)
    activity.newAlertBuilder()
        .setTitle(title)
        .setView(layout)
        .setPositiveButton("Salva") { _, _ -> onDone(tools.filter { it in selected }) }
        .setNegativeButton("Annulla", null)
        .showStyledDialog()
}

/** Lists the tools matching query as checkboxes and keeps them in state.a. */
fun populateToolList(state: t9.p_2, items: List<String>, container: LinearLayout, activity: Activity, selected: HashSet<String>, countView: TextView, query: String) {
    val shown = items.filter { query.isBlank() || it.contains(query.trim(), ignoreCase = true) }
    state.a = shown
    container.removeAllViews()
    for (name in shown) {
        val box = CheckBox(activity)
        box.text = name
        box.setTextColor(AppTheme.colorText)
        box.isChecked = name in selected
        box.setOnCheckedChangeListener(SiteCheckListener(selected, name, countView, items))
        container.addView(box)
    }
    if (shown.isEmpty()) container.addView(buildDescription(activity, "Nessuno strumento trovato"))
}

/** Writes "n di m accesi" for the checked tools. */
fun showSelectionCount(counter: TextView, selected: Set<String>, items: List<String>) {
    counter.text = "${items.count { it in selected }} di ${items.size} accesi"
}

// ---------------------------------------------------------------------------------------------
// Chat memory: the built-in tools "memoria-degli-strumenti" and "centralino-delle-chat" that
// ChatAgent offers next to the sources' tools (ToolCatalog.collectTools lists them under the
// source "memoria"), and the lenient reading of the model's JSON steps. The memory lives in
// files/memoria_strumenti.json through AssistantHelpers (loadToolMemory, similarCalls,
// saveToolNote, toolNotes); the chat being served is AssistantHelpers.pendingChatId and the
// user's last request AssistantHelpers.pendingText, both set by ChatAgent.runChat.
// ---------------------------------------------------------------------------------------------

/** Placeholder that similarCalls flags: the real entity_id has to be searched first. */
private const val DA_CERCARE = "<lo trovi prima con action=search>"

/** Taught examples for home-automation tools: (intento, argomenti). */
private val SEMI_CASA = listOf(
    "accendi la luce del soggiorno" to """{"action":"control-entity","domain":"light","service":"turn_on","entity_id":"$DA_CERCARE"}""",
    "spegni la luce della cucina" to """{"action":"control-entity","domain":"light","service":"turn_off","entity_id":"$DA_CERCARE"}""",
    "accendi il condizionatore" to """{"action":"control-entity","domain":"climate","service":"turn_on","entity_id":"$DA_CERCARE"}""",
    "spegni il condizionatore" to """{"action":"control-entity","domain":"climate","service":"turn_off","entity_id":"$DA_CERCARE"}""",
    "accendi la presa" to """{"action":"control-entity","domain":"switch","service":"turn_on","entity_id":"$DA_CERCARE"}""",
    "quali luci ci sono in casa" to """{"action":"search","query":"luce"}""",
    "che temperatura c'e' in casa" to """{"action":"search","query":"temperatura"}""",
)

/**
 * Seeds the chat's memory with taught examples ("seme") for its home-automation tools, once per
 * tool. Returns how many examples were added (0 when there was nothing to seed).
 */
fun seedMemory(ctx: Context, chat: Chat, names: List<String>): Int {
    val memoria = AssistantHelpers.loadToolMemory(ctx)
    var aggiunti = 0
    for (nome in names.filter { it.contains("homeassistant", ignoreCase = true) }) {
        val perChat = memoria.optJSONObject(chat.id) ?: JSONObject().also { memoria.put(chat.id, it) }
        val perTool = perChat.optJSONObject(nome) ?: JSONObject().also { perChat.put(nome, it) }
        val chiamate = perTool.optJSONArray("chiamate") ?: JSONArray()
        if ((0 until chiamate.length()).any { chiamate.optJSONObject(it)?.optBoolean("seme") == true }) continue
        val semi = JSONArray()
        for ((intento, argomenti) in SEMI_CASA) {
            semi.put(
                JSONObject().put("azione", JSONObject(argomenti).optString("action"))
                    .put("intento", intento).put("argomenti", argomenti).put("seme", true)
            )
        }
        val unite = AssistantHelpers.mergeExamples(chiamate, semi)
        aggiunti += unite.length() - chiamate.length()
        perTool.put("chiamate", unite)
    }
    if (aggiunti > 0) AssistantHelpers.saveToolMemory(ctx, memoria)
    return aggiunti
}

/** The sheet of a built-in tool: its actions and their parameters. */
fun memorySheet(name: String): String = when (name) {
    "memoria-degli-strumenti" ->
        "memoria-degli-strumenti: la tua memoria fra una conversazione e l'altra.\n" +
            "Parametri (dentro argomenti):\n" +
            "  action  obbligatorio, una fra:\n" +
            "    cosa-somiglia  le chiamate riuscite in passato piu' simili alla richiesta, con gli argomenti usati e la somiglianza (0-1). Vuole: intento (la richiesta riscritta in forma piana).\n" +
            "    cosa-ho-capito-su-questo-tool  scrive una regola imparata su uno strumento. Vuole: strumento (nome esatto) e testo (la regola, al massimo 1200 caratteri). Senza testo rilegge quello che hai scritto e le chiamate riuscite.\n" +
            "    lista-i-tool-salvati-in-memoria  gli strumenti che hanno funzionato davvero, chat per chat, con le note.\n" +
            "Esempio: {\"action\":\"cosa-somiglia\",\"intento\":\"accendi la luce del soggiorno\"}"
    "centralino-delle-chat" ->
        "centralino-delle-chat: le chat di questo telefono.\n" +
            "Parametri (dentro argomenti):\n" +
            "  action  obbligatorio, una fra:\n" +
            "    elenca-chat  le chat pronte, con id, nome, parola di sveglia e strumenti.\n" +
            "    entra-in-chat  manda una frase a una chat, che la esegue e risponde lei. Vuole: chat_id (l'id da elenca-chat) e frase (la richiesta, come l'ha detta chi parla).\n" +
            "    dove-sono  la chat in cui sei e l'ultima chat a cui hai passato una frase.\n" +
            "Esempio: {\"action\":\"entra-in-chat\",\"chat_id\":\"abc12345\",\"frase\":\"accendi la luce\"}"
    else -> "Nessuno strumento interno si chiama \"$name\"."
}

/** Runs a built-in tool for the chat being served (AssistantHelpers.pendingChatId). */
fun runMemoryTool(ctx: Context, name: String, args: JSONObject): String {
    val chatId = AssistantHelpers.pendingChatId
    // The switchboard looks across every chat; any other chat only at its own memory.
    val tutte = chatId == "marvin"
    val azione = args.optString("action").trim()
    return when (name) {
        "memoria-degli-strumenti" -> when (azione) {
            "cosa-somiglia" -> {
                val intento = args.optString("intento").ifBlank { AssistantHelpers.pendingText }
                val simili = AssistantHelpers.similarCalls(ctx, chatId, intento, tutte)
                if (simili.length() == 0) "Niente di simile in memoria: leggi le schede e decidi tu."
                else JSONObject().put("intento", intento).put("simili", simili).toString()
            }
            "cosa-ho-capito-su-questo-tool" -> {
                val strumento = args.optString("strumento").ifBlank { args.optString("tool") }
                if (strumento.isBlank()) return "Manca strumento: il nome esatto dello strumento."
                val testo = args.optString("testo").ifBlank { args.optString("capito") }
                if (testo.isBlank()) AssistantHelpers.toolNotes(ctx, chatId, strumento).toString()
                else AssistantHelpers.saveToolNote(ctx, chatId, strumento, testo)
            }
            "lista-i-tool-salvati-in-memoria" -> {
                val memoria = AssistantHelpers.loadToolMemory(ctx)
                val righe = StringBuilder()
                for (chiave in memoria.keys().asSequence().toList()) {
                    if (!tutte && chiave != chatId) continue
                    val perChat = memoria.optJSONObject(chiave) ?: continue
                    val voci = ArrayList<String>()
                    for (strumento in perChat.keys()) {
                        val op = perChat.optJSONObject(strumento) ?: continue
                        val chiamate = op.optJSONArray("chiamate") ?: JSONArray()
                        // Taught examples don't count: only what really worked.
                        val riuscite = (0 until chiamate.length()).count { chiamate.optJSONObject(it)?.optBoolean("seme") == false }
                        val capito = op.optString("capito")
                        if (riuscite == 0 && capito.isBlank()) continue
                        voci += "$strumento ($riuscite riuscite" + (if (capito.isBlank()) ")" else "; capito: ${capito.take(200)})")
                    }
                    if (voci.isEmpty()) continue
                    val nome = AssistantHelpers.findChatById(ctx, chiave)?.name ?: chiave
                    righe.append("- ").append(nome).append(" (id=").append(chiave).append("): ")
                        .append(voci.joinToString("; ")).append('\n')
                }
                righe.toString().ifBlank { "In memoria non c'e' ancora nessuno strumento che abbia funzionato." }
            }
            else -> "action sconosciuta: \"$azione\". Usa cosa-somiglia, cosa-ho-capito-su-questo-tool o lista-i-tool-salvati-in-memoria."
        }
        "centralino-delle-chat" -> {
            // The chats a phrase can go to: ready, and not the switchboard itself.
            val pronte = AssistantHelpers.loadChats(ctx).filter { it.id != "marvin" && it.isConfigured }
            when (azione) {
                "elenca-chat" ->
                    if (pronte.isEmpty()) "Non c'e' nessuna chat pronta oltre a me."
                    else pronte.joinToString("\n") { ToolListFunction(ctx, 1).invoke(it) as String }
                "entra-in-chat" -> {
                    val id = args.optString("chat_id").ifBlank { args.optString("chat") }
                    val chat = pronte.firstOrNull { it.id == id }
                        ?: pronte.firstOrNull { it.name.equals(id, ignoreCase = true) }
                        ?: return "Nessuna chat pronta con id \"$id\". Guardale con action=elenca-chat."
                    val frase = args.optString("frase").ifBlank { AssistantHelpers.pendingText }
                    if (frase.isBlank()) return "Manca frase: la richiesta da passare a ${chat.name}."
                    // As a phrase grafted by voice: remembered as the last chat, bubble opened,
                    // phrase queued for that chat.
                    ctx.getSharedPreferences("soway_deposito", 0).edit().putString("ultima_innestata", chat.id).apply()
                    runCatching { AssistantHelpers.startBubble(ctx, chat.id) }
                    SpeechQueue.enqueue(ctx, chat.id, frase, null)
                    "Passato a ${chat.name}: \"$frase\". Rispondera' lei."
                }
                "dove-sono" -> {
                    val qui = AssistantHelpers.findChatById(ctx, chatId)
                    val ultimaId = ctx.getSharedPreferences("soway_deposito", 0).getString("ultima_innestata", "").orEmpty()
                    val ultima = AssistantHelpers.findChatById(ctx, ultimaId)
                    "Sei nella chat ${qui?.name ?: chatId} (id=$chatId). " +
                        (if (ultima == null) "Non hai ancora passato frasi ad altre chat."
                        else "L'ultima chat a cui e' andata una frase e' ${ultima.name} (id=${ultima.id}).")
                }
                else -> "action sconosciuta: \"$azione\". Usa elenca-chat, entra-in-chat o dove-sono."
            }
        }
        else -> "Nessuno strumento interno si chiama \"$name\"."
    }
}

/**
 * Reads a model reply as a JSON object: as it is, without a ``` fence, or between its outermost
 * braces. Null when none of these parses.
 */
fun parseLenient(testo: String): JSONObject? {
    val t = testo.trim().removePrefix("```json").removePrefix("```").removeSuffix("```").trim()
    runCatching { return JSONObject(t) }
    val inizio = t.indexOf('{')
    val fine = t.lastIndexOf('}')
    if (inizio < 0 || fine <= inizio) return null
    return runCatching { JSONObject(t.substring(inizio, fine + 1)) }.getOrNull()
}

/** The text to show for a reply that did not fit the step schema. */
fun plainReply(testo: String): String {
    val obj = parseLenient(testo)
    if (obj != null) {
        // A JSON step without a usable action: only its answer is meant for the user.
        return obj.optString("risposta").trim()
            .ifBlank { "Non sono riuscito a formulare la risposta. Richiedimelo e ci riprovo." }
    }
    return testo.replace(Regex("(?s)<think>.*?</think>"), "").trim()
        .ifBlank { "Non sono riuscito a formulare la risposta. Richiedimelo e ci riprovo." }
}

/**
 * Puts a service in the foreground with its notice: a low-importance channel and a "SoWay"
 * notification with icon and text. A type (0 for none) goes along from the API level that defines
 * it: 29 for media playback, 30 for the microphone.
 */
fun startForegroundNotice(service: Service, id: Int, channel: String, channelName: String, icon: Int, text: String, type: Int) {
    (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .createNotificationChannel(NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_LOW))
    val notice = Notification.Builder(service, channel).setSmallIcon(icon)
        .setContentTitle("SoWay").setContentText(text).build()
    val since = if (type == ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK) 29 else 30
    if (type != 0 && Build.VERSION.SDK_INT >= since) service.startForeground(id, notice, type)
    else service.startForeground(id, notice)
}

// ---------------------------------------------------------------------------------------------
// Voice: the wake-word service, the wake-word models and the server voice ("ponte" XTTS).
// ---------------------------------------------------------------------------------------------

/** The player of the server voice now playing; stopped and cleared by VoiceController.stopAllOutput. */
@JvmField
@Volatile
var currentPlayer: MediaPlayer? = null

/** Set by VoiceController.stopAllOutput: the server voice was cut off and must not go on. */
@JvmField
@Volatile
var playbackStopped: Boolean = false

/** Starts the wake-word service, unless listening is switched off ("ascolto_spento"). */
fun startWakeWordService(ctx: Context) {
    if (ctx.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false)) {
        Log.i("WakeWord", "non parto: il microfono e' spento dall'interruttore generale")
        return
    }
    ctx.startForegroundService(Intent(ctx, WakeWordService::class.java))
}

/** Stops the wake-word service. */
fun stopWakeWordService(ctx: Context) {
    ctx.stopService(Intent(ctx, WakeWordService::class.java))
}

/**
 * The wake-word detector for key: the melspectrogram and embedding models plus, for a non-blank
 * key, that preset's head (WakeWordDetector.WAKE_WORDS), from assets/wakeword. A blank key gives
 * no head (the learned words score the embeddings) and the switchboard's word as label. Null when
 * the models can't be loaded: the callers then fall back to transcription.
 */
fun loadWakeWordModels(ctx: Context, key: String): WakeWordDetector? = runCatching {
    // The interpreter reads a model from a file: each asset is copied out first.
    val dir = File(ctx.noBackupFilesDir, "wakeword").apply { mkdirs() }
    val model = { name: String ->
        val file = File(dir, "$name.tflite")
        ctx.assets.open("wakeword/$name.tflite").use { input -> file.outputStream().use { input.copyTo(it) } }
        org.tensorflow.lite.a_2(file)
    }
    val label = if (key.isBlank()) AssistantHelpers.getWakeWord(ctx) else WakeWordDetector.WAKE_WORDS[key] as? String ?: key
    val head = if (key.isBlank()) null else model(key)
    WakeWordDetector(model("melspectrogram"), model("embedding_model"), head, label)
}.onFailure { Log.w("WakeWord", "modelli di \"$key\" non caricati: ${it.message}") }.getOrNull()

/**
 * The text the user should hear from a model reply holding a JSON step: its "risposta" when it
 * has one, otherwise the text as it is.
 */
fun extractReply(testo: String): String =
    parseLenient(testo)?.optString("risposta")?.trim()?.takeIf { it.isNotBlank() } ?: testo

/**
 * Speaks text with the server voice: the bridge "ponte_voce" (an XTTS API server) renders it as
 * audio, with the voice "voce_del_ponte" (blank = its default), and it is played here until it
 * ends or stopAllOutput cuts it off. Blocks: call it off the main thread. False when there is no
 * bridge or it does not answer with audio, so the caller falls back to the phone's voice.
 */
fun playBridgeVoice(ctx: Context, text: String): Boolean {
    val prefs = ctx.getSharedPreferences("soway_deposito", 0)
    val ponte = prefs.getString("ponte_voce", "").orEmpty().trim().trimEnd('/')
    if (ponte.isBlank() || text.isBlank()) return false
    playbackStopped = false
    return runCatching {
        val con = URL("$ponte/tts_to_audio/").openConnection() as HttpURLConnection
        con.requestMethod = "POST"
        con.connectTimeout = 5000
        con.readTimeout = 60000
        con.doOutput = true
        con.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        val corpo = JSONObject().put("text", text)
            .put("speaker_wav", prefs.getString("voce_del_ponte", "").orEmpty().trim())
            .put("language", "it")
        con.outputStream.use { it.write(corpo.toString().toByteArray(Charsets.UTF_8)) }
        if (con.responseCode != 200) return false
        val audio = File(ctx.cacheDir, "voce_ponte.wav")
        con.inputStream.use { input -> audio.outputStream().use { input.copyTo(it) } }
        if (audio.length() == 0L) return false
        val fine = CountDownLatch(1)
        val player = MediaPlayer()
        try {
            player.setDataSource(audio.absolutePath)
            player.setOnCompletionListener(CompletionLatchListener(fine))
            player.setOnErrorListener(PlayerErrorListener(fine))
            player.prepare()
        } catch (e: Exception) {
            player.release()
            throw e
        }
        currentPlayer = player
        if (playbackStopped) {
            runCatching { player.release() }
            currentPlayer = null
            return true
        }
        // What is said is recorded for the echo filter, as the phone's voice does.
        VoiceController.spokenText = text
        VoiceController.spokenOffset = 0
        VoiceController.recordUtterance(text)
        VoiceController.speaking = true
        player.start()
        while (!playbackStopped && !fine.await(200, TimeUnit.MILLISECONDS)) { }
        if (!playbackStopped) {
            runCatching { player.release() }
            currentPlayer = null
            VoiceController.spokenOffset = text.length
            VoiceController.speaking = false
            VoiceController.resetLevel()
        }
        true
    }.getOrDefault(false)
}

// ── Social areas, site chats and contact sync ───────────────────────────
// A site's social area comes from its tools manifest ("area": etichetta, logo, diario, puo,
// servizi) and is kept per connection id in prefs "soway_aree" (an empty string: read, no area).

/** A linked site: a WordPress or WwW Network connection. */
private val Connection.isSite: Boolean
    get() = type == ConnectionType.WORDPRESS || type == ConnectionType.WWW_NETWORK

private fun socialAreaFromJson(fonteId: String, o: JSONObject): AreaInfo {
    fun testi(a: JSONArray?): List<String> =
        if (a == null) emptyList() else (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() }
    val servizi = ArrayList<ServiceItem>()
    val elenco = o.optJSONArray("servizi")
    if (elenco != null) for (i in 0 until elenco.length()) {
        val s = elenco.optJSONObject(i) ?: continue
        // Each page is a (label, url) pair; DialogClickHandler kind 7 opens the url.
        val pagine = ArrayList<Any?>()
        val p = s.optJSONArray("pagine")
        if (p != null) for (j in 0 until p.length()) {
            val pagina = p.optJSONObject(j) ?: continue
            pagine.add(e9.Pair(pagina.optString("etichetta"), pagina.optString("url")))
        }
        servizi.add(ServiceItem(s.optString("chiave"), s.optString("etichetta"), s.optString("a_cosa_serve"),
            s.optBoolean("attivo"), pagine, s.optString("url_acquisto")))
    }
    return AreaInfo(fonteId, o.optString("fonteNome"), o.optString("etichetta"), o.optString("logo"),
        o.optString("diario"), testi(o.optJSONArray("puo")), testi(o.optJSONArray("strumenti")), servizi)
}

/**
 * Reads the site's manifest (the one given, else fetched), records its home flags and its social
 * area, and returns the area; null for a site without one or a connection that is not a site.
 */
fun fetchSocialManifest(ctx: Context, c: Connection, manifesto: JSONObject?): AreaInfo? {
    if (!c.isSite) return null
    val m = manifesto ?: SowayUtils.toolsManifest(c)
    AssistantHelpers.updateHomeFlags(ctx, c, m)
    val prefs = ctx.getSharedPreferences("soway_aree", 0)
    val area = m.optJSONObject("area")
    if (area == null) {
        prefs.edit().putString(c.id, "").apply()
        return null
    }
    val strumenti = JSONArray()
    val tool = m.optJSONArray("tool")
    if (tool != null) for (i in 0 until tool.length()) {
        val nome = tool.optJSONObject(i)?.optString("nome").orEmpty()
        if (nome.isNotBlank()) strumenti.put(nome)
    }
    val salvata = JSONObject(area.toString()).put("fonteNome", c.name).put("strumenti", strumenti)
    if (salvata.optString("etichetta").isBlank())
        salvata.put("etichetta", m.optJSONObject("sito")?.optString("nome").orEmpty().ifBlank { c.name })
    prefs.edit().putString(c.id, salvata.toString()).apply()
    return socialAreaFromJson(c.id, salvata)
}

/** The stored social area of the connection with that id, or null. */
fun loadSocialSource(ctx: Context, fonteId: String): AreaInfo? {
    val salvata = ctx.getSharedPreferences("soway_aree", 0).getString(fonteId, "").orEmpty()
    if (salvata.isBlank()) return null
    return runCatching { socialAreaFromJson(fonteId, JSONObject(salvata)) }.getOrNull()
}

/** The social areas of the active connections, in connection order. */
fun loadActiveSocialSources(ctx: Context): ArrayList<AreaInfo> {
    val aree = ArrayList<AreaInfo>()
    for (c in AssistantHelpers.loadConnections(ctx)) {
        if (!c.active) continue
        loadSocialSource(ctx, c.id)?.let { aree.add(it) }
    }
    return aree
}

/**
 * The assistant chat of a social area (id area_<source id>): returned as it is when it exists,
 * otherwise made with the model of the first configured chat and the area's tools (the
 * manifest's, when given). Null when no chat has a model yet.
 */
fun createSocialChat(ctx: Context, area: AreaInfo, manifesto: JSONObject?): Chat? {
    val id = "area_${area.sourceId}"
    val chats = AssistantHelpers.loadChats(ctx)
    chats.firstOrNull { it.id == id }?.let { return it }
    val modello = chats.firstOrNull { it.isConfigured } ?: return null
    val tool = manifesto?.optJSONArray("tool")
    val nomi = if (tool == null) area.tools
        else (0 until tool.length()).mapNotNull { tool.optJSONObject(it)?.optString("nome")?.takeIf { n -> n.isNotBlank() } }
    val chat = Chat(
        id = id, name = area.label.ifBlank { area.sourceName }, sources = listOf(area.sourceId),
        tools = nomi.map { "${area.sourceId}:$it" },
        endpoint = modello.endpoint, apiKey = modello.apiKey, model = modello.model,
        persona = "Sei l'assistente di ${area.label} su ${area.sourceName}. Con gli strumenti del sito aiuti a " +
            "scrivere e sistemare gli articoli, il diario e la bacheca di quest'area. Prima di pubblicare o " +
            "cancellare qualcosa chiedi conferma. Rispondi in italiano, corto.",
        temperature = modello.temperature, maxTokens = modello.maxTokens,
    )
    AssistantHelpers.saveChat(ctx, chat)
    return chat
}

/**
 * The chat of a linked site (id sito_<connection id>), with all the site's tools: returned as it
 * is when it exists, otherwise made with the model of the first configured chat. Null for a
 * connection that is not a site, or when no chat has a model yet.
 */
fun createSiteChat(ctx: Context, c: Connection): Chat? {
    if (!c.isSite) return null
    val id = "sito_${c.id}"
    val chats = AssistantHelpers.loadChats(ctx)
    chats.firstOrNull { it.id == id }?.let { return it }
    val modello = chats.firstOrNull { it.isConfigured } ?: return null
    val chat = Chat(
        id = id, name = c.name, sources = listOf(c.id),
        endpoint = modello.endpoint, apiKey = modello.apiKey, model = modello.model,
        persona = "Sei l'assistente del sito ${c.name}. Con i suoi strumenti leggi e gestisci i contenuti " +
            "che ti chiedono. Prima di pubblicare o cancellare qualcosa chiedi conferma. Rispondi in italiano, corto.",
        temperature = modello.temperature, maxTokens = modello.maxTokens,
    )
    AssistantHelpers.saveChat(ctx, chat)
    return chat
}

/** The "Chi segui" screen. */
fun followedActivityIntent(ctx: Context): Intent =
    Intent(ctx, SeguitiActivity::class.java)

/**
 * Tells a linked site where the user's management connection is ("dove-sono") and, when the phone
 * has its key, registers it in that connection's directory for the site: the per-site step of
 * "Pubblica" (DispatchTask kind 17). Does nothing without a management connection; errors reach
 * the caller.
 */
fun syncPartnerContact(ctx: Context, c: Connection) {
    if (!c.active || !c.isSite) return
    val gestionale = AssistantHelpers.primaryConnection(ctx) ?: return
    SowayUtils.manageFollow(c, "dove-sono", JSONObject().put("odoo_base", gestionale.baseUrl))
    val chiave = DeviceKeys.loadPublicKeyEncoded() ?: return
    val io = SowayUtils.currentUser(c).optInt("id")
    if (io > 0) AssistantHelpers.registerInDirectory(gestionale.baseUrl, AssistantHelpers.normalizeBaseUrl(c.baseUrl),
        io, DeviceKeys.getOrCreateDeviceId(ctx), chiave, DeviceKeys.fingerprint(chiave))
}

/** syncPartnerContact on every linked site, each best effort. */
fun syncFollowedPartners(ctx: Context) {
    for (c in AssistantHelpers.loadConnections(ctx)) runCatching { syncPartnerContact(ctx, c) }
}

/**
 * Reads the manifest of every active site not read yet (linked without the check, e.g. from an
 * external link) and syncs its contact; returns how many social areas were found.
 */
fun runPendingSyncs(ctx: Context): Int {
    val prefs = ctx.getSharedPreferences("soway_aree", 0)
    var aree = 0
    for (c in AssistantHelpers.loadConnections(ctx)) {
        if (!c.active || !c.isSite || prefs.contains(c.id)) continue
        if (runCatching { fetchSocialManifest(ctx, c, null) }.getOrNull() != null) aree++
        runCatching { syncPartnerContact(ctx, c) }
    }
    return aree
}
