package io.ionic.liveupdates

/**
 * One app's live update settings: the app, the channel it follows, and how updates are fetched.
 */
class LiveUpdate(
    val appId: String,
    val channelName: String,
    val updateStrategy: Strategy
)
