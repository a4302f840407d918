/*
 * Holds one frame's joint angles in degrees, 0–180, where null means unmeasured.
 */
package com.example.jnicpp.bowling

data class PoseAngles(
    val leftElbow: Float? = null,
    val rightElbow: Float? = null,
    val leftShoulder: Float? = null,
    val rightShoulder: Float? = null,
    val leftKnee: Float? = null,
    val rightKnee: Float? = null
)
