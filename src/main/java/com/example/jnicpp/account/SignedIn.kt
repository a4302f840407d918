package com.example.jnicpp.account

/** What register/login hand back on success: the session token plus the account name. */
data class SignedIn(val token: String, val username: String)
