package io.ionic.liveupdates.data.model

import kotlinx.serialization.Serializable

/**
 * A live update app: its channels, the ids of its downloaded snapshots, and its last sync time.
 */
@Serializable
data class App(
    val id: String,
    val channels: List<Channel> = listOf(),
    val snapshots: List<String> = listOf(),
    var lastSync: Long? = null
) {
    /**
     * The current snapshot id of the channel named [channelName], or null for an unknown channel.
     */
    fun getCurrentSnapshot(channelName: String): String? =
        channels.firstOrNull { it.name == channelName }?.currentSnapshot
}
