/*
 * Serializable request body sending device, app and channel details for an update check.
 */
package io.ionic.liveupdates.data.model.network.request

import io.ionic.liveupdates.data.model.Device
import kotlinx.serialization.Serializable

@Serializable
data class CheckRequest(
  val device: Device,
  val app_id: String,
  val channel_name: String,
  val is_portals: Boolean
) {
  /**
   * Set in the class body, so callers can change it after construction.
   */
  var plugin_version: String = "6"
  var manifest: Boolean = false
}
