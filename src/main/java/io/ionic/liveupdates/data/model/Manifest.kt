/*
 * Holds a manifest with optional signatures and an encoded payload, which is turned into file
 * entries only when first read.
 */
package io.ionic.liveupdates.data.model

import android.util.Base64
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class Manifest(
    val signatures: List<Signature>? = null,
    val payload: String,
) {
    // The payload is a Base64-encoded JSON list of files.
    val decodedPayload: List<PayloadFile> by lazy {
        // This runs once, on first access, and the result is cached; bad Base64 or JSON throws
        // here rather than when the Manifest itself is deserialized.
        val decoded = Base64.decode(payload, Base64.DEFAULT)
        // Uses the platform default charset, which is UTF-8 on Android.
        val jsonString = String(decoded)
        Json.decodeFromString(ListSerializer(PayloadFile.serializer()), jsonString)
    }
}
