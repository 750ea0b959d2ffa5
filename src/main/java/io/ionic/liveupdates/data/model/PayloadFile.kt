package io.ionic.liveupdates.data.model

import kotlinx.serialization.Serializable

/**
 * One file listed by a manifest; a changed file differs in size or integrity.
 */
@Serializable
data class PayloadFile(
    val href: String,
    val size: Long,
    val integrity: String
)
