package io.ionic.liveupdates.data.model.network.response

import kotlinx.serialization.Serializable

/**
 * The update check's answer: whether an update is available, and which snapshot it is.
 */
@Serializable
internal data class Data(
    val available: Boolean,
    val snapshot: String? = null,
    val build: String? = null,
    val url: String? = null
)
