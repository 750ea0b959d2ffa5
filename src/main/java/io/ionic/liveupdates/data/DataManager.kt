package io.ionic.liveupdates.data

import android.content.Context
import io.ionic.liveupdates.BuildConfig
import io.ionic.liveupdates.LiveUpdate
import io.ionic.liveupdates.Logger
import io.ionic.liveupdates.Strategy
import io.ionic.liveupdates.data.model.App
import io.ionic.liveupdates.data.model.Channel
import io.ionic.liveupdates.data.model.Device
import io.ionic.liveupdates.data.model.Snapshot
import io.ionic.liveupdates.data.model.network.request.CheckRequest
import java.util.UUID
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Handles saving and loading data to the Shared Preferences as well as app versioning.
 */
object DataManager {
    private const val PREFS_MAIN = "io.ionic.deploy.common"
    private const val PREFS_APPS = "io.ionic.deploy.apps"
    private const val PREFS_SNAPSHOTS = "io.ionic.deploy.versions"
    private const val TAG = "LiveUpdates"

    /**
     * Initialize the DataManager.
     *
     * This is required to properly utilize the class.
     *
     * In its current state, this method checks if the device has a UUID.
     */
    fun initialize(context: Context) {
        val commonPrefs = context.getSharedPreferences(PREFS_MAIN, Context.MODE_PRIVATE)
        // Reuses a stored UUID and only generates a new one when none exists, so calling
        // initialize again keeps the device identity stable.
        val uuid = commonPrefs.getString("uuid", UUID.randomUUID().toString())
        with(commonPrefs.edit()) {
            putString("uuid", uuid)
            apply()
        }
    }

    /**
     * App records are always cleared; snapshot records are kept when retainCache is true so
     * already downloaded snapshots stay listed after reset.
     */
    fun reset(context: Context, retainCache: Boolean = false) {
        with(context.getSharedPreferences(PREFS_APPS, Context.MODE_PRIVATE).edit()) {
            clear()
            apply()
        }
        if (!retainCache) {
            with(context.getSharedPreferences(PREFS_SNAPSHOTS, Context.MODE_PRIVATE).edit()) {
                clear()
                apply()
            }
        }
    }

    /**
     * Save a serialized JSON string with a single [App]'s details.
     *
     * @param app The [App] to serialize.
     */
    fun saveApp(context: Context, app: App) {
        val sharedPrefs = context.getSharedPreferences(PREFS_APPS, Context.MODE_PRIVATE)
        with(sharedPrefs.edit()) {
            putString(app.id, json.encodeToString(app))
            apply()
        }
    }

    /**
     * Save a serialized JSON string with a single [Snapshot]'s details.
     *
     * @param snapshot The [Snapshot] to serialize.
     */
    fun addSnapshot(context: Context, snapshot: Snapshot) {
        val sharedPrefs = context.getSharedPreferences(PREFS_SNAPSHOTS, Context.MODE_PRIVATE)
        with(sharedPrefs.edit()) {
            putString(snapshot.id, json.encodeToString(snapshot))
            apply()
        }
    }

    /**
     * Delete a snapshot from persistent storage.
     *
     * This does not delete the files but removes it from [getSnapshots] to prevent
     * it from being used in the future.
     *
     * @param snapshotId The ID of the Snapshot to delete.
     */
    fun deleteSnapshot(context: Context, snapshotId: String) {
        val sharedPrefs = context.getSharedPreferences(PREFS_SNAPSHOTS, Context.MODE_PRIVATE)
        with(sharedPrefs.edit()) {
            remove(snapshotId)
            apply()
        }
    }

    /**
     * Load and return a deserialized [App] from Shared Prefs.
     *
     * @param appId The ID of the app to resolve.
     *
     * @return The requested App.
     */
    fun getApp(context: Context, appId: String): App? {
        val sharedPrefs = context.getSharedPreferences(PREFS_APPS, Context.MODE_PRIVATE)
        return sharedPrefs.getString(appId, null)?.let {
            json.decodeFromString<App?>(it)
        }
    }

    /**
     * Load and return a deserialized, structured [List][List] of saved [App] objects.
     *
     * @return The requested List of Apps.
     */
    fun getApps(context: Context): List<App> {
        val result = mutableListOf<App>()
        val sharedPrefs = context.getSharedPreferences(PREFS_APPS, Context.MODE_PRIVATE)
        for ((_, value) in sharedPrefs.all) {
            // Every value in this file is assumed to be a JSON string written by saveApp; any
            // other type stored here throws a ClassCastException, and malformed JSON throws from
            // the decoder.
            result.add(json.decodeFromString(value as String))
        }
        return result
    }

    /**
     * Load and return a deserialized, structured [List][List] of saved [Snapshot] objects.
     *
     * @return The requested List of Snapshots.
     */
    fun getSnapshots(context: Context): List<Snapshot> {
        val result = mutableListOf<Snapshot>()
        val sharedPrefs = context.getSharedPreferences(PREFS_SNAPSHOTS, Context.MODE_PRIVATE)
        for ((_, value) in sharedPrefs.all) {
            // Same contract as getApps, but for values written by addSnapshot.
            result.add(json.decodeFromString(value as String))
        }
        return result
    }

    /**
     * Load and return a deserialized, structured [List][List] of [Snapshot] objects downloaded for
     * the app with the given [appId].
     *
     * @return The requested List of Snapshots.
     */
    fun getSnapshots(context: Context, appId: String): List<Snapshot> {
        val result = mutableListOf<Snapshot>()
        // Snapshot ids listed on the app but no longer stored, for example after deleteSnapshot,
        // are silently skipped, so the result can be shorter than App.snapshots.
        getApp(context, appId)?.let { app ->
            app.snapshots.forEach { snapId ->
                getSnapshot(context, snapId)?.let { snap ->
                    result.add(snap)
                }
            }
        }
        return result
    }

    /**
     * Load and return a deserialized [Snapshot].
     *
     * @param snapshotId The ID of the Snapshot to resolve and return.
     *
     * @return The requested Snapshot.
     */
    fun getSnapshot(context: Context, snapshotId: String): Snapshot? {
        val sharedPrefs = context.getSharedPreferences(PREFS_SNAPSHOTS, Context.MODE_PRIVATE)
        return sharedPrefs.getString(snapshotId, null)?.let {
            json.decodeFromString<Snapshot?>(it)
        }
    }

    /**
     * Load and return the details for the current [Snapshot] for the given [Channel].
     *
     * @see [Channel.currentSnapshot]
     *
     * @return The current Snapshot or `null` if its not loaded yet or doesn't exist.
     */
    fun getCurrentSnapshot(context: Context, channel: Channel): Snapshot? {
        val snapshotId = channel.currentSnapshot
        // An empty id means no current snapshot, which avoids a lookup with an empty key.
        return if (snapshotId.isNotEmpty()) getSnapshot(context, snapshotId) else null
    }

    /**
     * Updates the [App.lastSync] timestamp to the current [time][System.currentTimeMillis].
     */
    fun updateLastSync(context: Context, appId: String) {
        getApp(context, appId)?.let {
            it.lastSync = System.currentTimeMillis()
            saveApp(context, it)
        }
    }

    /**
     * Returns the most recent app sync time in `millis`.
     */
    fun getLastSync(context: Context, appId: String): Long {
        // -1 is returned when the app is not stored; callers must treat it as "never synced"
        // rather than as a real timestamp.
        return getApp(context, appId)?.lastSync ?: -1
    }

    /**
     * Gathers the data required for an update check request.
     */
    fun getCheckUpdateData(context: Context, instance: LiveUpdate): CheckRequest? {
        // The `!!` throws if the package has no versionName, so a version must be set in the app
        // manifest.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
        val sharedPrefs = context.getSharedPreferences(PREFS_MAIN, Context.MODE_PRIVATE)
        // The default is an empty string rather than null, so this null check only trips if a null
        // was actually stored; an uninitialized device sends an empty UUID instead of failing.
        val uuid = sharedPrefs.getString("uuid", "")
        if (uuid == null) {
            Logger.error(TAG, "Unable to resolve device UUID required for network request.")
            return null
        }
        val deviceDetails = Device(version, uuid)

        val checkRequest: CheckRequest
        val appDetails = getApp(context, instance.appId)
        if (appDetails == null) {
            Logger.error(TAG, "Unable to get App info required for network request.")
            return null
        }
        var isPortalsContext = false

        // Portals support is detected by class presence alone, so this stays false in any build
        // that does not bundle that class and no dependency on it is needed at compile time.
        try {
            Class.forName("io.ionic.portals.PortalManager")
            isPortalsContext = true
        } catch (e: ClassNotFoundException) {
        }

        var isCapacitorPortalsContext = false

        try {
            Class.forName("com.capacitorjs.federated.FedCapPlugin")
            isCapacitorPortalsContext = true
        } catch (e: ClassNotFoundException) {
        }

        // Either the federated plugin or the portals plugin being on the classpath marks a
        // Capacitor Portals context; each check is separate so a missing class in one does not
        // skip the other.
        try {
            Class.forName("com.capacitorjs.portals.PortalsPlugin")
            isCapacitorPortalsContext = true
        } catch (e: ClassNotFoundException) {
        }

        checkRequest = CheckRequest(
            device = deviceDetails,
            app_id = instance.appId,
            channel_name = instance.channelName,
            is_portals = isPortalsContext || isCapacitorPortalsContext
        )

        // The device snapshot and build are only filled in when the channel has a current snapshot
        // id that still resolves to a stored Snapshot; otherwise they keep whatever Device starts
        // with.
        appDetails.getCurrentSnapshot(instance.channelName)?.let {
            getSnapshot(context, it)?.let { snap ->
                deviceDetails.snapshot = snap.id
                deviceDetails.build = snap.buildId
            }
        }

        // Only the differential strategy asks for a manifest; for any other strategy the field
        // keeps its default.
        if (instance.updateStrategy == Strategy.DIFFERENTIAL) {
            checkRequest.manifest = true
        }

        return checkRequest
    }

    /**
     * The Kotlin [Json] serializer instance.
     */
    private val json = Json {
        // Pretty printing only in debug builds keeps stored JSON compact in release.
        prettyPrint = BuildConfig.DEBUG
        // Unknown keys are ignored so stored records that carry fields this model lacks still
        // decode instead of throwing.
        ignoreUnknownKeys = true
    }
}
