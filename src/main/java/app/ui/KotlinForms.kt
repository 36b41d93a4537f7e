/*
 * Kotlin defaults and property names over the Java constructors and fields of the same package.
 * Each copy here rebuilds the object through the full Java constructor, taking every parameter it
 * does not expose straight from the receiver.
 */
package app.ui

// The Kotlin forms of the Java data classes Connection and Chat: the named-argument
// constructors, copy(...) and the property names that the Kotlin code uses.

fun Connection(
    type: ConnectionType, name: String, base: String,
    mcpToken: String = "", mcpRefresh: String = "", clientId: String = "", clientSecret: String = "",
): Connection = Connection(type, name, base, mcpToken, mcpRefresh, clientId, clientSecret, 1 or 32768)

/**
 * Only the name, the MCP tokens, the WordPress user code, refresh key and user id, and the expiry
 * can change. The id, type, baseUrl, client id and secret, wpToken, wpServerId, active and
 * grantedAccess are kept.
 */
fun Connection.copy(
    name: String = this.name, mcpToken: String = this.mcpToken, mcpRefresh: String = this.mcpRefresh,
    userCode: String = wpUserCode, refreshKey: String = wpRenewal, userId: Int = wpUserId,
    expiredAt: Long = this.expiredAt,
): Connection = Connection(id, type, name, baseUrl, mcpToken, mcpRefresh, clientId, clientSecret,
    wpToken, userCode, refreshKey, wpServerId, userId, active, expiredAt, grantedAccess)

/**
 * Read-only aliases with no storage of their own: url returns baseUrl, apiKey returns mcpToken,
 * and so on.
 */
val Connection.url: String get() = baseUrl
val Connection.apiKey: String get() = mcpToken
val Connection.bearerToken: String get() = wpToken
val Connection.userCode: String get() = wpUserCode
val Connection.refreshKey: String get() = wpRenewal
val Connection.userId: Int get() = wpUserId
val Connection.enabled: Boolean get() = active

/**
 * A null id is stored as "" with 1 as the last argument, while a given id is kept with 0.
 */
fun Chat(
    id: String? = null, name: String, sources: List<String> = emptyList(), tools: List<String> = emptyList(),
    endpoint: String = "", apiKey: String = "", model: String = "", persona: String = "",
    temperature: Double = -1.0, maxTokens: Int = 0, wakeWord: String = "",
): Chat = Chat(id ?: "", name, sources, tools, endpoint, apiKey, model, persona, temperature, maxTokens,
    wakeWord, if (id == null) 1 else 0)

/**
 * Changes at most the name, persona, wake word and headphone MAC and name; the models, sources,
 * tools, icon and createdAt come over unchanged.
 */
fun Chat.copy(
    name: String = this.name, persona: String = this.persona, wakeWord: String = this.wakeWord,
    headphonesMac: String = bluetoothMac, headphonesName: String = bluetoothName,
): Chat = Chat(id, name, sources, tools, endpoint, apiKey, model, audioModel, imageModel, videoModel,
    videoFrameCount, videoIntervalMs, persona, temperature, maxTokens, wakeWord, headphonesMac,
    headphonesName, icon, createdAt)

val Chat.headphonesMac: String get() = bluetoothMac
val Chat.headphonesName: String get() = bluetoothName

// The names the Kotlin code uses for fields of other Java value classes.
val Connection.key: String get() = id
val LearnedWord.word: String get() = parola
val FingerprintSample.vector: FloatArray get() = fingerprint

// A text message: type "testo", no file, not yet in an envelope nor delivered.
fun Message(id: Long, timestamp: Long, fromMe: Boolean, text: String): Message =
    Message(id, timestamp, fromMe, text, "testo", "", "", 0)
val FeedEntry.name: String get() = nome
val FeedEntry.route: String get() = rotta
val FeedEntry.title: String get() = titolo
val FeedEntry.sourceId: String get() = fonteId
val FeedEntry.sourceName: String get() = fonteNome
/**
 * Here the aliases run the other way, giving AgentStep's fields Italian names.
 */
val AgentStep.pensiero: String get() = thought
val AgentStep.azione: String get() = action
val AgentStep.strumento: String get() = tool
val AgentStep.risposta: String get() = response
val AgentStep.argomenti: org.json.JSONObject get() = arguments
