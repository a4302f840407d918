/*
 * PinPointApi wraps each account endpoint in a blocking method that returns an ApiResult instead
 * of throwing. Every endpoint except uploadVideo goes through the private call helper. That helper
 * adds a bearer header when given a token, sends through the transport, turns non-2xx statuses
 * into a readable message via explain, and hands the JSON body to a parse lambda for that
 * endpoint. uploadVideo streams raw bytes through sendStream instead, but it applies the same
 * status and parse rules. Timestamps come from the injected clock, so a caller can supply a fixed
 * time.
 */
package com.example.jnicpp.account

import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Client for the PinPoint account API.
 *
 * Calls block; network and HTTP failures come back as [ApiResult.Failed] instead of
 * being thrown. Request bodies are built here as JSON and handed to an [HttpTransport].
 */
class PinPointApi(
    private val baseUrl: String = DEFAULT_BASE_URL,
    private val transport: HttpTransport = UrlConnectionTransport(),
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    // The parse lambda reads nothing, so any 2xx reply gives Ok(Unit), even a blank one, because
    // call replaces a blank body with an empty JSONObject.
    fun health(): ApiResult<Unit> = call("GET", "/health") { }

    // A reply without token or user.username makes parse throw JSONException, which call turns
    // into Failed(UNREADABLE) while keeping the status.
    fun register(invite: String, username: String, password: String): ApiResult<SignedIn> =
        call(
            method = "POST",
            path = "/auth/register",
            body = JSONObject()
                .put("invite", invite)
                .put("username", username)
                .put("password", password),
        ) { json ->
            SignedIn(
                token = json.getString("token"),
                username = json.getJSONObject("user").getString("username"),
            )
        }

    fun login(username: String, password: String): ApiResult<SignedIn> = call(
        method = "POST",
        path = "/auth/login",
        body = JSONObject().put("username", username).put("password", password),
    ) { json ->
        SignedIn(token = json.getString("token"), username = json.getJSONObject("user").getString("username"))
    }

    /**
     * Uploads a fixed sample session built from [SAMPLE_STEP_TIMES_MS].
     * Returns the new session's id.
     */
    fun uploadTestSession(token: String): ApiResult<Int> {
        // Each sample time becomes one step, with even indexes LEFT and odd RIGHT and a 1-based
        // stepIndex, so the five times give LEFT, RIGHT, LEFT, RIGHT, LEFT with stepIndex 1 to 5.
        val steps = JSONArray()
        SAMPLE_STEP_TIMES_MS.forEachIndexed { index, timeMs ->
            steps.put(
                JSONObject()
                    .put("tMs", timeMs)
                    .put("foot", if (index % 2 == 0) "LEFT" else "RIGHT")
                    .put("stepIndex", index + 1)
                    .put("poseConfirmed", true),
            )
        }
        // approachSteps is the same count as the steps array, and recordedAt is the clock's
        // current time written as UTC.
        return call(
            method = "POST",
            path = "/sessions",
            token = token,
            body = JSONObject()
                .put("recordedAt", utcTimestamp(clock()))
                .put("approachSteps", SAMPLE_STEP_TIMES_MS.size)
                .put("appVersion", "account-test")
                .put("notes", "Sample session sent from the app's account test screen")
                .put("steps", steps),
        ) { json -> json.getInt("id") }
    }

    /** The logged-in account's sessions. */
    fun listSessions(token: String): ApiResult<List<SessionSummary>> = call(
        method = "GET",
        path = "/sessions",
        token = token,
    ) { json ->
        val array = json.getJSONArray("sessions")
        // An empty sessions array gives an empty list, but a missing key or field fails the whole
        // call as UNREADABLE.
        List(array.length()) { index ->
            val session = array.getJSONObject(index)
            SessionSummary(
                id = session.getInt("id"),
                recordedAt = session.getString("recordedAt"),
                stepCount = session.getInt("stepCount"),
            )
        }
    }

    /**
     * Streams one video file as the raw request body; the name travels in the query
     * string. The file is never loaded into memory: [openVideo] supplies the bytes at
     * write time and [onProgress] reports bytes sent each time at least
     * [PROGRESS_STEP_BYTES] more have gone out, and once more at the end.
     *
     * Each attempt opens a fresh stream through [openVideo].
     */
    fun uploadVideo(
        token: String,
        name: String,
        sizeBytes: Long,
        openVideo: () -> InputStream,
        onProgress: (sentBytes: Long, totalBytes: Long) -> Unit = { _, _ -> },
    ): ApiResult<VideoSummary> {
        // The name is URL-encoded so spaces and reserved characters survive the query string.
        val url = "$baseUrl/videos?name=${URLEncoder.encode(name, "UTF-8")}"
        val reply = try {
            transport.sendStream(
                method = "POST",
                url = url,
                headers = mapOf("Authorization" to "Bearer $token"),
                contentType = VIDEO_CONTENT_TYPE,
                contentLength = sizeBytes,
            ) { output ->
                openVideo().use { input ->
                    val buffer = ByteArray(COPY_BUFFER_BYTES)
                    // sent counts bytes written so far, and reported holds the sent value at the
                    // last threshold report.
                    var sent = 0L
                    var reported = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        sent += read
                        // With full 64 KiB reads, a 600 KiB file reports at 256 KiB and 512 KiB,
                        // then 600 KiB from the final call below.
                        if (sent - reported >= PROGRESS_STEP_BYTES) {
                            reported = sent
                            onProgress(sent, sizeBytes)
                        }
                    }
                    // This runs even when the last threshold report already hit the total, so a
                    // file of exactly 256 KiB reports 256 KiB twice.
                    onProgress(sent, sizeBytes)
                }
            }
        } catch (_: IOException) {
            // Any IOException from opening, reading or sending gives the upload-specific message
            // rather than UNREACHABLE.
            return ApiResult.Failed(UPLOAD_INTERRUPTED)
        }
        if (reply.status !in 200..299) {
            return ApiResult.Failed(explain(reply), status = reply.status)
        }
        return try {
            // Unlike call, a blank body is not replaced here, so an empty 2xx reply fails as
            // UNREADABLE.
            ApiResult.Ok(parseVideo(JSONObject(reply.body)))
        } catch (_: JSONException) {
            ApiResult.Failed(UNREADABLE, status = reply.status)
        }
    }

    /** The account's whole library plus the limits it is measured against. */
    fun listVideos(token: String): ApiResult<VideoLibrary> = call(
        method = "GET",
        path = "/videos",
        token = token,
    ) { json ->
        val array = json.getJSONArray("videos")
        // A missing limit field throws inside parse, and the whole listing fails as UNREADABLE.
        VideoLibrary(
            videos = List(array.length()) { index -> parseVideo(array.getJSONObject(index)) },
            limits = VideoLimits(
                maxVideoBytes = json.getLong("maxVideoBytes"),
                quotaBytes = json.getLong("quotaBytes"),
                usedBytes = json.getLong("usedBytes"),
                maxVideos = json.getInt("maxVideos"),
            ),
        )
    }

    fun deleteVideo(token: String, id: Int): ApiResult<Unit> = call(
        method = "DELETE",
        path = "/videos/$id",
        token = token,
    ) { }

    private fun parseVideo(json: JSONObject) = VideoSummary(
        id = json.getInt("id"),
        name = json.getString("name"),
        sizeBytes = json.getLong("sizeBytes"),
        createdAt = json.getString("createdAt"),
    )

    // call is the single path for JSON endpoints: an IOException from the transport gives
    // UNREACHABLE with no status, a non-2xx status goes to explain, and a parse failure gives
    // UNREADABLE with the status kept.
    private fun <T> call(
        method: String,
        path: String,
        token: String? = null,
        body: JSONObject? = null,
        parse: (JSONObject) -> T,
    ): ApiResult<T> {
        // Without a token no Authorization header is sent at all.
        val headers = if (token != null) mapOf("Authorization" to "Bearer $token") else emptyMap()
        val reply = try {
            transport.send(method, "$baseUrl$path", headers, body?.toString())
        } catch (_: IOException) {
            return ApiResult.Failed(UNREACHABLE)
        }
        if (reply.status !in 200..299) {
            return ApiResult.Failed(explain(reply), status = reply.status)
        }
        return try {
            // A blank body becomes an empty object so lambdas that read no fields still succeed.
            ApiResult.Ok(parse(if (reply.body.isBlank()) JSONObject() else JSONObject(reply.body)))
        } catch (_: JSONException) {
            ApiResult.Failed(UNREADABLE, status = reply.status)
        }
    }

    private fun explain(reply: HttpReply): String {
        val serverMessage = try {
            // optString gives an empty string when "error" is absent, and a body that is not JSON
            // also ends up as an empty string.
            JSONObject(reply.body).optString("error")
        } catch (_: JSONException) {
            ""
        }
        // Order matters: 429 always uses the fixed text, 413 and 507 prefer the server text, other
        // 5xx ignore it, and the rest use it if present. A 404 with {"error":"Not found"} gives
        // "Not found", while a 404 with an HTML body gives "The server refused the request (404)."
        return when {
            reply.status == 429 -> "Too many tries. Wait a minute and try again."
            reply.status == 413 -> serverMessage.ifBlank { "That video is too large." }
            reply.status == 507 -> serverMessage.ifBlank { "The server is nearly out of space. Try again later." }
            reply.status >= 500 -> "The server had a problem. Try again in a moment."
            serverMessage.isNotBlank() -> serverMessage
            else -> "The server refused the request (${reply.status})."
        }
    }

    private fun utcTimestamp(epochMillis: Long): String {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe, and
        // Locale.US keeps the digits ASCII.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date(epochMillis))
    }

    companion object {
        /** Default server address. */
        const val DEFAULT_BASE_URL = "https://pinpoint.example/api"

        /**
         * These three messages are the fixed Failed texts for transport, upload-stream and parse
         * failures.
         */
        const val UNREACHABLE = "Can't reach the server. Check your internet connection."
        const val UPLOAD_INTERRUPTED = "The upload was interrupted. Check your connection and try again."
        const val UNREADABLE = "The server sent an answer the app didn't understand."

        private const val VIDEO_CONTENT_TYPE = "application/octet-stream"
        /**
         * One read fills at most this buffer, so a threshold report lags the exact 256 KiB mark by
         * less than 64 KiB.
         */
        private const val COPY_BUFFER_BYTES = 64 * 1024

        /** How often an upload reports progress: at most once per 256 KiB of file on the wire. */
        private const val PROGRESS_STEP_BYTES = 256L * 1024L

        // Step times, in ms, of the sample session sent by uploadTestSession().
        private val SAMPLE_STEP_TIMES_MS = listOf(1000L, 1400L, 1800L, 2200L, 2600L)
    }
}
