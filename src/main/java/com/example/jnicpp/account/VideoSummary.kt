package com.example.jnicpp.account

/**
 * One uploaded video in an account's library.
 *
 * @property id        server-assigned library id.
 * @property name      original filename as uploaded.
 * @property sizeBytes original uploaded file size, in bytes.
 * @property createdAt upload timestamp as sent by the server.
 */
data class VideoSummary(
    val id: Int,
    val name: String,
    val sizeBytes: Long,
    val createdAt: String,
)
