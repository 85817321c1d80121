// Stand-in for the app's backend server, for tests and the local start: a small HTTP server on
// 127.0.0.1 (the JDK's HttpServer with Gson) answering the endpoints of the app's Retrofit
// interfaces from catalog.json and the requests it has seen. It also "sends" login codes by SMS
// (printed and kept in an outbox), serves the HLS stream in media/ and one-colour PNG placeholders.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** One request as the routes see it: the path's {parts}, the query, the body and the caller. */
class Call(val args: List<String>, val query: Map<String, String>, val body: String, val user: User?) {
    /** The caller; 401 when the request had no known Bearer token. */
    val me: User get() = user ?: throw Fail(401, "login required")
    val page: Int get() = query["page"]?.toIntOrNull() ?: 0
    fun need(name: String) = query[name]?.takeIf { it.isNotBlank() } ?: throw Fail(400, "missing $name")
    fun json(): JsonObject = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: throw Fail(400, "bad body")
}

/** A non-JSON answer. */
class Raw(val status: Int, val type: String, val bytes: ByteArray)

class Route(val method: String, pattern: String, val run: Call.() -> Any?) {
    val regex = Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)"))
}

class StubServer private constructor(val dir: File, port: Int) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val pool: ExecutorService = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val images = HashMap<String, ByteArray>()

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    val data = StubData(File(dir, "catalog.json")) { baseUrl }

    private class Form(val phone: String, val code: String, var tries: Int = 0)
    private class Qr(val sig: String, var user: User? = null)
    private val forms = HashMap<String, Form>()
    private val outbox = LinkedHashMap<String, String>()
    private val tokens = HashMap<String, User>()
    private val qrs = HashMap<String, Qr>()
    private val table: List<Route> = routes(data) + loginRoutes()

    init {
        http.executor = pool
        http.createContext("/") { ex -> serve(ex) }
        http.start()
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    /** The last code "sent by SMS" to [phone] (any spelling of its digits), or null. */
    @Synchronized fun lastCode(phone: String): String? = outbox[normalPhone(phone)]

    /** Every phone's last code, in the order they were sent. */
    @Synchronized fun smsOutbox(): Map<String, String> = LinkedHashMap(outbox)

    /** Approves a pending QR login as the phone that scans it would, for the user of [phone]. */
    @Synchronized fun approveQr(id: String, phone: String = data.users.keys.first()): Boolean {
        val qr = qrs[id] ?: return false
        qr.user = data.userFor(normalPhone(phone))
        return true
    }

    /** Logs [phone] in directly (creating the user if new) and returns a Bearer token for it. */
    @Synchronized fun issueToken(phone: String): String = newToken(data.userFor(normalPhone(phone)))

    /** The user a token belongs to, or null. */
    @Synchronized fun userOf(token: String): User? = tokens[token]

    private fun hex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }
    private fun newToken(u: User) = hex(24).also { tokens[it] = u }
    private fun tokenJson(token: String) = mapOf("token" to token, "validity" to 30 * 24 * 3600)

    private fun loginRoutes() = listOf(
        Route("POST", "auth/api/send-verification") {
            val phone = normalPhone(need("phone"))
            if (phone.length < 10) throw Fail(400, "invalid phone")
            val code = (10000 + random.nextInt(90000)).toString()
            val formId = hex(8)
            forms[formId] = Form(phone, code)
            outbox[phone] = code
            println("SMS to $phone: $code")
            mapOf("formId" to formId)
        },
        Route("POST", "auth/api/verify-code") {
            val body = json()
            val formId = body.get("formId")?.takeUnless { it.isJsonNull }?.asString ?: throw Fail(400, "missing formId")
            val form = forms[formId] ?: throw Fail(404, "form not found", mapOf("tryCount" to 0))
            val code = body.get("code")?.takeUnless { it.isJsonNull }?.asString?.let(::normalPhone)
            val phone = body.get("phone")?.takeUnless { it.isJsonNull }?.asString?.let(::normalPhone)
            if (code != form.code || (phone != null && phone != form.phone)) {
                form.tries++
                if (form.tries >= 5) forms.remove(formId)
                return@Route mapOf("tryCount" to form.tries, "message" to "کد وارد شده درست نیست")
            }
            forms.remove(formId)
            mapOf("authToken" to tokenJson(newToken(data.userFor(form.phone))))
        },
        Route("POST", "app/login-qr-code") {
            val id = hex(8)
            val qr = Qr(hex(12))
            qrs[id] = qr
            mapOf("id" to id, "url" to "${baseUrl}app/approve-qr/$id?sig=${qr.sig}", "sig" to qr.sig)
        },
        Route("POST", "app/check-qr-code/{id}") {
            val qr = qrs[args[0]] ?: throw Fail(404, "qr code not found")
            if (query["sig"] != qr.sig) throw Fail(400, "wrong sig")
            val u = qr.user ?: throw Fail(404, "not approved yet")
            qrs.remove(args[0])
            tokenJson(newToken(u))
        },
        Route("GET", "app/approve-qr/{id}") {
            val qr = qrs[args[0]] ?: throw Fail(404, "qr code not found")
            if (query["sig"] != qr.sig) throw Fail(400, "wrong sig")
            qr.user = user ?: query["phone"]?.let { data.userFor(normalPhone(it)) } ?: data.users.values.first()
            Raw(200, "text/plain; charset=utf-8", "approved for ${qr.user!!.phone}\n".toByteArray())
        }
    )

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.trimStart('/')
            val answer: Any? = when {
                path.startsWith("media/") -> media(path.removePrefix("media/"))
                path.startsWith("img/") -> image(path.removePrefix("img/"))
                else -> api(ex, path)
            }
            when (answer) {
                is Raw -> send(ex, answer.status, answer.type, answer.bytes)
                else -> send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
            }
        } catch (f: Fail) {
            send(ex, f.status, "application/json; charset=utf-8", gson.toJson(mapOf("message" to f.message) + f.extra).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(mapOf("message" to e.toString())).toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, path: String): Any? {
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
        synchronized(this) {
            for (r in table) {
                if (r.method != ex.requestMethod) continue
                val m = r.regex.matchEntire(path) ?: continue
                return r.run(Call(m.groupValues.drop(1).map(::decode), query, body, token?.let { tokens[it] }))
            }
        }
        throw Fail(404, "no such endpoint: ${ex.requestMethod} /$path")
    }

    private fun media(name: String): Raw {
        val root = File(dir, "media").canonicalFile
        val file = File(root, name).canonicalFile
        if (!file.path.startsWith(root.path + File.separator) || !file.isFile) throw Fail(404, "no such file")
        val type = when (file.extension) {
            "m3u8" -> "application/vnd.apple.mpegurl"
            "ts" -> "video/mp2t"
            else -> throw Fail(404, "no such file")
        }
        return Raw(200, type, file.readBytes())
    }

    /** A one-colour PNG for any name; the colour comes from the name, the size from its kind. */
    @Synchronized private fun image(file: String): Raw {
        val name = file.removeSuffix(".png")
        if (!file.endsWith(".png") || !name.matches(Regex("[a-z0-9-]+"))) throw Fail(404, "no such image")
        val png = images.getOrPut(name) {
            val (w, h) = when (name.substringBefore('-')) {
                "banner" -> 960 to 360
                "artist", "user", "category" -> if (name.startsWith("category-banner")) 960 to 360 else 256 to 256
                else -> 480 to 270
            }
            val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            val g = img.createGraphics()
            g.color = Color.getHSBColor((name.hashCode() and 0xffff) / 65536f, 0.55f, 0.75f)
            g.fillRect(0, 0, w, h)
            g.dispose()
            ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }
        return Raw(200, "image/png", png)
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    companion object {
        /** Starts a stub on 127.0.0.1 ([port] 0 picks a free one), reading catalog.json and media/ from [dir]. */
        fun start(port: Int = 0, dir: File = defaultDir()): StubServer = StubServer(dir, port)

        /** The system property stub.server.dir, else stubs/server in the working directory or a parent of it. */
        fun defaultDir(): File {
            System.getProperty("stub.server.dir")?.let { return File(it) }
            var d: File? = File("").absoluteFile
            while (d != null) {
                val f = File(d, "stubs/server")
                if (File(f, "catalog.json").isFile) return f
                d = d.parentFile
            }
            error("stubs/server/catalog.json not found from ${File("").absolutePath}")
        }

        private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

        /** Persian and Arabic digits to ASCII, without spaces or dashes. */
        fun normalPhone(s: String) = s.map {
            when (it) {
                in '\u06F0'..'\u06F9' -> '0' + (it - '\u06F0')
                in '\u0660'..'\u0669' -> '0' + (it - '\u0660')
                else -> it
            }
        }.filter { it.isDigit() || it == '+' }.joinToString("")
    }
}
