package io.ionic.liveupdates.network

import io.ionic.liveupdates.data.model.network.response.DownloadResponse
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Plain HttpURLConnection calls, made on the caller's thread.
 */
object Client {
    /**
     * Fetches one file of a snapshot with an HTTP GET into [appDir]/[filePath]. The response
     * carries an error when the status is not 2xx or the transfer fails.
     */
    fun downloadFile(
        appId: String,
        snapshotId: String,
        filePath: String,
        url: String,
        query: String?,
        appDir: File,
        packageName: String
    ): DownloadResponse {
        return try {
            // An empty query is treated like null, so the URL never ends in a bare "?".
            val connection = URL(if (query.isNullOrEmpty()) url else "$url?$query").openConnection() as HttpURLConnection
            try {
                val status = connection.responseCode
                // A non-2xx status returns before any file is created.
                if (status !in 200..299) {
                    return DownloadResponse(filePath, "HTTP $status for $filePath of $appId snapshot $snapshotId")
                }
                val file = File(appDir, filePath)
                // Nested hrefs such as js/app.js need their folders first.
                file.parentFile?.mkdirs()
                // Both streams are closed even when the copy throws. A cut transfer leaves the
                // partly written file on disk.
                connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                DownloadResponse(filePath)
            } finally {
                // Runs on every path, the early error return included.
                connection.disconnect()
            }
        } catch (e: IOException) {
            // Only IOException becomes an error response. Any other exception reaches the caller.
            DownloadResponse(filePath, "Download of $filePath for $appId snapshot $snapshotId failed: $e")
        }
    }
}
