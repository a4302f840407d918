package com.example.jnicpp.account

/**
 * Pure, JVM-testable checks for choosing a video to upload; everything here needs no Android classes.
 * These guards only pre-empt an obvious rejection before a large upload.
 */
object VideoValidation {

    /** Default per-file cap (200 MB). */
    const val DEFAULT_MAX_BYTES: Long = 200L * 1024 * 1024

    /**
     * @return a [VideoProblem] if the chosen video is unsuitable on its own (empty or over the
     * single-file cap), else null. A negative (unknown) size is let through; only a known size over
     * the cap is refused.
     */
    fun check(sizeBytes: Long, maxBytes: Long): VideoProblem? = when {
        // Only zero is EMPTY; negative sizes fall through both checks and return null.
        sizeBytes == 0L -> VideoProblem.EMPTY
        sizeBytes > maxBytes -> VideoProblem.TOO_LARGE
        else -> null
    }

    /**
     * Read-only pre-check against the [VideoLimits], so an upload that would fail anyway is refused
     * before the bytes are streamed. Checks the single-file cap, then the per-account count, then the
     * storage quota.
     */
    fun checkAgainst(sizeBytes: Long, videoCount: Int, limits: VideoLimits): VideoProblem? {
        check(sizeBytes, limits.maxVideoBytes)?.let { return it }
        // Counts are compared before the quota, so a full library reports TOO_MANY even when the
        // quota is also exceeded.
        if (videoCount >= limits.maxVideos) return VideoProblem.TOO_MANY
        // A negative (unknown) size can not be measured here, so it is not checked against the quota.
        if (sizeBytes >= 0 && limits.usedBytes + sizeBytes > limits.quotaBytes) {
            return VideoProblem.QUOTA_FULL
        }
        return null
    }

    /** Human-readable byte count (e.g. `1.4 MB`, `12 KB`) for in-app status text. */
    fun formatSize(bytes: Long): String {
        val kb = 1024L
        val mb = kb * 1024
        val gb = mb * 1024
        return when {
            bytes >= gb -> "%.2f GB".format(java.util.Locale.US, bytes.toDouble() / gb)
            bytes >= mb -> "%.1f MB".format(java.util.Locale.US, bytes.toDouble() / mb)
            // Integer division truncates, so 2047 bytes reads as "1 KB"; negative inputs print as
            // bytes.
            bytes >= kb -> "%d KB".format(java.util.Locale.US, bytes / kb)
            else -> "$bytes bytes"
        }
    }
}
