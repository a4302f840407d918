/*
 * Finds peaks in a stream of y samples using a two-state hysteresis. A running maximum is
 * confirmed as a peak only after y falls below it by the prominence amount. The tracker then
 * searches for a valley until y rises by the same amount. Confirmed peaks closer than minSpacingMs
 * to the last accepted peak are not returned, but they still flip the state.
 */
package com.example.jnicpp.bowling

internal class FootPeakTracker(
    private val minSpacingMs: Long,
    private val minProminenceRatio: Float,
) {
    private var mode = TrackingMode.SEEKING_PEAK
    /**
     * This stores the time and y of the running maximum or minimum for the current mode, and it is
     * null only before the first sample or after reset.
     */
    private var extreme: Pair<Long, Float>? = null
    private var lastAcceptedMs: Long? = null

    /**
     * Returns the timestamp of the peak, not of the current sample. For example, with ratio 0.15
     * and torsoScale 200 the prominence is 30. A maximum of 400 at 1000 ms followed by y=370
     * returns 1000.
     */
    fun update(timestampMs: Long, y: Float, torsoScale: Float?): Long? {
        val current = extreme
        // The first sample only seeds the extreme and can never confirm a peak.
        if (current == null) {
            extreme = timestampMs to y
            return null
        }
        // Only a positive torso scale yields a prominence threshold
        val prominence = torsoScale?.takeIf { it > 0f }?.let { it * minProminenceRatio } ?: 0f
        var confirmedKickMs: Long? = null
        when (mode) {
            TrackingMode.SEEKING_PEAK -> {
                if (y > current.second) {
                    extreme = timestampMs to y
                } else if (current.second - y >= prominence) {
                    val peakTime = current.first
                    val lastAccepted = lastAcceptedMs
                    // Spacing is measured between peak times. A peak that is too close is dropped,
                    // but the mode still switches below.
                    if (lastAccepted == null || peakTime - lastAccepted >= minSpacingMs) {
                        lastAcceptedMs = peakTime
                        confirmedKickMs = peakTime
                    }
                    mode = TrackingMode.SEEKING_VALLEY
                    extreme = timestampMs to y
                }
            }
            TrackingMode.SEEKING_VALLEY -> {
                if (y < current.second) {
                    extreme = timestampMs to y
                } else if (y - current.second >= prominence) {
                    mode = TrackingMode.SEEKING_PEAK
                    extreme = timestampMs to y
                }
            }
        }
        return confirmedKickMs
    }

    /**
     * This also clears lastAcceptedMs, so the first peak after a reset ignores the spacing rule.
     */
    fun reset() {
        mode = TrackingMode.SEEKING_PEAK
        extreme = null
        lastAcceptedMs = null
    }
}
