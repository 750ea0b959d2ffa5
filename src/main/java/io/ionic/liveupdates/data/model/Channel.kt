package io.ionic.liveupdates.data.model

import kotlinx.serialization.Serializable

/**
 * An empty currentSnapshot means the channel has none yet.
 */
@Serializable
data class Channel(
    val name: String,
    val currentSnapshot: String = ""
)
