/*
 * One detected step: its time, its foot and its order across both feet.
 */
package com.example.jnicpp.bowling

data class StepEvent(
    val timestampMs: Long,
    val foot: Foot,
    val stepIndex: Int,
    val poseConfirmed: Boolean = true
)
