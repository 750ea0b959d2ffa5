package io.ionic.liveupdates.data.model.network.response

/**
 * The result of one file download; error is null on success.
 */
data class DownloadResponse(
    val filePath: String,
    val error: String? = null
)
