package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.PayloadFile
import io.ionic.liveupdates.data.model.network.response.DownloadResponse
import io.ionic.liveupdates.data.model.network.response.ManifestResponse
import io.ionic.liveupdates.network.Client
import io.ionic.liveupdates.network.ProgressCallback
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Downloads files to the tmp directory
 * Returns a list of DownloadResponse
 * If the file already exists in the tmp directory, it will be skipped and not returned in the list
 * @param diffDownloadFiles Set<PayloadFile> - Files to download
 * @param appDir File - App directory
 * @param tempDirPath String - Temp directory path
 * @param downloadedManifest ManifestResponse - Downloaded manifest
 * @param instance LiveUpdate - Live update instance
 * @param snapshotId String - Snapshot ID
 * @param packageName String - Package name
 * @param callback ProgressCallback - Progress callback
 * @return List<DownloadResponse> - List of download responses
 */
internal suspend fun CoroutineScope.downloadFiles(
    diffDownloadFiles: Set<PayloadFile>,
    appDir: File,
    tempDirPath: String,
    downloadedManifest: ManifestResponse,
    instance: LiveUpdate,
    snapshotId: String,
    packageName: String,
    callback: ProgressCallback?
): List<DownloadResponse> {
    // One counter is shared by every concurrent download task, so it has to be atomic.
    val downloadCounter = AtomicInteger(0) // Thread-safe download counter

    // Create a list of deferred results for concurrent downloads
    return diffDownloadFiles
        .map { payloadFile ->
            async(Dispatchers.IO) {
                val maxRetries = 3
                var retryCount = 0
                var downloadResponse: DownloadResponse? = null

                try {
                    val fileToDownload =
                        File(appDir, tempDirPath + File.separator + payloadFile.href)

                    // Skip files that would resolve outside the tmp directory
                    val tempDir = File(appDir, tempDirPath)
                    // Appending the separator stops a sibling such as "tmp2" from passing as
                    // inside "tmp", and it also rejects an href that resolves to the temp
                    // directory itself.
                    if (!fileToDownload.canonicalPath.startsWith(tempDir.canonicalPath + File.separator)) {
                        Logger.error("File ${payloadFile.href} resolves outside the tmp directory. Skipping download.")
                        return@async null
                    }

                    // Check if the file already exists in the tmp directory
                    if (fileToDownload.exists()) {
                        // Skipped files never trigger the progress callback, so they do not
                        // advance the counter.
                        Logger.debug("File ${payloadFile.href} already exists in the tmp directory. Skipping download.")
                        return@async null // Skip this file
                    }

                    val responseURL = "${downloadedManifest.responseURL}/${payloadFile.href}"

                    // Retry logic for individual file downloads
                    while (downloadResponse == null || downloadResponse.error != null) {
                        downloadResponse = Client.downloadFile(
                            appId = instance.appId,
                            snapshotId = snapshotId,
                            filePath = payloadFile.href,
                            url = responseURL,
                            query = downloadedManifest.responseQuery,
                            appDir = File(appDir, tempDirPath),
                            packageName = packageName
                        )

                        if (downloadResponse.error == null) {
                            // Trigger progress callback on success
                            callback?.let {
                                // Progress runs on the main scope and is launched rather than
                                // awaited, so the download task never waits for the callback.
                                LiveUpdateManager.mainScope.launch {
                                    trackDownloadProgress(
                                        downloadCounter,
                                        diffDownloadFiles,
                                        callback,
                                        instance
                                    )
                                }
                            }
                        } else {
                            // With maxRetries = 3 a file gets at most four attempts, and breaking
                            // out leaves the last errored response in place.
                            retryCount++
                            if (retryCount > maxRetries) {
                                break
                            }

                            // Linear backoff between retries
                            val backoffTime = (retryCount * 333L * 2)
                            // The wait is retryCount × 666 ms, so 666, 1332 and 1998 ms.
                            delay(backoffTime)
                        }
                    }

                    // If the download ultimately failed, clean up any partial file
                    if (downloadResponse?.error != null) {
                        // Removing the partial file matters because the exists() check above would
                        // otherwise treat it as already downloaded on a later run.
                        if (fileToDownload.exists()) {
                            try {
                                fileToDownload.delete()
                            } catch (e: Exception) {
                                Logger.error("Failed to clean up file after download error: ${fileToDownload.path}")
                                Logger.error(e.toString())
                            }
                        }
                    }

                    // The caller only gets responses that still carry an error. Successes and
                    // skips are dropped.
                    downloadResponse
                } catch (e: Exception) {
                    // Unexpected exceptions come back as failed downloads
                    Logger.error(e.toString())
                    DownloadResponse(payloadFile.href, e.toString())
                }
            }
        }
        .awaitAll()
        .filterNotNull() // Remove nulls (skipped downloads)
        .filter { it.error != null } // Filter out successful downloads
}
