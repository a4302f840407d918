/*
 * Two states naming whether a peak or a valley is sought next.
 */
package com.example.jnicpp.bowling

internal enum class TrackingMode {
    SEEKING_PEAK,
    SEEKING_VALLEY
}
