/*
 * Pairs a snapshot id with its build id, which update-check requests send.
 */
package io.ionic.liveupdates.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Snapshot(
    val id: String,
    val buildId: String
)
