/*
 * Counts steps live from a stream of pose frames. Each call to update skips a frame whose
 * landmarks repeat the previous one. It then checks each ankle's vertical position against a jump
 * limit sized by torso length and feeds the accepted samples to one peak tracker per foot, and
 * each reported peak becomes a numbered step. The hip midpoint goes to a stillness tracker. While
 * the caller flags a starting stance, either a long enough hold or the onset of stillness clears
 * the count through reset. All state lives in fields between calls, so one instance follows one
 * stream of frames.
 */
package com.example.jnicpp.bowling

import kotlin.math.abs
import kotlin.math.sqrt

class LiveStepDetector(
    private val minSpacingMs: Long = 300L,
    private val minProminenceRatio: Float = 0.15f,
    private val maxFrameJumpRatio: Float = 0.25f,
    private val stillnessWindowMs: Long = 600L,
    private val stillnessRatio: Float = 0.05f,
    private val startingStanceHoldMs: Long = 2000L,
    private val enableStillnessReset: Boolean = true,
) {
    data class Result(
        val stepCount: Int,
        val newSteps: List<StepEvent>,
        val wasReset: Boolean,
    )

    /**
     * Each ankle has its own tracker with the same settings, so both feet can report a step in the
     * same frame.
     */
    private val leftFoot = FootPeakTracker(minSpacingMs, minProminenceRatio)
    private val rightFoot = FootPeakTracker(minSpacingMs, minProminenceRatio)
    private val stillness = StillnessTracker(stillnessWindowMs, stillnessRatio)

    /**
     * This is the running total over both feet, and each new step takes the incremented value as
     * its number.
     */
    private var stepCount = 0
    /**
     * This starts true so that a person who is already still at the first frame does not count as
     * becoming still; movement must come first.
     */
    private var wasStillLastFrame = true

    /**
     * This is the timestamp of the first frame in the current unbroken run of starting-stance
     * flags, and it is null outside a stance.
     */
    private var startingStanceStartMs: Long? = null
    private var hasResetThisStance = false

    private var lastLeftAnkleRaw: LandmarkPoint? = null
    private var lastRightAnkleRaw: LandmarkPoint? = null
    private var lastHipMid: Pair<Float, Float>? = null
    /**
     * A frame without a shoulder or hip keeps using the last measured torso length.
     */
    private var lastKnownTorsoScale: Float? = null
    /**
     * These are the last accepted Y values, which serve as baselines for the jump check.
     */
    private var lastGoodLeftAnkleY: Float? = null
    private var lastGoodRightAnkleY: Float? = null

    fun update(frame: PoseFrame, isStartingPosition: Boolean = false): Result {
        val newSteps = mutableListOf<StepEvent>()

        val hipMid = hipMidpoint(frame)
        val hasAnyLandmark = frame.leftAnkleRaw != null || frame.rightAnkleRaw != null || hipMid != null
        // A frame whose landmarks are identical to the previous one is treated as a repeat and skipped.
        val frameIsStalled = hasAnyLandmark &&
            frame.leftAnkleRaw == lastLeftAnkleRaw &&
            frame.rightAnkleRaw == lastRightAnkleRaw &&
            hipMid == lastHipMid

        // The previous frame's ankles, so a far position that two frames in a row agree on can
        // become the new baseline below.
        val previousLeftAnkleY = lastLeftAnkleRaw?.y
        val previousRightAnkleY = lastRightAnkleRaw?.y
        lastLeftAnkleRaw = frame.leftAnkleRaw
        lastRightAnkleRaw = frame.rightAnkleRaw
        lastHipMid = hipMid

        if (frameIsStalled) {
            return Result(stepCount = stepCount, newSteps = emptyList(), wasReset = false)
        }

        val scaleThisFrame = frameTorsoScale(frame)
        if (scaleThisFrame != null) lastKnownTorsoScale = scaleThisFrame
        val scale = lastKnownTorsoScale

        frame.leftAnkleRaw?.let { ankle ->
            if (isPlausibleJump(lastGoodLeftAnkleY, ankle.y, scale) ||
                previousLeftAnkleY?.let { isPlausibleJump(it, ankle.y, scale) } == true
            ) {
                // Only accepted samples advance the baseline, so a single glitch frame is rejected
                // and the next frame is still measured against the last good position; a sample
                // close to the frame before it is accepted too, so a bad baseline doesn't stick.
                lastGoodLeftAnkleY = ankle.y
                // The tracker returns a peak's timestamp or null, so the step is stamped with the
                // peak time and not necessarily this frame's time.
                leftFoot.update(frame.timestampMs, ankle.y, scale)?.let { stepTimestampMs ->
                    stepCount++
                    newSteps.add(StepEvent(stepTimestampMs, Foot.LEFT, stepCount))
                }
            }
        }
        frame.rightAnkleRaw?.let { ankle ->
            if (isPlausibleJump(lastGoodRightAnkleY, ankle.y, scale) ||
                previousRightAnkleY?.let { isPlausibleJump(it, ankle.y, scale) } == true
            ) {
                lastGoodRightAnkleY = ankle.y
                rightFoot.update(frame.timestampMs, ankle.y, scale)?.let { stepTimestampMs ->
                    stepCount++
                    newSteps.add(StepEvent(stepTimestampMs, Foot.RIGHT, stepCount))
                }
            }
        }

        var wasReset = false

        // Reset once the caller has flagged a starting stance for an unbroken
        // `startingStanceHoldMs`. Fired once, then latched until the stance is
        // broken (flag drops to false).
        if (enableStillnessReset && isStartingPosition) {
            // If the flag first appears at 10000 ms, the default 2000 ms hold lets the reset fire
            // on the first flagged frame at 12000 ms or later.
            val holdStart = startingStanceStartMs ?: frame.timestampMs.also {
                startingStanceStartMs = it
            }
            val heldLongEnough = frame.timestampMs - holdStart >= startingStanceHoldMs
            // With no steps counted, nothing resets, so a step taken later in the same stance can
            // still trigger the reset once the hold has elapsed.
            if (heldLongEnough && !hasResetThisStance && stepCount > 0) {
                reset()
                wasReset = true
                hasResetThisStance = true
            }
        } else {
            startingStanceStartMs = null
            hasResetThisStance = false
        }

        // Stillness is not updated on a frame that has just reset, or when the hip or scale is
        // missing, and then wasStillLastFrame keeps its old value.
        if (!wasReset && hipMid != null && scale != null) {
            val isStillThisFrame = stillness.update(
                frame.timestampMs, hipMid.first, hipMid.second, scale
            )
            // Only the frame where stillness begins triggers a reset; staying still does not reset
            // again.
            if (isStillThisFrame && enableStillnessReset && isStartingPosition
                && !wasStillLastFrame && stepCount > 0
            ) {
                reset()
                wasReset = true
                hasResetThisStance = true
            }
            wasStillLastFrame = isStillThisFrame
        }

        // Steps found in a resetting frame are dropped, which matches the count that is now zero.
        return Result(stepCount, if (wasReset) emptyList() else newSteps, wasReset)
    }

    /**
     * This clears the step count, trackers and ankle baselines, but it keeps lastKnownTorsoScale.
     * Setting hasResetThisStance blocks the timed reset until the stance flag drops, and clearing
     * the raw landmarks means the next frame cannot be taken as stalled.
     */
    fun reset() {
        leftFoot.reset()
        rightFoot.reset()
        stillness.reset()
        wasStillLastFrame = true
        startingStanceStartMs = null
        hasResetThisStance = true
        stepCount = 0
        lastLeftAnkleRaw = null
        lastRightAnkleRaw = null
        lastHipMid = null
        lastGoodLeftAnkleY = null
        lastGoodRightAnkleY = null
    }

    private fun isPlausibleJump(
        lastGoodY: Float?,
        newY: Float,
        scale: Float?,
    ): Boolean {
        // Without a baseline or a usable scale, every sample is accepted.
        if (lastGoodY == null || scale == null || scale <= 0f) return true
        // For example, with a scale of 0.4 and a ratio of 0.25 the limit is 0.1, so a move from
        // 0.70 to 0.85 is rejected.
        return abs(newY - lastGoodY) <= scale * maxFrameJumpRatio
    }

    private fun hipMidpoint(frame: PoseFrame): Pair<Float, Float>? {
        val leftHip = frame.leftHipRaw
        val rightHip = frame.rightHipRaw
        return when {
            leftHip != null && rightHip != null ->
                ((leftHip.x + rightHip.x) / 2f) to ((leftHip.y + rightHip.y) / 2f)
            // With one hip missing, the other hip alone stands in for the midpoint.
            leftHip != null -> leftHip.x to leftHip.y
            rightHip != null -> rightHip.x to rightHip.y
            else -> null
        }
    }

    private fun frameTorsoScale(frame: PoseFrame): Float? {
        // Sides can mix, so the left shoulder may be paired with the right hip when the left hip
        // is absent.
        val shoulder = frame.leftShoulder ?: frame.rightShoulder ?: return null
        val hip = frame.leftHipRaw ?: frame.rightHipRaw ?: return null
        val dx = shoulder.x - hip.x
        val dy = shoulder.y - hip.y
        val distance = sqrt(dx * dx + dy * dy)
        // A zero length gives null so that it never overwrites a usable scale in
        // lastKnownTorsoScale.
        return if (distance > 0f) distance else null
    }
}
