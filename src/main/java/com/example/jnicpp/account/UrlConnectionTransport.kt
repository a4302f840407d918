/*
 * Sends HTTP requests through HttpURLConnection and turns each answer into an HttpReply holding
 * the status code and body text. Both send paths open a fresh connection and set the method,
 * timeouts, an Accept header and the caller's headers. They then write any body and read the reply
 * through readReply, and the finally block disconnects in every case. The streamed path can also
 * return the server's error reply when opening or writing the upload stream fails.
 */
package com.example.jnicpp.account

import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking [HttpTransport] built on [HttpURLConnection].
 */
class UrlConnectionTransport(
    private val timeoutMs: Int = 15_000,
    private val streamReadTimeoutMs: Int = 60_000,
) : HttpTransport {

    override fun send(method: String, url: String, headers: Map<String, String>, body: String?): HttpReply {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.apply {
                requestMethod = method
                connectTimeout = timeoutMs
                readTimeout = timeoutMs
                setRequestProperty("Accept", "application/json")
                // Caller headers are set after Accept, so a caller-supplied Accept replaces the
                // default.
                headers.forEach { (name, value) -> setRequestProperty(name, value) }
                if (body != null) {
                    doOutput = true
                    // Set after the caller headers, so it overrides any Content-Type the caller
                    // passed.
                    setRequestProperty("Content-Type", "application/json")
                    // The use block closes the stream after writing, before readReply asks for the
                    // status.
                    outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
            }
            return readReply(connection)
        } finally {
            connection.disconnect()
        }
    }

    override fun sendStream(
        method: String,
        url: String,
        headers: Map<String, String>,
        contentType: String,
        contentLength: Long,
        writeBody: (OutputStream) -> Unit,
    ): HttpReply {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.apply {
                requestMethod = method
                connectTimeout = timeoutMs
                // Streamed uploads use their own read timeout.
                readTimeout = streamReadTimeoutMs
                setRequestProperty("Accept", "application/json")
                headers.forEach { (name, value) -> setRequestProperty(name, value) }
                // Set after the caller headers, so the contentType argument wins over a
                // caller-supplied Content-Type.
                setRequestProperty("Content-Type", contentType)
                doOutput = true
                // A known length, such as 1048576, is declared up front. A negative length means
                // the size is unknown, so the body is sent in chunks of the default size.
                if (contentLength >= 0) setFixedLengthStreamingMode(contentLength) else setChunkedStreamingMode(0)
            }
            val out = try {
                connection.outputStream
            } catch (e: IOException) {
                // The server may refuse the upload before reading the body; if its error status is
                // readable, return that reply instead of the transport failure.
                val early = try { readReply(connection) } catch (ignored: IOException) { null }
                // Only a status of 400 or above counts as a refusal. A readable success status
                // still leads to rethrowing the original failure.
                if (early != null && early.status >= 400) return early
                throw e
            }
            try {
                out.use { writeBody(it) }
            } catch (e: IOException) {
                // The server may cut the connection mid-upload after sending an error reply;
                // return that reply if it can be read, else keep the write failure.
                val early = try { readReply(connection) } catch (ignored: IOException) { null }
                if (early != null && early.status >= 400) return early
                throw e
            }
            return readReply(connection)
        } finally {
            connection.disconnect()
        }
    }

    private fun readReply(connection: HttpURLConnection): HttpReply {
        val status = connection.responseCode
        // A status of 400 or more reads its body from errorStream. If that stream is null, the
        // text is empty.
        val stream = if (status >= 400) connection.errorStream else connection.inputStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        return HttpReply(status, text)
    }
}
