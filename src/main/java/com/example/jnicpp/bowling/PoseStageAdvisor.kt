/*
 * Turns an approach step number and measured joint angles into a one-line coaching tip. feedback
 * first collapses each left/right pair: the larger shoulder and elbow angles stand for the swing
 * arm, the smaller knee angle for the front knee, with a missing side falling back to the other.
 * Null, zero, negative and step 1 get fixed text. Steps 2 to 4 compare the shoulder to a
 * threshold, and step 5 and above judge knee and elbow together. A stage returns null when the
 * angle it needs is missing.
 */
package com.example.jnicpp.bowling

import kotlin.math.max
import kotlin.math.min

/**
 * Maps the current step of the approach and the current PoseAngles to a
 * short tip. Only the most relevant joint per stage is checked.
 */
object PoseStageAdvisor {
    private const val PREPARATION_MAX_SHOULDER_DEG = 30f
    private const val PUSH_AWAY_MIN_SHOULDER_DEG = 25f
    private const val PUSH_AWAY_MAX_SHOULDER_DEG = 75f
    private const val POWER_STEP_MIN_SHOULDER_DEG = 60f
    private const val RELEASE_MAX_KNEE_DEG = 140f
    private const val RELEASE_MIN_ELBOW_DEG = 150f

    /**
     * Returns a short, human-readable tip for the current stage, or null if
     * the angles that stage needs are not available.
     */
    fun feedback(stepNumber: Int?, angles: PoseAngles): String? {
        // Example: left 20 and right 70 give 70. If both sides are null, so is the result.
        val swingShoulder = largerOf(angles.leftShoulder, angles.rightShoulder)
        val swingElbow = largerOf(angles.leftElbow, angles.rightElbow)
        // A smaller knee angle means more bend. For example, 165 and 130 give 130.
        val frontKnee = smallerOf(angles.leftKnee, angles.rightKnee)

        return when {
            stepNumber == null || stepNumber <= 0 ->
                "Starting position - stay relaxed"

            stepNumber == 1 ->
                "\u00BD step - small step, weight shifting forward"

            stepNumber == 2 ->
                swingShoulder?.let {
                    if (it <= PREPARATION_MAX_SHOULDER_DEG) "Good preparation step"
                    else "Keep the ball close until the push away"
                }

            stepNumber == 3 ->
                swingShoulder?.let {
                    // The range is inclusive, so exactly 25 or 75 counts as good.
                    if (it in PUSH_AWAY_MIN_SHOULDER_DEG..PUSH_AWAY_MAX_SHOULDER_DEG)
                        "Good push away & backswing"
                    else "Push the ball up and let it swing"
                }

            stepNumber == 4 ->
                swingShoulder?.let {
                    if (it >= POWER_STEP_MIN_SHOULDER_DEG) "Good power step - ball at the top"
                    else "Let the ball swing higher on the power step"
                }

            else -> {
                // Example: knee 135 and elbow 160 both pass, giving the "Great extension" tip.
                val goodKnee = frontKnee != null && frontKnee <= RELEASE_MAX_KNEE_DEG
                val goodArm = swingElbow != null && swingElbow >= RELEASE_MIN_ELBOW_DEG
                when {
                    goodKnee && goodArm -> "Great extension - nice release form!"
                    // A passing angle with the other one unmeasured gives no tip.
                    frontKnee == null && goodArm || swingElbow == null && goodKnee -> null
                    !goodKnee && goodArm -> "Bend your sliding knee more"
                    goodKnee && !goodArm -> "Straighten your swing arm"
                    // Reached when neither angle passes but at least one was measured, such as
                    // knee 150 with no elbow.
                    frontKnee != null || swingElbow != null ->
                        "Bend your knee and extend your arm"
                    else -> null
                }
            }
        }
    }

    /**
     * Returns null only when both inputs are null.
     */
    private fun largerOf(a: Float?, b: Float?): Float? = when {
        a == null -> b
        b == null -> a
        else -> max(a, b)
    }

    private fun smallerOf(a: Float?, b: Float?): Float? = when {
        a == null -> b
        b == null -> a
        else -> min(a, b)
    }
}
