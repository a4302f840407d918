/*
 * Holds a transport's HTTP status code and its raw body text.
 */
package com.example.jnicpp.account

data class HttpReply(val status: Int, val body: String)
