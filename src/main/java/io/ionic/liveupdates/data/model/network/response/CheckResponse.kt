/*
 * Serializable check reply with nullable success and error parts.
 */
package io.ionic.liveupdates.data.model.network.response

import kotlinx.serialization.Serializable

@Serializable
internal data class CheckResponse(
  val success: SuccessResponse?,
  val error: ErrorResponse?
)
