// Stand-in for the feedback server (not reachable here): takes SendFeedbackAction's multipart POST and stores its parts in <folder>/<n>/.
package ru.cynetra.calmingsounds.feedback

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** Run: FeedbackServer <port> <folder>. Answers 200, or 400 when the text part is missing or empty. */
object FeedbackServer {
    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the bound port. */
    fun start(port: Int, folder: File): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange ->
            val code = try {
                if (exchange.requestMethod == "POST") save(exchange, folder) else 405
            } catch (e: Exception) {
                400
            }
            exchange.sendResponseHeaders(code, -1)
            exchange.close()
        }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun save(exchange: HttpExchange, folder: File): Int {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return 400
        // ISO-8859-1 maps each byte to one char, so the parts' bytes come back unchanged.
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        val files = HashMap<String, ByteArray>()
        for (part in body.split("--$boundary").drop(1).dropLast(1)) {
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            files[File(fileName ?: "$name.txt").name] =
                part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        if (files["text.txt"]?.let { String(it).isBlank() } != false) return 400
        val dir = generateSequence(1) { it + 1 }.map { File(folder, "$it") }.first { !it.exists() }
        dir.mkdirs()
        files.forEach { (name, bytes) -> File(dir, name).writeBytes(bytes) }
        return 200
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = start(args[0].toInt(), File(args[1]))
        println("Feedback server: http://localhost:$port/ -> ${File(args[1]).absolutePath}")
    }
}
