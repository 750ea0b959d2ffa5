/*
 * Runs the library's main steps in order and prints what each one gives, without asserting
 * anything. It stores an app with two snapshots and prints the update-check request built from
 * them. It then base64-encodes a JSON file list into a manifest and downloads those files from a
 * local server into a temporary directory. Last, it zips the served texts and unzips them. The
 * main looper is idled after the download so that progress reports queued for the main thread
 * print before the results.
 */
package io.ionic.liveupdates

import android.content.Context
import android.os.Looper
import android.util.Base64
import io.ionic.liveupdates.data.DataManager
import io.ionic.liveupdates.data.model.App
import io.ionic.liveupdates.data.model.Channel
import io.ionic.liveupdates.data.model.Manifest
import io.ionic.liveupdates.data.model.PayloadFile
import io.ionic.liveupdates.data.model.Snapshot
import io.ionic.liveupdates.data.model.network.response.ManifestResponse
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The live-updates library run by a caller, with Robolectric as Android: records, the update-check
 * request, a manifest, a download from a server on 127.0.0.1, and an unzip.
 */
@RunWith(RobolectricTestRunner::class)
class LiveUpdatesExample {
    @Test
    fun run() {
        val context: Context = RuntimeEnvironment.getApplication()
        val liveUpdate = LiveUpdate("demo-app", "production", Strategy.DIFFERENTIAL)
        DataManager.initialize(context)
        // Channel production points at snap-2, so the request printed below should carry snapshot
        // snap-2 and its build 102.
        DataManager.saveApp(context, App("demo-app", listOf(Channel("production", "snap-2")), listOf("snap-1", "snap-2")))
        DataManager.addSnapshot(context, Snapshot("snap-1", "101"))
        DataManager.addSnapshot(context, Snapshot("snap-2", "102"))
        println("Snapshots of demo-app: ${DataManager.getSnapshots(context, "demo-app")}")

        println("Update-check request: ${Json.encodeToString(DataManager.getCheckUpdateData(context, liveUpdate))}")

        val files = listOf(PayloadFile("index.html", 22, "sha256-1"), PayloadFile("js/app.js", 17, "sha256-2"))
        // NO_WRAP gives the base64 without line breaks.
        val payload = Base64.encodeToString(Json.encodeToString(files).toByteArray(), Base64.NO_WRAP)
        val manifest = Manifest(payload = payload)
        println("Manifest files: ${manifest.decodedPayload}")

        val appDir = Files.createTempDirectory("demo-app").toFile()
        val served = mapOf("index.html" to "<h1>Live update</h1>", "js/app.js" to "console.log(1);")
        // Bodies are keyed by path without a leading slash; a path with no body makes serve cut
        // the transfer.
        val server = serve(served, mutableListOf())
        try {
            val failed = runBlocking {
                // The third argument, tmp, is the subfolder of appDir that receives the files,
                // which is where the read-back below looks; a null query gives plain file URLs.
                downloadFiles(manifest.decodedPayload.toSet(), appDir, "tmp",
                    ManifestResponse("http://127.0.0.1:${server.address.port}", null), liveUpdate, "snap-2",
                    context.packageName) { println("Download progress: $it") }
            }
            // Progress is reported on the main thread, so idling the main looper runs the queued
            // progress prints.
            shadowOf(Looper.getMainLooper()).idle()
            println("Failed downloads: $failed")
            files.forEach { println("Downloaded ${it.href}: ${File(appDir, "tmp/${it.href}").readText()}") }
        } finally {
            server.stop(0)
        }

        // The archive holds the same two texts; unzip is expected to extract into a folder beside
        // it named after it, here appDir/snap-2.
        val unzipped = ZipUtility.unzip(zip(File(appDir, "snap-2.zip"), served))
        // Paths print relative to the extracted folder, for example js/app.js.
        unzipped.walkTopDown().filter { it.isFile }.forEach { println("Unzipped ${it.relativeTo(unzipped)}: ${it.readText()}") }
    }
}
