/*
 * Writes a debug text log with one line per pose frame to a bowling folder under Downloads. start
 * opens the file and writes a header, log appends lines, and stop closes it, so log does nothing
 * before start or after stop. On API 29 and higher the file is created through MediaStore, and on
 * older versions it is written directly to the public Downloads directory. Every I/O failure is
 * swallowed: if the file cannot be opened, writer stays null and logging is silently off.
 */
package com.example.jnicpp.bowling

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.google.mlkit.vision.pose.PoseLandmark
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.sqrt

/**
 * Streams one line per pose frame to a TXT file in the Downloads/bowling/
 * folder. Each landmark is written as (y, likelihood).
 */
class DebugSessionLogger(private val appContext: Context) {

    /**
     * Null means no file is open, and log returns at once.
     */
    private var writer: BufferedWriter? = null
    /**
     * Holds the timestamp of the previous line for dtMs. It is reset on start, so the first line
     * shows "-".
     */
    private var lastLoggedMs: Long? = null

    /** Start a new session, opening a fresh TXT file. */
    fun start() {
        // Closes any earlier file so that calling start twice does not leave a writer open.
        stop()
        // Locale.US keeps the digits ASCII. The name has one-second resolution, for example
        // bowling_debug_ followed by the date and time.
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val fileName = "bowling_debug_$ts.txt"
        var os: OutputStream? = null

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS + "/bowling",
                    )
                }
                val uri = appContext.contentResolver.insert(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI, values,
                )
                // insert can return null, and then os stays null and nothing is logged.
                os = uri?.let { appContext.contentResolver.openOutputStream(it) }
            } else {
                val dir = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "bowling",
                ).apply { mkdirs() }
                os = FileOutputStream(File(dir, fileName))
            }
        } catch (_: Exception) {
            // Any exception while opening leaves no stream, which turns logging off without
            // notice.
            os = null
        }

        writer = os?.let { BufferedWriter(OutputStreamWriter(it)) }
        lastLoggedMs = null
        writer?.apply {
            // The column order here must match the order of the fields that log writes.
            write("timestampMs dtMs ankleL(y,lik) ankleR(y,lik) hipL(y,lik) hipR(y,lik) shoulderL(y,lik) shoulderR(y,lik) wristL(y,lik) wristR(y,lik) torsoScalePx stepCount")
            newLine()
            flush()
        }
    }

    /**
     * Log one pose frame as a single line.
     *
     * @param landmarks  Currently-tracked landmarks, keyed by landmark index.
     * @param timestampMs  Frame timestamp in milliseconds.
     * @param stepCount  Current step count.
     */
    fun log(landmarks: Map<Int, SmoothedLandmark>, timestampMs: Long, stepCount: Int) {
        val w = writer ?: return

        val ankleL = landmarks[PoseLandmark.LEFT_ANKLE]
        val ankleR = landmarks[PoseLandmark.RIGHT_ANKLE]
        val hipL = landmarks[PoseLandmark.LEFT_HIP]
        val hipR = landmarks[PoseLandmark.RIGHT_HIP]
        val shoulderL = landmarks[PoseLandmark.LEFT_SHOULDER]
        val shoulderR = landmarks[PoseLandmark.RIGHT_SHOULDER]
        val wristL = landmarks[PoseLandmark.LEFT_WRIST]
        val wristR = landmarks[PoseLandmark.RIGHT_WRIST]
        val torsoScale = torsoScale(shoulderL, shoulderR, hipL, hipR)

        // For a previous timestamp of 1000 and a current one of 1033, dtMs is 33.
        val dtMs = lastLoggedMs?.let { timestampMs - it }
        lastLoggedMs = timestampMs

        // A missing landmark prints "-". A landmark with y 412.37 and likelihood 0.876 prints
        // "(412.4,0.88)".
        fun fmt(lm: SmoothedLandmark?): String =
            if (lm == null) "-" else "(%.1f,%.2f)".format(Locale.US, lm.y, lm.inFrameLikelihood)

        val line = "$timestampMs ${dtMs ?: "-"} " +
            "${fmt(ankleL)} ${fmt(ankleR)} ${fmt(hipL)} ${fmt(hipR)} " +
            "${fmt(shoulderL)} ${fmt(shoulderR)} ${fmt(wristL)} ${fmt(wristR)} " +
            "${torsoScale?.let { "%.1f".format(Locale.US, it) } ?: "-"} $stepCount"
        try {
            w.write(line)
            w.newLine()
            // Each line is flushed so the file holds it even if stop is never called, at the cost
            // of one flush per frame.
            w.flush()
        } catch (_: Exception) {
            // best-effort debug log
        }
    }

    /** Close the file and release resources. */
    fun stop() {
        try {
            writer?.close()
        } catch (_: Exception) {
            // best-effort
        }
        // Cleared even if close throws, so later log calls become no-ops.
        writer = null
    }

    private fun torsoScale(
        shoulderL: SmoothedLandmark?,
        shoulderR: SmoothedLandmark?,
        hipL: SmoothedLandmark?,
        hipR: SmoothedLandmark?,
    ): Float? {
        // Falls back to the right side when the left one is missing, so one left point can pair
        // with one right point.
        val shoulder = shoulderL ?: shoulderR ?: return null
        val hip = hipL ?: hipR ?: return null
        val dx = shoulder.x - hip.x
        val dy = shoulder.y - hip.y
        // This is the pixel distance between the points: dx 30 and dy 40 give 50. A distance of
        // zero gives null, which prints as "-".
        return sqrt(dx * dx + dy * dy).takeIf { it > 0f }
    }
}
