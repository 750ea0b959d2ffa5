/*
 * Serializable response metadata with required status and version strings; request_id may be null.
 */
package io.ionic.liveupdates.data.model.network.response

import kotlinx.serialization.Serializable

@Serializable
internal data class Meta(
    val status: String,
    val request_id: String?,
    val version: String
)
