package com.example.jnicpp.account

/** One entry of [PinPointApi.listSessions]: the owner's session metadata. */
data class SessionSummary(val id: Int, val recordedAt: String, val stepCount: Int)
