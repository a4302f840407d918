/*
 * Tests CameraViewModel directly against the Robolectric application: its recording timer, error
 * events and the reset of pose state when pose detection is switched off. Timer ticks and
 * collectors run on the main looper, so time passes only when the tests advance that looper.
 */
package com.example.jnicpp.bowling

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraViewModelTest {
    /**
     * JUnit builds a new test instance for each test, so each test starts from a fresh view model.
     */
    private val viewModel = CameraViewModel(RuntimeEnvironment.getApplication())
    /**
     * Moves the main looper's clock forward, running timer ticks and coroutine work that fall due
     * in that time.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun theTimerCountsSecondsAndAnErrorReturnsToIdle() {
        val errors = mutableListOf<String>()
        // The collector starts before any error is posted, so the event cannot be missed. It runs
        // on Dispatchers.Main, which is the main looper here.
        CoroutineScope(Dispatchers.Main).launch { viewModel.errorEvents.collect { errors += it } }
        viewModel.onRecordingStarting()
        viewModel.onRecordingStarted()
        // 3.1 s covers three one-second ticks, hence Recording(3).
        idleFor(3100)
        assertEquals(CameraViewModel.RecordingState.Recording(3), viewModel.recordingState.value)

        // An error emits its message once and returns the state to Idle.
        viewModel.postError("disk full")
        idleFor(2000)
        assertEquals(CameraViewModel.RecordingState.Idle, viewModel.recordingState.value)
        assertEquals(listOf("disk full"), errors)
    }

    @Test
    fun turningPoseOffClearsEveryPoseValueAndRestartsThePhases() {
        viewModel.onPoseToggled(true)
        // Five stance frames are enough to confirm a phase.
        repeat(5) { viewModel.onPoseFrameUpdated(stance(), PoseAngleCalculator.compute(stance())) }
        assertNotNull(viewModel.posePhase.value)

        // Switching off must null all four pose values, not only the phase.
        viewModel.onPoseToggled(false)
        assertNull(viewModel.posePhase.value)
        assertNull(viewModel.poseMetrics.value)
        assertNull(viewModel.postureChecklist.value)
        assertNull(viewModel.poseAngles.value)

        viewModel.onPoseToggled(true)
        // The first frame takes the stance, and the approach needs eight more. So after eight
        // frames only seven approach frames are banked, and the phase is still the stance.
        repeat(8) { viewModel.onPoseFrameUpdated(stance(), PoseAngleCalculator.compute(stance())) }
        // Restarted from no phase: eight frames later the approach is not yet reached.
        assertEquals(BowlingPhase.STARTING_STANCE, viewModel.posePhase.value)
    }
}
