/*
 * Sends debug and error messages to Android's log, under a fixed tag unless a tag is given.
 */
package io.ionic.liveupdates

import android.util.Log

object Logger {
    private const val TAG = "LiveUpdates"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
