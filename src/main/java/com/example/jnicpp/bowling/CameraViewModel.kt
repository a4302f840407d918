/*
 * Holds the screen state for a camera session as read-only StateFlows, backed by private mutable
 * flows that only this class writes. Each pose frame passes through onPoseFrameUpdated into
 * PosePhaseDetector, whose phase, metrics, correction and checklist are republished as they are.
 * While recording, the same frame also goes to StepCountingSession, and the stage hint is
 * refreshed from its step count. Recording moves from Idle to Starting to Recording, so
 * onRecordingStarting, onRecordingStarted and onRecordingStopped are expected in that order.
 * Errors are pushed as one-off messages through a SharedFlow rather than held as state.
 */
package com.example.jnicpp.bowling

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class CameraViewModel(application: Application) : AndroidViewModel(application) {

    // ── Recording ────────────────────────────────────────────────────────────

    sealed interface RecordingState {
        data object Idle       : RecordingState
        data object Starting   : RecordingState
        /**
         * elapsedSeconds counts whole seconds from onRecordingStarted: it starts at 0 and rises by
         * one on each tick of timerJob.
         */
        data class  Recording(val elapsedSeconds: Long) : RecordingState
    }

    private val _recordingState = MutableStateFlow<RecordingState>(RecordingState.Idle)
    val recordingState: StateFlow<RecordingState> = _recordingState.asStateFlow()

    /**
     * Keeps the ticking coroutine so that a new start can cancel an old one, and so that stop and
     * onCleared can end it.
     */
    private var timerJob: Job? = null

    // ── Pose detection ────────────────────────────────────────────────────────

    private val _poseEnabled = MutableStateFlow(false)
    val poseEnabled: StateFlow<Boolean> = _poseEnabled.asStateFlow()

    private val _poseAngles = MutableStateFlow<PoseAngles?>(null)
    val poseAngles: StateFlow<PoseAngles?> = _poseAngles.asStateFlow()

    // Holds poseFrames and stepEvents for the current/last recording session
    private val stepCountingSession = StepCountingSession()
    /**
     * Reads through to the session, so the list shows the current or last recording until
     * startNewSession replaces it.
     */
    val poseFrames: List<PoseFrame> get() = stepCountingSession.poseFrames
    val stepEvents: StateFlow<List<StepEvent>> get() = stepCountingSession.stepEvents

    private val posePhaseDetector = PosePhaseDetector()

    private val _posePhase = MutableStateFlow<BowlingPhase?>(null)
    val posePhase: StateFlow<BowlingPhase?> = _posePhase.asStateFlow()

    private val _poseMetrics = MutableStateFlow<PosePhaseDetector.Metrics?>(null)
    val poseMetrics: StateFlow<PosePhaseDetector.Metrics?> = _poseMetrics.asStateFlow()

    private val _poseCorrection = MutableStateFlow<String?>(null)
    val poseCorrection: StateFlow<String?> = _poseCorrection.asStateFlow()

    private val _postureChecklist = MutableStateFlow<PostureChecklist?>(null)
    val postureChecklist: StateFlow<PostureChecklist?> = _postureChecklist.asStateFlow()

    /**
     * One-line coaching hint from PoseStageAdvisor, refreshed on every pose
     * frame while recording.
     */
    private val _poseStageFeedback = MutableStateFlow<String?>(null)
    val poseStageFeedback: StateFlow<String?> = _poseStageFeedback.asStateFlow()

    // ── Permissions ───────────────────────────────────────────────────────────

    private val _permissionsGranted = MutableStateFlow(false)
    val permissionsGranted: StateFlow<Boolean> = _permissionsGranted.asStateFlow()

    // ── Error events ──────────────────────────────────────────────────────────

    private val _errorEvents = MutableSharedFlow<String>(extraBufferCapacity = 4)
    /**
     * Replay is zero, so messages emitted while nothing collects are not kept. tryEmit never
     * suspends, and it drops a message if collectors are slow and the four extra slots are full.
     */
    val errorEvents: SharedFlow<String> = _errorEvents.asSharedFlow()

    // ── Actions ───────────────────────────────────────────────────────────────

    fun onPermissionsResult(granted: Boolean) {
        _permissionsGranted.value = granted
    }

    /**
     * Turning pose off clears every pose output and resets the detector, so turning it on again
     * starts with no history. Turning it on changes only the flag.
     */
    fun onPoseToggled(enabled: Boolean) {
        _poseEnabled.value = enabled
        if (!enabled) {
            _poseAngles.value = null
            posePhaseDetector.reset()
            _posePhase.value = null
            _poseMetrics.value = null
            _poseCorrection.value = null
            _postureChecklist.value = null
        }
    }

    /** Called on every pose frame; also feeds step-counting data during recording. */
    fun onPoseFrameUpdated(landmarks: Map<Int, SmoothedLandmark>, angles: PoseAngles) {
        _poseAngles.value = angles

        // The detector keeps state from frame to frame; onPoseToggled(false) clears it with
        // reset().
        val phaseResult = posePhaseDetector.update(landmarks, angles)
        _posePhase.value = phaseResult.phase
        _poseMetrics.value = phaseResult.metrics
        _poseCorrection.value = phaseResult.correction
        _postureChecklist.value = phaseResult.checklist

        // The stance counts if either the phase is STARTING_STANCE or the metrics alone pass
        // isStartingStanceValid. The session can therefore see a starting position even when the
        // detector reports a different phase.
        val isStartingStance =
            phaseResult.phase == BowlingPhase.STARTING_STANCE
                || posePhaseDetector.isStartingStanceValid(phaseResult.metrics)
        // Frames reach the step session only in Recording. During Idle and Starting they update
        // the pose flows and nothing more.
        if (_recordingState.value is RecordingState.Recording) {
            stepCountingSession.onFrame(
                landmarks,
                angles,
                timestampMs = System.currentTimeMillis(),
                isStartingPosition = isStartingStance,
                currentPhase = phaseResult.phase,
            )
            // Refresh the stage hint with the current step count (null before
            // the first step has been counted).
            val steps = stepEvents.value.size
            // With 0 steps null is passed, and with 3 steps the value 3 is passed.
            _poseStageFeedback.value =
                PoseStageAdvisor.feedback(steps.takeIf { it > 0 }, angles)
        }
    }

    /** Clears all detected step marks and resets the counter state. */
    fun resetStepCounter() {
        stepCountingSession.resetStepCounter()
        _poseStageFeedback.value = null
    }

    fun onRecordingStarting() {
        // Starting resets the session before the timer runs, and frames are not yet counted in
        // this state.
        _recordingState.value = RecordingState.Starting
        // Clear previous session data and start fresh detection for this recording
        stepCountingSession.startNewSession(DetectorSettings.load(getApplication()))
    }

    fun onRecordingStarted() {
        // Cancelling any earlier job first keeps two timers from writing competing elapsed values.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            var seconds = 0L
            while (isActive) {
                // The first value is Recording(0), set at once. After about 2.5 s the value is
                // Recording(2).
                _recordingState.value = RecordingState.Recording(seconds)
                delay(1.toDuration(DurationUnit.SECONDS))
                seconds++
            }
        }
    }

    /**
     * Going back to Idle stops frames from feeding the session. The session's data stays available
     * to read afterwards.
     */
    fun onRecordingStopped() {
        timerJob?.cancel()
        timerJob = null
        _recordingState.value = RecordingState.Idle
    }

    fun postError(message: String) {
        _errorEvents.tryEmit(message)
        // This also ends a recording that is still Starting, since every state other than Idle is
        // stopped.
        if (_recordingState.value != RecordingState.Idle) onRecordingStopped()
    }

    override fun onCleared() {
        timerJob?.cancel()
    }
}
