package com.example.jnicpp.account

/** The outcome of one account call, as the UI branches on it. */
sealed class ApiResult<out T> {
    /**
     * Covariance lets Failed, typed as Nothing, stand in for any ApiResult<T>.
     */
    data class Ok<T>(val value: T) : ApiResult<T>()

    /** A failure with a message to show; [status] may be null. */
    data class Failed(val message: String, val status: Int? = null) : ApiResult<Nothing>()
}
