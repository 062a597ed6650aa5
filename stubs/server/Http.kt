// Stands in for the app's server (tests and the start only): the HTTP plumbing of the replacement,
// requests with their query, form and multipart (RFC 2046) fields, JSON answers in the Calling envelope.
package stubs.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

class Req(val method: String, val path: String, val token: String?, val lang: String) {
    val params = LinkedHashMap<String, String>()
    val files = LinkedHashMap<String, Part>()

    fun int(name: String): Int? = params[name]?.trim()?.toIntOrNull()
    fun need(name: String): String = params[name]?.takeIf { it.isNotBlank() } ?: throw Fail(422, "$name is required")
    fun needInt(name: String): Int = need(name).trim().toIntOrNull() ?: throw Fail(422, "$name must be a number")
}

/** A failure answered as the envelope {"mainCode":0,"code":code,...}. */
class Fail(val code: Int, override val message: String) : RuntimeException(message)

/** An answer that is not JSON (files, the payment page). */
class Raw(val type: String, val bytes: ByteArray)

class Http(private val handle: (Req) -> Any?) {
    private val gson = GsonBuilder().serializeNulls().create()
    private lateinit var server: HttpServer
    val port get() = server.address.port

    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.executor = Executors.newCachedThreadPool { Thread(it, "fake-http").apply { isDaemon = true } }
        server.createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun serve(ex: HttpExchange) {
        val auth = ex.requestHeaders.getFirst("Authorization")
        val token = auth?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
        val req = Req(ex.requestMethod, ex.requestURI.path.trim('/'), token,
            ex.requestHeaders.getFirst("Accept-Language") ?: "ar")
        ex.requestURI.rawQuery?.let { form(it, req.params) }
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        when {
            type.startsWith("application/x-www-form-urlencoded") -> form(String(body, Charsets.UTF_8), req.params)
            type.startsWith("multipart/") -> multipart(body, type, req)
        }
        val answer: Any? = try {
            envelope(200, "", handle(req))
        } catch (f: Fail) {
            envelope(f.code, f.message, null)
        } catch (e: Exception) {
            e.printStackTrace()
            envelope(500, e.toString(), null)
        }
        val (ctype, bytes) = if (answer is Raw) answer.type to answer.bytes
        else "application/json; charset=utf-8" to gson.toJson(answer).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", ctype)
        ex.sendResponseHeaders((answer as? Map<*, *>)?.get("code") as? Int ?: 200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun envelope(code: Int, message: String, data: Any?): Any? = if (data is Raw) data else mapOf(
        "mainCode" to if (code == 200) 1 else 0, "code" to code, "data" to data,
        "message" to message, "error" to if (code == 200) "" else message
    )

    private fun form(s: String, into: MutableMap<String, String>) {
        for (pair in s.split('&')) if (pair.isNotEmpty()) {
            val i = pair.indexOf('=')
            val k = if (i < 0) pair else pair.substring(0, i)
            into[dec(k)] = if (i < 0) "" else dec(pair.substring(i + 1))
        }
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    /** Splits the body at "--boundary" lines; each part has headers, a blank line, then content. */
    private fun multipart(body: ByteArray, type: String, req: Req) {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return
        val data = "\r\n".toByteArray() + body
        val delim = "\r\n--$boundary".toByteArray()
        var at = indexOf(data, delim, 0)
        while (at >= 0) {
            var start = at + delim.size
            if (start + 1 < data.size && data[start] == '-'.code.toByte() && data[start + 1] == '-'.code.toByte()) break
            start = indexOf(data, "\r\n".toByteArray(), start) + 2
            val headEnd = indexOf(data, "\r\n\r\n".toByteArray(), start)
            val next = indexOf(data, delim, start)
            if (start < 2 || headEnd < 0 || next < 0) break
            val head = String(data, start, headEnd - start, Charsets.UTF_8)
            val content = data.copyOfRange(headEnd + 4, next)
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition.substringAfter(':'))?.groupValues?.get(1)
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val ctype = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            if (name != null) {
                if (fileName != null) req.files[name] = Part(name, fileName, ctype, content)
                else req.params[name] = String(content, Charsets.UTF_8)
            }
            at = next
        }
    }

    private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
        outer@ for (i in from..a.size - b.size) {
            for (j in b.indices) if (a[i + j] != b[j]) continue@outer
            return i
        }
        return -1
    }
}
