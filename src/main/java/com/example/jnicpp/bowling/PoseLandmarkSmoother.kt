/*
 * Smooths landmark positions over successive poses, keeping the last smoothed value for each
 * landmark type in a map that persists across smooth calls.
 */
package com.example.jnicpp.bowling

import com.google.mlkit.vision.pose.Pose

class PoseLandmarkSmoother(
    private val smoothingFactor: Float = 0.4f
) {
    /**
     * Entries are never removed, so a landmark missing from a later pose keeps its last value in
     * the returned map.
     */
    private val previous = mutableMapOf<Int, SmoothedLandmark>()

    // Exponential moving average of each landmark's position across frames.
    fun smooth(pose: Pose): Map<Int, SmoothedLandmark> {
        for (landmark in pose.allPoseLandmarks) {
            val prev = previous[landmark.landmarkType]
            val next = if (prev == null) {
                SmoothedLandmark(
                    x = landmark.position.x,
                    y = landmark.position.y,
                    inFrameLikelihood = landmark.inFrameLikelihood
                )
            } else {
                // With factor 0.4, prev.x 100 and new x 200, the result is 100 + 0.4 * 100 = 140;
                // likelihood is not averaged but taken from the current frame.
                SmoothedLandmark(
                    x = prev.x + smoothingFactor * (landmark.position.x - prev.x),
                    y = prev.y + smoothingFactor * (landmark.position.y - prev.y),
                    inFrameLikelihood = landmark.inFrameLikelihood
                )
            }
            previous[landmark.landmarkType] = next
        }
        return previous.toMap()
    }
}
