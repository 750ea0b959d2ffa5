package io.ionic.liveupdates

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Serves [files] over HTTP on 127.0.0.1, recording each requested path in [hits]. A missing file
 * gets part of a chunked body, then the connection ends: a failed transfer.
 */
fun serve(files: Map<String, String>, hits: MutableList<String>): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The root context catches every request path.
        createContext("/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/")
            // The test thread reads the list, so additions are guarded.
            synchronized(hits) { hits.add(path) }
            val body = files[path]
            // A length of 0 means a chunked body, so the client cannot tell a short body from its
            // length.
            exchange.sendResponseHeaders(200, 0)
            // Writes some bytes before the failure, so a partial file exists.
            exchange.responseBody.write((body ?: "part").toByteArray())
            exchange.responseBody.flush()
            // Throwing here ends the exchange without the last chunk, so the client's read fails.
            if (body == null) throw java.io.IOException("transfer cut")
            exchange.close()
        }
        // Port 0 made the server pick a free port. Callers read it from address.port.
        start()
    }

/** Writes a zip archive holding [entries], by name. */
fun zip(file: File, entries: Map<String, String>): File {
    // Closing the stream writes the zip directory. Without it, the archive cannot be read.
    ZipOutputStream(file.outputStream()).use { out ->
        entries.forEach { (name, text) ->
            out.putNextEntry(ZipEntry(name))
            // Each putNextEntry closes the entry before it.
            out.write(text.toByteArray())
        }
    }
    return file
}
