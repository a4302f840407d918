package com.example.jnicpp.bowling

import kotlin.math.sqrt

/**
 * Tracks whether the athlete's hips have been still within a tolerance
 * for at least [windowMs]. Reset whenever the hips drift too far.
 */
internal class StillnessTracker(
    private val windowMs: Long,
    private val maxDriftRatio: Float
) {
    private var windowStartMs: Long? = null
    private var startX: Float? = null
    private var startY: Float? = null

    /**
     * Returns true once the hips stay within maxDriftRatio × torsoScale of the window's first
     * point for at least windowMs.
     */
    fun update(timestampMs: Long, hipX: Float, hipY: Float, torsoScale: Float): Boolean {
        val ws = windowStartMs
        val sx = startX
        val sy = startY

        // The first sample only anchors the window and never reports stillness.
        if (ws == null || sx == null || sy == null) {
            windowStartMs = timestampMs
            startX = hipX
            startY = hipY
            return false
        }

        val dx = hipX - sx
        val dy = hipY - sy
        val drift = sqrt(dx * dx + dy * dy)
        val allowedDrift = maxDriftRatio * torsoScale

        // Drift is measured from the anchor point, not the previous sample, so slow creep also
        // restarts the window.
        if (drift > allowedDrift) {
            // Hips moved too much — restart the window from here
            windowStartMs = timestampMs
            startX = hipX
            startY = hipY
            return false
        }

        // Still good — check if we've been still long enough
        return (timestampMs - ws) >= windowMs
    }

    fun reset() {
        windowStartMs = null
        startX = null
        startY = null
    }
}
