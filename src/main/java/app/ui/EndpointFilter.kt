package app.ui

import java.util.concurrent.ConcurrentHashMap

/** Which model endpoints get the JSON-schema step loop: all of them, until one refuses a schema. */
object EndpointFilter {

    /** Endpoints whose server refused a response_format schema; they get the tool-call loop. */
    val noSchema: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun isEndpointAllowed(endpoint: String): Boolean = endpoint.isNotBlank() && endpoint !in noSchema

    /** Whether an error message is the server refusing response_format / json_schema. */
    fun refusesSchema(message: String?): Boolean {
        val m = message?.lowercase() ?: return false
        return m.contains("response_format") || m.contains("schema")
    }
}
