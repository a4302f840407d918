package com.example.jnicpp.account

/**
 * A reason a chosen video cannot be uploaded, as reported by [VideoValidation].
 */
enum class VideoProblem {
    /** File is zero bytes. */
    EMPTY,
    /** File is larger than the per-file cap. */
    TOO_LARGE,
    /** Library already holds the maximum number of videos. */
    TOO_MANY,
    /** Uploading this file would exceed the account's storage quota. */
    QUOTA_FULL,
}
