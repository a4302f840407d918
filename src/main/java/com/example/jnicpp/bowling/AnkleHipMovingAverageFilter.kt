package com.example.jnicpp.bowling

import com.google.mlkit.vision.pose.PoseLandmark
import kotlin.collections.ArrayDeque

/**
 * Per-landmark moving-average smoother over a small window for the hip
 * and ankle landmarks. Only samples with enough in-frame
 * likelihood enter a window; a landmark keeps its last average while its
 * window is non-empty.
 */
class AnkleHipMovingAverageFilter(private val windowSize: Int = 5) {

    private val trackedTypes = setOf(
        PoseLandmark.LEFT_ANKLE,
        PoseLandmark.RIGHT_ANKLE,
        PoseLandmark.LEFT_HIP,
        PoseLandmark.RIGHT_HIP,
    )
    private val windows = mutableMapOf<Int, ArrayDeque<SmoothedLandmark>>()

    fun smooth(landmarks: Map<Int, SmoothedLandmark>): Map<Int, LandmarkPoint> {
        val result = mutableMapOf<Int, LandmarkPoint>()
        for (t in trackedTypes) {
            val lm = landmarks[t]
            // Samples below 0.35 likelihood are skipped without clearing the window, so a
            // dropped-out landmark keeps reporting its older average.
            if (lm != null && lm.inFrameLikelihood >= PoseAngleCalculator.IN_FRAME_LIKELIHOOD_THRESHOLD) {
                val dq = windows.getOrPut(t) { ArrayDeque() }
                dq.addLast(lm)
                // Keeps only the newest windowSize samples; with the default of 5, the sixth
                // sample evicts the first.
                while (dq.size > windowSize) {
                    dq.removeFirst()
                }
            }
            // Read again here because a skipped sample may still leave an earlier window to
            // average.
            val dq = windows[t]
            if (dq != null && dq.isNotEmpty()) {
                var sx = 0.0
                var sy = 0.0
                for (v in dq) {
                    sx += v.x.toDouble()
                    sy += v.y.toDouble()
                }
                // Unweighted mean, e.g. x values 0.2, 0.4 and 0.6 give 0.4. A landmark never seen
                // with enough likelihood is left out of the result.
                result[t] = LandmarkPoint(sx.toFloat() / dq.size, sy.toFloat() / dq.size)
            }
        }
        return result
    }

    /**
     * Drops all history, so the next frame starts from its own samples alone.
     */
    fun reset() {
        windows.clear()
    }
}
