// Stand-in for the chat model's server (tests only): OpenAI-style replies computed from the request.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

fun startModelServer(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    // The key and model are ignored here, whereas a real service rejects invalid keys.
    createContext("/chat/completions") {
        val messages = JSONObject(it.requestBody.reader().readText()).getJSONArray("messages")
        val last = (0 until messages.length()).map(messages::getJSONObject).last { m -> m["role"] == "user" }["content"]
        val reply = JSONObject.quote("### Reply\n**$last**\nmessages: ${messages.length()}")
        val body = """{"choices":[{"message":{"content":$reply}}]}""".toByteArray()
        it.sendResponseHeaders(200, body.size.toLong())
        it.responseBody.use { out -> out.write(body) }
    }
    start()
}
