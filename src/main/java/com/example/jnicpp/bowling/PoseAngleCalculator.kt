/*
 * Turns smoothed landmarks into six joint angles in degrees, each measured at a middle joint
 * between two neighbouring landmarks. compute passes one landmark triple per joint to angleOrNull.
 * angleOrNull yields null when any of the three is missing or has too low an in-frame likelihood,
 * and otherwise calls calculateAngle. The object holds no state.
 */
package com.example.jnicpp.bowling

import com.google.mlkit.vision.pose.PoseLandmark
import kotlin.math.abs
import kotlin.math.atan2

object PoseAngleCalculator {
    /**
     * The comparison is strict, so a likelihood of exactly 0.35 still counts as in frame.
     */
    const val IN_FRAME_LIKELIHOOD_THRESHOLD = 0.35f

    /**
     * Subtracts the atan2 direction of mid→first from that of mid→last and folds the result into
     * 0–180. Example: first (1,0), mid (0,0), last (0,1) gives 90°. Directions of about 174.3° and
     * −174.3° give abs 348.6, which folds to 11.4.
     */
    fun calculateAngle(firstPoint: SmoothedLandmark, midPoint: SmoothedLandmark, lastPoint: SmoothedLandmark): Float {
        val angle =
            Math.toDegrees(
                atan2((lastPoint.y - midPoint.y).toDouble(), (lastPoint.x - midPoint.x).toDouble()) -
                    atan2((firstPoint.y - midPoint.y).toDouble(), (firstPoint.x - midPoint.x).toDouble())
            ).toFloat()
        val result = abs(angle)
        return if (result > 180f) 360f - result else result
    }

    private fun angleOrNull(
        landmarks: Map<Int, SmoothedLandmark>,
        startIndex: Int,
        midIndex: Int,
        endIndex: Int
    ): Float? {
        // A landmark absent from the map gives null rather than an exception.
        val first = landmarks[startIndex] ?: return null
        val mid = landmarks[midIndex] ?: return null
        val last = landmarks[endIndex] ?: return null
        if (first.inFrameLikelihood < IN_FRAME_LIKELIHOOD_THRESHOLD ||
            mid.inFrameLikelihood < IN_FRAME_LIKELIHOOD_THRESHOLD ||
            last.inFrameLikelihood < IN_FRAME_LIKELIHOOD_THRESHOLD
        ) {
            return null
        }
        return calculateAngle(first, mid, last)
    }

    /**
     * Shoulder angles use elbow, shoulder and hip, so they measure the upper arm against the
     * torso.
     */
    fun compute(landmarks: Map<Int, SmoothedLandmark>): PoseAngles =
        PoseAngles(
            leftElbow = angleOrNull(
                landmarks,
                PoseLandmark.LEFT_SHOULDER,
                PoseLandmark.LEFT_ELBOW,
                PoseLandmark.LEFT_WRIST
            ),
            rightElbow = angleOrNull(
                landmarks,
                PoseLandmark.RIGHT_SHOULDER,
                PoseLandmark.RIGHT_ELBOW,
                PoseLandmark.RIGHT_WRIST
            ),
            leftShoulder = angleOrNull(
                landmarks,
                PoseLandmark.LEFT_ELBOW,
                PoseLandmark.LEFT_SHOULDER,
                PoseLandmark.LEFT_HIP
            ),
            rightShoulder = angleOrNull(
                landmarks,
                PoseLandmark.RIGHT_ELBOW,
                PoseLandmark.RIGHT_SHOULDER,
                PoseLandmark.RIGHT_HIP
            ),
            leftKnee = angleOrNull(
                landmarks,
                PoseLandmark.LEFT_HIP,
                PoseLandmark.LEFT_KNEE,
                PoseLandmark.LEFT_ANKLE
            ),
            rightKnee = angleOrNull(
                landmarks,
                PoseLandmark.RIGHT_HIP,
                PoseLandmark.RIGHT_KNEE,
                PoseLandmark.RIGHT_ANKLE
            )
        )
}
