/*
 * Checks the live-updates library through its public calls under Robolectric. It covers stored
 * records with their deletion and reset, the fields of the update-check request, manifest payload
 * decoding, file downloads that are skipped, retried or failed against a local server, and
 * unzipping with entries kept inside the output folder. Tests that need records call save first,
 * which initializes storage and writes one app whose production channel points at s1, plus
 * snapshots s1 and s2. Download tests idle the main looper before reading progress, because
 * progress is posted to the main thread.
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The live-updates library, called as its caller calls it. */
@RunWith(RobolectricTestRunner::class)
class LiveUpdatesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The app lists s1 and s2 as its snapshots, and its production channel's current snapshot is
     * s1; later assertions rely on both.
     */
    private val app = App("a1", listOf(Channel("production", "s1")), listOf("s1", "s2"))
    private val s1 = Snapshot("s1", "b1")
    private val s2 = Snapshot("s2", "b2")

    private fun save() {
        DataManager.initialize(context)
        DataManager.saveApp(context, app)
        DataManager.addSnapshot(context, s1)
        DataManager.addSnapshot(context, s2)
    }

    /**
     * Reads the stored device id straight from shared preferences; the check request is expected
     * to send this value as device_id.
     */
    private fun uuid() = context.getSharedPreferences("io.ionic.deploy.common", Context.MODE_PRIVATE).getString("uuid", null)

    @Test
    fun recordsAreKept() {
        save()
        val uuid = uuid()
        // A second initialize must keep the stored device id, which the next assertion compares
        // with the first.
        DataManager.initialize(context)

        assertEquals(uuid, uuid())
        assertEquals(app, DataManager.getApp(context, "a1"))
        assertEquals(listOf(app), DataManager.getApps(context))
        assertEquals(s1, DataManager.getSnapshot(context, "s1"))
        assertEquals(setOf(s1, s2), DataManager.getSnapshots(context).toSet())
        // Snapshots for one app come back in the app's list order, s1 then s2.
        assertEquals(listOf(s1, s2), DataManager.getSnapshots(context, "a1"))
        assertEquals(s1, DataManager.getCurrentSnapshot(context, Channel("production", "s1")))
        // Channel beta is given no current snapshot, so null is expected.
        assertNull(DataManager.getCurrentSnapshot(context, Channel("beta")))
        // -1 marks an app never synced; after updateLastSync the value is positive, and an unknown
        // app id also gives -1.
        assertEquals(-1, DataManager.getLastSync(context, "a1"))
        DataManager.updateLastSync(context, "a1")
        assertTrue(DataManager.getLastSync(context, "a1") > 0)
        assertEquals(-1, DataManager.getLastSync(context, "unknown"))

        DataManager.deleteSnapshot(context, "s1")
        assertNull(DataManager.getSnapshot(context, "s1"))
        assertEquals("a deleted id is skipped", listOf(s2), DataManager.getSnapshots(context, "a1"))
    }

    @Test
    fun resetKeepsSnapshotsOnlyWithRetainCache() {
        save()
        // retainCache true clears the apps but keeps both snapshot records; the plain reset below
        // clears those too.
        DataManager.reset(context, retainCache = true)
        assertTrue(DataManager.getApps(context).isEmpty())
        assertEquals(2, DataManager.getSnapshots(context).size)

        DataManager.reset(context)
        assertTrue(DataManager.getSnapshots(context).isEmpty())
    }

    @Test
    fun checkRequestDescribesTheDeviceAndApp() {
        save()
        val request = DataManager.getCheckUpdateData(context, LiveUpdate("a1", "production", Strategy.DIFFERENTIAL))!!

        val json = Json.encodeToString(request)
        // Each field is matched as a substring of the JSON, so field order does not matter;
        // snapshot s1 and build b1 come from the production channel's current snapshot, and
        // manifest true comes from the DIFFERENTIAL strategy.
        for (field in listOf("\"binary_version\":\"1.0\"", "\"device_id\":\"${uuid()}\"", "\"snapshot\":\"s1\"",
                "\"build\":\"b1\"", "\"app_id\":\"a1\"", "\"channel_name\":\"production\"", "\"is_portals\":false",
                "\"manifest\":true")) {
            assertTrue(json, json.contains(field))
        }
        // The ZIP strategy sends manifest false, and an app id with no saved record gives no
        // request at all.
        assertFalse(DataManager.getCheckUpdateData(context, LiveUpdate("a1", "production", Strategy.ZIP))!!.manifest)
        assertNull(DataManager.getCheckUpdateData(context, LiveUpdate("unknown", "production", Strategy.ZIP)))
    }

    @Test
    fun manifestPayloadIsDecoded() {
        val files = listOf(PayloadFile("index.html", 12, "sha256-a"), PayloadFile("js/app.js", 30, "sha256-b"))
        // DEFAULT wraps long base64 onto several lines, so decoding must accept line breaks in the
        // payload.
        val payload = Base64.encodeToString(Json.encodeToString(files).toByteArray(), Base64.DEFAULT)

        assertEquals(files, Manifest(payload = payload).decodedPayload)
    }

    @Test
    fun changedFilesAreDownloadedSkippedOrRetried() {
        val appDir = Files.createTempDirectory("app").toFile()
        // old.txt already exists under tmp, so its download is expected to be skipped and its
        // content left as kept.
        File(appDir, "tmp/old.txt").apply { parentFile.mkdirs(); writeText("kept") }
        val hits = mutableListOf<String>()
        // Only new.txt and js/app.js are served; gone.txt gets a cut transfer, and ../out.txt must
        // never be requested.
        val server = serve(mapOf("new.txt" to "new", "js/app.js" to "js"), hits)
        val progress = mutableListOf<Double>()
        fun file(href: String) = PayloadFile(href, 1, href)
        try {
            val failed = runBlocking {
                // Five files: two are fetched, one is already present, one points outside the
                // folder and one fails, so each successful download adds 1/5 to progress.
                downloadFiles(setOf(file("new.txt"), file("js/app.js"), file("old.txt"), file("../out.txt"), file("gone.txt")),
                    appDir, "tmp", ManifestResponse("http://127.0.0.1:${server.address.port}", "token=t"),
                    LiveUpdate("a1", "production", Strategy.DIFFERENTIAL), "s1", context.packageName) { progress.add(it) }
            }
            shadowOf(Looper.getMainLooper()).idle()

            assertEquals("new", File(appDir, "tmp/new.txt").readText())
            assertEquals("js", File(appDir, "tmp/js/app.js").readText())
            assertEquals("kept", File(appDir, "tmp/old.txt").readText())
            // Sorted because downloads may finish in either order; 0.2 and 0.4 are 1/5 and 2/5 for
            // the two fetched files.
            assertEquals(listOf(0.2, 0.4), progress.sorted())
            assertEquals("one try and three retries", listOf("gone.txt", "gone.txt", "gone.txt", "gone.txt", "js/app.js", "new.txt"), hits.sorted())
            assertEquals(listOf("gone.txt"), failed.map { it.filePath })
            assertFalse("the partial file is deleted", File(appDir, "tmp/gone.txt").exists())

            val thrown = runBlocking {
                // Port 70000 lies outside the valid port range, so the attempt throws instead of
                // returning a status; the failure must still come back in the returned list, and a
                // null callback must be accepted.
                downloadFiles(setOf(file("port.txt")), appDir, "tmp", ManifestResponse("http://127.0.0.1:70000", null),
                    LiveUpdate("a1", "production", Strategy.DIFFERENTIAL), "s1", context.packageName, null)
            }
            assertEquals("a thrown failure is reported", listOf("port.txt"), thrown.map { it.filePath })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun unzipExtractsBesideTheArchiveAndSkipsEscapingEntries() {
        val dir = Files.createTempDirectory("zip").toFile()
        // ../evil.txt would land in dir itself if extracted as named; the test expects it to be
        // dropped.
        val archive = zip(File(dir, "bundle.zip"), mapOf("index.html" to "<p>", "js/app.js" to "js", "../evil.txt" to "x"))

        val out = ZipUtility.unzip(archive)

        // The output folder takes the archive's name without .zip and sits beside the archive.
        assertEquals(File(dir, "bundle"), out)
        assertEquals("<p>", File(out, "index.html").readText())
        assertEquals("js", File(out, "js/app.js").readText())
        assertFalse(File(dir, "evil.txt").exists())
    }
}
