/*
 * Tests how PinPointApi turns transport replies into ApiResult values. Most tests give it a Canned
 * transport that returns one fixed HttpReply and records what was sent. The last test runs a local
 * PinPointStubServer instead, to check that an oversized upload is streamed over a real
 * connection. The tests cover how each HTTP status becomes a user message, replies that cannot be
 * read or never arrive, the body of the sample session, and progress reporting during a streamed
 * upload.
 */
package com.example.jnicpp.account

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pinpoint.PinPointStubServer

@RunWith(RobolectricTestRunner::class)
class PinPointApiTest {
    /** Answers every call with [reply], keeping the last request body. */
    private class Canned(val reply: HttpReply) : HttpTransport {
        /**
         * Stays null until send is first called; each later send overwrites it.
         */
        var body: String? = null
        /**
         * Collects every byte written by every sendStream call on this instance and is never
         * cleared, so a test must count bytes against a fresh Canned.
         */
        val uploaded = ByteArrayOutputStream()

        override fun send(method: String, url: String, headers: Map<String, String>, body: String?): HttpReply =
            reply.also { this.body = body }

        /**
         * Runs writeBody to completion before returning the reply, so every progress callback
         * fires inside this call.
         */
        override fun sendStream(
            method: String, url: String, headers: Map<String, String>, contentType: String,
            contentLength: Long, writeBody: (OutputStream) -> Unit,
        ): HttpReply = reply.also { writeBody(uploaded) }
    }

    /**
     * Casts the result to Failed, so a reply that PinPointApi accepts makes the test fail with a
     * ClassCastException rather than an assertion error.
     */
    private fun failure(status: Int, body: String) =
        PinPointApi(transport = Canned(HttpReply(status, body))).listSessions("t") as ApiResult.Failed

    @Test
    fun refusalsAreExplainedByTheirStatus() {
        // A 429 gets the fixed message even though the server sent its own error text.
        assertEquals("Too many tries. Wait a minute and try again.", failure(429, """{"error":"slow down"}""").message)
        assertEquals("Only 50 MB.", failure(413, """{"error":"Only 50 MB."}""").message)
        assertEquals("That video is too large.", failure(413, "").message)
        assertEquals("The server is nearly out of space. Try again later.", failure(507, "{}").message)
        assertEquals("The server had a problem. Try again in a moment.", failure(503, """{"error":"down"}""").message)
        // A 404 passes the server's text through and keeps the status code on the Failed value.
        assertEquals(ApiResult.Failed("No such video.", 404), failure(404, """{"error":"No such video."}"""))
        // A body that is not JSON falls back to a generic message that quotes the status.
        assertEquals("The server refused the request (400).", failure(400, "<html>bad</html>").message)
    }

    @Test
    fun unreadableBlankAndLostReplies() {
        // A 200 whose body is not JSON still fails, as UNREADABLE, and keeps the 200 code.
        assertEquals(ApiResult.Failed(PinPointApi.UNREADABLE, 200), PinPointApi(transport = Canned(HttpReply(200, "<html>"))).listSessions("t"))
        // health() treats a blank 200 body as success, because it reads nothing from the body.
        assertEquals(ApiResult.Ok(Unit), PinPointApi(transport = Canned(HttpReply(200, " "))).health())
        // The transport is given as a four-argument lambda; an IOException thrown from it becomes
        // UNREACHABLE, with no status code.
        val lost = PinPointApi(transport = { _, _, _, _ -> throw IOException("reset") })
        assertEquals(ApiResult.Failed(PinPointApi.UNREACHABLE), lost.health())
    }

    @Test
    fun theSampleSessionAlternatesFeet() {
        val transport = Canned(HttpReply(201, """{"id":7}"""))
        assertEquals(ApiResult.Ok(7), PinPointApi(transport = transport, clock = { 0L }).uploadTestSession("t"))
        val sent = JSONObject(transport.body!!)
        assertEquals("1970-01-01T00:00:00Z", sent.getString("recordedAt"))
        val steps = sent.getJSONArray("steps")
        assertEquals(listOf("LEFT", "RIGHT", "LEFT", "RIGHT", "LEFT"), List(steps.length()) { steps.getJSONObject(it).getString("foot") })
    }

    @Test
    fun anUploadReportsProgressEvery256KiBAndAtTheEnd() {
        val transport = Canned(HttpReply(201, """{"id":3,"name":"a.mp4","sizeBytes":614400,"createdAt":"now"}"""))
        val reports = mutableListOf<Long>()
        val result = PinPointApi(transport = transport)
            .uploadVideo("t", "a.mp4", 614_400, { ByteArrayInputStream(ByteArray(614_400)) }) { sent, _ -> reports += sent }
        // Progress is cumulative. One full 262,144-byte chunk is reported, then a second at
        // 524,288, and the 90,112 bytes left over give the final report at 614,400.
        assertEquals(listOf(262_144L, 524_288L, 614_400L), reports)
        assertEquals(614_400, transport.uploaded.size())
        assertEquals(VideoSummary(3, "a.mp4", 614_400, "now"), (result as ApiResult.Ok).value)

        val broken = PinPointApi(transport = transport)
            .uploadVideo("t", "a.mp4", 10, { throw IOException("gone") })
        assertEquals(ApiResult.Failed(PinPointApi.UPLOAD_INTERRUPTED), broken)
    }

    @Test
    fun theTransportStreamsAnOversizedUploadAndReadsTheRefusalOrLosesTheConnection() {
        val server = PinPointStubServer(0, listOf("WELCOME-2026")).apply { start() }
        val api = PinPointApi("http://127.0.0.1:${server.port()}")
        // One byte over the server's limit, so the server must refuse the upload.
        val size = PinPointStubServer.MAX_VIDEO_BYTES + 1
        // A factory, so each uploadVideo call opens a fresh stream. The stream produces size zero
        // bytes without holding them in memory: left counts down, and the array read returns
        // min(len, left) until left reaches 0.
        val zeros = { object : InputStream() {
            var left = size
            override fun read(): Int = if (left-- > 0) 0 else -1
            override fun read(b: ByteArray, off: Int, len: Int): Int =
                if (left <= 0) -1 else minOf(len.toLong(), left).toInt().also { left -= it }
        } }
        try {
            val token = (api.register("WELCOME-2026", "ann", "secret123") as ApiResult.Ok).value.token
            assertEquals(ApiResult.Failed("That video is too large.", 413), api.uploadVideo(token, "big.mp4", size, zeros))
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop()
        }
        // With the server gone the connection fails partway through the upload, which is reported
        // as UPLOAD_INTERRUPTED. The token does not matter here.
        assertEquals(ApiResult.Failed(PinPointApi.UPLOAD_INTERRUPTED), api.uploadVideo("t", "big.mp4", size, zeros))
    }
}
