package io.ionic.liveupdates.network

/**
 * Told the fraction done, from 0 to 1, as files are downloaded.
 */
fun interface ProgressCallback {
    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun onProgress(progress: Double)
}
