package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.PayloadFile
import io.ionic.liveupdates.network.ProgressCallback
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Holds the scope that download progress is posted to, on the main thread.
 */
object LiveUpdateManager {
    /**
     * Progress is reported on the main thread.
     */
    val mainScope = CoroutineScope(Dispatchers.Main)
}

/**
 * Counts one more downloaded file and reports the fraction of [files] done.
 */
internal fun trackDownloadProgress(
    downloadCounter: AtomicInteger,
    files: Set<PayloadFile>,
    callback: ProgressCallback,
    instance: LiveUpdate
) {
    // Concurrent downloads share the counter, so incrementAndGet gives each finished file its own
    // count: the second of 5 files reports 2 / 5 = 0.4. An empty set would give Infinity, not an
    // exception.
    callback.onProgress(downloadCounter.incrementAndGet().toDouble() / files.size)
}
