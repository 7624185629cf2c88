// Stand-in for an OpenAI-compatible chat model server, for tests and the start example only: on
// 127.0.0.1 it answers each POST /chat/completions with a reply computed from the request.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

object ModelServer {
    fun start(port: Int = 0): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/chat/completions") {
            val messages = JSONObject(it.requestBody.reader().readText()).getJSONArray("messages")
            val last = (0 until messages.length()).map(messages::getJSONObject).last { m -> m["role"] == "user" }["content"]
            val reply = JSONObject.quote("### Reply\n**$last**\nmessages received: ${messages.length()}")
            val body = """{"choices":[{"message":{"content":$reply}}]}""".toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        start()
    }
}
