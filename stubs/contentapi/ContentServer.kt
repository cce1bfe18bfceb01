// Stand-in for the app's content API server (not available here): serves a content folder over HTTP on
// localhost. A request path maps to <folder>/<path>.json when that file exists, else to <folder>/<path>;
// the query (version, token, locale) is not read. "{{base}}" in a JSON file becomes the server's own base
// URL, so a folder can give absolute URLs whatever port the server gets.
package contentapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection

class ContentServer(folder: File, port: Int = 0) : Closeable {
    private val root = folder.canonicalFile
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val baseUrl: String
        get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
        server.start()
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val file = listOf(File(root, "$path.json"), File(root, path))
            .map { it.canonicalFile }
            .firstOrNull { it.isFile && it.path.startsWith(root.path + File.separator) }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val json = file.extension == "json"
        val body = if (json) file.readText().replace("{{base}}", baseUrl).toByteArray() else file.readBytes()
        val type = if (json) "application/json" else URLConnection.guessContentTypeFromName(file.name)
        exchange.responseHeaders.add("Content-Type", type ?: "application/octet-stream")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    override fun close() = server.stop(0)
}
