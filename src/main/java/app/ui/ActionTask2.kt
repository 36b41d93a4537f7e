/*
 * Dispatches one of about two dozen screen actions, selected by an integer code, to the Android
 * activity, service or view passed in, with a single argument whose type depends on that code.
 * Each branch casts target and arg to the types it expects, so a mismatched pairing fails with a
 * ClassCastException. Several branches block on network or file work and then hand results back
 * through runOnUiThread or a posted runnable. Those branches must run on a worker thread, because
 * Android rejects network calls on the main thread. Other branches only build dialogs or touch
 * views, so they belong on the main thread.
 */
package app.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import android.webkit.WebSettings
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.agent.AgentManager
import app.dispatch.DispatchTask as UiJob
import app.reel.AppBridge as ReelLoader
import app.runner.TaskRunner as UiUpdate
import com.telravan.assistant.odoo.AccessoActivity
import com.telravan.assistant.odoo.AccessoriActivity
import com.telravan.assistant.odoo.CercaActivity
import com.telravan.assistant.odoo.ChatBollaActivity
import com.telravan.assistant.odoo.ChatBubbleService
import com.telravan.assistant.odoo.ChatConfigActivity
import com.telravan.assistant.odoo.ChatPersonaActivity
import com.telravan.assistant.odoo.ConfigActivity
import com.telravan.assistant.odoo.CreaPostActivity
import com.telravan.assistant.odoo.DispositiviActivity
import com.telravan.assistant.odoo.MarvinActivity
import com.telravan.assistant.odoo.OdooSetupActivity
import com.telravan.assistant.odoo.ReelActivity
import com.telravan.assistant.odoo.RubricaActivity
import com.telravan.assistant.odoo.SeguitiActivity
import app.ui.ActionTask as ActionCallbackTask
import app.ui.AgentPrefs as PrefsStore
import app.ui.ChatCallback as SampleFormatter
import app.ui.ChatPersonaRunnable as PersonaUiTask
import app.ui.Connection as OdooAccount
import app.ui.Device as Accessory
import app.ui.DialogActionListener as ItemClickListener
import app.ui.DialogClickHandler as ChoiceListener
import app.ui.DispatchRunnable as FollowedRefresh
import app.ui.LearnedWord as MarvinWord
import app.ui.McpClient as OdooClient
import app.ui.Message as AudioMessage
import app.ui.SetupCallbackTask as SetupRefresh
import app.ui.SowayUtils as AppData
import app.ui.UiCallback as UiRefresh
import app.ui.ViewUpdateTask as TextViewTask
import app.ui.VoiceTrainingTask as Fingerprint
import app.ui.newAlertBuilder as dialogBuilder
import app.ui.showStyledDialog as showStyled
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Runs one of several screen actions, chosen by [kind], on [target] with [arg].
 */
class ActionTask2(val target: Any?, val kind: Int, val arg: Any?) : () -> Unit {

    /**
     * Convenience constructor for the unfollow action: kind 25 matches no numbered branch, so
     * invoke falls through to the else branch with the activity as target and the channel as arg;
     * the TextView is ignored.
     */
    constructor(view: TextView?, activity: SeguitiActivity, channel: ChannelInfo) : this(activity, 25, channel)

    /**
     * The integer chosen at construction picks the branch; kinds above 24, including the 25 set by
     * the secondary constructor, all end in the else branch.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                val activity = target as AccessoActivity
                val account = arg as OdooAccount
                val url = account.url
                activity.showToast("Preparo l'accesso…")
                // The toast appears right away on the caller's thread, while the access work runs
                // on a new background thread so the caller is not blocked.
                thread { ActionCallbackTask(activity, account, url, 0).invoke() }
            }
            1 -> {
                val activity = target as AccessoriActivity
                val account = arg as Accessory
                // With no saved chats there is nothing to bind the accessory to, so only a short
                // toast is shown and no dialog opens.
                val chats = AssistantHelpers.loadChats(activity)
                if (chats.isEmpty()) {
                    Toast.makeText(activity, "Non hai ancora nessuna chat", Toast.LENGTH_SHORT).show()
                } else {
                    val builder = activity.dialogBuilder().setTitle("Lega ${account.name} a quale chat?")
                    val names = chats.map { it.name }.toTypedArray()
                    // The listener receives the full chat list along with the accessory, so it can
                    // map the tapped index back to the chat object that belongs to it.
                    builder.setItems(names, ChoiceListener(activity, account, chats, 0))
                        .setNegativeButton("Annulla", null).showStyled()
                }
            }
            2 -> {
                val activity = target as CercaActivity
                val account = arg as JSONObject
                // The JSON item names its site through the _sitoId field; if no saved connection
                // has that id, the action stops silently with no toast.
                val sito = AssistantHelpers.loadConnections(activity).find { it.id == account.optString("_sitoId") } ?: return
                val categoria = account.optString("slug")
                activity.showToast("Aggiungo ${account.optString("nome")}…")
                thread { ChatTask(2, activity, categoria, sito, account).invoke() }
            }
            3 -> {
                // Downloads an M3U playlist and turns it into (name, url) pairs
                val activity = target as ChatBollaActivity
                val account = arg as FoundItem
                // The download and the read happen inside runCatching, so timeouts, bad URLs and
                // HTTP failures all arrive as one failure value instead of a thrown exception.
                val result = runCatching {
                    val connection = (URL(account.url).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 15000
                        readTimeout = 30000
                        // The user agent is built once and cached in AssistantHelpers; later
                        // downloads reuse the cached string and skip the WebSettings lookup.
                        var userAgent = AssistantHelpers.userAgent
                        if (userAgent == null) {
                            val context = AssistantHelpers.appContext
                            val defaultUa = if (context != null) runCatching { WebSettings.getDefaultUserAgent(context) }.getOrNull() else null
                            // The WebView default agent gets a suffix appended; if there is no
                            // context, or the lookup throws or returns blank, a fixed mobile
                            // browser string is used instead.
                            userAgent = if (defaultUa != null && !defaultUa.isBlank()) "$defaultUa Nexilo/1.0" else "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 Nexilo/1.0"
                            AssistantHelpers.userAgent = userAgent
                        }
                        setRequestProperty("User-Agent", userAgent)
                    }
                    // The whole playlist is read into memory as UTF-8 text before any parsing
                    // starts.
                    BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192).use { it.readText() }
                }
                val error = result.exceptionOrNull()
                if (error == null) {
                    val riproduci = result.getOrThrow()
                    val playlist = ArrayList<Pair<String, String>>()
                    var pendingName = ""
                    for (line in riproduci.lines()) {
                        val trimmed = line.trim()
                        // For a line such as #EXTINF:-1,News, the text after the first comma gives
                        // the name News, which is kept for the next URL line; substringAfter
                        // returns the whole line when there is no comma.
                        if (trimmed.startsWith("#EXTINF", ignoreCase = true)) {
                            pendingName = trimmed.substringAfter(',').trim()
                            continue
                        }
                        // Other directives and empty lines are skipped, so only non-comment lines
                        // count as stream URLs.
                        if (trimmed.startsWith("#") || trimmed.isEmpty()) continue
                        val name = pendingName.ifBlank { StreamUrlParser.shortenLabel(trimmed) }
                        playlist.add(Pair(name, trimmed))
                        // A title applies to one URL only; a URL with no #EXTINF before it gets
                        // its name from shortenLabel.
                        pendingName = ""
                    }
                    // Kind 29 of the runner receives the parsed pairs and kind 28 receives the
                    // error, both on the UI thread.
                    activity.runOnUiThread(UiUpdate(playlist, 29, activity))
                } else {
                    activity.runOnUiThread(UiUpdate(activity, 28, error))
                }
            }
            4 -> {
                val activity = target as ChatBubbleService
                val account = arg as Chat
                // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required to start
                // the settings activity; the bubble is stopped after that.
                activity.startActivity(Intent(activity, ChatConfigActivity::class.java).putExtra("chat", account.id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                AssistantHelpers.stopBubbleService(activity)
            }
            5 -> {
                val activity = target as ChatBubbleService
                val account = arg as ActionRecord
                // Only the first 300 characters are lowercased and searched, so a marker that
                // appears later in a long outcome has no effect on the icon.
                val gergo = account.outcome.take(300).lowercase()
                // The success markers are tested first, so an outcome containing both
                // "success":true and the word error still gets the check mark.
                val kb = when {
                    ("\"success\":true" in gergo) || ("completata" in gergo) -> "✓"
                    ("error" in gergo) || ("errore" in gergo) || ("\"success\":false" in gergo) -> "✕"
                    else -> "·"
                }
                // Tool names are cut to 28 characters for the row label, while the detail view
                // keeps up to 500 characters of arguments and 900 of outcome.
                val row = activity.makeRow("$kb  ${account.tool.take(28)}")
                activity.attachDetail(row, "con: ${account.arguments.take(500)}\n\nesito: ${account.outcome.take(900)}")
                ChatBubbleService.setRowText(row, "$kb  ${account.tool.take(28)}")
            }
            6 -> {
                (target as TextView?)?.text = arg as String
            }
            7 -> {
                val activity = target as ChatConfigActivity
                val edit = arg as EditText
                // The choices are the provider keys of ModelCatalog.PROVIDERS, in the iteration
                // order of that map.
                val models = ModelCatalog.PROVIDERS.keys.toTypedArray()
                val builder = activity.dialogBuilder()
                    .setTitle("Dove sta il modello")
                    .setItems(models, ChoiceListener(edit, models, activity, 4))
                builder.setNegativeButton("Annulla", null).showStyled()
            }
            8 -> {
                val activity = target as ChatPersonaActivity
                val file = arg as File
                // The recording file is deleted right after it is read, even when the read failed,
                // so the only lasting copy is the one written to chat_media below.
                val j = runCatching { file.readBytes() }.getOrNull()
                file.delete()
                if (j == null) { activity.runOnUiThread(PersonaUiTask(activity, 2)) }
                else {
                    // The message payload carries the audio bytes inline as Base64 without line
                    // breaks, tagged with the audio/mp4 type.
                    val immagine = JSONObject().put("t", "audio").put("d", Base64.encodeToString(j, Base64.NO_WRAP)).put("mime", "audio/mp4")
                    val now = System.currentTimeMillis()
                    val dir = File(activity.filesDir, "chat_media").apply { mkdirs() }
                    // The file name combines the persona id with the same timestamp given to
                    // MediaSendTask, which ties the stored file to the message sent.
                    val percorso = File(dir, "audio_${activity.persona.id}_$now.m4a")
                    // A failed write is ignored, and the message is still handed off for sending.
                    runCatching { percorso.writeBytes(j) }
                    activity.runOnUiThread(MediaSendTask(activity, immagine, now, percorso, 1))
                }
            }
            9 -> {
                val activity = target as ChatPersonaActivity
                val tv = arg as TextView
                activity.runOnUiThread(TextViewTask(tv, 1))
            }
            10 -> {
                val activity = target as ChatPersonaActivity
                // The list holds the messages still awaiting delivery; their envelope ids are all
                // sent in one status request.
                val attese = arg as ArrayList<AudioMessage>
                val esito = runCatching {
                    val endpoint = activity.persona.odooBase
                    val mioDevice = DeviceKeys.getOrCreateDeviceId(activity)
                    AssistantHelpers.postOdooAction(endpoint,
                        JSONObject().put("action", "stato").put("mittente_device", mioDevice).put("ids", JSONArray(attese.map { it.envelopeId })))
                }
                val risposta: JSONObject? = esito.getOrNull()
                if (risposta != null) {
                    // The response maps each envelope id, as a string key, to an object; only
                    // entries whose consegnata flag is exactly true are counted as delivered.
                    val f = risposta.optJSONObject("stato")
                    if (f != null) {
                        val consegnati = HashSet<Int>()
                        for (attesa in attese) {
                            if (f.optJSONObject(attesa.envelopeId.toString())?.optBoolean("consegnata") == true) { consegnati.add(attesa.envelopeId)
                            }
                        }
                        // The stored chat is rewritten only when at least one message changed
                        // state, so a poll that finds nothing new causes no disk write and no UI
                        // refresh.
                        if (consegnati.isNotEmpty()) {
                            val personaId = activity.persona.id
                            // Only messages sent from this device, still not marked delivered and
                            // whose envelope id was confirmed are replaced through
                            // AudioMessage.copy; every other message passes through unchanged, and
                            // the original order is kept.
                            val nuoviMessaggi = AssistantHelpers.loadPersonaMessages(activity, personaId).map { m -> if (m.fromMe && m.envelopeId in consegnati && !m.delivered) AudioMessage.copy(m, 0, 255) else m }
                            val array = JSONArray()
                            for (m in nuoviMessaggi) array.put(m.toJson())
                            AssistantHelpers.savePersonaChat(activity, "msg|$personaId", array)
                            activity.runOnUiThread(PersonaUiTask(activity, 4))
                        }
                    }
                }
            }
            11 -> {
                val activity = target as ChatPersonaActivity
                val uri = arg as Uri
                // prepareImageForSending returns a path or null; null leads to UI state 5, and a
                // later read failure leads to state 0.
                val src = AppData.prepareImageForSending(activity, uri)
                if (src == null) { activity.runOnUiThread(PersonaUiTask(activity, 5)) }
                else {
                    val j = runCatching { File(src).readBytes() }.getOrNull()
                    if (j == null) { activity.runOnUiThread(PersonaUiTask(activity, 0)) }
                    else {
                        val immagine = JSONObject().put("t", "immagine").put("d", Base64.encodeToString(j, Base64.NO_WRAP)).put("mime", "image/jpeg")
                        val now = System.currentTimeMillis()
                        val dir = File(activity.filesDir, "chat_media").apply { mkdirs() }
                        val percorso = File(dir, "img_${activity.persona.id}_$now.jpg")
                        // copyTo does not overwrite an existing file by default; any failure here
                        // is swallowed, and the Base64 payload is sent regardless.
                        runCatching { File(src).copyTo(percorso) }
                        activity.runOnUiThread(MediaSendTask(activity, immagine, now, percorso, 0))
                    }
                }
            }
            12 -> {
                val et = target as EditText
                val activity = arg as ChatPersonaActivity
                val testo = et.text.toString().trim()
                // Blank or whitespace-only input sends nothing and leaves the field as it is;
                // otherwise the field is cleared before invia is called.
                if (!testo.isBlank()) {
                    et.setText("")
                    val message = JSONObject().put("t", "testo").put("d", testo).toString()
                    val now = System.currentTimeMillis()
                    activity.invia(message, AudioMessage(now, System.currentTimeMillis(), true, testo))
                }
            }
            13 -> {
                val activity = target as ConfigActivity
                val choices = arg as ArrayList<Pair<String, String>>
                val titled = activity.dialogBuilder().setTitle("Parola di sveglia")
                // The dialog shows the second element of each pair, and the listener gets the full
                // list so a tapped index can be mapped back to its pair.
                val etichette = choices.map { it.second }.toTypedArray()
                val builder = titled.setItems(etichette, ItemClickListener(activity, 3, choices))
                builder.setNegativeButton("Annulla", null).showStyled()
            }
            14 -> {
                val activity = target as CreaPostActivity
                val account = arg as OdooAccount
                val categorie = runCatching {
                    // A URL ending in /wp-json/ first loses its trailing slash and then the
                    // /wp-json suffix, so adding the REST path below never doubles it.
                    val base = account.url.trimEnd('/').removeSuffix("/wp-json")
                    // A single request asks for at most 50 categories; no further pages are
                    // fetched.
                    val response = JSONArray(URL("$base/wp-json/wp/v2/categories?per_page=50").openStream().use { it.readBytes() }.toString(Charsets.UTF_8))
                    // Array entries that are not objects are skipped, and each remaining one
                    // becomes an (id, name) pair.
                    buildList { for (i in 0 until response.length()) { val o = response.optJSONObject(i) ?: continue; add(tuples.Pair2(o.optInt("id"), o.optString("name"))) } }
                }.getOrElse { emptyList() }
                activity.runOnUiThread(UiJob(activity, account, categorie, 23))
            }
            15 -> {
                val activity = target as DispositiviActivity
                val device = arg as JSONObject
                val account = AssistantHelpers.primaryConnection(activity) ?: return
                // optInt returns 0 when id is missing or not numeric, so such a device is rejected
                // by the check below.
                val codice = device.optInt("id")
                if (codice <= 0) { activity.showToast("Questo dispositivo non ha un numero") }
                else {
                    activity.showToast("Chiedo un codice nuovo…")
                    thread(block = DeviceCodeTask(activity, account, codice, 0))
                }
            }
            16 -> {
                val et = target as EditText
                val activity = arg as MarvinActivity
                val hint = et.text.toString().trim()
                // Hints shorter than three characters are rejected before any permission check.
                if (hint.length < 3) activity.showToast("Serve una parola di almeno tre lettere")
                else if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // When the microphone permission is missing, it is only requested here;
                    // recording does not start, and the user must trigger the action again after
                    // granting it.
                    activity.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 91)
                } else if (!activity.listening) {
                    activity.listening = true
                    activity.buffers.clear()
                    Thread(Fingerprint(activity, hint, 0)).start()
                }
            }
            17 -> {
                val activity = target as MarvinActivity
                val campioni = arg as List<*>
                // retrainAll returns a count; zero means there was nothing to retrain, so the word
                // list is left as it is.
                if (AppData.retrainAll(activity) == 0) activity.showToast("Niente da rifare")
                else { activity.showWords(AppData.loadLearnedWords(activity).joinToString("\n", transform = SampleFormatter(campioni, 7) as (MarvinWord) -> CharSequence))
                    activity.refresh() }
            }
            18 -> {
                val activity = target as MarvinActivity
                val puleggia = arg as MarvinWord
                val parola = puleggia.word
                // Both the learned word and every sample carrying its label are removed, matched
                // without regard to case, before the model is retrained from what remains.
                AppData.saveLearnedWords(
                    activity, AppData.loadLearnedWords(activity).filterNot { it.word.equals(parola, ignoreCase = true) }
                )
                AppData.saveSamples(
                    activity, ArrayList(AppData.loadSamples(activity).filterNot { it.label.equals(parola, ignoreCase = true) })
                )
                AppData.retrainAll(activity)
                activity.showToast("\"$parola\" tolta")
                activity.refresh()
            }
            19 -> {
                val activity = target as Activity
                val launcher = arg as LinearLayout
                // This works as a toggle: a running bubble is stopped, a missing overlay
                // permission opens the system settings page, and otherwise the bubble is started.
                if (ChatBubbleService.running) AssistantHelpers.stopBubbleService(activity)
                else if (!Settings.canDrawOverlays(activity))
                    activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}")))
                else AssistantHelpers.startBubbleService(activity)
                // The refresh is posted 400 ms later and does not wait for the service to actually
                // change state.
                launcher.postDelayed(UiRefresh(launcher, 7, activity), 400)
            }
            20 -> {
                val activity = target as OdooSetupActivity
                val launcher = arg as LinearLayout
                if (ChatBubbleService.running)
                    AssistantHelpers.stopBubbleService(activity)
                else if (!Settings.canDrawOverlays(activity)) {
                    activity.showStatus("Serve il permesso 'Mostra sopra le altre app'")
                    activity.startActivity(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
                    )
                } else AssistantHelpers.startBubbleService(activity)
                // Same toggle as the branch above, but here a status line is shown before the
                // settings page opens, and the refresh comes from SetupRefresh.
                launcher.postDelayed(SetupRefresh(activity, 1), 400)
            }
            21 -> {
                val activity = target as OdooSetupActivity
                val codice = arg as String
                val client = activity.client
                val capabilities = activity.deviceCapabilities()
                val prefs = (client.store as PrefsStore).prefs
                // The code is trimmed before sending, so pasted leading or trailing spaces do not
                // break pairing.
                val body = JSONObject().put("pairing_code", codice.trim()).put("capabilities", capabilities)
                val result = AgentManager.post(client, "/pair", body)
                val risposta = result.body
                // device_id and token are saved only on a 2xx reply whose body has ok set to true;
                // any other reply leaves the stored values unchanged.
                if (result.code in 200..299 && risposta != null && risposta.optBoolean("ok", false)) {
                    prefs.edit().putInt("device_id", risposta.optInt("device_id")).apply()
                    prefs.edit().putString("token", risposta.optString("token")).apply()
                }
                // The UI refresh runs in every case and receives the whole result, success or not.
                activity.runOnUiThread(UiRefresh(result, 10, activity))
            }
            22 -> {
                val activity = target as ReelActivity
                val loader = arg as ReelLoader
                // A failure while collecting pending posts gives an empty list, so the UI task
                // gets a list in every case.
                val nuovi = runCatching { loader.collectPendingPosts() }.getOrElse { emptyList<Any?>() }
                activity.runOnUiThread(UiJob(nuovi, activity, loader, 24))
            }
            23 -> {
                val activity = target as RubricaActivity
                val account = arg as OdooAccount
                val esito = runCatching {
                    // The contact search asks for at most 100 partners sorted by name, with a
                    // 90000 ms timeout.
                    OdooClient.callTool(account.url, account.apiKey, "search_partners", JSONObject().put("limit", 100).put("order", "name asc"), 90000)
                }
                // On failure the exception goes through w8.a_2.h instead, so kind 12 of the
                // callback handles both outcomes.
                activity.runOnUiThread(UiRefresh(esito.getOrElse { w8.a_2.h(it) }, 12, activity))
            }
            24 -> {
                val activity = target as RubricaActivity
                val nome = arg as String
                // Only an informational dialog is shown; no chat is opened or created.
                activity.dialogBuilder()
                    .setTitle(nome)
                    .setMessage("La chat con una persona non esiste ancora: le chiavi cifrate del telefono ci sono gia' (le trovi in Chat → PeopleChat), ma scrivere e ricevere messaggi non e' stato ancora costruito.")
                    .setPositiveButton("Ho capito", null)
                    .showStyled()
            }
            else -> {
                val activity = target as SeguitiActivity
                val canale = arg as ChannelInfo
                // The key is dropped from the cached followed set only when the server answers ok;
                // any exception is swallowed.
                runCatching {
                    val chiave = canale.key
                    if (AppData.socialFeed(activity, "smetti-di-seguire", JSONObject().put("chiave", chiave)).optBoolean("ok")) AppData.followedKeys?.remove(chiave)
                }
                // The followed list refreshes whether or not the unfollow succeeded.
                activity.runOnUiThread(FollowedRefresh(activity, 4))
            }
        }
    }
}
