// Stand-in for Firebase Cloud Messaging's legacy HTTP endpoint: a small server on localhost.
// POST /fcm/send with {to, data}: a message with a non-blank "to" is kept in received.
package fcm

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object FcmServer {
    val received: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())

    /** Starts the server on a free port and gives its base URL, the value for fcm.url. */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/fcm/send") { exchange ->
            val message = Gson().fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
            // Ignores the Authorization header and accepts any non-blank token; real FCM rejects a
            // bad key and fails unknown tokens.
            val sent = message.get("to")?.asString.orEmpty().isNotBlank()
            if (sent) received.add(message)
            val answer = """{"success":${if (sent) 1 else 0},"failure":${if (sent) 0 else 1}}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }
}
