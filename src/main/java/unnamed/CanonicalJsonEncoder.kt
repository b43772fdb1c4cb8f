/*
 * Works in two passes: kotlinx serialization builds the element tree, then a recursive walk prints
 * it. A serialization error ends in a failed Result.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Encodes a value as canonical JSON (RFC 8785 style: object keys sorted, no whitespace), the form
 * an authorization signature is computed over and a signed request body is sent in.
 */
class CanonicalJsonEncoder {
    private val json = Json {
        encodeDefaults = true
        // Nulls are left out and defaults are written, so equal values always produce the same
        // keys.
        explicitNulls = false
    }

    fun <T> encode(serializer: KSerializer<T>, value: T): Result<String> =
        runCatching { canonical(json.encodeToJsonElement(serializer, value)) }

    /**
     * Keys sort by String order, so {"b":1,"a":[2,1]} prints as {"a":[2,1],"b":1}. Array order is
     * kept, and primitives print as JSON with strings quoted and escaped.
     */
    private fun canonical(element: JsonElement): String =
        when (element) {
            is JsonObject -> element.entries.sortedBy { it.key }
                .joinToString(",", "{", "}") { JsonPrimitive(it.key).toString() + ":" + canonical(it.value) }
            is JsonArray -> element.joinToString(",", "[", "]") { canonical(it) }
            is JsonPrimitive -> element.toString()
        }
}
