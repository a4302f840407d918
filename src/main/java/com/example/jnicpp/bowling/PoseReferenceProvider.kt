package com.example.jnicpp.bowling

import androidx.annotation.StringRes
import com.example.jnicpp.R
import com.google.mlkit.vision.pose.PoseLandmark

/**
 * Target poses for the six steps of the approach, seen from the side with the bowler facing
 * right: only the few joints each step is judged by, in 0..1 view coordinates.
 */
object PoseReferenceProvider {
    /**
     * Keyed by the step label's string resource id. y grows downward (shoulders near 0.30, ankles
     * near 0.90), and forward is larger x.
     */
    private val REFERENCES: Map<Int, Map<Int, SmoothedLandmark>> = mapOf(
        R.string.pose_phase_starting_stance to pose(
            PoseLandmark.RIGHT_SHOULDER to (0.50f to 0.30f),
            PoseLandmark.RIGHT_ELBOW to (0.52f to 0.45f),
            PoseLandmark.RIGHT_HIP to (0.50f to 0.55f),
            PoseLandmark.RIGHT_ANKLE to (0.50f to 0.90f),
        ),
        R.string.step_term_half_step to pose(
            PoseLandmark.RIGHT_HIP to (0.50f to 0.55f),
            PoseLandmark.LEFT_ANKLE to (0.45f to 0.90f),
            PoseLandmark.RIGHT_ANKLE to (0.57f to 0.90f),
        ),
        R.string.pose_phase_pushaway to pose(
            PoseLandmark.RIGHT_SHOULDER to (0.50f to 0.30f),
            PoseLandmark.RIGHT_ELBOW to (0.58f to 0.38f),
            PoseLandmark.RIGHT_WRIST to (0.66f to 0.40f),
        ),
        R.string.pose_phase_power_step to pose(
            PoseLandmark.RIGHT_SHOULDER to (0.52f to 0.32f),
            PoseLandmark.RIGHT_WRIST to (0.36f to 0.20f),
            PoseLandmark.LEFT_ANKLE to (0.45f to 0.88f),
            PoseLandmark.RIGHT_ANKLE to (0.62f to 0.90f),
        ),
        R.string.step_term_slide to pose(
            PoseLandmark.LEFT_HIP to (0.52f to 0.58f),
            PoseLandmark.LEFT_KNEE to (0.62f to 0.72f),
            PoseLandmark.LEFT_ANKLE to (0.68f to 0.90f),
            PoseLandmark.RIGHT_WRIST to (0.56f to 0.70f),
        ),
        R.string.step_term_finishing_position to pose(
            PoseLandmark.RIGHT_SHOULDER to (0.58f to 0.32f),
            PoseLandmark.RIGHT_WRIST to (0.70f to 0.15f),
            PoseLandmark.LEFT_KNEE to (0.62f to 0.72f),
        ),
    )

    /** The target pose for one of the step labels, or null for any other label. */
    fun getReferenceLandmarks(@StringRes stepLabel: Int): Map<Int, SmoothedLandmark>? = REFERENCES[stepLabel]

    /**
     * Each joint gets likelihood 1f, the top of the 0..1 range, so a likelihood filter keeps it. A
     * repeated joint keeps its last position.
     */
    private fun pose(vararg joints: Pair<Int, Pair<Float, Float>>): Map<Int, SmoothedLandmark> =
        joints.associate { (type, point) -> type to SmoothedLandmark(point.first, point.second, 1f) }
}
