package io.ionic.liveupdates.data.model.network.response

/**
 * Where a downloaded manifest came from: its files are fetched from responseURL/href, with the
 * same query.
 */
data class ManifestResponse(
    val responseURL: String,
    val responseQuery: String?
)
