// Stand-in for the Gemini API, which can't be reached here: a loopback server on the port of
// GOOGLE_GEMINI_BASE_URL that answers generateContent with the last user text and the count of user turns.
package com.alnorio.fluenty.stubs

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI

class GeminiStandIn {
    private val json = ObjectMapper()

    // The key and body of each request.
    val requests = mutableListOf<Pair<String?, String>>()

    private val server = HttpServer.create(InetSocketAddress("localhost", URI(System.getenv("GOOGLE_GEMINI_BASE_URL")).port), 0)
        .apply {
            createContext("/") { exchange ->
                val key = exchange.requestHeaders.getFirst("x-goog-api-key")
                val body = exchange.requestBody.readAllBytes().decodeToString()
                requests += key to body
                val (status, reply) = if (key?.startsWith("AIza") != true) {
                    400 to """{"error":{"code":400,"message":"API key not valid. Please pass a valid API key.","status":"INVALID_ARGUMENT"}}"""
                } else {
                    val userTurns = json.readTree(body)["contents"].filter { it["role"]?.asText() == "user" }
                    val text = "You said: ${userTurns.last()["parts"][0]["text"].asText()} (user turns: ${userTurns.size})"
                    200 to """{"candidates":[{"content":{"parts":[{"text":${json.writeValueAsString(text)}}]}}]}"""
                }
                val bytes = reply.encodeToByteArray()
                exchange.sendResponseHeaders(status, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }

    fun stop() = server.stop(0)
}
