/*
 * Serializable response pairing a Data payload with Meta; neither field can be null.
 */
package io.ionic.liveupdates.data.model.network.response

import kotlinx.serialization.Serializable

@Serializable
internal data class SuccessResponse(
    val data: Data,
    val meta: Meta
)
