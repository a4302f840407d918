package com.example.jnicpp.account

import java.io.IOException
import java.io.OutputStream

/** Sends HTTP requests for the account client. */
fun interface HttpTransport {
    /**
     * Network failures surface as IOException, which Java callers must handle because of this
     * annotation.
     */
    @Throws(IOException::class)
    fun send(method: String, url: String, headers: Map<String, String>, body: String?): HttpReply

    /**
     * Stream-upload a body that is generated as it's written rather than held in memory
     * up front. A transport that cannot stream a body throws instead, which is the default.
     */
    @Throws(IOException::class)
    fun sendStream(method: String, url: String, headers: Map<String, String>, contentType: String, contentLength: Long, writeBody: (OutputStream) -> Unit): HttpReply {
        // This is an unchecked exception, so callers catching only IOException will not handle it.
        throw UnsupportedOperationException("this transport can't stream a request body")
    }
}
