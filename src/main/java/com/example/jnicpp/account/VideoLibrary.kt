package com.example.jnicpp.account

/**
 * An account's video library together with the server's storage limits.
 */
data class VideoLibrary(
    val videos: List<VideoSummary>,
    val limits: VideoLimits,
)
