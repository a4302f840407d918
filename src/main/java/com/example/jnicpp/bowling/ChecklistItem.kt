package com.example.jnicpp.bowling

/**
 * One row of the posture checklist. [label] names the item being judged,
 * [status] is its current result, and [message] is the feedback text that
 * goes with it.
 */
data class ChecklistItem(
    val label: String,
    val status: ChecklistStatus,
    val message: String,
)
