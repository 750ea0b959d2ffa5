/*
 * Extracts a zip archive into a sibling directory named after the archive without its extension,
 * and returns that directory. unzip walks the entries, skips any whose path resolves outside that
 * directory, creates directories as needed, and hands each file entry to extractFile, which copies
 * the stream to disk in fixed-size chunks.
 */
package io.ionic.liveupdates

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile

object ZipUtility {
    private const val BUFFER_SIZE = 4096

    @Throws(IOException::class)
    fun unzip(zipFile: File): File {
        // For "/data/update.zip" the target is "/data/update".
        val destDir = File(zipFile.parent, zipFile.nameWithoutExtension)
        if (!destDir.exists()) destDir.mkdir()

        ZipFile(zipFile).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                zip.getInputStream(entry).use { input ->
                    val filePath = destDir.path + File.separator + entry.name
                    // Skip entries that would resolve outside the destination directory
                    if (!File(filePath).canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                        // This only ends the block for this entry, so the loop moves on to the
                        // next entry.
                        return@use
                    }
                    if (entry.isDirectory)
                        File(filePath).mkdir()
                    else {
                        val parent = File(filePath).parentFile
                        if (parent != null && !parent.exists()) {
                            // Parents are created here because an archive may list a file before
                            // its directory entry, or leave that entry out.
                            parent.mkdirs()
                        }
                        extractFile(input, filePath)
                    }
                }
            }
        }
        return destDir
    }

    @Throws(IOException::class)
    private fun extractFile(
        inputStream: InputStream,
        destinationPath: String
    ) {
        BufferedOutputStream(FileOutputStream(destinationPath)).use { bos ->
            var read: Int
            val bytesIn = ByteArray(BUFFER_SIZE)
            // read returns -1 at end of stream, and only the bytes it actually read are written.
            while (inputStream.read(bytesIn).also { read = it } != -1) {
                bos.write(bytesIn, 0, read)
            }
        }
    }
}
