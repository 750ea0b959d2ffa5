package io.ionic.liveupdates.data.model

import kotlinx.serialization.Serializable

/**
 * One signature over a [Manifest]'s payload.
 */
@Serializable
data class Signature(
    val protected: String,
    val signature: String
)
