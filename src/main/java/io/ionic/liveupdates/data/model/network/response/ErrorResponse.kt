/*
 * A serializable error with a type and a message, both required.
 */
package io.ionic.liveupdates.data.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(
    val type: String,
    val message: String
)
