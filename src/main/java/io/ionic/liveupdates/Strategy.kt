package io.ionic.liveupdates

/**
 * How an update is fetched: a whole zip, or only the changed files listed by a manifest.
 */
enum class Strategy {
    /**
     * The whole update comes as one archive.
     */
    ZIP,
    /**
     * With this strategy the update-check request asks for a manifest.
     */
    DIFFERENTIAL
}
