/*
 * Serializable device record: the caller supplies both ids, platform fields are set at
 * construction, and snapshot and build start null.
 */
package io.ionic.liveupdates.data.model

import android.os.Build
import kotlinx.serialization.Serializable

@Serializable
data class Device(
    val binary_version: String,
    val device_id: String,
) {
    val platform: String = "android"
    /**
     * The numeric API level as text, e.g. 33 becomes "33".
     */
    val platform_version: String = Build.VERSION.SDK_INT.toString()
    var snapshot: String? = null
    var build: String? = null
}
