package com.example.jnicpp.bowling

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Owns the live, per-frame building blocks needed to count steps in real
 * time - the pose-frame buffer, the ankle/hip smoother, the incremental
 * LiveStepDetector, and the published step-events flow.
 *
 * Holds no Android Context/Activity reference itself.
 */
class StepCountingSession {
    private val ankleHipSmoother = AnkleHipMovingAverageFilter()
    /**
     * A var, because a new session replaces the detector to apply new settings.
     */
    private var liveStepDetector = LiveStepDetector()
    private val poseFrameBuffer = mutableListOf<PoseFrame>()

    private val _stepEvents = MutableStateFlow<List<StepEvent>>(emptyList())

    /** The step events detected in the current session. */
    val stepEvents: StateFlow<List<StepEvent>> = _stepEvents.asStateFlow()

    /** A read-only view of the pose frames buffered so far this session. */
    val poseFrames: List<PoseFrame> get() = poseFrameBuffer

    /** Resets everything - buffer, smoother state, detector, and published step events. */
    fun startNewSession(settings: DetectorSettings = DetectorSettings.DEFAULT) {
        poseFrameBuffer.clear()
        ankleHipSmoother.reset()
        // A fresh detector is built rather than reset, because the tuning values are only passed
        // in at construction.
        liveStepDetector = LiveStepDetector(
            minSpacingMs = settings.minSpacingMs,
            minProminenceRatio = settings.minProminenceRatio,
            maxFrameJumpRatio = settings.maxFrameJumpRatio
        )
        _stepEvents.value = emptyList()
    }

    /** Resets just the step-detection state (not the buffer/smoother). */
    fun resetStepCounter() {
        liveStepDetector.reset()
        _stepEvents.value = emptyList()
    }

    /**
     * Called once per processed camera frame. Smooths [landmarks], folds
     * them into a PoseFrame together with [angles], and feeds the
     * incremental step detector - publishing any newly-detected steps.
     */
    fun onFrame(
        landmarks: Map<Int, SmoothedLandmark>,
        angles: PoseAngles,
        timestampMs: Long,
        isStartingPosition: Boolean = false,
        currentPhase: BowlingPhase? = null
    ) {
        val smoothedAnkleHip = ankleHipSmoother.smooth(landmarks)
        val poseFrame = buildPoseFrame(timestampMs, landmarks, smoothedAnkleHip, angles)
        // Every frame is buffered, including those before the detector reports a reset, so the
        // buffer grows for the whole session.
        poseFrameBuffer.add(poseFrame)

        val result = liveStepDetector.update(poseFrame, isStartingPosition)
        // The reset clears published events before any new steps from this same frame are
        // appended.
        if (result.wasReset) {
            _stepEvents.value = emptyList()
        }
        if (result.newSteps.isNotEmpty()) {
            // A missing phase is treated as the stance, which makes any new step count as not yet
            // matched unless its step number is no higher than the stance's.
            val currentExpectedStep = PosePhaseDetector.stepForPhase(
                currentPhase ?: BowlingPhase.STARTING_STANCE
            )
            // A step matches the pose when the current phase has reached that step's phase.
            _stepEvents.value = _stepEvents.value + result.newSteps.map { event ->
                val stepPhase = PosePhaseDetector.phaseForStep(event.stepIndex)
                // Step index is turned into a phase and back, so indices that share a phase
                // compare as the same step number.
                val stepNumber = PosePhaseDetector.stepForPhase(stepPhase)
                event.copy(poseConfirmed = currentExpectedStep >= stepNumber)
            }
        }
    }
}
