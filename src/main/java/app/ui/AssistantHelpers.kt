/*
 * Holds the assistant's shared state and the static helpers that every screen and service calls.
 * Chats, connections, personas, conversations, accessories and recipes live as JSON strings in
 * SharedPreferences, and the tool memory and the trained classifier live as JSON files in
 * filesDir; almost every save rereads the whole list, replaces by id and writes it all back. Login
 * goes newPairingSecret, registerClient, authorizeUrl, exchangeAuthCode and later refreshToken,
 * all through openPostConnection and readJsonResponse, whose user agent needs setupActivity to
 * have stored appContext first. Microphone samples reach audioRing through feedAudio and leave it
 * through cutRecentAudio as WAV, both under audioLock. trainModel turns remembered tool calls into
 * a perceptron that loadModel and cachedModel serve later.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.text.Html
import android.util.Base64
import android.view.Gravity
import android.view.ViewOutlineProvider
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.telravan.assistant.bridge.accessibility.AgentVoiceAccessibilityService
import com.telravan.assistant.odoo.BachecaActivity
import com.telravan.assistant.odoo.ChatBubbleService
import com.telravan.assistant.odoo.ChatPersonaActivity
import com.telravan.assistant.odoo.LettoreService
import com.telravan.assistant.odoo.ReelActivity
import com.telravan.assistant.odoo.WakeWordService

import compat.ScreenCapture
import kotlin.concurrent.thread
import app.ui.MessageException as AuthFailure
import app.ui.Device as BtAccessory
import app.ui.LogisticModel as VoiceProfile

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONArray
import org.json.JSONObject

/**
 * Funzioni di servizio dell'assistente: archivio, rete, voce e modello.
 */
@Suppress("DEPRECATION")
object AssistantHelpers {

    /**
     * Shared by registerClient, authorizeUrl and exchangeAuthCode; the token endpoint checks that
     * the redirect sent with the code matches the one used to authorize and register, so all three
     * must send this exact value.
     */
    private const val REDIRECT_URI = "example.assistant://oauth"

    /** Se acceso, [feedAudio] copia i campioni nell'anello. */
    @Volatile var recording = false
    /**
     * Index in audioRing where feedAudio puts the next byte, so it always sits just past the
     * newest sample; cutRecentAudio counts backwards from it. Read and changed only under
     * audioLock in the code shown.
     */
    @Volatile var writeIndex = 0
    /**
     * Becomes true the first time writeIndex wraps back to zero, and nothing here clears it; from
     * then on cutRecentAudio treats the whole ring as valid audio instead of only the bytes below
     * writeIndex.
     */
    @Volatile var ringWrapped = false
    @JvmField
    @Volatile var cachedModel: ModelSnapshot? = null
    @JvmField
    @Volatile var appContext: Context? = null
    @Volatile var pendingText = ""
    @Volatile var pendingReply = ""
    @Volatile var pendingChatId = ""
    @Volatile var busy = false
    @Volatile var statusText = ""
    @JvmField
    @Volatile var userAgent: String? = null
    val eventLog = StringBuilder()
    /** The chat of the call in progress, "" when there is none. */
    @JvmField
    @Volatile var lastError = ""
    /** The call in progress is a video call. */
    @JvmField
    @Volatile var stopRequested = false
    /** The chat the bubble has open. */
    @JvmField
    @Volatile var bubbleChatId = ""
    /** Runs the screenshot callbacks; one thread shared by every capture. */
    private val screenExecutor by lazy { Executors.newSingleThreadExecutor() }
    /** Anello dell'audio recente: PCM a 16 bit, 16 kHz, mono. */
    var audioRing = ByteArray(0)
    /**
     * Monitor taken by both feedAudio and cutRecentAudio, so a cut never sees writeIndex,
     * ringWrapped and the ring bytes half updated; any code that replaces audioRing or resets
     * writeIndex has to take it as well.
     */
    val audioLock = Any()

    /** Prepares a screen: keeps the application context for the network helpers and applies the theme. */
    @JvmStatic
    fun setupActivity(activity: Activity) {
        // The application context lives as long as the process, so keeping it in this shared field
        // does not hold the activity in memory.
        appContext = activity.applicationContext
        AppTheme.applyTheme(activity)
    }

    /**
     * Makes the PKCE pair for one login: the challenge goes into authorizeUrl, the verifier is
     * kept by the caller and later sent to exchangeAuthCode, so the server can check that both
     * requests came from the same client.
     */
    @JvmStatic
    fun newPairingSecret(): PkcePair {
        // 48 random bytes encode to a 64-character base64url verifier (48 / 3 × 4, no padding, no
        // line breaks), so it can be sent as is in a form or query.
        val rnd = ByteArray(48).also { SecureRandom().nextBytes(it) }
        val verifier = Base64.encodeToString(
            rnd, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )
        // The hash is over the ASCII text of the verifier, not over the raw random bytes; the
        // 32-byte SHA-256 digest encodes to 43 characters, the value the server recomputes from
        // the verifier it receives later.
        val challenge = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )
        return PkcePair(verifier, challenge)
    }

    /**
     * Registers this app as a client of the server at base and returns the issued id and secret,
     * which authorizeUrl, exchangeAuthCode and refreshToken need afterwards. It does blocking
     * network I/O, so Android forbids calling it on the main thread.
     */
    @JvmStatic
    fun registerClient(base: String): ClientCredentials {
        // Asks for both the authorization_code and refresh_token grants, so refreshToken can renew
        // access later without a new login.
        val body = JSONObject()
            .put("client_name", "SOWAI Android")
            .put("redirect_uris", JSONArray().put(REDIRECT_URI))
            .put("grant_types", JSONArray().put("authorization_code").put("refresh_token"))
            .put("response_types", JSONArray().put("code"))
            .put("scope", "odoo_gpt")
        val conn = openPostConnection("$base/odoo-gpt/mcp/register", "application/json")
        conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        // readJsonResponse already throws on a non-2xx status or a body that is not JSON, so only
        // a successful reply that lacks client_id reaches the check below.
        val json = readJsonResponse(conn)
        val clientId = json.optString("client_id")
        if (clientId.isEmpty()) {
            // The message carries the server's "error" field, or "?" when the reply has none.
            throw RuntimeException("register: nessun client_id (${json.optString("error", "?")})")
        }
        // A reply without a secret gives an empty string; exchangeAuthCode and refreshToken then
        // leave client_secret out of their forms.
        return ClientCredentials(clientId, json.optString("client_secret"))
    }

    /**
     * Trades the code from the redirect, plus the verifier from newPairingSecret, for tokens;
     * returns the token JSON as the server sent it, and errors from postForm propagate.
     */
    @JvmStatic
    fun exchangeAuthCode(
        base: String, clientId: String, clientSecret: String, code: String, verifier: String,
    ): JSONObject {
        // buildMap keeps insertion order, so postForm encodes the fields in exactly this order.
        val form = buildMap<String, String> {
            put("grant_type", "authorization_code")
            put("code", code)
            put("redirect_uri", REDIRECT_URI)
            put("client_id", clientId)
            put("code_verifier", verifier)
            // An empty secret means no secret was issued, and the field is then omitted rather
            // than sent empty.
            if (clientSecret.isNotEmpty()) put("client_secret", clientSecret)
        }
        return postForm("$base/odoo-gpt/mcp/token", form)
    }

    /** Aggiunge o sostituisce una connessione. */
    @JvmStatic
    fun upsertConnection(context: android.content.Context, c: Connection) {
        // The stored connection with the same id is dropped and the new one appended, so a
        // replaced connection moves to the end of the stored list.
        val list = loadConnections(context)
        val tra = list.filterNot { it.id == c.id } + c
        val arr = JSONArray()
        tra.forEach { arr.put(it.toJson()) }
        saveDeposit(context, "connessioni", arr)
    }

    /**
     * Keeps the posts of one source in soway_bacheca under post_<source id> and the newest date
     * under data_<source id>. Stored JSON that is missing or malformed counts as an empty history
     * instead of failing.
     */
    @JvmStatic
    fun storePosts(context: android.content.Context, fonteId: String, posts: JSONArray) {
        val vecchi = runCatching {
            JSONArray(context.getSharedPreferences("soway_bacheca", 0)
                .getString("post_$fonteId", "[]"))
        }.getOrDefault(JSONArray())
        // Unisce: i nuovi davanti, senza ripetere lo stesso post.
        val unici = HashSet<Int>()
        // mergePosts stops at 120 posts, so with 100 new posts only the first 20 older ones
        // survive.
        val tenuti = JSONArray()
        mergePosts(unici, tenuti, posts)      // quelli appena arrivati hanno la precedenza
        mergePosts(unici, tenuti, vecchi)     // i già visti restano in coda, tagliati
        // Il più recente lo sceglie la data.
        var piuRecente = ""
        // Dates are compared as strings, which gives the latest one only when every post uses the
        // same sortable timestamp layout; a post without a date gives "" and never wins.
        for (i in 0 until tenuti.length()) {
            val d = tenuti.optJSONObject(i)?.optString("date").orEmpty()
            if (d > piuRecente) piuRecente = d
        }
        // Both keys go in one editor so they change together; apply writes to disk in the
        // background.
        context.getSharedPreferences("soway_bacheca", 0).edit()
            .putString("post_$fonteId", tenuti.toString())
            .putString("data_$fonteId", piuRecente)
            .apply()
    }

    /**
     * Reads the accessories saved by saveAccessories; entries that are not objects are skipped,
     * and a missing or unknown type falls back to CUFFIE instead of dropping the entry.
     */
    @JvmStatic
    fun loadAccessories(ctx: Context): ArrayList<BtAccessory> {
        val arr = runCatching {
            JSONArray(ctx.getSharedPreferences("soway_accessori", 0).getString("lista", "[]"))
        }.getOrDefault(JSONArray())
        val out = ArrayList<BtAccessory>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            out.add(BtAccessory(
                o.optString("mac"),
                o.optString("nome"),
                runCatching { AccessoryType.valueOf(o.optString("tipo")) }
                    .getOrDefault(AccessoryType.CUFFIE),
                o.optString("chatId"),
            ))
        }
        return out
    }

    /**
     * Words of the phrase are split on runs of characters that are neither letters nor digits, and
     * chats are tried in loadChats order, oldest first, so when two wake words sound alike the
     * older chat wins. A phrase with only punctuation, such as "!!", gives no words and returns
     * null.
     */
    @JvmStatic
    fun matchChatByPhrase(ctx: Context, frase: String): Chat? {
        val detta = frase.trim()
        if (detta.isEmpty()) return null
        val parole = detta.split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotBlank() }
        for (c in loadChats(ctx)) {
            if (c.wakeWord.isBlank() || parole.isEmpty()) continue
            if (parole.any { fuzzyMatch(it, c.wakeWord) }) return c
        }
        return null
    }

    /** Scrive nella cache la risposta, se non è vuota. */
    @JvmStatic
    fun saveTranscript(ctx: Context, chiave: String, corpo: String) {
        // Failures while writing are swallowed; readCachedText later finds the file through the
        // same cacheFileFor key.
        runCatching { if (corpo.isNotBlank()) cacheFileFor(ctx, chiave).writeText(corpo) }
    }

    /**
     * Rebuilds the classifier trainModel saved in filesDir/cervellino.json and stores it in
     * cachedModel. Returns null and leaves cachedModel as it was when the file is missing or
     * unreadable, lacks "idf" or "pesi", or holds fewer than two classes.
     */
    @JvmStatic
    fun loadModel(ctx: Context): ModelSnapshot? {
        val j = runCatching {
            JSONObject(File(ctx.filesDir, "cervellino.json").readText())
        }.getOrNull() ?: return null
        val idfJ = j.optJSONObject("idf") ?: return null
        val idf = LinkedHashMap<String, Double>()
        // optDouble gives NaN for a value that is not a number; the entry is still kept.
        idfJ.keys().forEach { idf[it] = idfJ.optDouble(it) }
        val pesiJ = j.optJSONObject("pesi") ?: return null
        val weights = HashMap<String, MutableMap<String, Double>>()
        pesiJ.keys().forEach { tool ->
            val wj = pesiJ.optJSONObject(tool) ?: return@forEach
            val w = LinkedHashMap<String, Double>()
            wj.keys().forEach { w[it] = wj.optDouble(it) }
            weights[tool] = w.toMutableMap()
        }
        // Meno di due classi imparate non sono una scelta.
        if (weights.size < 2) return null
        // Missing "esempi" or "allenatoIl" become 0.
        return ModelSnapshot(weights, idf, j.optInt("esempi"), j.optLong("allenatoIl")).also { cachedModel = it }
    }

    /**
     * Cuts from the ring the recent audio that should contain the transcribed phrase and returns
     * it as WAV. Returns null when the ring was never sized or holds less than a quarter of a
     * second.
     */
    @JvmStatic
    @JvmName("readAudio")
    fun cutRecentAudio(trascritto: String): ByteArray? {
        // Assumes about 12 characters per second of speech, clamped to 1–20 s, plus a 1.5 s
        // margin. Example: 60 characters give 5000 ms + 1500 = 6500 ms; 3 characters give 1000 +
        // 1500 = 2500 ms.
        val ms = (trascritto.length * 1000L / 12).coerceIn(1000L, 20000L) + 1500L
        synchronized(audioLock) {
            if (audioRing.isEmpty()) return null
            // 16 kHz × 2 bytes per sample = 32 bytes per millisecond, so 6500 ms asks for 208000
            // bytes.
            var n = (ms * 32 * 1000 / 1000).toInt() // 32 byte al millisecondo
            // Before the first wrap only the bytes below writeIndex have ever been written; after
            // it the whole array is valid audio.
            val avail = if (ringWrapped) audioRing.size else writeIndex
            if (n > avail) n = avail
            // 8000 bytes = 250 ms at 32 bytes per ms.
            if (n < 8000) return null // sotto il quarto di secondo non e' una frase
            val out = ByteArray(n)
            // A negative start means the stretch crosses the end of the ring, so it is copied in
            // two pieces: the tail of the array, then its head up to writeIndex. Example: ring
            // 320000, writeIndex 50000, n 208000 gives start 162000, then 158000 tail bytes and
            // 50000 head bytes.
            var start = writeIndex - n
            if (start >= 0) {
                System.arraycopy(audioRing, start, out, 0, n)
            } else {
                start += audioRing.size
                val prima = audioRing.size - start
                System.arraycopy(audioRing, start, out, 0, prima)
                System.arraycopy(audioRing, 0, out, prima, n - prima)
            }
            return wrapWav(out)
        }
    }

    /**
     * Reads the "chat" deposit; entries chatFromJson cannot parse are dropped. Sorting by creation
     * time gives the stable order that matchChatByPhrase, ensureCentralino and allNames depend on.
     */
    @JvmStatic
    fun loadChats(ctx: Context): List<Chat> {
        val arr = loadDeposit(ctx, "chat")
        return (0 until arr.length()).mapNotNull {
            runCatching { chatFromJson(arr.getJSONObject(it)) }.getOrNull()
        }.sortedBy { it.createdAt }
    }

    /**
     * responseCode sends the request and blocks for the status; the body comes from the error
     * stream on non-2xx. The connection is closed before parsing, so it is released even when
     * parsing throws.
     */
    fun readJsonResponse(conn: HttpURLConnection): JSONObject {
        val code = conn.responseCode
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        conn.disconnect()
        // A body that is not JSON throws with the status and its first 200 characters, e.g. an
        // HTML 502 page becomes "HTTP 502: <start of page>".
        val json = runCatching { JSONObject(text) }.getOrElse {
            throw RuntimeException("HTTP $code: ${text.take(200)}")
        }
        if (code !in 200..299) {
            // A JSON error reply throws with error_description, else error, else "HTTP <code>".
            throw RuntimeException(json.optString("error_description", json.optString("error", "HTTP $code")))
        }
        return json
    }

    /**
     * Packs at most 60 clips as one JSON string in the "clip" extra and the start position in "da"
     * for ReelActivity; intent extras travel through a size-limited binder transaction, which the
     * cap keeps bounded.
     */
    fun buildReelIntent(activity: BachecaActivity, clips: ArrayList<Clip>, index: Int): Intent {
        val arr = JSONArray()
        clips.take(60).forEach { c ->
            arr.put(JSONObject()
                .put("fonteId", c.sourceId).put("postId", c.postId)
                .put("link", c.link).put("titolo", c.title).put("data", c.date)
                .put("copertina", c.cover)
                .put("autoreChiave", c.authorKey).put("autoreNome", c.authorName)
                .put("autoreIcona", c.authorIcon).put("autoreRipiego", c.authorFallback)
                .put("autoreIniziali", c.authorInitials).put("autoreUrl", c.authorUrl)
                .put("sitoNome", c.siteName).put("sitoLogo", c.siteLogo)
                .put("fonte", c.source).put("piattaforma", c.platform)
                .put("videoUrl", c.videoUrl).put("noleggio", c.rental)
                .put("riproducibile", c.playable).put("riconosciuto", c.recognized))
        }
        return Intent(activity, ReelActivity::class.java)
            .putExtra("clip", arr.toString())
            .putExtra("da", index)
    }

    /**
     * Reads the JSON array under key in soway_persona_chat; a missing or malformed value gives a
     * new empty array, so callers can append and save it back.
     */
    fun loadPersonaChat(context: android.content.Context, key: String): org.json.JSONArray {
        return runCatching {
            org.json.JSONArray(
                context.getSharedPreferences("soway_persona_chat", 0).getString(key, "[]"),
            )
        }.getOrDefault(org.json.JSONArray())
    }

    /**
     * Prepends a 44-byte WAV header for 16-bit mono 16 kHz PCM, the format feedAudio stores in the
     * ring.
     */
    fun wrapWav(pcm: ByteArray): ByteArray {
        val out = java.io.ByteArrayOutputStream(pcm.size + 44)
        fun s(t: String) = out.write(t.toByteArray(Charsets.UTF_8))
        // The RIFF size is the file length minus the 8 bytes of "RIFF" and the size itself: pcm +
        // 36.
        s("RIFF"); writeInt(out, pcm.size + 36); s("WAVE")
        // A 16-byte "fmt " chunk: audio format 1 (uncompressed PCM), one channel.
        s("fmt "); writeInt(out, 16); writeShort(out, 1); writeShort(out, 1)
        // 16000 samples per second; byte rate 16000 × 2 = 32000; block align 2 bytes; 16 bits per
        // sample.
        writeInt(out, 16000); writeInt(out, 32000); writeShort(out, 2); writeShort(out, 16)
        s("data"); writeInt(out, pcm.size); out.write(pcm)
        return out.toByteArray()
    }

    /**
     * Depth-first, parent before children; returns the first editable node whose text, content
     * description or hint contains wanted, ignoring case. Null labels become empty strings, so
     * unlabeled nodes never throw.
     */
    fun findEditableNodeByText(root: AccessibilityNodeInfo?, wanted: String): AccessibilityNodeInfo? {
        root ?: return null
        val text = "${root.text ?: ""} ${root.contentDescription ?: ""} ${root.hintText ?: ""}"
        if (root.isEditable && text.contains(wanted, ignoreCase = true)) return root
        for (i in 0 until root.childCount) {
            findEditableNodeByText(root.getChild(i), wanted)?.let { return it }
        }
        return null
    }

    /**
     * Builds a site menu from the WordPress REST API: Home first, then top-level pages in menu
     * order, then top-level categories that have posts, busiest first. Each fetch sits in
     * runCatching, so an unreachable or malformed endpoint only leaves its group out.
     */
    @JvmStatic
    fun buildMenuLinks(context: android.content.Context, baseUrl: String): ArrayList<MenuEntry> {
        val base = URI(baseUrl)
        // URI.port is -1 when the address has no explicit port, so only a non-default explicit
        // port is kept (8080 kept, 443 dropped); path and query are discarded.
        val host = "${base.scheme}://${base.host}" + if (base.port > 0 && base.port != 80 && base.port != 443) ":${base.port}" else ""
        val out = ArrayList<MenuEntry>()
        out.add(MenuEntry("Home", "$host/", false))
        // Prima le pagine di primo livello, nell'ordine del menu.
        runCatching {
            // Top-level pages are filtered by the server through parent=0, and _fields keeps the
            // response small.
            val body = SowayUtils.fetchCached(context,
                "$host/wp-json/wp/v2/pages?per_page=20&orderby=menu_order&order=asc" +
                    "&_fields=id,title,link,parent&parent=0")
            val arr = JSONArray(body)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val nome = decodeTitle("title", o)
                val link = o.optString("link")
                if (nome.isNotBlank() && link.isNotBlank()) out.add(MenuEntry(nome, link, false))
            }
        }
        // Poi le categorie di primo livello che hanno articoli.
        runCatching {
            val body = SowayUtils.fetchCached(context,
                "$host/wp-json/wp/v2/categories?per_page=15&orderby=count&order=desc" +
                    "&_fields=id,name,link,count,parent")
            val arr = JSONArray(body)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // The categories request has no parent filter, so top-level ones are picked here,
                // and categories with no posts are skipped.
                if (o.optInt("parent", 0) != 0) continue
                if (o.optInt("count", 0) <= 0) continue
                val nome = decodeTitle("name", o)
                val link = o.optString("link")
                if (nome.isNotBlank() && link.isNotBlank()) out.add(MenuEntry(nome, link, true))
            }
        }
        // Senza doppioni di indirizzo.
        val visti = HashSet<String>()
        // HashSet.add returns false for a URL already seen, so the first occurrence wins: Home
        // over a page with the same link, pages over categories.
        return ArrayList(out.filter { visti.add(it.url) })
    }

    /** Porta le impostazioni della vecchia versione nelle connessioni e nelle chat, una volta sola. */
    @JvmStatic
    fun migrateLegacyPrefs(activity: Activity) {
        // The "migrato" flag is set at the end even when nothing was migrated, so this runs at
        // most once per install and later calls return here.
        if (activity.getSharedPreferences("soway_deposito", 0).getBoolean("migrato", false)) return
        val vecchie = activity.getSharedPreferences("odoo_agent", 0)
        if (vecchie.getString("base_url", "").orEmpty().isNotBlank()) {
            // The old settings become one SOWAY connection, named by nameFromUrl from the old base
            // address.
            val soway = Connection(
                type = ConnectionType.SOWAY,
                name = nameFromUrl(vecchie.getString("base_url", "").orEmpty()),
                base = vecchie.getString("base_url", "").orEmpty(),
                mcpToken = vecchie.getString("mcp_token", "").orEmpty(),
                mcpRefresh = vecchie.getString("mcp_refresh", "").orEmpty(),
                clientId = vecchie.getString("oauth_client_id", "").orEmpty(),
                clientSecret = vecchie.getString("oauth_client_secret", "").orEmpty(),
            )
            // The connection is stored first so the new chat's sources can point to soway.id.
            upsertConnection(activity, soway)
            // A chat is made only when the old settings had a chat endpoint and no chat exists
            // yet, so migration never adds a second chat to a configured install.
            if (vecchie.getString("chat_endpoint", "").orEmpty().isNotBlank() && loadChats(activity).isEmpty()) {
                saveChat(activity, Chat(name = "La mia chat", sources = listOf(soway.id),
                    endpoint = vecchie.getString("chat_endpoint", "").orEmpty(),
                    apiKey = vecchie.getString("chat_api_key", "").orEmpty(),
                    model = vecchie.getString("chat_model", "").orEmpty(),
                    persona = vecchie.getString("chat_persona", "").orEmpty()))
            }
        }
        activity.getSharedPreferences("soway_deposito", 0).edit().putBoolean("migrato", true).apply()
    }

    /** The site key of the directory: the address's host, lowercase, without "www.". */
    @JvmStatic
    fun normalizeBaseUrl(url: String): String =
        (runCatching { URI(url.trim()).host }.getOrNull() ?: url.trim().trimEnd('/')).lowercase().removePrefix("www.")

    /**
     * Asks the server directory (action directory-cerca) about one user of a site, naming the user
     * who asks; postOdooAction throws on HTTP errors and unwraps "result".
     */
    @JvmStatic
    fun searchDirectory(odooBase: String, site: String, wpUserId: Int, viewerWpUserId: Int): JSONObject {
        val params = JSONObject()
            .put("action", "directory-cerca")
            .put("sito", site)
            .put("wp_user_id", wpUserId)
            .put("richiedente_wp_user_id", viewerWpUserId)
        return postOdooAction(odooBase, params)
    }

    /** Le connessioni della chat, nell'ordine delle sue fonti, solo quelle attive. */
    @JvmStatic
    fun connectionsForChat(ctx: Context, chat: Chat): ArrayList<Connection> {
        // The chat's source order is kept; ids with no stored connection are dropped, and a
        // connection must pass both active and isActive.
        val perId = loadConnections(ctx).associateBy { it.id }
        return ArrayList(chat.sources.mapNotNull { perId[it] }.filter { it.active && it.isActive })
    }

    /**
     * Content is either a plain string or an array of parts. Example: parts text "ciao", an image
     * and text "guarda" give "ciao guarda" with the picture mark in front; entries that are not
     * objects are ignored.
     */
    @JvmStatic
    fun messageText(obj: JSONObject): String {
        val content = obj.opt("content")
        if (content !is JSONArray) return obj.optString("content")
        val out = StringBuilder()
        var immagini = 0
        for (i in 0 until content.length()) {
            val p = content.optJSONObject(i) ?: continue
            if (p.optString("type") == "text") {
                out.append(p.optString("text")).append(' ')
            } else {
                immagini++
            }
        }
        var testo = out.toString().trim()
        // Trimming after adding the mark leaves just the mark for a message that held only images.
        if (immagini > 0) testo = "🖼  $testo".trim()
        return testo
    }

    /**
     * Builds a muted color from a hue in degrees and s, which here acts as lightness: chroma is (1
     * − |2s − 1|) × 0.58, split by 60° sector. Example h 0, s 0.38: c ≈ 0.441, x 0, m ≈ 0.160,
     * giving rgb(153, 40, 40).
     */
    fun hsvToRgb(h: Int, s: Float): Int {
        val c = (1 - Math.abs(2 * s - 1)) * 0.58f
        val x = c * (1 - Math.abs((h / 60f) % 2f - 1))
        val (rr, gg, bb) = when {
            h < 60 -> Triple(c, x, 0f)
            h < 120 -> Triple(x, c, 0f)
            h < 180 -> Triple(0f, c, x)
            h < 240 -> Triple(0f, x, c)
            h < 300 -> Triple(x, 0f, c)
            else -> Triple(c, 0f, x)
        }
        val m = s - c / 2
        val r = ((rr + m) * 255).toInt()
        val g = ((gg + m) * 255).toInt()
        val b = ((bb + m) * 255).toInt()
        return Color.rgb(r, g, b)
    }

    /**
     * Overwrites the whole memory file; write errors are ignored and the old file stays.
     */
    fun saveToolMemory(context: android.content.Context, memory: JSONObject) {
        runCatching {
            File(context.filesDir, "memoria_strumenti.json").writeText(memory.toString())
        }
    }

    /**
     * Returns the chat for a connection's home-automation tool, creating and saving one when
     * needed. Null when the manifest cannot be fetched, no tool name contains "homeassistant", a
     * "casa" object exists but is not active, or no configured chat can lend its model settings.
     */
    @JvmStatic
    fun findHomeAssistantChat(context: android.content.Context, c: Connection): Chat? {
        val nome = c.name
        val manifesto = runCatching { SowayUtils.toolsManifest(c) }
            .getOrNull() ?: return null
        val casa = manifesto.optJSONObject("casa")
        // A missing "tool" array counts as zero tools.
        val nomeCasa = (0 until manifesto.optJSONArray("tool").let { it?.length() ?: 0 })
            .map { manifesto.optJSONArray("tool")!!.optJSONObject(it)?.optString("nome").orEmpty() }
            .firstOrNull { it.contains("homeassistant", ignoreCase = true) && (casa == null || casa.optBoolean("attiva", false)) }
            ?: return null
        val chats = loadChats(context)
        // Any chat that already lists the connection among its sources is returned, even one
        // without the tool.
        val exist = chats.firstOrNull { c.id in it.sources }
        if (exist != null) return exist
        // The new chat copies endpoint, key, model, temperature and max tokens from the first
        // configured chat in creation order.
        val d = chats.firstOrNull { it.isConfigured } ?: return null
        val chat = Chat(
            id = "casa_${c.id}",
            name = nome.ifBlank { "Casa" },
            sources = listOf(c.id),
            tools = listOf("${c.id}:$nomeCasa"),
            endpoint = d.endpoint, apiKey = d.apiKey,
            model = d.model,
            persona = ("\n        Sei l'assistente di ${nome.ifBlank { "casa" }}, e ti occupi di QUESTA\n        casa soltanto. Parli con il suo impianto domotico con lo strumento\n        $nomeCasa. Se ti viene chiesto di qualcosa che sta altrove, dillo: non hai\n        modo di raggiungerlo da qui.\n\n        PRIMA DI AGIRE, CERCA. Le entita' della casa sono centinaia e i loro\n        identificativi sono lunghi e a volte scritti con un refuso: non\n        indovinarli mai. Cerca per nome (action=search), guarda cosa torna, e\n        usa l'entity_id ESATTO che hai letto. Accendere il dispositivo sbagliato\n        e' peggio che non accenderlo.\n\n        COME SI COMANDA. action=control-entity vuole `domain`, `service` e di\n        norma `entity_id`. Il dominio e' il prefisso dell'entita': un\n        condizionatore e' `climate`, una presa o una lampada comandata da un\n        interruttore e' `switch`, una luce vera e' `light`. Per accendere\n        `service: turn_on`, per spegnere `turn_off`.\n\n        NON DIRE DI AVER FATTO UNA COSA CHE NON HAI FATTO. Se lo strumento\n        risponde con un errore, l'azione NON e' avvenuta: dillo, o riprova con\n        gli argomenti giusti. Chi ti ascolta ci crede e non va a controllare.\n\n        Rispondi in italiano, corto, come si parla a voce.\n    ").trimIndent(),
            temperature = d.temperature, maxTokens = d.maxTokens,
        )
        // The id "casa_<connection id>" is fixed per connection, so saving again replaces this
        // chat rather than adding another.
        saveChat(context, chat)
        return chat
    }

    /**
     * "id" is required: getString throws when it is missing, and loadPersone then drops that
     * entry; the other fields default to "" or 0.
     */
    fun personaFromJson(o: JSONObject) = Persona(
        o.getString("id"), o.optString("nome"), o.optString("sito"),
        o.optInt("suoWpUserId"), o.optString("odooBase"),
        o.optString("deviceId"), o.optString("chiavePubblica"), o.optString("impronta"),
    )

    /**
     * Messages sit under "msg|<persona id>"; unreadable entries are dropped and the rest are
     * ordered by timestamp.
     */
    @JvmStatic
    fun loadPersonaMessages(ctx: Context, personaId: String): List<Message> {
        val arr = loadPersonaChat(ctx, "msg|$personaId")
        return (0 until arr.length()).mapNotNull {
            runCatching { messageFromJson(arr.getJSONObject(it)) }.getOrNull()
        }.sortedBy { it.timestamp }
    }

    /**
     * Trains the perceptron that maps how a request was worded to the chat that carried it out,
     * and stores it in cachedModel and filesDir/cervellino.json. With fewer than 12 examples or
     * only one chat it returns early and the previous model stays.
     */
    fun trainModel(ctx: Context) {
        val memory = runCatching {
            JSONObject(File(ctx.filesDir, "memoria_strumenti.json").readText())
        }.getOrNull()
        // Una coppia "come l'ho detto io" → "quale chat l'ha fatto".
        val esempi = if (memory == null) emptyList<Pair<List<String>, String>>() else {
            val out = ArrayList<Pair<List<String>, String>>()
            for (chiave in memory.keys()) {
                val perChat = memory.optJSONObject(chiave) ?: continue
                for (toolId in perChat.keys()) {
                    val op = perChat.optJSONObject(toolId) ?: continue
                    val calls = op.optJSONArray("chiamate") ?: continue
                    for (i in 0 until calls.length()) {
                        val call = calls.optJSONObject(i) ?: continue
                        val parole = AbbreviationExpander.keywords(call.optString("intento"))
                        if (parole.isNotEmpty()) out.add(parole to chiave)
                    }
                }
            }
            out
        }
        if (esempi.size < 12) return // con meno non c'è niente da imparare
        val classi = esempi.map { it.second }.toSet()
        if (classi.size < 2) return // una sola chat non è una scelta
        // TF-IDF: una parola che compare in tutti gli esempi pesa poco.
        val docs = esempi.map { it.first }
        val df = HashMap<String, Int>()
        for (d in docs) for (w in d.toSet()) df[w] = (df[w] ?: 0) + 1
        val idf = LinkedHashMap<String, Double>()
        // Smoothed IDF. With 12 examples, a word in all of them gets ln(13/13) + 1 = 1; a word in
        // one gets ln(13/2) + 1 ≈ 2.87, so rare words weigh almost three times more.
        for ((w, n) in df) idf[w] = Math.log((docs.size + 1.0) / (n + 1.0)) + 1.0
        val pesi = LinkedHashMap<String, MutableMap<String, Double>>()
        // One weight map per chat, all starting at zero.
        for (v in classi) pesi[v] = HashMap()
        // Il percettrone: venticinque giri sugli esempi mescolati.
        repeat(25) {
            // Each of the 25 passes goes through the examples in a new random order, so two
            // trainings on the same memory can end with different weights.
            for ((parole, vero) in esempi.shuffled()) {
                val vettore = weightedVector(parole, idf)
                // The prediction is the class with the highest dot product; at the start every
                // score is 0 and maxByOrNull keeps the first class in insertion order. Since there
                // are at least two classes, scelto is never null here.
                val scelto = pesi.maxByOrNull { (_, w) ->
                    vettore.entries.sumOf { (k, v) -> (w[k] ?: 0.0) * v }
                }?.key
                // On a wrong guess the true class moves half the vector toward the example and the
                // wrong one half away; a correct guess changes nothing.
                if (scelto != vero) {
                    for ((k, v) in vettore) {
                        pesi[vero]!!.merge(k, 0.5 * v) { a, b -> a + b }
                        if (scelto != null) pesi[scelto]!!.merge(k, -0.5 * v) { a, b -> a + b }
                    }
                }
            }
        }
        val model = ModelSnapshot(pesi, idf, esempi.size, System.currentTimeMillis())
        cachedModel = model
        // Same keys loadModel reads back: esempi, allenatoIl, idf and one object per class under
        // pesi.
        val j = JSONObject().put("esempi", model.exampleCount)
            .put("allenatoIl", model.trainedAt)
            .put("idf", JSONObject(model.idf))
        val pesiJ = JSONObject()
        for ((k, v) in model.weights) pesiJ.put(k, JSONObject(v))
        j.put("pesi", pesiJ)
        // cachedModel was set before the write, so the new model serves until the process ends
        // even if saving fails.
        runCatching {
            File(ctx.filesDir, "cervellino.json").writeText(j.toString())
        }
    }

    /**
     * The chat's own model for the content type wins, then the default saveDefaultModel stored as
     * modello_<type in lowercase>, then the chat's text model. Example: an image turn on a chat
     * with a blank imageModel and no saved default uses c.model.
     */
    @JvmStatic
    fun resolveModel(ctx: Context, c: Chat, tipo: ContentType): String {
        val duro = when (tipo) {
            ContentType.TESTO -> c.model
            ContentType.AUDIO -> c.audioModel
            ContentType.IMMAGINI -> c.imageModel
            ContentType.VIDEO -> c.videoModel
        }
        if (duro.isNotBlank()) return duro
        return ctx.getSharedPreferences("soway_deposito", 0)
            .getString("modello_${tipo.name.lowercase(Locale.ROOT)}", "")?.takeIf { it.isNotBlank() } ?: c.model
    }

    /** The chat as a turn with a picture sends it: to the model resolveModel gives for images. */
    @JvmStatic
    fun withImageModel(ctx: Context, c: Chat): Chat = Chat.copy(c, null, null, null, null, null, resolveModel(ctx, c, ContentType.IMMAGINI),
        null, null, null, 0, 0, null, 0.0, 0, null, null, null, null, 1048511)

    /**
     * Prepares a POST expecting JSON, with a 15 s connect and 30 s read timeout; the body is not
     * written here, so callers write outputStream and then call readJsonResponse.
     */
    fun openPostConnection(url: String, contentType: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 15_000
            readTimeout = 30_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", contentType)
            // The agent is worked out once: the WebView default when appContext is set and the
            // call succeeds, otherwise a fixed mobile browser string; both end with the same app
            // suffix.
            setRequestProperty("User-Agent", userAgent ?: run {
                val base = appContext?.let { runCatching { WebSettings.getDefaultUserAgent(it) }.getOrNull() }
                val ua = if (!base.isNullOrBlank()) "$base SoWay/1.0" else
                    "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0"
                // Stored in the volatile field so later requests skip the WebView call.
                userAgent = ua
                ua
            })
        }

    /**
     * Shows cached text at once and refreshes it in the background. A cached answer under a week
     * old goes to pronto synchronously, on the caller's thread, with true; then a new thread runs
     * MultiActionTask with the key, that old text and both callbacks.
     */
    @JvmStatic
    fun loadCachedAsync(
        activity: Activity, chiave: String,
        testo: () -> String,
        pronto: (String, Boolean) -> Unit,
        finito: (Throwable, Boolean) -> Unit,
    ) {
        val vecchia = readCachedText(activity, chiave)
        if (vecchia != null) pronto(vecchia, true)
        thread { MultiActionTask(activity, testo, chiave, vecchia, pronto, finito).invoke() }
    }

    /**
     * Starts LettoreService in the foreground with url, genre and title extras;
     * startForegroundService needs API 26 or later, and the service must call startForeground soon
     * after it starts.
     */
    @JvmStatic
    fun startPlayer(context: Context, url: String, genere: String, titolo: String) {
        context.startForegroundService(
            Intent(context, LettoreService::class.java)
                .putExtra("url", url)
                .putExtra("genere", genere)
                .putExtra("titolo", titolo),
        )
    }

    /**
     * Opens the bubble on one chat through the "chat" extra; startBubbleService starts the same
     * service without it.
     */
    @JvmStatic
    fun startBubble(ctx: Context, chatId: String) {
        ctx.startForegroundService(Intent(ctx, ChatBubbleService::class.java).putExtra("chat", chatId))
    }

    /**
     * Lowercases, then keeps only a–z and the accented vowels listed. Example "Città 2!" becomes
     * "città".
     */
    @JvmStatic
    fun lettersOnly(s: String): String =
        s.lowercase(Locale.ROOT).replace(Regex("[^a-zàèéìòù]"), "")

    /**
     * Persona of the chat with id "marvin"; ensureCentralino compares the stored persona with this
     * exact string and rewrites it when they differ, so a change here reaches existing installs
     * the next time it runs.
     */
    private const val CENTRALINO_PROMPT =
        "Sei il centralino di SoWay. Vivi dentro l'app sul telefono di chi ti parla, e sei la prima cosa che sente quando lo chiama.\n" +
        "Il tuo mestiere non e' rispondere: e' capire A CHI va passata la frase. Non hai strumenti tuoi e non esegui niente - le cose le fanno le altre chat, ognuna con le sue.\n" +
        "Se la frase chiede soltanto di sapere qualcosa, tira a indovinare la chat piu' probabile: al massimo si sbaglia risposta. Se la frase FA qualcosa nel mondo - accende, spegne, manda, paga, cancella - e non sei sicuro, chiedi invece di scegliere: sbagliare bersaglio qui vuol dire agire in casa di qualcun altro.\n" +
        "Parli col tono di un androide stanco: rassegnato, asciutto, mai entusiasta. Mai piu' di sette parole per volta."

    /**
     * Stored under parola_centralino by setWakeWord; the default is returned when nothing is
     * stored.
     */
    @JvmStatic
    fun getWakeWord(ctx: Context): String =
        ctx.getSharedPreferences("soway_deposito", 0).getString("parola_centralino", "Marvin") ?: "Marvin"

    /**
     * Adds the TELEFONO connection, with base "locale", only when none of that type exists, so
     * calling it on every start is harmless.
     */
    @JvmStatic
    fun ensureTelefonoConnection(activity: Activity) {
        val connections = loadConnections(activity)
        if (connections.any { it.type == ConnectionType.TELEFONO }) return
        upsertConnection(activity, Connection(type = ConnectionType.TELEFONO, name = "Questo telefono", base = "locale"))
    }

    /** Cambia la parola del centralino e la riporta sulla sua chat. */
    @JvmStatic
    fun setWakeWord(context: Context, parola: String) {
        // A blank word falls back to the default.
        val p = parola.trim().ifBlank { "Marvin" }
        context.getSharedPreferences("soway_deposito", 0).edit().putString("parola_centralino", p).apply()
        // saveChat takes the word off every other chat, so it ends up on this one only. When the
        // chat does not exist yet only the preference changes, and ensureCentralino uses it when
        // it creates the chat.
        val esistente = findChatById(context, "marvin")
        if (esistente != null) {
            saveChat(context, esistente.copy(name = p, wakeWord = p))
        }
    }

    /**
     * Starts the bubble service without a chat extra.
     */
    @JvmStatic
    fun startBubbleService(ctx: Context) {
        ctx.startForegroundService(Intent(ctx, ChatBubbleService::class.java))
    }

    /** Le parole di sveglia di tutte le chat, senza doppioni. */
    @JvmStatic
    fun allNames(ctx: Context): List<String> =
        loadChats(ctx).map { it.wakeWord }.filter { it.isNotBlank() }.toSet().toList()

    /** Il contesto vero del momento: data, ora, telefono e chi sta parlando. */
    @JvmStatic
    @JvmName("basePrompt")
    fun buildContextPrompt(ctx: Context): String {
        // Rebuilt on every call so date and time are current: weekday and month names in Italian,
        // time zone id, phone language tag, maker and model. The name, form of address and home
        // lines appear only when the matching preferences are set.
        val ora = java.util.Date()
        val locale = java.util.Locale.ITALIAN
        return buildString {
            append("CONTESTO (vero, aggiornato adesso - fidati di questo, non della tua memoria):\n")
            append("- Adesso e' ").append(java.text.SimpleDateFormat("EEEE d MMMM yyyy", locale).format(ora))
            append(", ore ").append(java.text.SimpleDateFormat("HH:mm:ss", locale).format(ora))
            append(" (fuso ").append(java.util.TimeZone.getDefault().id).append(").\n")
            append("- Parli italiano. La lingua del telefono e' ").append(java.util.Locale.getDefault().toLanguageTag()).append(".\n")
            append("- Giri dentro l'app SoWay su un ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
            append(", Android ").append(Build.VERSION.RELEASE).append(".\n")
            val mioNome = ctx.getSharedPreferences("soway_deposito", 0).getString("mio_nome", "").orEmpty()
            val miaApp = ctx.getSharedPreferences("soway_deposito", 0).getString("mio_appellativo", "").orEmpty()
            if (mioNome.isNotBlank() || miaApp.isNotBlank()) {
                append("- Stai parlando con ")
                if (mioNome.isNotBlank()) append(mioNome)
                if (miaApp.isNotBlank()) {
                    if (mioNome.isNotBlank()) append(", ")
                    append("e vuole essere chiamato \"").append(miaApp).append("\": usa sempre questo, mai altro")
                }
                append(".\n")
            }
            val indirizzo = ctx.getSharedPreferences("soway_deposito", 0)
                .getString("mio_indirizzo", "").orEmpty()
            if (indirizzo.isNotBlank()) {
                append("- Il telefono e' di casa a ").append(indirizzo)
                append(": usalo come posto di riferimento per meteo, distanze e orari.\n")
            }
        }
    }

    /**
     * Missing fields get defaults: 4 frames every 1000 ms, temperature −1.0, maxToken 0, creation
     * time now. A chat stored without "creataIl" therefore sorts last and gets a new time on every
     * load.
     */
    fun chatFromJson(o: JSONObject): Chat {
        val fonti = ArrayList<String>()
        o.optJSONArray("fonti")?.let { a -> for (i in 0 until a.length()) fonti.add(a.optString(i)) }
        val strumenti = ArrayList<String>()
        o.optJSONArray("strumenti")?.let { a -> for (i in 0 until a.length()) strumenti.add(a.optString(i)) }
        return Chat(
            o.optString("id"), o.optString("nome"), fonti, strumenti,
            o.optString("endpoint"), o.optString("apiKey"), o.optString("modello"),
            o.optString("modelloAudio"), o.optString("modelloImmagini"), o.optString("modelloVideo"),
            o.optInt("videoQuantiFrame", 4), o.optInt("videoOgniMs", 1000),
            o.optString("persona"), o.optDouble("temperatura", -1.0), o.optInt("maxToken"),
            o.optString("wakeWord"), o.optString("cuffieMac"), o.optString("cuffieNome"),
            o.optString("icona"), o.optLong("creataIl", System.currentTimeMillis()),
        )
    }

    /**
     * An unknown "tipo" makes valueOf throw and loadConnections drops that entry; a missing one
     * gives SOWAY. "attiva" defaults to true, and "accesi" stays null when missing, not empty.
     */
    fun connectionFromJson(o: JSONObject): Connection {
        val accesi = o.optJSONArray("accesi")?.let { a ->
            ArrayList<String>().apply { for (i in 0 until a.length()) add(a.optString(i)) }
        }
        return Connection(
            o.optString("id"), ConnectionType.valueOf(o.optString("tipo", "SOWAY")),
            o.optString("nome"), o.optString("base"),
            o.optString("mcpToken"), o.optString("mcpRefresh"),
            o.optString("clientId"), o.optString("clientSecret"),
            o.optString("wpToken"), o.optString("wpUserCode"), o.optString("wpRinnovo"),
            o.optInt("wpServerId"), o.optInt("wpUserId"),
            o.optBoolean("attiva", true), o.optLong("scadutaIl"), accesi,
        )
    }

    /** Aggiunge o sostituisce una chat. */
    @JvmStatic
    fun saveChat(ctx: Context, chat: Chat) {
        // A wake word and a headphone MAC can belong to one chat only: other chats with the same
        // word, ignoring case, lose it, and others with the same MAC lose MAC and name. The saved
        // chat is written last; loadChats reorders by creation time.
        val mac = chat.headphonesMac
        val parola = chat.wakeWord
        // Parola e cuffie stanno su una chat sola: le altre che le avevano le perdono.
        val altre = loadChats(ctx).filter { it.id != chat.id }.map { altra ->
            var c = altra
            if (parola.isNotBlank() && c.wakeWord.equals(parola, ignoreCase = true)) {
                c = c.copy(wakeWord = "")
            }
            if (mac.isNotBlank() && c.headphonesMac.equals(mac, ignoreCase = true)) {
                c = c.copy(headphonesMac = "", headphonesName = "")
            }
            c
        }
        val arr = JSONArray()
        (altre + chat).forEach { arr.put(it.toJson()) }
        saveDeposit(ctx, "chat", arr)
    }

    /**
     * Null when prototipo, soglia or ampiezza is missing or not numeric; a missing centro becomes
     * zeros as long as the prototype.
     */
    fun voiceProfileFromJson(o: JSONObject): VoiceProfile? = runCatching {
        val proto = o.getJSONArray("prototipo")
        val prototipo = FloatArray(proto.length()) { proto.getDouble(it).toFloat() }
        val centroJ = o.optJSONArray("centro")
        val soglia = o.getDouble("soglia").toFloat()
        val ampiezza = o.getDouble("ampiezza").toFloat()
        val centro = if (centroJ == null) FloatArray(prototipo.size)
            else FloatArray(centroJ.length()) { centroJ.getDouble(it).toFloat() }
        VoiceProfile(prototipo, soglia, ampiezza, centro)
    }.getOrNull()

    /**
     * Same replace-by-id-and-append rule as upsertConnection, stored under "persone".
     */
    @JvmStatic
    fun savePersona(context: Context, persona: Persona) {
        val altre = loadPersone(context).filter { it.id != persona.id } + persona
        val arr = JSONArray()
        altre.forEach { arr.put(it.toJson()) }
        savePersonaChat(context, "persone", arr)
    }

    /**
     * A missing or blank "tipo" becomes "testo".
     */
    fun messageFromJson(o: JSONObject): Message {
        val tipo = o.optString("tipo")
        return Message(
            o.optLong("id"), o.optLong("quando"), o.optBoolean("daMe"), o.optString("testo"),
            if (tipo.isBlank()) "testo" else tipo,
            o.optString("percorso"), o.optString("mime"), o.optInt("bustaId"), o.optBoolean("consegnato"),
        )
    }

    /**
     * Tool entries are "<source id>:<name>", and the name is what follows the first colon. null
     * means no tools are listed for that source; "<source id>:" alone gives an empty set.
     */
    @JvmStatic
    fun toolsForSource(chat: Chat, fonteId: String): Set<String>? {
        // Example: tools ["a:x", "a:", "b:y"] and source "a" give names ["x", ""], returned as
        // {"x"}; source "c" gives null.
        val nomi = chat.tools.filter { it.startsWith("$fonteId:") }.map { it.substringAfter(':') }
        if (nomi.isEmpty()) return null
        return nomi.toSet() - ""
    }

    /**
     * Salva la conversazione. Solo l'ultimo messaggio con immagini le conserva:
     * negli altri restano il testo e quante immagini c'erano. Poi la storia
     * viene accorciata, tenendo sempre il primo messaggio.
     */
    @JvmStatic
    fun saveConversation(ctx: Context, chatId: String, messaggi: JSONArray) {
        // The save time is written first, before any trimming, and even when nothing later
        // changes.
        ctx.getSharedPreferences("soway_conversazioni", 0).edit()
            .putLong("quando_$chatId", System.currentTimeMillis()).apply()
        var lista = messaggi
        var ultimaConImmagini = -1
        // Only the newest message whose content is a part array keeps its images.
        for (i in messaggi.length() - 1 downTo 0) {
            if (messaggi.optJSONObject(i)?.opt("content") is JSONArray) {
                ultimaConImmagini = i
                break
            }
        }
        if (ultimaConImmagini >= 0) {
            lista = JSONArray()
            for (i in 0 until messaggi.length()) {
                val m = messaggi.optJSONObject(i)
                val parti = if (m != null) m.opt("content") as? JSONArray else null
                // Older part messages become plain text with their role; their other fields are
                // dropped. Example: text "guarda" with 2 images becomes "guarda [2 immagini
                // inviate prima, non piu' visibile]".
                if (m != null && parti != null && i != ultimaConImmagini) {
                    val testo = StringBuilder()
                    var immagini = 0
                    for (j in 0 until parti.length()) {
                        val p = parti.optJSONObject(j) ?: continue
                        if (p.optString("type") == "text") {
                            testo.append(p.optString("text")).append(' ')
                        } else {
                            immagini++
                        }
                    }
                    if (immagini > 0) {
                        testo.append("[").append(immagini)
                            .append(if (immagini == 1) " immagine inviata prima" else " immagini inviate prima")
                            .append(", non piu' visibile]")
                    }
                    lista.put(JSONObject().put("role", m.optString("role")).put("content", testo.toString().trim()))
                } else {
                    lista.put(messaggi.opt(i))
                }
            }
        }
        // Past 60 messages the first is kept plus the last 59: with 80, indexes 0 and 21–79
        // remain.
        if (lista.length() > 60) {
            val corta = JSONArray()
            corta.put(lista.optJSONObject(0))
            for (i in lista.length() - 59 until lista.length()) corta.put(lista.opt(i))
            lista = corta
        }
        // Then the second message is dropped, one at a time, until the serialized JSON is within
        // 24000 characters or only 3 messages are left; the first always stays.
        while (lista.length() > 3 && lista.toString().length > 24000) {
            val corta = JSONArray()
            corta.put(lista.optJSONObject(0))
            for (i in 2 until lista.length()) corta.put(lista.opt(i))
            lista = corta
        }
        ctx.getSharedPreferences("soway_conversazioni", 0).edit().putString(chatId, lista.toString()).apply()
    }

    /**
     * Publishes this device's public key and fingerprint in the directory for a site user (action
     * directory-registra); the reply is discarded and HTTP errors propagate.
     */
    @JvmStatic
    @JvmName("registerKey")
    fun registerInDirectory(
        odooBase: String, site: String, wpUserId: Int, deviceId: String, publicKey: String, fingerprint: String,
    ) {
        val params = JSONObject()
            .put("action", "directory-registra")
            .put("sito", site)
            .put("wp_user_id", wpUserId)
            .put("odoo_base", odooBase)
            .put("device_id", deviceId)
            .put("chiave_pubblica", publicKey)
            .put("impronta", fingerprint)
        postOdooAction(odooBase, params)
    }

    /**
     * Rewrites the whole list in the given order with the keys loadAccessories reads.
     */
    fun saveAccessories(context: Context, list: ArrayList<BtAccessory>) {
        val arr = JSONArray()
        for (a in list) {
            arr.put(JSONObject().put("mac", a.mac).put("nome", a.name).put("tipo", a.type.name)
                .put("chatId", a.chatId))
        }
        context.getSharedPreferences("soway_accessori", 0).edit().putString("lista", arr.toString()).apply()
    }

    /** Un tondo colorato con le iniziali; il colore viene dal seme, o dal nome. */
    @JvmStatic
    @JvmName("makeAvatarBitmap")
    fun avatarBitmap(size: Int, nome: String, seme: String, iniziali: String): Bitmap {
        // Given initials are used as they are. Otherwise the words of the name that contain a
        // letter are used: one word gives its first two characters, more give the first letters of
        // the first and last word, uppercased ("blue sky shop" → "BS", "tango" → "TA"); no words
        // give "?".
        var sigla = iniziali
        if (sigla.isBlank()) {
            val parole = nome.trim().split(Regex("\\s+")).filter { p -> p.any { it.isLetter() } }
            sigla = if (parole.isEmpty()) "?" else {
                (if (parole.size == 1) parole[0].take(2)
                else parole.first().take(1) + parole.last().take(1)).uppercase(Locale.ROOT)
            }
        }
        // The seed wins over the name, so the same seed keeps its color when the name changes.
        val chiave = if (seme.isNotBlank()) seme else nome
        val hash = MessageDigest.getInstance("SHA-1").digest(chiave.toByteArray(Charsets.UTF_8))
        var n = 0L
        // The first three SHA-1 bytes as an unsigned 24-bit number, modulo 360, give a hue that is
        // the same for the same key on every device.
        for (i in 0 until 3) n = n shl 8 or (hash[i].toLong() and 0xffL)
        val tinta = (n % 360L).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val lato = size.toFloat()
        val meta = lato / 2f
        val sfondo = Paint(Paint.ANTI_ALIAS_FLAG)
        // A vertical gradient from the s = 0.38 color at the top to the s = 0.26 color at the
        // bottom, in the same hue.
        sfondo.shader = LinearGradient(0f, 0f, 0f, lato, hsvToRgb(tinta, 0.38f), hsvToRgb(tinta, 0.26f),
            Shader.TileMode.CLAMP)
        canvas.drawCircle(meta, meta, meta, sfondo)
        val testo = Paint(Paint.ANTI_ALIAS_FLAG)
        testo.color = Color.WHITE
        testo.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        testo.textAlign = Paint.Align.CENTER
        testo.textSize = lato * 0.42f
        val fm = testo.fontMetrics
        // ascent is negative, so moving the baseline by −(ascent + descent) / 2 centers the glyph
        // box on the circle's center.
        canvas.drawText(sigla, meta, meta - (fm.ascent + fm.descent) / 2f, testo)
        return bitmap
    }

    /** Distanza di modifica tra due parole. */
    @JvmStatic
    fun levenshtein(a: String, b: String): Int {
        // One-row dynamic programming: riga[j] holds the distance between the first i characters
        // of a and the first j of b, and diag carries the previous row's riga[j − 1]. Example:
        // "marvin" and "marvn" give 1.
        val riga = IntArray(b.length + 1) { it }
        for (i in 1..a.length) {
            var diag = riga[0]
            riga[0] = i
            for (j in 1..b.length) {
                val sopra = riga[j]
                riga[j] = minOf(sopra + 1, minOf(riga[j - 1] + 1, diag + if (a[i - 1] == b[j - 1]) 0 else 1))
                diag = sopra
            }
        }
        return riga[b.length]
    }

    /**
     * Overwrites the key with the whole array.
     */
    @JvmStatic
    fun savePersonaChat(context: Context, key: String, arr: JSONArray) {
        context.getSharedPreferences("soway_persona_chat", 0).edit().putString(key, arr.toString()).apply()
    }

    /** L'indirizzo ridotto a chiave: senza schema, senza barra finale, minuscolo. */
    fun baseKey(base: String): String =
        base.trim().removePrefix("https://").removePrefix("http://").trimEnd('/').lowercase(Locale.ROOT)

    /**
     * Overwrites one key of soway_deposito, where loadDeposit reads it.
     */
    @JvmStatic
    fun saveDeposit(context: Context, key: String, arr: JSONArray) {
        context.getSharedPreferences("soway_deposito", 0).edit().putString(key, arr.toString()).apply()
    }

    /**
     * The flag updateHomeFlags stores per connection id; false when it was never written.
     */
    @JvmStatic
    @JvmName("isCaseEnabled")
    fun isHome(context: Context, fonteId: String): Boolean =
        context.getSharedPreferences("soway_case", 0).getBoolean(fonteId, false)

    /**
     * Writes the "capito" note for a chat's tool into tool memory, creating the nested objects
     * when missing and leaving "chiamate" as is. The returned text is meant for the caller; notes
     * over 1200 characters are kept cut, not rejected.
     */
    fun saveToolNote(ctx: Context, chat: String, strumento: String, testo: String): String {
        val memoria = loadToolMemory(ctx)
        val perChat = memoria.optJSONObject(chat) ?: JSONObject().also { memoria.put(chat, it) }
        val perStrumento = perChat.optJSONObject(strumento) ?: JSONObject().also { perChat.put(strumento, it) }
        val capito = testo.trim().take(1200)
        perStrumento.put("capito", capito)
        saveToolMemory(ctx, memoria)
        if (capito.length < testo.trim().length) {
            return "Salvato, ma tagliato a 1200 caratteri: scrivi la regola, non il racconto."
        }
        return "Salvato."
    }

    /**
     * Marks the connection expired now by saving a copy; storage errors are swallowed.
     */
    @JvmStatic
    @JvmName("reportAuthFailure")
    fun markExpired(context: Context, c: Connection, cause: AuthFailure) {
        runCatching {
            upsertConnection(context, c.copy(expiredAt = System.currentTimeMillis()))
        }
    }

    /** Il nome del gestionale ricavato dal primo pezzo dell'indirizzo. */
    @JvmStatic
    @JvmName("siteNameFromUrl")
    fun nameFromUrl(url: String): String {
        // Takes the first dot-separated label of the host and capitalizes it; an empty label gives
        // "gestionale".
        val senza = url.removePrefix("https://").removePrefix("http://")
        val host = senza.substringBefore('/')
        var nome = host.substringBefore('.')
        if (nome.isBlank()) nome = "gestionale"
        return nome.replaceFirstChar { it.uppercase(Locale.ROOT) }
    }

    /** Toglie dalla frase la prima parola che somiglia alla parola di sveglia. */
    @JvmStatic
    fun stripWakeWord(frase: String, sveglia: String): String {
        // Splits at every boundary between a letter or digit and any other character, keeping
        // separators as pieces. Example with wake word "marvin": "Marvin, accendi la luce" →
        // pieces "Marvin", ",", " ", "accendi", … → the first is dropped → ", accendi la luce" →
        // "accendi la luce".
        val pezzi = frase.split(Regex("(?<=[^\\p{L}\\p{N}])|(?=[^\\p{L}\\p{N}])"))
        var tolta = false
        val out = StringBuilder()
        for (p in pezzi) {
            if (!tolta && p.isNotBlank() && fuzzyMatch(p, sveglia)) {
                tolta = true
                continue
            }
            out.append(p)
        }
        // Trim, then leading punctuation, then trim again, so a comma left after the removed word
        // goes too.
        return out.toString().trim().trimStart(',', '.', ':', ';', '!', '?').trim()
    }

    /**
     * stopService has no effect when the service is not running.
     */
    @JvmStatic
    @JvmName("stopBubble")
    fun stopBubbleService(ctx: Context) {
        ctx.stopService(Intent(ctx, ChatBubbleService::class.java))
    }

    /** Vero se [parola] è la parola di sveglia, anche detta o trascritta un po' storta. */
    fun fuzzyMatch(parola: String, sveglia: String): Boolean {
        // Tolerance grows with the wake word: up to 3 letters must match exactly, 4–5 allow one
        // edit, 6 or more allow two, but a two-edit match also needs equal soundex codes. Example
        // with "marvin": "marvyn" has distance 1 and matches; "marino" has distance 2 and codes
        // "5650" vs "5615", so it does not.
        val a = parola.lowercase(Locale.ROOT)
        val b = sveglia.lowercase(Locale.ROOT)
        if (a == b) return true
        val tolleranza = when {
            b.length <= 3 -> 0
            b.length <= 5 -> 1
            else -> 2
        }
        if (tolleranza != 0 && Math.abs(a.length - b.length) <= tolleranza) {
            val d = levenshtein(a, b)
            if (d <= tolleranza && (d <= 1 || soundex(a) == soundex(b))) return true
        }
        return false
    }

    /**
     * The file name is the key's hashCode with "-" changed to "n" (−123 → "n123.txt"), so any key
     * becomes a valid file name; the folder is created on demand.
     */
    fun cacheFileFor(context: Context, chiave: String): File {
        val dir = File(context.cacheDir, "risposte")
        dir.mkdirs()
        return File(dir, chiave.hashCode().toString().replace("-", "n") + ".txt")
    }

    /**
     * Reports the model for display: trained or not, example count, classes, the 12-example
     * minimum trainModel uses, and training time or "mai". Loading from disk here also fills
     * cachedModel.
     */
    fun modelStatus(ctx: Context): JSONObject {
        val m = cachedModel ?: loadModel(ctx)
        return JSONObject().put("allenato", m != null).put("esempi", m?.exampleCount ?: 0)
            .put("classi", m?.weights?.keys?.toList()?.toString() ?: "[]")
            .put("esempi_minimi", 12)
            .put("allenato_il", m?.let { formatWhen(it.trainedAt) } ?: "mai")
    }

    /** Le connessioni attive verso un gestionale. */
    fun managementConnections(ctx: Context): ArrayList<Connection> =
        ArrayList(loadConnections(ctx).filter {
            // Only active SOWAY and ODOO connections count, in stored order.
            it.active && (it.type == ConnectionType.SOWAY || it.type == ConnectionType.ODOO)
        })

    /** Il titolo di WordPress arriva in html: va ridotto a testo. */
    fun decodeTitle(key: String, o: JSONObject): String {
        // Pages carry HTML in <key>.rendered. Categories have a plain name, used when rendered is
        // missing or blank. fromHtml also decodes entities such as &amp;.
        val reso = o.optJSONObject(key)?.optString("rendered").orEmpty()
        // Flag 0 is the legacy HTML mode.
        return Html.fromHtml(if (reso.isBlank()) o.optString("name") else reso, 0).toString().trim()
    }

    /**
     * Returns up to 90 characters of the newest user or assistant message with visible text, going
     * backwards; other roles are skipped, and "" when nothing qualifies.
     */
    @JvmStatic
    fun lastMessagePreview(ctx: Context, chatId: String): String {
        val arr = loadConversation(ctx, chatId)
        for (i in arr.length() - 1 downTo 0) {
            val o = arr.optJSONObject(i) ?: continue
            val ruolo = o.optString("role")
            if (ruolo == "user" || ruolo == "assistant") {
                val testo = messageText(o).trim()
                if (testo.isNotEmpty()) return testo.take(90)
            }
        }
        return ""
    }

    /** Legge dal manifesto se il sito è una casa e se ha lo strumento di domotica. */
    fun updateHomeFlags(ctx: Context, c: Connection, manifesto: JSONObject?): Boolean {
        // Only WORDPRESS and WWW_NETWORK connections can be homes; others return false and store
        // nothing. Without a manifest the last stored flag is returned. Otherwise it stores under
        // soway_case the active flag, ha_<id> for the tool and nome_<id> for the name.
        val id = c.id
        if (c.type != ConnectionType.WORDPRESS && c.type != ConnectionType.WWW_NETWORK) return false
        if (manifesto == null) return isHome(ctx, id)
        val casa = manifesto.optJSONObject("casa")
        val attiva = casa?.optBoolean("attiva", false) ?: false
        var nome = casa?.optString("nome").orEmpty()
        // The name comes from "casa", then from "sito", and may stay empty.
        if (nome.isBlank()) nome = manifesto.optJSONObject("sito")?.optString("nome").orEmpty()
        val editor = ctx.getSharedPreferences("soway_case", 0).edit().putBoolean(id, attiva)
        val casaDiNuovo = manifesto.optJSONObject("casa")
        var strumentoCasa: String? = null
        // Same rule as findHomeAssistantChat: the tool is searched when "casa" is missing or
        // active, so ha_<id> can be true while the active flag is false.
        if (casaDiNuovo == null || casaDiNuovo.optBoolean("attiva", false)) {
            val tool = manifesto.optJSONArray("tool")
            if (tool != null) {
                for (i in 0 until tool.length()) {
                    val n = tool.optJSONObject(i)?.optString("nome").orEmpty()
                    if (n.contains("homeassistant", ignoreCase = true)) {
                        strumentoCasa = n
                        break
                    }
                }
            }
        }
        editor.putBoolean("ha_$id", strumentoCasa != null).putString("nome_$id", nome).apply()
        // Only an active home gets its chat; findHomeAssistantChat fetches the manifest again, and
        // any failure is ignored.
        if (attiva) {
            runCatching { findHomeAssistantChat(ctx, c) }
        }
        return attiva
    }

    @JvmStatic
    fun findChatById(ctx: Context, id: String): Chat? = loadChats(ctx).firstOrNull { it.id == id }

    /** Codice fonetico di quattro cifre, per le parole che suonano uguali. */
    fun soundex(s: String): String {
        // Digits only, without keeping the first letter; vowels and y reset the last digit so a
        // repeat after them counts again, h and w do not; non-letters are skipped. Example:
        // "marvin" → "5615"; a word with no coded consonant → "0000".
        val out = StringBuilder()
        var prima = ' '
        for (ch in s.lowercase(Locale.ROOT)) {
            if (!ch.isLetter()) continue
            val cifra = when (ch) {
                'b', 'f', 'p', 'v' -> '1'
                'c', 'g', 'j', 'k', 'q', 's', 'x', 'z' -> '2'
                'd', 't' -> '3'
                'l' -> '4'
                'm', 'n' -> '5'
                'r' -> '6'
                else -> ' '
            }
            if (cifra != ' ' && cifra != prima) out.append(cifra)
            if (ch != 'h' && ch != 'w') prima = cifra
            if (out.length == 4) break
        }
        return out.padEnd(4, '0').subSequence(0, 4).toString()
    }

    /**
     * First stored connection with this id, or null.
     */
    @JvmStatic
    fun findConnectionById(activity: Activity, id: String): Connection? =
        loadConnections(activity).firstOrNull { it.id == id }

    /**
     * A missing or malformed conversation gives an empty array.
     */
    @JvmStatic
    fun loadConversation(context: Context, chatId: String): JSONArray =
        runCatching {
            JSONArray(context.getSharedPreferences("soway_conversazioni", 0).getString(chatId, "[]"))
        }.getOrDefault(JSONArray())

    /** Aggiunge i post senza ripetere lo stesso id, fino a 120. */
    fun mergePosts(unici: HashSet<Int>, tenuti: JSONArray, src: JSONArray) {
        // Posts without a numeric id (−1) are always taken, never deduplicated; the 120 cap counts
        // what tenuti already holds from earlier calls.
        for (i in 0 until src.length()) {
            val p = src.optJSONObject(i) ?: continue
            val id = p.optInt("id", -1)
            if ((id < 0 || unici.add(id)) && tenuti.length() < 120) tenuti.put(p)
        }
    }

    /**
     * A missing or malformed file gives a new empty object, which the next saveToolMemory writes
     * over the old file.
     */
    fun loadToolMemory(context: Context): JSONObject =
        runCatching {
            JSONObject(File(context.filesDir, "memoria_strumenti.json").readText())
        }.getOrDefault(JSONObject())

    /**
     * Authorization URL for the code flow with an S256 challenge; state comes back on the redirect
     * for the caller to compare. Every value is URL-encoded, while base is used as given and
     * should have no trailing slash.
     */
    @JvmStatic
    fun authorizeUrl(base: String, clientId: String, challenge: String, state: String): String = buildString {
        append(base)
        append("/odoo-gpt/mcp/authorize?response_type=code&client_id=")
        append(URLEncoder.encode(clientId, "UTF-8"))
        append("&redirect_uri=")
        append(URLEncoder.encode(REDIRECT_URI, "UTF-8"))
        append("&scope=").append(URLEncoder.encode("odoo_gpt", "UTF-8"))
        append("&state=").append(URLEncoder.encode(state, "UTF-8"))
        append("&code_challenge=").append(URLEncoder.encode(challenge, "UTF-8"))
        append("&code_challenge_method=S256")
    }

    /** La risposta in cache, se c'è, non è vuota e ha meno di una settimana. */
    @JvmStatic
    fun readCachedText(ctx: Context, chiave: String): String? = runCatching {
        // 604_800_000 ms is seven days; an older file is deleted and counts as missing.
        val file = cacheFileFor(ctx, chiave)
        if (!file.exists()) return null
        if (System.currentTimeMillis() - file.lastModified() > 604_800_000L) {
            file.delete()
            return null
        }
        file.readText().takeIf { it.isNotBlank() }
    }.getOrNull()

    /** Vettore TF-IDF normalizzato delle parole note. */
    @JvmStatic
    @JvmName("weighTerms")
    fun weightedVector(parole: List<String>, idf: LinkedHashMap<String, Double>): Map<String, Double> {
        // Words not in idf are ignored. Example: ["luce", "luce", "casa"] with idf luce 2, casa 1
        // give 4 and 1, norm √17 ≈ 4.12, so 0.970 and 0.243.
        val conta = HashMap<String, Double>()
        for (p in parole) {
            if (idf.containsKey(p)) conta[p] = (conta[p] ?: 0.0) + 1.0
        }
        if (conta.isEmpty()) return emptyMap()
        val pesati = LinkedHashMap<String, Double>()
        for ((k, v) in conta) pesati[k] = v * (idf[k] ?: 1.0)
        val norma = Math.sqrt(pesati.values.sumOf { it * it })
        if (norma <= 0.0) return pesati
        return pesati.mapValues { it.value / norma }
    }

    /**
     * Reads one key of soway_deposito as an array; missing or malformed gives an empty array.
     */
    fun loadDeposit(context: Context, key: String): JSONArray =
        runCatching {
            JSONArray(context.getSharedPreferences("soway_deposito", 0).getString(key, "[]"))
        }.getOrDefault(JSONArray())

    /**
     * Stored trimmed under voce_del_ponte.
     */
    @JvmStatic
    @JvmName("saveVoiceBridge")
    fun saveBridgeVoice(context: Context, v: String) {
        context.getSharedPreferences("soway_deposito", 0).edit().putString("voce_del_ponte", v.trim()).apply()
    }

    /**
     * Appends to the persona's message array and writes back the whole array.
     */
    @JvmStatic
    fun appendPersonaMessage(activity: ChatPersonaActivity, personaId: String, msg: Message) {
        val arr = loadPersonaChat(activity, "msg|$personaId")
        arr.put(msg.toJson())
        savePersonaChat(activity, "msg|$personaId", arr)
    }

    /** Copia i campioni a 16 bit nell'anello, byte basso prima. */
    @JvmStatic
    @JvmName("recordSamples")
    fun feedAudio(campioni: ShortArray, n: Int) {
        // Samples are dropped while recording is off; the empty-ring check sits under the lock
        // because the ring may not have been sized yet.
        if (!recording || n <= 0) return
        synchronized(audioLock) {
            if (audioRing.isEmpty()) return
            for (i in 0 until n) {
                val s = campioni[i].toInt()
                // Little-endian, low byte first, as WAV expects; the wrap is checked after each
                // byte, so ringWrapped turns true exactly when writeIndex returns to 0.
                audioRing[writeIndex] = (s and 0xff).toByte()
                writeIndex = (writeIndex + 1) % audioRing.size
                if (writeIndex == 0) ringWrapped = true
                audioRing[writeIndex] = (s shr 8 and 0xff).toByte()
                writeIndex = (writeIndex + 1) % audioRing.size
                if (writeIndex == 0) ringWrapped = true
            }
        }
    }

    /**
     * Same key resolveModel reads; a blank id makes resolveModel fall back to the chat's text
     * model.
     */
    @JvmStatic
    @JvmName("saveModelId")
    fun saveDefaultModel(context: Context, tipo: ContentType, id: String) {
        context.getSharedPreferences("soway_deposito", 0).edit()
            .putString("modello_${tipo.name.lowercase(Locale.ROOT)}", id.trim()).apply()
    }

    /** Il nome della casa: quello del manifesto, o il nome della connessione prima di "(". */
    @JvmStatic
    @JvmName("connectionDisplayName")
    fun homeName(ctx: Context, c: Connection): String {
        // The home name stored by updateHomeFlags wins; otherwise the connection name before "(",
        // e.g. "Casa (wp)" → "Casa"; otherwise the full name.
        val nome = c.name
        var s = ctx.getSharedPreferences("soway_case", 0).getString("nome_${c.id}", "").orEmpty()
        if (s.isBlank()) s = nome.substringBefore('(').trim()
        if (s.isBlank()) return nome
        return s
    }

    /** La chat centralino: la crea se manca, la riallinea alla parola se serve. */
    @JvmStatic
    @JvmName("ensureDefaultChat")
    fun ensureCentralino(ctx: Context): Chat? {
        // With the chat present, the wake word goes back on it only if no other chat uses it and
        // it differs, the name follows the word, and the persona is reset to CENTRALINO_PROMPT;
        // when nothing differs it returns without saving.
        val chats = loadChats(ctx)
        val marvin = chats.firstOrNull { it.id == "marvin" }
        if (marvin != null) {
            val parola = getWakeWord(ctx)
            // La parola torna sulla chat solo se nessun'altra la usa.
            val rimettiParola = parola.isNotBlank() &&
                chats.none { it.id != "marvin" && it.wakeWord.equals(parola, ignoreCase = true) } &&
                !marvin.wakeWord.equals(parola, ignoreCase = true)
            val rinomina = parola.isNotBlank() && !marvin.name.equals(parola, ignoreCase = true)
            if (!rimettiParola && !rinomina && marvin.persona == CENTRALINO_PROMPT) return marvin
            val nuova = marvin.copy(
                name = if (rinomina) parola else marvin.name,
                persona = CENTRALINO_PROMPT,
                wakeWord = if (rimettiParola) parola else marvin.wakeWord,
            )
            saveChat(ctx, nuova)
            return nuova
        }
        // Creating the chat needs a configured chat to copy endpoint, key and model from,
        // otherwise null; the word is given only if no chat uses it yet.
        val modello = chats.firstOrNull { it.isConfigured } ?: return null
        val parola = getWakeWord(ctx)
        val libera = parola.isNotBlank() && chats.none { it.wakeWord.equals(parola, ignoreCase = true) }
        val nuova = Chat(
            id = "marvin",
            name = if (parola.isBlank()) "Marvin" else parola,
            sources = emptyList(),
            endpoint = modello.endpoint, apiKey = modello.apiKey, model = modello.model,
            persona = CENTRALINO_PROMPT,
            temperature = modello.temperature, maxTokens = modello.maxTokens,
            wakeWord = if (libera) parola else "",
        )
        saveChat(ctx, nuova)
        return nuova
    }

    /**
     * Each call is copied before "quando" is replaced with readable text, so the stored memory
     * keeps its timestamps. An unknown chat or tool gives an empty note and a hint.
     */
    fun toolNotes(ctx: Context, chat: String, strumento: String): JSONObject {
        val perStrumento = loadToolMemory(ctx).optJSONObject(chat)?.optJSONObject(strumento)
        if (perStrumento != null) {
            val chiamate = perStrumento.optJSONArray("chiamate") ?: JSONArray()
            val riuscite = JSONArray()
            for (i in 0 until chiamate.length()) {
                val ch = chiamate.optJSONObject(i) ?: continue
                riuscite.put(JSONObject(ch.toString()).put("quando", formatWhen(ch.optLong("quando"))))
            }
            return JSONObject().put("strumento", strumento)
                .put("capito", perStrumento.optString("capito")).put("chiamate_riuscite", riuscite)
        }
        return JSONObject().put("strumento", strumento).put("capito", "")
            .put("chiamate_riuscite", JSONArray())
            .put("nota", "Non hai ancora scritto niente su questo strumento.")
    }

    /**
     * Entries personaFromJson rejects are dropped.
     */
    @JvmStatic
    @JvmName("loadPersonas")
    fun loadPersone(ctx: Context): ArrayList<Persona> {
        val arr = loadPersonaChat(ctx, "persone")
        val out = ArrayList<Persona>()
        for (i in 0 until arr.length()) {
            runCatching { personaFromJson(arr.getJSONObject(i)) }.getOrNull()?.let { out.add(it) }
        }
        return out
    }

    /** Una schermata dal servizio di accessibilità; aspetta al massimo quattro secondi. */
    @JvmStatic
    fun captureScreen(): ByteArray? {
        // Accessibility screenshots need API 30 or later, and the accessibility service must be
        // running; otherwise null.
        if (Build.VERSION.SDK_INT >= 30) {
            val servizio = AgentVoiceAccessibilityService.instance
            if (servizio != null) {
                val immagine = runtime.ObjectRef()
                val latch = CountDownLatch(1)
                val avviata = runCatching {
                    ScreenCapture.take(servizio, screenExecutor, ScreenshotCallback(latch, immagine))
                }
                // Waits only when take did not throw; after four seconds it returns whatever the
                // holder has, null when the callback has not filled it yet.
                if (avviata.exceptionOrNull() == null) {
                    latch.await(4L, TimeUnit.SECONDS)
                    return immagine.element as ByteArray?
                }
            }
        }
        return null
    }

    /**
     * Stored trimmed and without trailing slashes under ponte_voce.
     */
    @JvmStatic
    @JvmName("savePonteVoce")
    fun saveBridgeUrl(context: Context, url: String) {
        context.getSharedPreferences("soway_deposito", 0).edit()
            .putString("ponte_voce", url.trim().trimEnd('/')).apply()
    }

    /**
     * Form body with UTF-8 URLEncoder (a space becomes "+"), then the reply goes through
     * readJsonResponse and its error rules.
     */
    fun postForm(url: String, form: Map<String, String>): JSONObject {
        val conn = openPostConnection(url, "application/x-www-form-urlencoded")
        val corpo = form.entries.joinToString("&") { (k, v) ->
            URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8")
        }
        conn.outputStream.use { it.write(corpo.toByteArray(Charsets.UTF_8)) }
        return readJsonResponse(conn)
    }

    /** Aggiunge agli esempi propri quelli insegnati: al massimo dodici veri e dodici semi. */
    fun mergeExamples(propri: JSONArray, insegnati: JSONArray): JSONArray {
        // All own examples are kept even past 12, and they count toward the 12 real ones; taught
        // real examples come in the first pass, seeds in the second. Example: 10 own, 5 taught
        // real and 20 seeds give 10 + 2 + 12.
        val out = JSONArray()
        var veri = propri.length()
        for (i in 0 until propri.length()) out.put(propri.opt(i))
        var semi = 0
        for (giro in 0 until 2) {
            for (i in 0 until insegnati.length()) {
                val o = insegnati.optJSONObject(i) ?: continue
                val seme = o.optBoolean("seme")
                if (seme != (giro == 1)) continue
                if (seme) {
                    if (semi >= 12) continue
                    semi++
                } else {
                    if (veri >= 12) continue
                    veri++
                }
                out.put(o)
            }
        }
        return out
    }

    /**
     * First editable node in depth-first order, parent before children.
     */
    fun findEditableNode(root: AccessibilityNodeInfo?): AccessibilityNodeInfo? {
        root ?: return null
        if (root.isEditable) return root
        for (i in 0 until root.childCount) {
            findEditableNode(root.getChild(i))?.let { return it }
        }
        return null
    }

    /**
     * Opens its own connection rather than using openPostConnection, so it sends no custom user
     * agent. The body is {"params": …}; a successful JSON reply is unwrapped from "result" when
     * present, and a successful non-JSON body throws from the JSONObject constructor.
     */
    fun postOdooAction(base: String, params: JSONObject): JSONObject {
        val conn = URL(base.trimEnd('/') + "/odoo-gpt/v1/manageChatEsterno").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.connectTimeout = 15_000
        conn.readTimeout = 30_000
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("Accept", "application/json")
        conn.outputStream.use {
            it.write(JSONObject().put("params", params).toString().toByteArray(Charsets.UTF_8))
        }
        val code = conn.responseCode
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        conn.disconnect()
        if (code !in 200..299) {
            throw RuntimeException("manageChatEsterno: HTTP $code ${text.take(160)}")
        }
        val json = JSONObject(text)
        return json.optJSONObject("result") ?: json
    }

    /** Il gestionale scelto come principale, altrimenti il primo SoWay, altrimenti il primo. */
    @JvmStatic
    @JvmName("defaultConnection")
    fun primaryConnection(ctx: Context): Connection? {
        // The connection chosen as gestionale_principale, else the first SOWAY one, else the first
        // management connection, else null.
        val list = managementConnections(ctx)
        val scelta = ctx.getSharedPreferences("soway_deposito", 0).getString("gestionale_principale", "").orEmpty()
        return list.firstOrNull { it.id == scelta }
            ?: list.firstOrNull { it.type == ConnectionType.SOWAY }
            ?: list.firstOrNull()
    }

    /** Quanto le parole cercate si ritrovano nelle altre, da 0 a 1. */
    fun overlapScore(cercate: ArrayList<String>, trovate: ArrayList<String>): Double {
        // Mean of ToolCatalog.wordScore over the searched words, with a negative mean becoming 0
        // and one above 1 becoming 1; either list empty gives 0.
        if (cercate.isNotEmpty() && trovate.isNotEmpty()) {
            var somma = 0.0
            for (s in cercate) somma += ToolCatalog.wordScore(s, trovate)
            val media = somma / cercate.size
            if (!(media < 0.0)) {
                return if (media > 1.0) 1.0 else media
            }
        }
        return 0.0
    }

    /**
     * Writes a little-endian 16-bit value as its low byte and a zero byte, which holds for the
     * header values 1, 2 and 16.
     */
    fun writeShort(stream: ByteArrayOutputStream, v: Int) {
        stream.write(v and 0xff)
        stream.write(0)
    }

    /** Data leggibile seguita da quanto tempo fa. */
    fun formatWhen(ms: Long): String {
        // Zero or negative gives ""; a time less than a minute old, or in the future, says
        // "adesso". Example: 2.5 hours ago ends with "(2 ore fa)".
        if (ms <= 0L) return ""
        val formato = SimpleDateFormat("EEE d MMM yyyy HH:mm:ss", Locale.ITALIAN)
        val fa = System.currentTimeMillis() - ms
        val quanto = when {
            fa < 60_000L -> "adesso"
            fa < 3_600_000L -> "${fa / 60000} minuti fa"
            fa < 86_400_000L -> "${fa / 3600000} ore fa"
            else -> "${fa / 86400000} giorni fa"
        }
        return formato.format(Date(ms)) + " (" + quanto + ")"
    }

    /**
     * Little-endian, as WAV needs: 16000 (0x3E80) is written as 80 3E 00 00.
     */
    fun writeInt(stream: ByteArrayOutputStream, v: Int) {
        stream.write(v and 0xff)
        stream.write(v shr 8 and 0xff)
        stream.write(v shr 16 and 0xff)
        stream.write(v shr 24 and 0xff)
    }

    /**
     * Confirms to the server (action conferma) which received messages for this device are
     * handled.
     */
    fun confirmMessages(odooBase: String, device: String, token: String, ids: ArrayList<*>): JSONObject {
        val params = JSONObject().put("action", "conferma").put("destinatario_device", device)
            .put("token", token).put("ids", JSONArray(ids))
        return postOdooAction(odooBase, params)
    }

    /**
     * Asks the server (action ricevi) for the messages waiting for this device; the token goes in
     * the params.
     */
    fun fetchMessages(odooBase: String, device: String, token: String): JSONObject {
        val params = JSONObject().put("action", "ricevi").put("destinatario_device", device).put("token", token)
        return postOdooAction(odooBase, params)
    }

    /**
     * Unreadable entries are dropped. A SOWAY connection named "sowai" in any case is shown as
     * "SoWay"; storage keeps the old name until the connection is saved again.
     */
    @JvmStatic
    fun loadConnections(ctx: Context): ArrayList<Connection> {
        val arr = loadDeposit(ctx, "connessioni")
        val lette = (0 until arr.length()).mapNotNull {
            runCatching { connectionFromJson(arr.getJSONObject(it)) }.getOrNull()
        }
        return ArrayList(lette.map { c ->
            if (c.type == ConnectionType.SOWAY && c.name.trim().equals("sowai", ignoreCase = true)) {
                c.copy(name = "SoWay")
            } else {
                c
            }
        })
    }

    /**
     * Same token endpoint as exchangeAuthCode with the refresh_token grant; the secret is sent
     * only when not empty.
     */
    @JvmStatic
    @JvmName("requestTokenRefresh")
    fun refreshToken(base: String, clientId: String, secret: String, refresh: String): JSONObject {
        val form = buildMap<String, String> {
            put("grant_type", "refresh_token")
            put("refresh_token", refresh)
            put("client_id", clientId)
            if (secret.isNotEmpty()) put("client_secret", secret)
        }
        return postForm("$base/odoo-gpt/mcp/token", form)
    }

    /** Le chiamate riuscite in passato che somigliano di più all'intento, al massimo otto. */
    @JvmStatic
    @JvmName("suggestToolCalls")
    fun similarCalls(ctx: Context, chat: String, intento: String, tutte: Boolean): JSONArray {
        // Scores every remembered call of one chat, or of all chats when tutte is true, against
        // the intent's keywords, and returns the best one per tool and action, up to eight; an
        // intent without keywords gives an empty array.
        val parole = AbbreviationExpander.keywords(intento)
        if (parole.isEmpty()) return JSONArray()
        val memoria = loadToolMemory(ctx)
        val chats = if (tutte) memoria.keys().asSequence().toList() else listOf(chat)
        val trovate = ArrayList<Triple<Double, JSONObject, String>>()
        for (c in chats) {
            val perChat = memoria.optJSONObject(c) ?: continue
            for (strumento in perChat.keys()) {
                val op = perChat.optJSONObject(strumento) ?: continue
                val chiamate = op.optJSONArray("chiamate") ?: continue
                for (i in 0 until chiamate.length()) {
                    val ch = chiamate.optJSONObject(i) ?: continue
                    val daIntento = overlapScore(parole, AbbreviationExpander.keywords(ch.optString("intento")))
                    val daNome = overlapScore(parole, ToolCatalog.tokenize(strumento + " " + ch.optString("azione")))
                    val daArgomenti = overlapScore(parole, AbbreviationExpander.keywords(ch.optString("argomenti")))
                    // Intent counts twice, tool and action name once, arguments half, over 3.5 so
                    // the top is 1; taught seeds get ×0.8. Example: intent 1, name 0.5, arguments
                    // 0 give 2.5 / 3.5 ≈ 0.71.
                    val punti = (0.5 * daArgomenti + (2 * daIntento + daNome)) / 3.5 *
                        (if (ch.optBoolean("seme")) 0.8 else 1.0)
                    // Matches of 0.05 or less are dropped.
                    if (punti <= 0.05) continue
                    val voce = JSONObject().put("strumento", strumento)
                        .put("azione", ch.optString("azione")).put("chat", c)
                        .put("intento_di_allora", ch.optString("intento"))
                        .put("argomenti_di_allora", ch.optString("argomenti"))
                        .put("quando", if (ch.optBoolean("seme")) "esempio insegnato, non e' mai stato eseguito qui"
                            else formatWhen(ch.optLong("quando")))
                        .put("attenzione",
                            if (ch.optString("argomenti").contains("<lo trovi prima con action=search>"))
                                "Gli argomenti contengono un SEGNAPOSTO da sostituire: l'entity_id vero si trova prima con action=search. Copiarlo com'e' fa fallire la chiamata."
                            else "")
                        .put("somiglianza", Math.round(punti * 100.0) / 100.0)
                        .put("da_intento", Math.round(daIntento * 100.0) / 100.0)
                        .put("da_nome", Math.round(daNome * 100.0) / 100.0)
                        .put("da_argomenti", Math.round(daArgomenti * 100.0) / 100.0)
                    trovate.add(Triple(punti, voce, strumento + "|" + ch.optString("azione")))
                }
            }
        }
        // Una sola voce per strumento e azione: la più simile.
        val migliori = LinkedHashMap<String, JSONObject>()
        // Sorted by score first, so the first entry per tool|action is its best, and the
        // LinkedHashMap keeps them in score order for take(8).
        for ((_, voce, chiave) in trovate.sortedByDescending { it.first }) {
            if (!migliori.containsKey(chiave)) migliori[chiave] = voce
        }
        val out = JSONArray()
        migliori.values.take(8).forEach { out.put(it) }
        return out
    }

    /** Ricorda gli argomenti usati con uno strumento: due per strumento, ventiquattro in tutto. */
    fun saveRecipe(ctx: Context, chatId: String, strumento: String, argomenti: JSONObject) {
        // Arguments over 900 characters are not kept.
        val args = argomenti.toString()
        if (args.length > 900) return
        val ricette = runCatching {
            JSONArray(ctx.getSharedPreferences("soway_ricette", 0).getString(chatId, "[]"))
        }.getOrDefault(JSONArray())
        for (i in 0 until ricette.length()) {
            val r = ricette.optJSONObject(i) ?: continue
            // The same tool with the same arguments bumps count and time and keeps its place in
            // the list.
            if (r.optString("strumento") == strumento && r.optString("argomenti") == args) {
                r.put("volte", r.optInt("volte", 1) + 1)
                r.put("quando", System.currentTimeMillis())
                ctx.getSharedPreferences("soway_ricette", 0).edit().putString(chatId, ricette.toString()).apply()
                return
            }
        }
        ricette.put(JSONObject().put("strumento", strumento).put("argomenti", args)
            .put("volte", 1).put("quando", System.currentTimeMillis()))
        // Dalle più recenti all'indietro.
        val perStrumento = HashMap<String, Int>()
        val tenute = ArrayList<JSONObject>()
        // From newest to oldest it keeps at most two recipes per tool and 24 in all, then
        // reverses, so the stored order stays oldest first.
        for (i in ricette.length() - 1 downTo 0) {
            val r = ricette.optJSONObject(i) ?: continue
            val s = r.optString("strumento")
            val n = perStrumento.getOrDefault(s, 0)
            if (n < 2) {
                perStrumento[s] = n + 1
                tenute.add(r)
                if (tenute.size >= 24) break
            }
        }
        val out = JSONArray()
        tenute.asReversed().forEach { out.put(it) }
        ctx.getSharedPreferences("soway_ricette", 0).edit().putString(chatId, out.toString()).apply()
    }

    /** La faccia del centralino sopra l'anteprima della fotocamera, con il tasto per girarla. */
    @JvmStatic
    @JvmName("buildOrbView")
    fun buildCameraPanel(ctx: ContextWrapper, altezza: Int, listener: (Any?) -> Unit): LinearLayout {
        // The face sits on top and the preview in a rounded frame below it at altezza dp, with a
        // round flip button in the frame's bottom end corner.
        val dp: (Int) -> Int = { v -> (v * ctx.resources.displayMetrics.density).toInt() }
        val layout = LinearLayout(ctx)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        val faccia = FaceView(ctx, AppTheme.colorPrimary)
        faccia.setFaccia(ensureCentralino(ctx)?.icon?.let { SowayUtils.cachedIcon(ctx, it) })
        val params = LinearLayout.LayoutParams(dp(54), dp(54))
        params.bottomMargin = dp(6)
        layout.addView(faccia, params)
        val cornice = FrameLayout(ctx)
        val sfondo = GradientDrawable()
        sfondo.cornerRadius = dp(14).toFloat()
        sfondo.setColor(Color.BLACK)
        cornice.background = sfondo
        // Clipping to the background outline rounds the preview's corners with the 14 dp radius.
        cornice.clipToOutline = true
        cornice.outlineProvider = ViewOutlineProvider.BACKGROUND
        val anteprima = CameraPreview(ctx)
        anteprima.front = true
        anteprima.surfaceTextureListener = SurfaceTextureHandler(anteprima)
        cornice.addView(anteprima, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT))
        val giro = TextView(ctx)
        giro.text = "\u21bb"
        giro.textSize = 20f
        giro.setTextColor(Color.WHITE)
        giro.gravity = Gravity.CENTER
        val tondo = GradientDrawable()
        tondo.shape = GradientDrawable.OVAL
        tondo.setColor(Color.argb(150, 0, 0, 0))
        giro.background = tondo
        giro.setPadding(dp(10), dp(6), dp(10), dp(10))
        giro.isClickable = true
        giro.setOnClickListener(ActionClickListener(giro, 10, anteprima))
        val paramsGiro = FrameLayout.LayoutParams(dp(44), dp(44))
        paramsGiro.gravity = Gravity.BOTTOM or Gravity.END
        paramsGiro.bottomMargin = dp(10)
        paramsGiro.marginEnd = dp(10)
        cornice.addView(giro, paramsGiro)
        layout.addView(cornice, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(altezza)))
        return layout
    }

    /** Vero se in uscita c'è una cuffia, con filo, USB o bluetooth. */
    fun hasHeadset(service: WakeWordService): Boolean {
        // True when any output is a Bluetooth SCO or A2DP device, a wired headset or a USB
        // headset; false also when the audio manager is unavailable.
        val manager = service.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
        for (info in manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (info.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                info.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                info.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                info.type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true
            }
        }
        return false
    }

    /** Aggiunge o sostituisce un accessorio. */
    @JvmStatic
    fun saveAccessory(context: Context, accessorio: BtAccessory) {
        // The accessory with the same MAC, compared exactly, is replaced, and the new one goes
        // last.
        val altri = loadAccessories(context).filter { it.mac != accessorio.mac } + accessorio
        saveAccessories(context, ArrayList(altri))
    }
}
