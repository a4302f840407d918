package com.example.jnicpp.account

/**
 * Storage limits for an account's video library (bytes).
 *
 * @property maxVideoBytes largest single video the server accepts.
 * @property quotaBytes    total storage allowed per account.
 * @property usedBytes     bytes currently stored for the account.
 * @property maxVideos     most videos one account may hold.
 */
data class VideoLimits(
    val maxVideoBytes: Long,
    val quotaBytes: Long,
    val usedBytes: Long,
    val maxVideos: Int,
)
