/*
 * Gathers the app's shared helpers: authenticated HTTP calls to WordPress-style sites with renewal
 * of a rejected user code, a small on-disk cache for pages and icons, feed calls made through
 * McpClient, camera frame capture, LAN, ONVIF and Bluetooth GATT probes, a cosine-based word model
 * trainer, and builders for views and small bitmaps. Nearly all logic sits in the companion
 * object, and the two instance methods are reached through instance or sharedInstance. Site calls
 * go through send, which wraps request, renews the credentials once on rejection and saves the
 * renewed connection. Page fetches pass through fetchCached, which reads and writes cache files
 * named by sha1Hex of the URL. Learned words and fingerprint samples are stored in
 * SharedPreferences and a JSON file, and trainModel builds the models kept there.
 */
package app.ui

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.media.MediaPlayer
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telravan.assistant.odoo.BachecaActivity
import com.telravan.assistant.odoo.ChatBubbleService
import app.social.SocialNonCollegatoException as UserMessageException
import app.ui.ChannelInfo as FollowedChannel
import app.ui.Clip as CommentItem
import app.ui.MessageException as CredentialsExpiredException
import eu.workingwithweb.sowai.R
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.sqrt

/**
 * The class has no fields of its own; all mutable state is in the companion and is shared across
 * the whole process.
 */
class SowayUtils {
    /**
     * Asks one host for ONVIF device information, trying ports in order until one reply carries a
     * Manufacturer or Model tag; the result always has "ip" and an "onvif" flag.
     */
    fun probeOnvif(f: JSONObject): JSONObject {
        val ip = f.optString("ip")
        require(ip.isNotEmpty()) { "serve 'ip'" }
        val porteOpt = f.optJSONArray("porte")
        // With no "porte" array, the defaults 80, 8080, 2020 and 8000 are probed in that order; a
        // non-integer entry in a given array throws before any probe runs.
        val porte = if (porteOpt != null) (0 until porteOpt.length()).map { porteOpt.getInt(it) }
            else listOf(80, 8080, 2020, 8000)
        // Only the last failure message is kept, cut to 120 characters; a port that answers
        // without either tag leaves it as it was.
        var ultimo: String? = null
        for (p in porte) {
            try {
                val xml = onvifDeviceInfo("http://$ip:$p/onvif/device_service")
                val manufacturer = xmlTagValue(xml, "Manufacturer")
                val model = xmlTagValue(xml, "Model")
                if (manufacturer != null || model != null)
                    // The first port that matches ends the loop, so later ports are never
                    // contacted.
                    return JSONObject().put("ip", ip).put("porta", p).put("onvif", true)
                        .put("Manufacturer", manufacturer).put("Model", model)
                        .put("FirmwareVersion", xmlTagValue(xml, "FirmwareVersion"))
                        .put("SerialNumber", xmlTagValue(xml, "SerialNumber"))
            } catch (e: Exception) { ultimo = e.message?.take(120) }
        }
        // Reached when no port matched; errore stays null if every reply parsed but lacked both
        // tags.
        return JSONObject().put("ip", ip).put("onvif", false).put("errore", ultimo)
    }

    /**
     * Returns JPEG data URIs, at most 16, and an empty list when camera permission, the camera
     * service or any camera id is missing; fewer frames than asked are returned when grabs fail or
     * the wait times out.
     */
    fun captureFrames(context: Context, n: Int, intervalloMs: Int): List<String> {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED) return emptyList()
        // se l'anteprima e' gia' accesa si prendono i fotogrammi dalla sua
        // superficie, senza aprire la camera
        val vivo = CameraPreview.instance
        // With a preview already showing, frames come from its view and no camera is opened, so
        // intervalloMs is not used on this path.
        if (vivo != null) {
            val raw = ArrayList<String>(n)
            repeat(n.coerceIn(1, 16)) { i ->
                val uri = runCatching {
                    val lato = 768
                    // The height keeps the view's aspect at a width of 768: a 1080 by 1920 view
                    // gives 1920 * 768 / 1080 = 1365; maxOf(width, 1) avoids a division by zero
                    // before layout.
                    val b = vivo.getBitmap(lato, vivo.height * lato / maxOf(vivo.width, 1))
                    if (b == null) null else {
                        val bos = ByteArrayOutputStream()
                        // The grabbed bitmap is recycled as soon as it is compressed, since each
                        // loop pass makes a new one.
                        b.compress(Bitmap.CompressFormat.JPEG, 75, bos); b.recycle()
                        "data:image/jpeg;base64," + Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
                    }
                }.getOrNull()
                // A failed grab is skipped rather than retried, so the list can come back shorter.
                uri?.let { raw.add(it) }
                // breve pausa perche' cambi il fotogramma
                if (i < n - 1) Thread.sleep(80)
            }
            return raw
        }
        // The camera path clamps both inputs: 0 frames becomes 1, and a 20 ms interval becomes 100
        // ms.
        val conta = n.coerceIn(1, 16)
        val pausa = intervalloMs.coerceIn(100, 10000)
        val mgr = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            ?: return emptyList()
        // prima la camera frontale, altrimenti la prima disponibile
        val camera = runCatching {
            // A front-facing lens is preferred; any error while listing or reading characteristics
            // makes the method return an empty list.
            val elenco = mgr.cameraIdList
            elenco.firstOrNull {
                mgr.getCameraCharacteristics(it)
                    .get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT
            } ?: elenco.firstOrNull()
        }.getOrNull() ?: return emptyList()

        // Camera callbacks run on this dedicated thread so that the calling thread can block on
        // the latch without stalling them.
        val thread = HandlerThread("fotogrammi").apply { start() }
        val handler = Handler(thread.looper)
        val out = ArrayList<String>(conta)
        // Counted down once: by the listener when enough frames are collected, or by any failure
        // callback so the wait ends early.
        val fatto = CountDownLatch(1)
        var dev: CameraDevice? = null
        // The reader holds at most two images; acquireLatestImage below drops older ones, so a
        // slow conversion can skip frames.
        val reader = ImageReader.newInstance(768, 576, ImageFormat.JPEG, 2)
        runCatching {
            mgr.openCamera(camera, object : CameraDevice.StateCallback() {
                override fun onOpened(d: CameraDevice) {
                    dev = d
                    runCatching {
                        reader.setOnImageAvailableListener({ r ->
                            runCatching {
                                r.acquireLatestImage()?.use { img ->
                                    val buf = img.planes[0].buffer
                                    // Plane 0 of a JPEG image holds the whole compressed file; it
                                    // is copied out before use closes the image.
                                    val bytes = ByteArray(buf.remaining()); buf.get(bytes)
                                    jpegBytesToDataUri(bytes)?.let { out.add(it) }
                                }
                            }
                            // Checked after every image, even when conversion failed, so the latch
                            // opens only once conta data URIs exist.
                            if (out.size >= conta) fatto.countDown()
                        }, handler)
                        // The request targets only the reader's surface, so each capture produces
                        // one JPEG image, with continuous autofocus.
                        val requestB = d.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                            addTarget(reader.surface)
                            set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                        }
                        @Suppress("DEPRECATION")
                        d.createCaptureSession(listOf(reader.surface), object : CameraCaptureSession.StateCallback() {
                            // Captures start here because a session must be configured before
                            // capture can be called.
                            override fun onConfigured(s: CameraCaptureSession) {
                                var scattati = 0
                                val schedB = object : Runnable {
                                    override fun run() {
                                        // scattati counts requests issued, not images received, so
                                        // a failed capture still uses up one of the conta slots.
                                        if (scattati >= conta) return
                                        runCatching { s.capture(requestB.build(), null, handler) }
                                        scattati++
                                        if (scattati < conta) handler.postDelayed(this, pausa.toLong())
                                    }
                                }
                                // The first capture fires at once and the rest every pausa ms: 3
                                // frames at 500 ms go out at 0, 500 and 1000 ms.
                                schedB.run()
                            }
                            override fun onConfigureFailed(s: CameraCaptureSession) { fatto.countDown() }
                        }, handler)
                    }.onFailure { fatto.countDown() }
                }
                override fun onDisconnected(d: CameraDevice) { fatto.countDown() }
                override fun onError(d: CameraDevice, error: Int) { fatto.countDown() }
            }, handler)
        }.onFailure { fatto.countDown() }

        // The wait covers the last capture at (conta - 1) * pausa plus 2.5 s of slack: 4 frames at
        // 500 ms wait at most 1500 + 2500 = 4000 ms, after which whatever arrived is returned.
        runCatching { fatto.await((conta - 1).toLong() * pausa + 2500L, TimeUnit.MILLISECONDS) }
        // Device, reader and thread are released in this order, each guarded so that one failure
        // does not skip the others.
        runCatching { dev?.close() }
        runCatching { reader.close() }
        runCatching { thread.quitSafely() }
        return out
    }

    /**
     * Posts a SOAP 1.2 GetDeviceInformation envelope with no credentials and returns the raw XML
     * reply; a non-2xx status makes inputStream throw, which probeOnvif records as that port's
     * error.
     */
    fun onvifDeviceInfo(endpoint: String): String {
        val con = URL(endpoint).openConnection() as HttpURLConnection
        con.requestMethod = "POST"
        con.connectTimeout = 6000
        con.readTimeout = 6000
        con.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8")
        // The user agent is built once per process and stored in AssistantHelpers.userAgent: the
        // WebView default plus an app suffix, or a fixed mobile browser string when there is no
        // context or the default is blank.
        var agente = AssistantHelpers.userAgent
        if (agente == null) {
            val contesto = AssistantHelpers.appContext
            val predefinito = if (contesto != null)
                runCatching { WebSettings.getDefaultUserAgent(contesto) }.getOrNull() else null
            agente = if (predefinito != null && !predefinito.isBlank()) "$predefinito SoWay/1.0"
                else "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0"
            AssistantHelpers.userAgent = agente
        }
        con.setRequestProperty("User-Agent", agente)
        // doOutput must be set before outputStream is opened, or the body cannot be written.
        con.doOutput = true
        con.outputStream.use { os ->
            os.write(
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\">" +
                    "<s:Body xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\">" +
                    "<tds:GetDeviceInformation/></s:Body></s:Envelope>").toByteArray(Charsets.UTF_8)
            )
        }
        return con.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    companion object {
        /**
         * Current player and its stop callback, both cleared by stopPlayback.
         */
        var mediaPlayer: MediaPlayer? = null
        var onStop: (() -> Unit)? = null
        /**
         * Channel lists looked up by showFollowedIcons with keys produced by normalizeKey;
         * volatile so that a map published from another thread is seen by the UI thread.
         */
        @JvmField
        @Volatile
        var iconsByKey: HashMap<String, List<FollowedChannel>>? = null
        /**
         * Replaced as a whole by loadFollowed and grown by follow; null until the followed list
         * has been loaded once.
         */
        @JvmField
        @Volatile
        var followedKeys: HashSet<String>? = null
        /**
         * Two separate instances; neither carries state, so either serves for the instance
         * methods.
         */
        @JvmField
        val instance = SowayUtils()
        val sharedInstance = SowayUtils()

        /**
         * Reads the whole file and encodes it as it is, with no resizing or re-encoding; the
         * prefix always says JPEG, and null is returned if reading fails.
         */
        @JvmStatic
        fun imageFileToDataUri(s: String): String? = runCatching {
            "data:image/jpeg;base64," +
                Base64.encodeToString(File(s).readBytes(), Base64.NO_WRAP)
        }.getOrNull()

        /**
         * Decodes, shrinks the longer side to 768 and re-encodes at JPEG quality 75: 1920 by 1080
         * gives a scale of 0.4 and 768 by 432; smaller images keep their size.
         */
        @JvmStatic
        fun jpegBytesToDataUri(bytes: ByteArray): String? {
            return runCatching {
                // The return inside runCatching leaves the whole function, so undecodable bytes
                // give null.
                var bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
                val lato = 768
                if (maxOf(bmp.width, bmp.height) > lato) {
                    val s = lato.toFloat() / maxOf(bmp.width, bmp.height)
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height,
                        Matrix().apply { postScale(s, s) }, true)
                }
                val out = ByteArrayOutputStream()
                bmp.compress(Bitmap.CompressFormat.JPEG, 75, out)
                "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
            }.getOrNull()
        }

        /**
         * Returns the icon for chiave, downloading it once and keeping it as icone/<chiave>.jpg in
         * filesDir; a blank URL or any failure gives null.
         */
        @JvmStatic
        fun loadIcon(ctx: Context, url: String, chiave: String): Bitmap? {
            if (url.isBlank()) return null
            val cartella = File(ctx.filesDir, "icone")
            cartella.mkdirs()
            val nome = File(cartella, "$chiave.jpg")
            // A stored file is used with no expiry check, so a changed remote icon is not fetched
            // again.
            if (nome.exists()) return runCatching { BitmapFactory.decodeFile(nome.absolutePath) }
                .getOrNull()
            return runCatching {
                val con = URL(url).openConnection() as HttpURLConnection
                con.connectTimeout = 12000
                con.readTimeout = 25000
                con.instanceFollowRedirects = true
                var agente = AssistantHelpers.userAgent
                if (agente == null) {
                    val contesto = AssistantHelpers.appContext
                    val predefinito = if (contesto != null)
                        runCatching { WebSettings.getDefaultUserAgent(contesto) }.getOrNull() else null
                    agente = if (predefinito != null && !predefinito.isBlank()) "$predefinito SoWay/1.0"
                        else "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0"
                    AssistantHelpers.userAgent = agente
                }
                con.setRequestProperty("User-Agent", agente)
                // An undecodable body returns null before any file is written, so no broken cache
                // entry is left behind.
                val bmp = con.inputStream.use { ins -> BitmapFactory.decodeStream(ins) } ?: return null
                FileOutputStream(nome).use { os ->
                    bmp.compress(Bitmap.CompressFormat.JPEG, 88, os)
                }
                // The bitmap returned is the decoded download, not the JPEG re-read from disk.
                bmp
            }.getOrNull()
        }

        /**
         * Converts dp to pixels, truncating: 22 dp at density 2.75 gives 60.5 and so 60.
         */
        @JvmStatic
        @JvmName("dpToPx")
        fun dp(activity: Activity, valore: Int): Int =
            (valore * activity.resources.displayMetrics.density).toInt()

        /**
         * Loads the learned wake words with their models; any unexpected error gives an empty
         * list.
         */
        @JvmStatic
        fun loadLearnedWords(context: Context): List<LearnedWord> {
            return runCatching {
                val parole = context.getSharedPreferences("soway_marvin", 0).getString("parole", null)
                // Without a "parole" list the older single-word keys are read; saveLearnedWords
                // removes those keys when it writes the list.
                if (parole == null) {
                    // formato vecchio: una sola parola con la sua testa
                    val parola = context.getSharedPreferences("soway_marvin", 0).getString("parola", "") ?: ""
                    val testa = context.getSharedPreferences("soway_marvin", 0).getString("testa", null)
                    val modello = if (testa != null) AssistantHelpers.voiceProfileFromJson(JSONObject(testa)) else null
                    // The legacy word counts only if it is non-blank and its model parses.
                    return if (!parola.isBlank() && modello != null) listOf(LearnedWord(parola, modello))
                        else emptyList()
                }
                val array = JSONArray(parole)
                (0 until array.length()).mapNotNull { indice ->
                    val voce = array.getJSONObject(indice)
                    // An entry whose model parseModel rejects is dropped, but a missing field
                    // throws and the whole load returns an empty list.
                    val modello = AssistantHelpers.voiceProfileFromJson(voce.getJSONObject("testa"))
                    if (modello != null) LearnedWord(voce.getString("parola"), modello) else null
                }
            }.getOrElse { emptyList() }
        }

        /**
         * Fetches the followed channels, refreshes the saved copy on success and falls back to
         * that copy otherwise; it also replaces followedKeys with the keys seen.
         */
        @JvmStatic
        fun loadFollowed(ctx: Context): List<FollowedChannel> {
            val risultato = runCatching { socialFeed(ctx, "seguiti", JSONObject()) }
            val risposta = risultato.getOrNull()
            var array: JSONArray? = null
            // A reply counts only if it has a "seguiti" array; socialFeed returns an empty object
            // on most failures, which takes the fallback branch.
            if (risposta?.optJSONArray("seguiti") != null) {
                // The cache key includes the connection URL, so different accounts keep separate
                // copies.
                AssistantHelpers.saveTranscript(ctx, "seguiti|" + sowayConnection(ctx).url, risposta.toString())
                array = risposta.optJSONArray("seguiti")
            } else {
                // senza risposta si usa l'ultima copia salvata
                val salvato = AssistantHelpers.readCachedText(ctx, "seguiti|" + sowayConnection(ctx).url)
                if (salvato != null) {
                    array = runCatching { JSONObject(salvato).optJSONArray("seguiti") }.getOrNull()
                }
                // The original failure is rethrown only when there is no usable saved copy either.
                if (array == null) risultato.exceptionOrNull()?.let { throw it }
            }
            if (array == null) return emptyList()
            val lista = ArrayList<FollowedChannel>(array.length())
            val chiavi = HashSet<String>()
            for (i in 0 until array.length()) {
                val voce = array.optJSONObject(i) ?: continue
                val chiave = voce.optString("chiave")
                // Entries without a key are skipped entirely and do not enter followedKeys.
                if (chiave.isBlank()) continue
                chiavi.add(chiave)
                var nome = voce.optString("nome")
                if (nome.isBlank()) nome = "Senza nome"
                val icona = voce.optString("icona")
                val sito = voce.optString("sito")
                lista.add(FollowedChannel(chiave, nome, icona, sito,
                    voce.optBoolean("nel_feed", true), voce.optBoolean("aggiornamenti", true)))
            }
            followedKeys = chiavi
            return lista
        }

        /**
         * Calls a site tool, using the URL and method that toolParameters reports, so each call
         * costs one extra manifest request first.
         */
        @JvmStatic
        @JvmName("callToolApi")
        fun callTool(f: Connection, nome: String, dati: JSONObject): String {
            val strumento = toolParameters(f, nome)
            var url = strumento.optString("url")
            // With no URL in the tool description, the default is the API base plus "/v1/" and the
            // tool name.
            if (url.isBlank()) url = apiBase(f.url) + "/v1/" + nome
            val primo = strumento.optJSONArray("metodi")?.optString(0)
            // Only the first listed method is used and is upper-cased; with no "metodi" list the
            // call is a POST.
            val metodo = if (primo != null) primo.uppercase() else "POST"
            // Copied through its string form so that removing keys below leaves the caller's
            // object untouched.
            val parametri = JSONObject(dati.toString())
            // i segnaposto {nome} nell'url si riempiono con i parametri omonimi
            for (segnaposto in Regex("\\{([a-zA-Z_]+)\\}").findAll(url)) {
                val chiave = segnaposto.groupValues[1]
                val valore = parametri.opt(chiave)?.toString()
                // A placeholder without a matching parameter stays in the URL as literal text.
                if (valore != null) {
                    url = url.replace(segnaposto.value, URLEncoder.encode(valore, "UTF-8"))
                    parametri.remove(chiave)
                }
            }
            // Credential-like keys are stripped so that a caller cannot override them; the
            // connection's own user_code always replaces them.
            for (chiave in listOf("user_code", "token", "api_key", "apikey", "bearer", "access_token")) {
                parametri.remove(chiave)
            }
            parametri.put("user_code", f.userCode)
            // Only GET and DELETE send the parameters as a query string; every other method posts
            // them as a JSON body.
            if (metodo != "GET" && metodo != "DELETE") return send(f, url, metodo, parametri)
            val query = StringBuilder()
            for (chiave in parametri.keys()) {
                if (query.isNotEmpty()) query.append('&')
                query.append(URLEncoder.encode(chiave, "UTF-8"))
                query.append('=')
                query.append(URLEncoder.encode(parametri.opt(chiave)?.toString() ?: "", "UTF-8"))
            }
            // Appends with "&" when the URL already has a query, e.g. "/x?a=1" gains
            // "&q=x&user_code=...".
            val separatore = if (url.contains('?')) "&" else "?"
            return send(f, url + separatore + query, metodo)
        }

        /**
         * Reads stored fingerprint samples; a missing file or any parse error gives an empty list.
         */
        @JvmStatic
        @JvmName("loadMarvinExamples")
        fun loadSamples(context: Context): List<FingerprintSample> {
            return runCatching {
                val file = File(context.filesDir, "marvin_esempi.json")
                if (!file.exists()) return emptyList()
                val array = JSONArray(file.readText())
                (0 until array.length()).map { indice ->
                    val voce = array.getJSONObject(indice)
                    val valori = voce.getJSONArray("v")
                    val vettore = FloatArray(valori.length()) { valori.getDouble(it).toFloat() }
                    var etichetta: String
                    // Samples saved by saveSamples always carry "q"; older ones only say "si",
                    // which is mapped to the first learned word, or "Marvin" if there is none.
                    if (voce.has("q")) {
                        etichetta = voce.getString("q")
                    } else {
                        // A sample with neither label ends up blank, and trainModel treats blank
                        // labels as background examples.
                        etichetta = ""
                        if (voce.optBoolean("si")) {
                            etichetta = loadLearnedWords(context).firstOrNull()?.word ?: ""
                            if (etichetta.isBlank()) etichetta = "Marvin"
                        }
                    }
                    FingerprintSample(vettore, etichetta)
                }
            }.getOrElse { emptyList() }
        }

        /**
         * Fills ui with up to three avatars of followed channels that match the given source or
         * article host, plus a "+N" label for the rest; the layout is always cleared first.
         */
        @JvmStatic
        fun showFollowedIcons(a: Activity, ui: LinearLayout, ruota: String, articolo: String) {
            ui.removeAllViews()
            val loghi = iconsByKey ?: return
            val host = runCatching { (Uri.parse(articolo).host ?: "").removePrefix("www.") }
                .getOrElse { "" }
            val lista = listOf(normalizeKey(ruota),
                normalizeKey(host),
                normalizeKey(host.substringBefore('.', host)))
                .filter { !it.isBlank() }
                .firstNotNullOfOrNull { loghi[it] } ?: return
            // Avatars are drawn by AssistantHelpers.avatarBitmap at 22 dp and every one opens
            // BachecaActivity on tap.
            for (ch in lista.take(3)) {
                val img = ImageView(a)
                img.setImageBitmap(
                    AssistantHelpers.avatarBitmap(dp(a, 22), ch.name, ch.key, ""))
                img.isClickable = true
                img.setOnClickListener { a.startActivity(Intent(a, BachecaActivity::class.java)) }
                ui.addView(img, LinearLayout.LayoutParams(dp(a, 22), dp(a, 22)).apply {
                    topMargin = dp(a, 3); gravity = Gravity.CENTER_HORIZONTAL
                })
            }
            // For five matches three avatars are shown and the label reads "+2".
            if (lista.size > 3) {
                val piu = TextView(a)
                piu.text = "+${lista.size - 3}"
                piu.textSize = 8f
                piu.setTextColor(AppTheme.muted)
                piu.gravity = Gravity.CENTER
                piu.isClickable = true
                piu.setOnClickListener { a.startActivity(Intent(a, BachecaActivity::class.java)) }
                ui.addView(piu, LinearLayout.LayoutParams(-1, -2).apply {
                    topMargin = dp(a, 2)
                })
            }
        }

        /**
         * Each step is guarded so that a player in a bad state still ends up released and cleared;
         * the callback runs at most once, since it is cleared after use.
         */
        @JvmStatic
        fun stopPlayback() {
            runCatching { mediaPlayer?.stop() }
            runCatching { mediaPlayer?.release() }
            mediaPlayer = null
            onStop?.invoke()
            onStop = null
        }

        /**
         * Performs one authenticated call and returns the body on 2xx; other statuses become
         * exceptions, and r marks a call to the refresh endpoint so a rejection there is not
         * treated as an expired user code.
         */
        fun request(q3: Connection, s0: String, s1: String, body: JSONObject?, r: Boolean): String {
            val url = URL(s0).openConnection() as HttpURLConnection
            url.requestMethod = s1
            url.connectTimeout = 15000
            url.readTimeout = 90000
            url.setRequestProperty("Authorization", "Bearer ${q3.bearerToken}")
            url.setRequestProperty("X-User-Code", q3.userCode)
            url.setRequestProperty("Accept", "application/json")
            var agente = AssistantHelpers.userAgent
            if (agente == null) {
                val contesto = AssistantHelpers.appContext
                val predefinito = if (contesto != null)
                    runCatching { WebSettings.getDefaultUserAgent(contesto) }.getOrNull() else null
                agente = if (predefinito != null && !predefinito.isBlank()) "$predefinito SoWay/1.0"
                    else "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0"
                AssistantHelpers.userAgent = agente
            }
            url.setRequestProperty("User-Agent", agente)
            // A body switches the request to output with a JSON content type; with no body nothing
            // is written.
            if (body != null) {
                url.doOutput = true
                url.setRequestProperty("Content-Type", "application/json")
                url.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            // Reading responseCode sends the request; for non-2xx the error stream is read, and a
            // missing one gives empty text.
            val code = url.responseCode
            val testo = (if (code in 200..299) url.inputStream else url.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            url.disconnect()
            // On a refresh call, 401 and 403 both mean the refresh key was refused, which send
            // treats as one failed renewal attempt.
            if (r && (code == 401 || code == 403))
                throw RuntimeException("${q3.name}: la chiave di rinnovo non e' valida.")
            // A 403 shows the server's "messaggio", or else its "error", as a user message,
            // falling back to a generic refusal text.
            if (code == 403) {
                var messaggio = "Il sito ${q3.name} nega questa operazione."
                var codice = ""
                var livello = 0
                try {
                    val j = JSONObject(testo)
                    var m = j.optString("messaggio")
                    if (m.isBlank()) m = j.optString("error")
                    if (!m.isBlank()) messaggio = m
                    codice = j.optString("codice")
                    livello = j.optInt("livello_richiesto", 0)
                } catch (_: Exception) {}
                throw UserMessageException(messaggio)
            }
            // Only this exception type makes send attempt credential renewal.
            if (code == 401)
                throw CredentialsRejectedException(
                    "Il sito ${q3.name} ha rifiutato le credenziali (il codice utente cambia ogni giorno: rimettilo dalla pagina del plugin, oppure incolla la chiave di rinnovo in Connetti e ci pensa l'app)."
                )
            if (code !in 200..299)
                // Other failures carry the status and the first 160 characters of the body.
                throw RuntimeException("${q3.name}: HTTP $code ${testo.take(160)}")
            return testo
        }

        /**
         * Looks up a user by slug through the WordPress REST users endpoint and returns the first
         * id above zero, or null when nothing matches.
         */
        @JvmStatic
        fun findUserId(q3: Connection, slug: String): Int? {
            val risposta = send(q3,
                q3.url.trimEnd('/') + "/wp-json/wp/v2/users?slug=" + URLEncoder.encode(slug, "UTF-8"))
            val lista = JSONArray(risposta)
            return if (lista.length() > 0) lista.getJSONObject(0).optInt("id").takeIf { it > 0 }
                else null
        }

        /**
         * Sends new feed and notification flags for one followed key, including only the flags
         * that are not null; the server's "ok" value is read but not returned.
         */
        @JvmStatic
        fun updateFollow(a: Context, chiave: String, nel_feed: Boolean? = null, aggiornamenti: Boolean? = null) {
            val dati = JSONObject().put("chiave", chiave)
            if (nel_feed != null) dati.put("nel_feed", nel_feed)
            if (aggiornamenti != null) dati.put("aggiornamenti", aggiornamenti)
            socialFeed(a, "imposta-seguito", dati).optBoolean("ok")
        }

        /**
         * Reads the cache file named by sha1Hex of the URL: header lines, then a blank line, then
         * the body; no file or no blank line gives null.
         */
        @JvmStatic
        fun readCachedPage(context: Context, url: String): CachedPage? {
            return runCatching {
                val dir = File(context.cacheDir, "rete").apply { mkdirs() }
                val f = File(dir, sha1Hex(url)); if (!f.exists()) return null
                val h = f.readText().split("\n", limit = 5); if (h.size < 5 || h[3].isNotEmpty()) return null
                // A missing or non-numeric timestamp becomes 0, which fetchCached always treats as
                // stale.
                CachedPage(h[0].toLongOrNull() ?: 0L, h[4], h[1], h[2])
            }.getOrNull()
        }

        /**
         * Builds a rounded chip with an icon and an optional label, colored by attivo; the caller
         * adds it to a horizontal row.
         */
        fun toggleChip(a: Activity, attivo: Boolean, icona: Int, etichetta: String, margine: Int, onTap: () -> Unit): LinearLayout {
            val b = LinearLayout(a).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                background = GradientDrawable().apply {
                    cornerRadius = dp(a, 12).toFloat()
                    setColor(if (attivo) AppTheme.accent else AppTheme.chip)
                }
                // Icon-only chips get 8 dp on both sides; with a label the right side gets 9 dp
                // against 7 on the left to balance the text.
                setPadding(dp(a, if (etichetta.isBlank()) 8 else 7), dp(a, 5), dp(a, if (etichetta.isBlank()) 8 else 9), dp(a, 5))
                isClickable = true
            }
            b.addView(ImageView(a).apply {
                setImageResource(icona)
                setColorFilter(if (attivo) AppTheme.onAccent else AppTheme.muted)
            }, LinearLayout.LayoutParams(dp(a, 16), dp(a, 16)))
            if (!etichetta.isBlank()) b.addView(TextView(a).apply {
                text = etichetta; textSize = 9.5f; maxLines = 1
                setTextColor(if (attivo) AppTheme.onAccent else AppTheme.muted)
                setPadding(dp(a, 5), 0, 0, 0)
            })
            b.setOnClickListener { onTap() }
            // The left margin is applied through marginStart so the chip can sit next to others in
            // the same row.
            b.layoutParams = LinearLayout.LayoutParams(-2, -2).apply { marginStart = margine }
            return b
        }

        /**
         * Downloads and stores the site's round logo once; it returns early when logo_<key>.png
         * already exists.
         */
        @JvmStatic
        fun fetchSiteLogo(context: Context, f: Connection) {
            if (cachedIcon(context, "logo_${f.key}.png") != null) return
            val base = f.url.trimEnd('/').removeSuffix("/wp-json")
            val logo = runCatching {
                val c = URL("$base/wp-json/").openConnection() as HttpURLConnection
                c.connectTimeout = 10000
                c.readTimeout = 15000
                var agente = AssistantHelpers.userAgent
                if (agente == null) {
                    val contesto = AssistantHelpers.appContext
                    val predefinito = if (contesto != null)
                        runCatching { WebSettings.getDefaultUserAgent(contesto) }.getOrNull() else null
                    agente = if (predefinito != null && !predefinito.isBlank()) "$predefinito SoWay/1.0"
                        else "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0"
                    AssistantHelpers.userAgent = agente
                }
                c.setRequestProperty("User-Agent", agente)
                c.setRequestProperty("Accept", "application/json")
                val raw = c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                // An empty icon URL, or any network or parse failure, gives "", and nothing more
                // happens.
                JSONObject(raw).optString("site_icon_url")
            }.getOrNull() ?: ""
            if (logo.isBlank()) return
            loadSiteLogo(context, logo, f.key)
        }

        /**
         * Like loadIcon, but the image is cut to a 96 px circle and kept as a PNG so the corners
         * stay transparent.
         */
        fun loadSiteLogo(context: Context, url: String, chiave: String): Bitmap? {
            if (url.isBlank()) return null
            val f = File(File(context.filesDir, "icone").apply { mkdirs() }, "logo_$chiave.png")
            if (f.exists()) return runCatching { BitmapFactory.decodeFile(f.absolutePath) }.getOrNull()
            return runCatching {
                val c = URL(url).openConnection() as HttpURLConnection
                c.connectTimeout = 12000
                c.readTimeout = 20000
                var agente = AssistantHelpers.userAgent
                if (agente == null) {
                    val contesto = AssistantHelpers.appContext
                    val predefinito = if (contesto != null)
                        runCatching { WebSettings.getDefaultUserAgent(contesto) }.getOrNull() else null
                    agente = if (predefinito != null && !predefinito.isBlank()) "$predefinito SoWay/1.0"
                        else "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0"
                    AssistantHelpers.userAgent = agente
                }
                c.setRequestProperty("User-Agent", agente)
                val raw = c.inputStream.use { BitmapFactory.decodeStream(it) } ?: return null
                // circleCrop makes a new bitmap, so the download is recycled here; the saved and
                // returned bitmap is the round one.
                val rot = circleCrop(raw, 96); raw.recycle()
                FileOutputStream(f).use { rot.compress(Bitmap.CompressFormat.PNG, 95, it) }
                rot
            }.getOrNull()
        }

        /**
         * Posts dati plus an "action" field to the follow-management route; a reply that is not a
         * JSON object throws.
         */
        @JvmStatic
        fun manageFollow(f: Connection, azione: String, dati: JSONObject): JSONObject {
            val risposta = send(f, f.url.trimEnd('/') + "/wp-json/wp-gpt/v1/manage-follow", "POST",
                JSONObject(dati.toString()).put("action", azione))
            return JSONObject(risposta)
        }

        /**
         * Asks for the tools manifest with the user code in the query; send rewrites that code if
         * it has to renew it.
         */
        @JvmStatic
        fun toolsManifest(q: Connection): JSONObject = JSONObject(send(q,
            apiBase(q.url) + "/v1/tools-manifest?user_code=" + URLEncoder.encode(q.userCode, "UTF-8")))

        /**
         * Element-wise a minus b over the length of a; b must be at least as long.
         */
        fun subtract(a: FloatArray, b: FloatArray) = FloatArray(a.size) { a[it] - b[it] }

        /**
         * Returns the text of the first element whose tag contains name, ignoring any prefix:
         * "<tds:Model>X</tds:Model>" gives "X"; text that contains markup does not match.
         */
        fun xmlTagValue(xml: String, name: String): String? {
            val m = Pattern.compile("<[^>]*" + name + "[^>]*>([^<]*)</[^>]*" + name + ">")
                .matcher(xml)
            return if (m.find()) m.group(1) else null
        }

        /**
         * Returns the manifest's description of one tool, or an empty object when the reply has no
         * "tool", so callTool then falls back to its defaults.
         */
        @JvmStatic
        fun toolParameters(q: Connection, nome: String): JSONObject {
            val risposta = send(q, apiBase(q.url) +
                "/v1/tools-manifest?user_code=" + URLEncoder.encode(q.userCode, "UTF-8") +
                "&action=scopri-parametri-dei-tool&tool=" + URLEncoder.encode(nome, "UTF-8"))
            return JSONObject(risposta).optJSONObject("tool") ?: JSONObject()
        }

        /**
         * Decodes a picked image, shrinks its longer side to 1024, writes a JPEG at quality 85 to
         * the cache dir and returns its path, or null on failure.
         */
        @JvmStatic
        fun prepareImageForSending(context: Context, sorgente: Uri): String? {
            return runCatching {
                val originale = context.contentResolver.openInputStream(sorgente)
                    ?.use { BitmapFactory.decodeStream(it) } ?: return null
                val lato = 1024
                val s = lato.toFloat() / maxOf(originale.width, originale.height)
                // 4000 by 3000 gives a scale of 0.256 and 1024 by 768; the sizes are kept at least
                // 1 so a very thin image still scales.
                val ridotta = if (maxOf(originale.width, originale.height) <= lato) originale
                    else Bitmap.createScaledBitmap(originale,
                        (originale.width * s).toInt().coerceAtLeast(1),
                        (originale.height * s).toInt().coerceAtLeast(1), true)
                // The name carries the current time in milliseconds so that successive images do
                // not overwrite each other.
                val out = File(context.cacheDir, "manda_${System.currentTimeMillis()}.jpg")
                FileOutputStream(out).use { ridotta.compress(Bitmap.CompressFormat.JPEG, 85, it) }
                // The scaled copy is recycled only when it is a different object, since the
                // original is recycled right after.
                if (ridotta !== originale) ridotta.recycle()
                originale.recycle()
                out.absolutePath
            }.getOrNull()
        }

        /**
         * Counts, for the word p, its samples that the model misses and other samples it accepts,
         * using a score threshold of 0.5; returns (missed, false hits).
         */
        @JvmStatic
        @JvmName("countMatches")
        fun countErrors(
            m: LogisticModel,
            tutti: List<FingerprintSample>,
            p: String
        ): Pair<Int, Int> {
            var senzaNulla = 0
            var colpiCasuali = 0
            for (s in tutti) {
                val si = m.predict(s.vector) >= 0.5f
                // Labels are compared ignoring case, the same way trainModel splits samples.
                val eLei = s.label.equals(p, true)
                if (eLei && !si) senzaNulla++
                if (!eLei && si) colpiCasuali++
            }
            return senzaNulla to colpiCasuali
        }

        fun apiBase(url: String): String {
            val u = url.trimEnd('/')
            return if (u.endsWith("/wp-json")) u else "$u/wp-json/wp-gpt"
        }

        /**
         * Plain GET with the shared user agent that returns the body whatever the status, and
         * never throws on a non-2xx reply.
         */
        @JvmStatic
        fun httpGet(previous: String): String {
            val con = URL(previous).openConnection() as HttpURLConnection
            con.connectTimeout = 12000
            con.readTimeout = 25000
            var agente = AssistantHelpers.userAgent
            if (agente == null) {
                val contesto = AssistantHelpers.appContext
                val predefinito = if (contesto != null)
                    runCatching { WebSettings.getDefaultUserAgent(contesto) }.getOrNull() else null
                agente = if (predefinito != null && !predefinito.isBlank()) "$predefinito SoWay/1.0"
                    else "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0"
                AssistantHelpers.userAgent = agente
            }
            con.setRequestProperty("User-Agent", agente)
            con.setRequestProperty("Accept", "application/json")
            val code = con.responseCode
            val testo = (if (code in 200..299) con.inputStream else con.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            con.disconnect()
            return testo
        }

        /**
         * Expands short Bluetooth ids against the standard base UUID: "180d" becomes
         * 0000180d-0000-1000-8000-00805f9b34fb, an eight-digit id fills the first group, and
         * anything else must be a full UUID.
         */
        fun bluetoothUuid(id: String): UUID = when {
            id.length <= 4 -> UUID.fromString("0000$id-0000-1000-8000-00805f9b34fb")
            id.length == 8 -> UUID.fromString("$id-0000-1000-8000-00805f9b34fb")
            else -> UUID.fromString(id)
        }

        /**
         * Groups comments by author key, newest post first; groups come in the order of each
         * author's newest post, and the header fields come from that newest comment.
         */
        @JvmStatic
        fun groupByAuthor(lista: ArrayList<CommentItem>): List<ConnectionGroup> {
            if (lista.isEmpty()) return emptyList()
            val ordinati = lista.sortedByDescending { it.postId }
            val perAutore = LinkedHashMap<String, MutableList<CommentItem>>()
            for (voce in ordinati)
                perAutore.getOrPut(voce.authorKey) { mutableListOf() }.add(voce)
            return perAutore.map { e6 ->
                val primo = e6.value.first()
                ConnectionGroup(e6.key, primo.authorName, primo.authorIcon, primo.authorFallback,
                    primo.authorInitials, e6.value)
            }
        }

        /**
         * Draws a 96 px accent disc with four symbols, one per quadrant.
         */
        @JvmStatic
        @JvmName("createMicIcon")
        fun homeDevicesIcon(): Bitmap {
            val tg = 96
            val bmp = Bitmap.createBitmap(tg, tg, Bitmap.Config.ARGB_8888)
            val cv = Canvas(bmp)
            val cerchio = Paint(Paint.ANTI_ALIAS_FLAG)
            cerchio.color = AppTheme.accent
            cv.drawCircle(tg / 2f, tg / 2f, tg / 2f, cerchio)
            val t = Paint(Paint.ANTI_ALIAS_FLAG)
            t.color = AppTheme.onAccent
            t.textSize = tg * 0.26f
            t.textAlign = Paint.Align.CENTER
            // quattro simboli, uno per quadrante del cerchio
            val a = tg / 4f
            // The offset centers text on y, since drawText places the baseline rather than the
            // middle of the glyph.
            val bBase = -(t.ascent() + t.descent()) / 2f
            // With a = 24, the symbols sit at 27.6 and 68.4 on both axes, slightly inward from the
            // quadrant centers 24 and 72.
            val x1 = a * 1.15f
            val y1 = x1 + bBase
            cv.drawText("🎧", x1, y1, t)
            val x2 = a * 2.85f
            cv.drawText("🛏", x2, y1, t)
            val y2 = bBase + x2
            cv.drawText("🔌", x1, y2, t)
            cv.drawText("⌨", x2, y2, t)
            return bmp
        }

        /**
         * Finds live hosts on a /24 network and their MAC addresses where known; the prefix comes
         * from "subnet" or from the Wi-Fi DHCP address.
         */
        @JvmStatic
        fun scanSubnet(context: Context, dati: JSONObject): JSONObject {
            var subnet = dati.optString("subnet")
            if (subnet.isEmpty()) {
                val wifi = context.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as? WifiManager
                @Suppress("DEPRECATION")
                val ipGrezzo = wifi?.dhcpInfo?.ipAddress ?: 0
                val ricavata = if (ipGrezzo == 0) null
                    else "${ipGrezzo and 0xff}.${ipGrezzo shr 8 and 0xff}" +
                        ".${ipGrezzo shr 16 and 0xff}"
                // No Wi-Fi address leaves the prefix empty, so require throws with the usage
                // message.
                subnet = ricavata ?: ""
            }
            require(subnet.isNotEmpty()) {
                "subnet non determinabile (passa 'subnet', es '192.168.1')"
            }
            // sonda dei 254 indirizzi in parallelo: la cache ARP si riempie
            // come sottoprodotto
            val ok = ConcurrentHashMap<String, String>()
            // 40 threads probe hosts .1 to .254, each waiting up to 600 ms, so a full pass takes
            // roughly seven rounds.
            val pool = Executors.newFixedThreadPool(40)
            for (n in 1 until 255) {
                val ip = "$subnet.$n"
                pool.execute {
                    // Every reachable host is recorded with an empty MAC, to be filled from the
                    // ARP table.
                    if (runCatching { InetAddress.getByName(ip).isReachable(600) }
                            .getOrDefault(false)) ok[ip] = ""
                }
            }
            pool.shutdown()
            // Waits up to 30 s; probes still running after that are not counted.
            pool.awaitTermination(30, TimeUnit.SECONDS)
            try {
                // The kernel ARP table: the header line is dropped, column 0 is the IP and column
                // 3 the hardware address; rows whose address is all zeros are skipped.
                File("/proc/net/arp").readLines().drop(1).forEach { riga ->
                    val c = riga.trim().split(Regex("\\s+"))
                    if (c.size >= 4 && ok.containsKey(c[0]) && c[3] != "00:00:00:00:00:00")
                        ok[c[0]] = c[3]
                }
            } catch (_: Exception) {}
            val out = JSONArray()
            // Sorted by the last octet as a number, so .2 comes before .10.
            ok.toSortedMap(compareBy { it.substringAfterLast('.').toInt() })
                .forEach { (ip, mac) ->
                    out.put(JSONObject().put("ip", ip)
                        .put("mac", mac.takeIf { it.isNotEmpty() }))
                }
            // Hosts without a known MAC get a null "mac" value.
            return JSONObject().put("subnet", "$subnet.0/24")
                .put("vivi", out.length()).put("host", out)
        }

        /**
         * Builds a cosine-similarity detector for p from labelled samples and returns null when
         * either side has fewer than 5 examples.
         */
        @JvmStatic
        @JvmName("trainProfile")
        fun trainModel(
            p: String,
            tutti: List<FingerprintSample>
        ): LogisticModel? {
            // Samples labelled p are positives; every other sample, blank-labelled ones included,
            // is a negative.
            val s = tutti.filter { it.label.equals(p, true) }
            val i = tutti.filter { !it.label.equals(p, true) }
            if (s.size < 5 || i.size < 5) {
                Log.w("SoWayMarvin", "troppo pochi esempi: ${s.size} si', ${i.size} no"); return null
            }
            val dim = s[0].vector.size
            // mondo: gli esempi senza etichetta, altrimenti tutti i no
            val mondo = tutti.filter { it.label.isBlank() }.ifEmpty { i }
            // centro del mondo: il valore medio di ogni caratteristica
            val centro = FloatArray(dim)
            for (es in mondo) for (f in 0 until dim) centro[f] += es.vector[f]
            for (f in 0 until dim) centro[f] /= mondo.size.toFloat()
            // prototipo: media delle direzioni normalizzate dei si' rispetto al centro
            val centroP = FloatArray(dim)
            for (es in s) {
                val dP = subtract(es.vector, centro)
                var nP = 0f
                for (v in dP) nP += v * v
                nP = sqrt(nP)
                // A sample that lies on the centre gets its length set to 1e-6 so the division
                // stays finite.
                if (nP < 1e-6f) nP = 1e-6f
                // Each positive adds its unit-length offset from the centre, so no single loud
                // sample dominates the prototype.
                for (f in 0 until dim) centroP[f] = dP[f] / nP + centroP[f]
            }
            for (f in 0 until dim) centroP[f] /= s.size.toFloat()
            // Similarities are sorted so that percentile positions can be read directly.
            val simPos = s.map { e -> cosine(subtract(e.vector, centro), centroP) }.sorted()
            val simNeg = i.map { e -> cosine(subtract(e.vector, centro), centroP) }.sorted()
            // soglia tra il 10% piu' basso dei si' e il 99.5% dei no
            val bassoSi = simPos[minOf((simPos.size * 0.1).toInt(), simPos.size - 1)]
            val altoNo = simNeg[minOf((simNeg.size * 0.995).toInt(), simNeg.size - 1)]
            // With a gap the threshold sits in the middle: 0.6 and 0.4 give 0.5; when the groups
            // overlap it sits just under the low positive value, e.g. 0.3 gives 0.29.
            val bias = if (bassoSi > altoNo) (bassoSi + altoNo) / 2f else bassoSi - 0.01f
            // The width is a quarter of the gap, kept within 0.005 and 0.2: a gap of 0.2 gives
            // 0.05, while an overlap gives a negative value that becomes 0.005.
            val ampia = ((bassoSi - altoNo) / 4f).coerceIn(0.005f, 0.2f)
            Log.i("SoWayMarvin", "[$p] si': da ${"%.3f".format(simPos.first())} a ${"%.3f".format(simPos.last())} | no: fino a ${"%.3f".format(simNeg.last())} | soglia ${"%.3f".format(bias)}")
            if (bassoSi <= altoNo)
                Log.w("SoWayMarvin", "i due gruppi si sovrappongono: servono esempi migliori")
            // saveLearnedWords stores these four values as prototipo, soglia, ampiezza and centro.
            return LogisticModel(centroP, bias, ampia, centro)
        }

        /**
         * Keeps only ASCII lowercase letters and digits: "Example.org!" gives "exampleorg";
         * accented letters are dropped.
         */
        fun normalizeKey(s: String): String = s.lowercase().replace(Regex("[^a-z0-9]"), "")

        /**
         * Fetches the page bypassing the freshness window and reports true only for a non-blank
         * body that differs from the copy cached before; a failed fetch gives false.
         */
        @JvmStatic
        fun hasChanged(context: Context, url: String): Boolean {
            // Read before the fetch, because fetchCached overwrites the cache file with the new
            // body.
            val vecchio = readCachedPage(context, url)?.body
            val nuovo = runCatching {
                // HTML is asked for here; the extra header replaces the JSON Accept set inside
                // fetchCached.
                fetchCached(context, url, 0L, mapOf("Accept" to "text/html,application/xhtml+xml"))
            }.getOrNull() ?: return false
            return vecchio != null && !nuovo.isBlank() && nuovo != vecchio
        }

        @JvmStatic
        fun postReference(c: CommentItem): JSONObject = JSONObject()
            .put("link", c.link).put("sito", c.sourceId)
            .put("post_id", c.postId).put("autore_chiave", c.authorKey)

        /**
         * Fills in the user id and a refresh key when they are missing and returns an updated
         * copy; it does not save the connection.
         */
        @JvmStatic
        fun completeConnection(f: Connection): Connection {
            var u = f
            if (u.userId <= 0) {
                val id = runCatching { currentUser(u).optInt("id") }
                    .getOrElse { 0 }
                // A failing lookup leaves the id at 0, and then no refresh key is requested.
                if (id > 0) u = u.copy(userId = id)
            }
            // senza chiave di rinnovo se ne chiede una nuova per l'utente
            val utente = u.userId
            // A refresh key is requested only when none exists and the user id is known; a blank
            // reply leaves the connection without one.
            if (u.refreshKey.isBlank() && utente > 0) {
                val nuovo = runCatching {
                    val base = u.url.trimEnd('/')
                    JSONObject(send(u, "$base/wp-json/wp-gpt/v1/manage-credentials-rotation-refresh-token", "POST",
                        JSONObject().put("action", "chiedi-rotazione")
                            .put("genere", "user_code").put("utente", utente)))
                        .optString("chiave_nuova")
                }.getOrElse { "" }
                if (!nuovo.isBlank()) u = u.copy(refreshKey = nuovo)
            }
            return u
        }

        /**
         * Retrains every known word from the stored samples and saves each model; returns how many
         * were saved, which leaves out words with too few examples.
         */
        @JvmStatic
        @JvmName("trainAllWords")
        fun retrainAll(context: Context): Int {
            val ultimi = loadSamples(context)
            val parole = (loadLearnedWords(context).map { v -> v.word } +
                ultimi.map { v -> v.label }.filter { !it.isBlank() })
                .distinctBy { it.lowercase(Locale.ROOT) }
            var aggiornate = 0
            for (p in parole) {
                val modello = trainModel(p, ultimi) ?: continue
                saveLearnedWord(context, p, modello)
                aggiornate++
            }
            return aggiornate
        }

        /**
         * Wraps corpo in the common page frame: a top bar with logo and quick controls, then a row
         * made of a side rail and the page body.
         */
        @JvmStatic
        fun wrapPage(a: Activity, z4: Screen, corpo: ViewGroup, fonteSocial: String = "",
                    titolo: String = "", azioneSecondaria: (() -> Unit)? = null): LinearLayout {
            val riga = LinearLayout(a).apply {
                orientation = LinearLayout.HORIZONTAL
                setBackgroundColor(AppTheme.background)
            }
            // barra laterale: si ridisegna da sola quando cambia qualcosa
            val barra = FrameLayout(a)
            // lateinit lets the lambda refer to itself, so the settings icon can rebuild the rail
            // after its action has run.
            lateinit var barraButtons: () -> Unit
            barraButtons = {
                barra.removeAllViews()
                val colonna = LinearLayout(a)
                colonna.orientation = LinearLayout.VERTICAL
                colonna.contentDescription = titolo
                addRailIcon(a, colonna, R.drawable.logo_soway, null, z4 == Screen.HOME) {
                    navigate(a, z4, BachecaActivity::class.java)
                }
                if (azioneSecondaria != null) {
                    addRailIcon(a, colonna, R.drawable.ic_config, null, false) {
                        azioneSecondaria()
                        barraButtons()
                    }
                }
                if (!fonteSocial.isBlank()) {
                    val icone = LinearLayout(a)
                    icone.orientation = LinearLayout.VERTICAL
                    // Followed-channel avatars for the page's social source; an empty article
                    // means only the source and nothing else is matched.
                    showFollowedIcons(a, icone, fonteSocial, "")
                    colonna.addView(icone)
                }
                // the rail's entries (MenuBuilderTask): opening or closing it redraws the rail
                val voci = FrameLayout(a)
                colonna.addView(voci)
                MenuBuilderTask(a, voci, z4, fonteSocial, titolo, null, runtime.LayoutRef().also { it.element = barraButtons }).invoke()
                barra.addView(colonna)
            }
            barraButtons()
            riga.addView(barra)
            // Width 0 with weight 1 gives the body all the width the rail leaves.
            riga.addView(corpo, LinearLayout.LayoutParams(0, -1, 1f))
            return LinearLayout(a).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(AppTheme.background)

                // Riga superiore: Timbro SoWay
                addView(LinearLayout(a).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setBackgroundColor(AppTheme.bar)
                    setPadding(dp(a, 12), dp(a, 10), dp(a, 12), dp(a, 10))
                    addView(LinearLayout(a).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        isClickable = true
                        setOnClickListener { a.startActivity(Intent(a, BachecaActivity::class.java)) }
                        addView(ImageView(a).apply {
                            setImageResource(R.drawable.logo_soway)
                            adjustViewBounds = true
                            scaleType = ImageView.ScaleType.FIT_CENTER
                        }, LinearLayout.LayoutParams(dp(a, 34), dp(a, 28)))
                        addView(TextView(a).apply {
                            text = "SoWay"
                            textSize = 16f
                            setTypeface(typeface, Typeface.BOLD)
                            setTextColor(AppTheme.title)
                            setPadding(dp(a, 8), 0, 0, 0)
                        })
                    }, LinearLayout.LayoutParams(-2, -2))
                    // A zero-width spacer with weight 1 pushes the controls that follow to the
                    // right edge.
                    addView(View(a), LinearLayout.LayoutParams(0, 1, 1f))

                    // Controlli azioni rapide (micro + bolla + config)
                    addView(LinearLayout(a).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        // The quick controls rebuild themselves in this container each time a chip
                        // is tapped.
                        fillQuickControls(this, a)
                    })
                    addView(ImageView(a).apply {
                        setImageResource(R.drawable.logo_www)
                        adjustViewBounds = true
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        alpha = 0.55f
                    }, LinearLayout.LayoutParams(dp(a, 15), dp(a, 15)).apply { leftMargin = dp(a, 8) })
                    addView(TextView(a).apply {
                        text = "Example${System.lineSeparator()}Studio"
                        textSize = 9f
                        alpha = 0.55f
                        setTextColor(AppTheme.caption)
                        setLineSpacing(0f, 0.95f)
                        setPadding(dp(a, 4), 0, 0, 0)
                    })
                }, LinearLayout.LayoutParams(-1, -2))
                addView(riga, LinearLayout.LayoutParams(-1, 0, 1f))
            }
        }

        /**
         * Anti-aliased paint with round stroke caps; pieno chooses fill or stroke, and spessore
         * matters only for strokes.
         */
        @JvmStatic
        @JvmName("strokePaint")
        fun makePaint(colore: Int, pieno: Boolean, spessore: Float): Paint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = colore
                style = if (pieno) Paint.Style.FILL else Paint.Style.STROKE
                strokeWidth = spessore
                strokeCap = Paint.Cap.ROUND
            }

        /**
         * Rebuilds the microphone chip, the bubble chip and the config button from current state;
         * each chip's tap changes that state and then calls this again to redraw.
         */
        @JvmStatic
        fun fillQuickControls(parent: LinearLayout, context: Activity) {
            parent.removeAllViews()
            // The stored flag means listening is off, so the chip shows active when the flag is
            // false.
            val micOff = context.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false)
            parent.addView(toggleChip(
                context,
                !micOff,
                if (micOff) R.drawable.ic_mic_off else R.drawable.ic_mic,
                "",
                0
            ) {
                // Flips the flag against the value read when the row was built, starts or stops
                // the listening to match (ConfigAction kind 2), then redraws.
                ConfigAction(2, context, parent, micOff).invoke()
            })
            // la bolla: resta appesa anche fuori dall'app
            parent.addView(toggleChip(context, ChatBubbleService.running,
                R.drawable.ic_bolla, "bolla", dp(context, 6)) {
                val servizio = Intent(context, ChatBubbleService::class.java)
                // The choice between stop and start uses ChatBubbleService.running at the moment
                // of the tap.
                if (ChatBubbleService.running) context.stopService(servizio)
                else context.startService(servizio)
                fillQuickControls(parent, context)
            })
            parent.addView(configButton(context, dp(context, 6)))
        }

        /**
         * A fill paint; stroke width 0 has no effect on filled shapes.
         */
        @JvmStatic
        fun fillPaint(colore: Int): Paint = makePaint(colore, true, 0f)

        /**
         * True when the device has a Bluetooth adapter at all, whether or not it is turned on.
         */
        @JvmStatic
        fun hasBluetooth(context: Context): Boolean {
            val adapter = (context.applicationContext
                .getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
                ?.adapter
            return adapter != null
        }

        /**
         * A 32 dp rounded button that opens the app's menu (ActionClickListener kind 9).
         */
        @JvmStatic
        @JvmName("buildSettingsIcon")
        fun configButton(context: Activity, margine: Int): ImageView {
            return ImageView(context).apply {
                setImageResource(R.drawable.ic_config)
                setColorFilter(AppTheme.muted)
                background = GradientDrawable().apply {
                    cornerRadius = dp(context, 12).toFloat()
                    setColor(AppTheme.chip)
                }
                setPadding(dp(context, 8), dp(context, 8), dp(context, 8), dp(context, 8))
                isClickable = true
                setOnClickListener(ActionClickListener(context, 9, this))
                val size = dp(context, 32)
                val lp = LinearLayout.LayoutParams(size, size)
                lp.marginStart = margine
                layoutParams = lp
            }
        }

        /**
         * Writes a hex value to one GATT characteristic and waits for the write callback; the
         * connection is always closed, even when an error is thrown.
         */
        @JvmStatic
        fun gattWrite(context: Context, a: JSONObject): JSONObject {
            val mac = a.optString("mac")
            val servizio = a.optString("servizio")
            val caratteristica = a.optString("caratteristica")
            val hex = a.optString("valore_hex")
            require(mac.isNotEmpty() && servizio.isNotEmpty() && caratteristica.isNotEmpty() && hex.isNotEmpty()) {
                "servono 'mac', 'servizio', 'caratteristica', 'valore_hex'"
            }
            // Spaces and colons are removed before the length check, so "0A:ff 01" becomes
            // "0Aff01", three bytes 0x0A, 0xFF and 0x01.
            val pulito = hex.replace(" ", "").replace(":", "")
            require(pulito.length % 2 == 0) { "valore_hex deve avere un numero pari di cifre" }
            val byte = ByteArray(pulito.length / 2) { i ->
                ((Character.digit(pulito[i * 2], 16) shl 4) +
                    Character.digit(pulito[i * 2 + 1], 16)).toByte()
            }
            val ci = GattConnection(context, mac)
            try {
                // The timeout defaults to 12 s and can be set through "timeout" in the request.
                if (!ci.connect(a.optLong("timeout", 12000L))) throw RuntimeException("connessione GATT fallita")
                val car = ci.findCharacteristic(servizio, caratteristica)
                    ?: throw RuntimeException("caratteristica non trovata")
                // From API 33 the value is passed to the write call; older releases need it set on
                // the characteristic first.
                if (Build.VERSION.SDK_INT >= 33) {
                    ci.gatt!!.writeCharacteristic(car, byte,
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                } else {
                    @Suppress("DEPRECATION") run {
                        car.value = byte
                        car.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        ci.gatt!!.writeCharacteristic(car)
                    }
                }
                // Waits up to 8 s for the write callback; scrittura_ok then reports whether it
                // signalled success.
                val fatto = ci.discoveryLatch.await(8, TimeUnit.SECONDS)
                if (!fatto) throw RuntimeException("timeout scrittura")
                return JSONObject().put("mac", mac).put("caratteristica", caratteristica)
                    .put("scrittura_ok", ci.servicesDiscovered == true).put("byte", byte.size)
            } finally {
                ci.closeGatt()
            }
        }

        /**
         * Saves the model for p, replacing any word equal to it ignoring case; the new entry goes
         * to the end of the list.
         */
        @JvmStatic
        @JvmName("saveWord")
        fun saveLearnedWord(context: Context, p: String, m: LogisticModel) {
            val pulita = p.trim()
            // una parola sola per nome: si sostituisce
            val altre = loadLearnedWords(context).filter { !it.word.equals(pulita, true) }
            val tutte = altre + LearnedWord(pulita, m)
            saveLearnedWords(context, tutte)
            Log.i("SoWayMarvin", "\"$pulita\" imparata e salvata (${tutte.size} parole in tutto)")
        }

        /**
         * Connects and lists every service with its characteristics and a subset of their property
         * flags; other flags are not reported.
         */
        @JvmStatic
        fun gattServices(context: Context, a: JSONObject): JSONObject {
            val mac = a.optString("mac")
            require(mac.isNotEmpty()) { "serve 'mac'" }
            val ci = GattConnection(context, mac)
            try {
                if (!ci.connect(a.optLong("timeout", 12000L)))
                    throw RuntimeException("connessione GATT a $mac fallita (device fuori portata o spento)")
                val servizi = JSONArray()
                for (svc in ci.gatt!!.services) {
                    val car = JSONArray()
                    for (c in svc.characteristics) {
                        val p = c.properties
                        val props = JSONArray()
                        if (p and BluetoothGattCharacteristic.PROPERTY_READ != 0) props.put("read")
                        if (p and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) props.put("write")
                        if (p and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) props.put("write_nr")
                        if (p and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) props.put("notify")
                        car.put(JSONObject().put("uuid", c.uuid.toString()).put("proprieta", props))
                    }
                    servizi.put(JSONObject().put("uuid", svc.uuid.toString()).put("caratteristiche", car))
                }
                return JSONObject().put("mac", mac).put("servizi", servizi)
            } finally {
                ci.closeGatt()
            }
        }

        /**
         * Writes all samples with their labels under "q", so later loads never need the legacy
         * "si" mapping; returns whether the write succeeded.
         */
        @JvmStatic
        @JvmName("saveExamples")
        fun saveSamples(context: Context, gli: ArrayList<FingerprintSample>): Boolean {
            val esito = runCatching {
                val arr = JSONArray()
                gli.forEach { s ->
                    val obj = JSONObject().put("q", s.label)
                    val vettore = JSONArray()
                    s.vector.forEach { vettore.put(it.toDouble()) }
                    arr.put(obj.put("v", vettore))
                }
                val nome = File(context.filesDir, "marvin_esempi.json")
                nome.writeText(arr.toString())
                Log.i("SoWayMarvin", "tenute ${gli.size} impronte per riprovare")
            }
            val errore = esito.exceptionOrNull()
            if (errore != null) Log.w("SoWayMarvin", "impronte non salvate: " + errore.message)
            return esito.isSuccess
        }

        /**
         * Decodes a stored icon by file name; a blank name, a missing file or a decode failure
         * give null, and nothing is ever downloaded here.
         */
        @JvmStatic
        @JvmName("loadCachedLogo")
        fun cachedIcon(ctx: Context, nome: String): Bitmap? {
            if (nome.isBlank()) return null
            val f = File(File(ctx.filesDir, "icone").apply { mkdirs() }, nome)
            if (!f.exists()) return null
            return runCatching { BitmapFactory.decodeFile(f.absolutePath) }
                .getOrNull()
        }

        /**
         * Returns the page body, served from the cache while it is younger than maxCacheSeconds
         * and otherwise fetched with conditional headers; a cached copy is preferred over errors.
         */
        fun fetchCached(
            context: Context,
            previous: String,
            maxCacheSeconds: Long = 180L,
            headers: Map<String, String> = emptyMap()
        ): String {
            val cache = readCachedPage(context, previous)
            // The default keeps a page for 180 s; passing 0 always goes to the network, though the
            // cache still serves as a fallback.
            if (cache != null && System.currentTimeMillis() - cache.timestamp < maxCacheSeconds * 1000) return cache.body
            val c = URL(previous).openConnection() as HttpURLConnection
            c.connectTimeout = 12000
            c.readTimeout = 25000
            var agente = AssistantHelpers.userAgent
            if (agente == null) {
                val contesto = AssistantHelpers.appContext
                val predefinito = if (contesto != null)
                    runCatching { WebSettings.getDefaultUserAgent(contesto) }.getOrNull() else null
                agente = if (predefinito != null && !predefinito.isBlank()) "$predefinito SoWay/1.0"
                    else "Mozilla/5.0 (Linux; Android 16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36 SoWay/1.0"
                AssistantHelpers.userAgent = agente
            }
            c.setRequestProperty("User-Agent", agente)
            c.setRequestProperty("Accept", "application/json")
            // Extra headers are applied last, so they can replace the JSON Accept set above.
            headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
            // Validators are sent only when they were stored, letting the server answer 304.
            if (cache != null) {
                if (!cache.etag.isBlank()) c.setRequestProperty("If-None-Match", cache.etag)
                if (!cache.lastModified.isBlank()) c.setRequestProperty("If-Modified-Since", cache.lastModified)
            }
            try {
                val code = c.responseCode
                // 304: la copia in cache resta valida e se ne rinfresca la data
                if (code == HttpURLConnection.HTTP_NOT_MODIFIED && cache != null) {
                    // A 304 rewrites the same body so its timestamp restarts the freshness window.
                    writeCachedPage(context, previous, cache.body, cache.etag, cache.lastModified)
                    return cache.body
                }
                val risposta = (if (code in 200..299) c.inputStream else c.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                if (code in 200..299) {
                    writeCachedPage(context, previous, risposta,
                        c.getHeaderField("ETag") ?: "", c.getHeaderField("Last-Modified") ?: "")
                    return risposta
                }
                // A non-2xx reply returns the cached body when there is one, and the error body
                // only when there is none.
                return cache?.body ?: risposta
            } catch (e: Exception) {
                // Network errors propagate only when there is nothing cached to fall back on.
                if (cache == null) throw e
                return cache.body
            } finally {
                runCatching { c.disconnect() }
            }
        }

        /**
         * Draws a 96 px house shape filled with the photo, or with the accent color and the first
         * letter of iniziale when there is no photo.
         */
        @JvmStatic
        @JvmName("makeAvatar")
        fun houseIcon(bitmap: Bitmap?, iniziale: String): Bitmap {
            val tg = 96
            val bmp = Bitmap.createBitmap(tg, tg, Bitmap.Config.ARGB_8888)
            val cv = Canvas(bmp)
            // casetta
            val tetto = tg * 0.06f
            val sopraPavimento = tg * 0.44f
            val casetta = Path().apply {
                moveTo(tg / 2f, tetto)
                lineTo(tg - tetto, sopraPavimento)
                lineTo(tg - tetto * 2f, sopraPavimento)
                lineTo(tg - tetto * 2f, tg - tetto)
                lineTo(tetto * 2f, tg - tetto)
                lineTo(tetto * 2f, sopraPavimento)
                lineTo(tetto, sopraPavimento)
                close()
            }
            val pitturaV = Paint(Paint.ANTI_ALIAS_FLAG)
            if (bitmap != null) {
                // la foto: ritagliata a quadrato, tagliata nella casetta
                val lato = minOf(bitmap.width, bitmap.height)
                // The photo is center-cropped to a square and scaled to 96 so the shader maps it
                // once over the shape; only intermediate copies are recycled, never the caller's
                // bitmap.
                val cropV = if (bitmap.width == bitmap.height) bitmap
                    else Bitmap.createBitmap(bitmap,
                        (bitmap.width - lato) / 2, (bitmap.height - lato) / 2, lato, lato)
                val foto = if (cropV.width == tg) cropV
                    else Bitmap.createScaledBitmap(cropV, tg, tg, true)
                pitturaV.shader = BitmapShader(foto, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP)
                cv.drawPath(casetta, pitturaV)
                if (foto !== cropV) foto.recycle()
                if (cropV !== bitmap) cropV.recycle()
            } else {
                // senza foto: l'iniziale dentro la casetta
                pitturaV.color = AppTheme.accent
                cv.drawPath(casetta, pitturaV)
                val testo = Paint(Paint.ANTI_ALIAS_FLAG)
                testo.color = AppTheme.onAccent
                testo.textSize = tg * 0.42f
                testo.textAlign = Paint.Align.CENTER
                testo.typeface = Typeface.DEFAULT_BOLD
                // The letter is centered between the eaves and the floor: the midpoint of 42.24
                // and 90.24 is 66.24, shifted to a baseline.
                val baseline = (sopraPavimento + (tg - tetto)) / 2f -
                    (testo.ascent() + testo.descent()) / 2f
                cv.drawText(iniziale.take(1).uppercase(), tg / 2f, baseline, testo)
            }
            return bmp
        }

        /**
         * Posts dati plus an "action" field to the search-management route; a reply that is not a
         * JSON object throws.
         */
        @JvmStatic
        @JvmName("callSearchApi")
        fun manageSearch(f: Connection, azione: String, dati: JSONObject): JSONObject {
            val risposta = send(f, f.url.trimEnd('/') + "/wp-json/wp-gpt/v1/manage-search", "POST",
                JSONObject(dati.toString()).put("action", azione))
            return JSONObject(risposta)
        }

        /**
         * Stores the timestamp, ETag and Last-Modified lines, then a blank line, then the body;
         * write failures are ignored, so caching is best effort.
         */
        @JvmStatic
        fun writeCachedPage(context: Context, previous: String, body: String, etag: String, lm: String) {
            runCatching {
                val dir = File(context.cacheDir, "rete").apply { mkdirs() }
                File(dir, sha1Hex(previous)).writeText(
                    "${System.currentTimeMillis()}\n$etag\n$lm\n\n$body"
                )
            }
        }

        /**
         * Center-crops src to a square, scales it to dimensione and paints it inside a circle on a
         * transparent bitmap; src itself is left for the caller to recycle.
         */
        @JvmStatic
        fun circleCrop(src: Bitmap, dimensione: Int): Bitmap {
            val lato = minOf(src.width, src.height)
            // A 200 by 120 source gives a 120 px square taken from x = 40.
            val cropV = if (src.width == src.height) src
                else Bitmap.createBitmap(src, (src.width - lato) / 2, (src.height - lato) / 2,
                    lato, lato)
            val ripulita = if (cropV.width == dimensione) cropV
                else Bitmap.createScaledBitmap(cropV, dimensione, dimensione, true)
            val tonda = Bitmap.createBitmap(dimensione, dimensione, Bitmap.Config.ARGB_8888)
            val cv = Canvas(tonda)
            val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = BitmapShader(ripulita, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            }
            cv.drawCircle(dimensione / 2f, dimensione / 2f, dimensione / 2f, p)
            if (ripulita !== cropV) ripulita.recycle()
            if (cropV !== src) cropV.recycle()
            return tonda
        }

        /**
         * Replaces the whole stored list and removes the legacy single-word keys; commit writes
         * synchronously, so a read right after sees the new list.
         */
        fun saveLearnedWords(context: Context, parole: List<LearnedWord>) {
            val arr = JSONArray()
            parole.forEach { lw ->
                val m = lw.testa
                val obj = JSONObject().put("parola", lw.word)
                    .put("testa", JSONObject()
                        .put("prototipo", JSONArray().apply { m.weights.forEach { put(it.toDouble()) } })
                        .put("soglia", m.bias.toDouble()).put("ampiezza", m.scale.toDouble())
                        .put("centro", JSONArray().apply { m.center.forEach { put(it.toDouble()) } }))
                arr.put(obj)
            }
            context.getSharedPreferences("soway_marvin", 0).edit()
                .putString("parole", arr.toString())
                .remove("parola")
                .remove("testa")
                .commit()
        }

        /**
         * Reads the signed-in user in edit context; the caller takes the id from it.
         */
        @JvmStatic
        fun currentUser(f: Connection): JSONObject {
            return JSONObject(send(f,
                f.url.trimEnd('/') + "/wp-json/wp/v2/users/me?context=edit"))
        }

        /**
         * Asks the feed service to follow a channel; on success the key is added to followedKeys
         * when that set is already loaded.
         */
        @JvmStatic
        fun follow(
            context: Context,
            chiave: String,
            nome: String,
            icona: String,
            sito: String
        ): Boolean {
            val dati = JSONObject().put("chiave", chiave).put("nome", nome)
                .put("icona", icona).put("sito", sito)
            val ok = socialFeed(context, "segui", dati).optBoolean("ok")
            if (ok) followedKeys?.add(chiave)
            return ok
        }

        /**
         * Performs a call through request and, when the user code is rejected and a refresh key
         * exists, obtains a new code, saves the connection and repeats the call once.
         */
        @JvmStatic
        fun send(
            q3: Connection,
            s0: String,
            s1: String = "GET",
            params: JSONObject? = null
        ): String {
            val primo = runCatching { request(q3, s0, s1, params, false) }
            val e = primo.exceptionOrNull() ?: return primo.getOrThrow()
            // Any other error, or no refresh key, is rethrown as it is.
            if (e !is CredentialsRejectedException || q3.refreshKey.isBlank()) throw e
            // codice utente rifiutato: con la chiave di rinnovo se ne chiede uno nuovo
            val base = apiBase(q3.url)
            var rifatto: Connection? = null
            // The actions are tried in order; one counts only if its reply is JSON with a
            // non-blank "valore".
            for (action in listOf("riprendi-credenziale", "chiedi-rotazione")) {
                val risposta = runCatching {
                    val dati = JSONObject().put("action", action).put("genere", "user_code")
                        .put("chiave", q3.refreshKey)
                    if (q3.userId > 0) dati.put("utente", q3.userId)
                    JSONObject(request(q3, "$base/v1/manage-credentials-rotation-refresh-token", "POST",
                        dati, true))
                }.getOrNull() ?: continue
                val nuovoCodice = risposta.optString("valore")
                if (nuovoCodice.isBlank()) continue
                val nuovaChiave = risposta.optString("chiave_nuova")
                    .ifBlank { q3.refreshKey }
                val contesto = AssistantHelpers.appContext
                // Without an app context no new connection is built, so the loop ends with rifatto
                // null and the original error is thrown.
                if (contesto != null) {
                    rifatto = q3.copy(userCode = nuovoCodice, refreshKey = nuovaChiave, expiredAt = 0L)
                    AssistantHelpers.upsertConnection(contesto, rifatto)
                }
                break
            }
            if (rifatto == null) throw e
            // The old encoded code in the URL is replaced with the new one, e.g. "?user_code=OLD"
            // becomes "?user_code=NEW".
            val altro = s0.replace(URLEncoder.encode(q3.userCode, "UTF-8"),
                URLEncoder.encode(rifatto.userCode, "UTF-8"))
            // Only a body that already had user_code gets the new value.
            if (params != null && params.has("user_code")) params.put("user_code", rifatto.userCode)
            return request(rifatto, altro, s1, params, false)
        }

        /**
         * Follows an article's author on the author's own site when an enabled WordPress
         * connection for that host exists; every failure ends silently.
         */
        @JvmStatic
        fun followAuthorOnSite(context: Context, articolo: JSONObject) {
            val autoreUrl = articolo.optString("autore_url")
            if (autoreUrl.isBlank()) return
            val uri = runCatching { Uri.parse(autoreUrl) }.getOrNull() ?: return
            val host = uri.host ?: return
            val segnato = host.removePrefix("www.").lowercase()
            val segmenti = uri.pathSegments ?: return
            val slug = segmenti.lastOrNull { !it.isBlank() } ?: return
            // la connessione WordPress che tiene il sito dell'autore
            val q3 = AssistantHelpers.loadConnections(context).firstOrNull {
                it.enabled && it.type == ConnectionType.WORDPRESS &&
                    runCatching { Uri.parse(it.url).host }.getOrNull()
                        ?.removePrefix("www.")?.lowercase() == segnato
            } ?: return
            val miId = runCatching { currentUser(q3).optInt("id") }
                .getOrElse { 0 }
            if (miId <= 0) return
            val autoreWpId = findUserId(q3, slug) ?: return
            // Nothing is sent when the user isn't signed in or the author is the user.
            if (autoreWpId == miId) return
            runCatching {
                manageFollow(q3, "segui", JSONObject()
                    .put("creatore_wp_user_id", autoreWpId))
            }
        }

        /**
         * Draws two overlapping accent bubbles; the front one gets a ring drawn first at 1.22
         * times its radius, which separates it from the one behind.
         */
        @JvmStatic
        @JvmName("createLogoBitmap")
        fun bubblesIcon(tg: Int): Bitmap {
            val bmp = Bitmap.createBitmap(tg, tg, Bitmap.Config.ARGB_8888)
            val cv = Canvas(bmp)
            val r = tg * 0.3f
            val p = Paint(Paint.ANTI_ALIAS_FLAG)
            p.color = AppTheme.accent
            val C = Paint(Paint.ANTI_ALIAS_FLAG)
            C.color = AppTheme.ring
            cv.drawCircle(tg * 0.64f, tg * 0.4f, r, p)
            cv.drawCircle(tg * 0.38f, tg * 0.56f, r * 1.22f, C)
            cv.drawCircle(tg * 0.38f, tg * 0.56f, r, p)
            return bmp
        }

        /**
         * Lowercase hex SHA-1, always 40 characters, used as a cache file name.
         */
        fun sha1Hex(id: String): String = MessageDigest.getInstance("SHA-1")
            .digest(id.toByteArray(Charsets.UTF_8))
            .joinToString("") { b -> "%02x".format(b) }

        /**
         * Adds one slide and its texts; index i of domande and dettagli describes child i of the
         * flipper, so all three must always be added together.
         */
        @JvmStatic
        @JvmName("addSiteCard")
        fun addSlide(
            domande: ArrayList<String>,
            dettagli: ArrayList<String>,
            flipper: ChildChangeFlipper,
            a: Activity,
            immagine: Bitmap?,
            risorsa: Int,
            domanda: String,
            dettaglio: String
        ) {
            domande.add(domanda)
            dettagli.add(dettaglio)
            val view = ImageView(a).apply {
                if (immagine != null) setImageBitmap(immagine) else setImageResource(risorsa)
                scaleType = ImageView.ScaleType.FIT_CENTER
                adjustViewBounds = true
            }
            flipper.addView(view, LinearLayout.LayoutParams(-1, -1))
        }

        /**
         * Runs a reel feed action through McpClient on the first enabled feed connection; call
         * errors propagate, while a reply that is not JSON gives an empty object.
         */
        @JvmStatic
        fun reelFeed(context: Context, azione: String, dati: JSONObject): JSONObject {
            val f = AssistantHelpers.loadConnections(context)
                .firstOrNull { it.enabled && it.type == ConnectionType.SOWAY }
                ?: throw UserMessageException(
                    "SoWay non e' collegato: i mi piace e i commenti stanno li', non sul sito da cui arriva il video.")
            val risposta = McpClient.callTool(f.url, f.apiKey, "manageSocialReelFeed",
                JSONObject(dati.toString()).put("action", azione), 90000)
            val oggetto = runCatching { JSONObject(risposta) }
                .getOrElse { JSONObject() }
            return oggetto
        }

        /**
         * Like reelFeed but never throws for call errors: an expired code is renewed once and the
         * call retried, and every other failure gives an empty object.
         */
        fun socialFeed(context: Context, azione: String, dati: JSONObject): JSONObject {
            val f = sowayConnection(context)
            val corpo = JSONObject(dati.toString()).put("action", azione)
            var risposta = runCatching {
                McpClient.callTool(f.url, f.apiKey, "manageSocialReelFeed", corpo, 90000)
            }
            val e = risposta.exceptionOrNull()
            if (e != null) {
                risposta = runCatching {
                    // codice utente scaduto: si rinnova la connessione e si riprova una volta
                    if (e !is CredentialsExpiredException) throw e
                    // A null from renew rethrows the first error, which the outer runCatching
                    // captures.
                    val rinnovato = McpClient.refreshAccessToken(context, f) ?: throw e
                    McpClient.callTool(rinnovato.url, rinnovato.apiKey, "manageSocialReelFeed", corpo, 90000)
                }
            }
            val testo = risposta.getOrNull() ?: return JSONObject()
            val oggetto = runCatching { JSONObject(testo) }
                .getOrElse { JSONObject() }
            return oggetto
        }

        /**
         * The first enabled feed connection; with none, a user-facing error is thrown, which
         * callers that use runCatching also see.
         */
        fun sowayConnection(context: Context): Connection =
            AssistantHelpers.loadConnections(context).firstOrNull {
                it.enabled && it.type == ConnectionType.SOWAY
            } ?: throw UserMessageException(
                "SoWay non è collegato: chi segui sta lì, non sui siti da cui arrivano i post.")

        /**
         * One-line summary of a site's manifest, or "non collegato" with the error message when
         * the manifest cannot be fetched.
         */
        @JvmStatic
        fun describeConnection(f: Connection): String = runCatching {
            val manifest = toolsManifest(f)
            val sito = manifest.optJSONObject("sito")
            val ruolo = manifest.optJSONObject("ruolo")
            // Counts the entries of the "tool" array, 0 when it is missing.
            val rotte = manifest.optJSONArray("tool")?.length() ?: 0
            "${sito?.optString("nome")} · plugin ${sito?.optString("versione_plugin")} · " +
                "ruolo ${ruolo?.optString("nome")} · $rotte rotte"
        }.getOrElse { "non collegato: ${it.message}" }

        /**
         * A circular logo button; p plays a half-turn spin into place when the button appears.
         */
        @JvmStatic
        @JvmName("buildLogoButton")
        fun logoButton(a: Activity, p: Boolean, onTap: () -> Unit): ImageView {
            return ImageView(a).apply {
                setImageResource(R.drawable.logo_soway)
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
                setPadding(dp(a, 4), dp(a, 4), dp(a, 4), dp(a, 4))
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(0)
                }
                // The transparent oval background defines the outline, and clipToOutline cuts the
                // image to that circle.
                clipToOutline = true
                outlineProvider = ViewOutlineProvider.BACKGROUND
                isClickable = true
                if (p) {
                    // mezzo giro all'indietro e ritorno in posizione
                    rotation = -180f
                    animate().rotation(0f).setDuration(240).start()
                }
                setOnClickListener { onTap() }
            }
        }

        /**
         * Brings the destination to the front with no transition and finishes the current
         * activity, unless the move is from home to BachecaActivity.
         */
        @JvmStatic
        fun navigate(a: Activity, z4: Screen, destinazione: Class<*>) {
            a.startActivity(Intent(a, destinazione)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            // nessuna animazione di passaggio
            a.overridePendingTransition(0, 0)
            // dalla home verso la bacheca la home resta aperta; il resto si chiude
            if (!(z4 == Screen.HOME && destinazione == BachecaActivity::class.java))
                a.finish()
        }

        /**
         * Same layout as homeDevicesIcon, with vehicle symbols.
         */
        @JvmStatic
        @JvmName("createVehicleIcon")
        fun vehiclesIcon(): Bitmap {
            val tg = 96
            val bmp = Bitmap.createBitmap(tg, tg, Bitmap.Config.ARGB_8888)
            val cv = Canvas(bmp)
            val cerchio = Paint(Paint.ANTI_ALIAS_FLAG)
            cerchio.color = AppTheme.accent
            cv.drawCircle(tg / 2f, tg / 2f, tg / 2f, cerchio)
            val t = Paint(Paint.ANTI_ALIAS_FLAG)
            t.color = AppTheme.onAccent
            t.textSize = tg * 0.26f
            t.textAlign = Paint.Align.CENTER
            // quattro simboli, uno per quadrante del cerchio
            val a = tg / 4f
            val bBase = -(t.ascent() + t.descent()) / 2f
            val x1 = a * 1.15f
            val y1 = x1 + bBase
            cv.drawText("🚗", x1, y1, t)
            val x2 = a * 2.85f
            cv.drawText("🏍", x2, y1, t)
            val y2 = bBase + x2
            cv.drawText("⛵", x1, y2, t)
            cv.drawText("🛴", x2, y2, t)
            return bmp
        }

        /**
         * Adds a 40 dp rail icon, showing the photo when given and the resource otherwise;
         * inactive icons are drawn at 45 % opacity with no background.
         */
        @JvmStatic
        @JvmName("addIconButton")
        fun addRailIcon(a: Activity, menu: LinearLayout, str: Int, photo: Bitmap?, attiva: Boolean, onTap: () -> Unit) {
            menu.addView(ImageView(a).apply {
                if (photo != null) setImageBitmap(photo) else setImageResource(str)
                alpha = if (attiva) 1f else 0.45f
                background = GradientDrawable().apply {
                    cornerRadius = dp(a, 11).toFloat()
                    setColor(if (attiva) AppTheme.bar else 0)
                }
                setPadding(dp(a, 6), dp(a, 6), dp(a, 6), dp(a, 6))
                isClickable = true
                setOnClickListener { onTap() }
            }, LinearLayout.LayoutParams(dp(a, 40), dp(a, 40)).also {
                it.topMargin = dp(a, 5)
                it.gravity = Gravity.CENTER_HORIZONTAL
            })
        }

        /**
         * Loads a post's comments through reelFeed; blank texts are skipped, missing authors read
         * "Qualcuno", and only the first ten characters of "quando" are kept.
         */
        @JvmStatic
        fun loadComments(context: Context, c: CommentItem): List<Comment> {
            val dati = postReference(c)
            val commenti = reelFeed(context, "commenti", dati)
                .optJSONArray("commenti") ?: return emptyList()
            val fuori = ArrayList<Comment>()
            for (ix in 0 until commenti.length()) {
                val item = commenti.optJSONObject(ix) ?: continue
                val testo = item.optString("testo").trim()
                if (testo.isBlank()) continue
                var autore = item.optString("autore")
                if (autore.isBlank()) autore = "Qualcuno"
                fuori.add(Comment(autore, testo, item.optString("quando").take(10)))
            }
            return fuori
        }

        /**
         * Cosine of the angle between a and b over the indices of a; if either vector is near
         * zero, 0 is returned instead of dividing by zero.
         */
        fun cosine(a: FloatArray, b: FloatArray): Float {
            var num = 0f; var aa = 0f; var bb = 0f
            for (i in a.indices) { num += a[i] * b[i]; aa += a[i] * a[i]; bb += b[i] * b[i] }
            val den = sqrt(aa.toDouble() * bb).toFloat()
            return if (den < 1e-6f) 0f else num / den
        }
    }
}
