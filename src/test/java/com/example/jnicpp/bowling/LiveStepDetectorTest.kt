package com.example.jnicpp.bowling

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Torso 0.2 long: a step needs a 0.03 rise and fall, and an ankle may move 0.05 a frame. */
class LiveStepDetectorTest {
    /**
     * The shoulder sits 0.2 above the hip, giving the torso length that the ratios are measured
     * against.
     */
    private fun frame(t: Long, ankleY: Float, hipX: Float) = PoseFrame(
        timestampMs = t,
        leftAnkleRaw = LandmarkPoint(0.45f, ankleY),
        leftHipRaw = LandmarkPoint(hipX, 0.5f),
        leftShoulder = LandmarkPoint(hipX, 0.3f),
    )

    /** Feeds the ankle heights 100 ms apart from [start], the hips moving 0.02 a frame. */
    private fun LiveStepDetector.kick(start: Long, vararg ys: Float, stance: Boolean = false): List<StepEvent> =
        ys.withIndex().flatMap { (i, y) -> update(frame(start + i * 100L, y, 0.3f + i * 0.02f), stance).newSteps }

    @Test
    fun eachKickIsOneStep() {
        val detector = LiveStepDetector()
        // Peaks of 0.86 at 300 ms and 900 ms, each 0.06 above the ends, which is 0.3 of the torso.
        val steps = detector.kick(0, 0.80f, 0.82f, 0.84f, 0.86f, 0.84f, 0.82f, 0.80f) +
            detector.kick(700, 0.82f, 0.84f, 0.86f, 0.84f, 0.82f)
        assertEquals(listOf(StepEvent(300, Foot.LEFT, 1), StepEvent(900, Foot.LEFT, 2)), steps)
    }

    @Test
    fun anImplausibleJumpIsDropped() {
        // 0.86 → 0.99 moves 0.13 in one frame, over the 0.05 allowed.
        val steps = LiveStepDetector().kick(0, 0.80f, 0.82f, 0.84f, 0.86f, 0.99f, 0.84f, 0.82f)
        // The glitch at 0.99 is no peak: the step is the one at 0.86.
        assertEquals(listOf(300L), steps.map { it.timestampMs })
        // A far first sample is no lasting baseline: two frames that agree on 0.80 move it there.
        val afterAFarStart = LiveStepDetector().kick(0, 0.60f, 0.80f, 0.82f, 0.84f, 0.86f, 0.84f, 0.82f)
        // The peak at 0.86 is the fifth sample, so 400 ms.
        assertEquals(listOf(400L), afterAFarStart.map { it.timestampMs })
    }

    @Test
    fun aHeldStanceResetsOnceAndStalledFramesAreSkipped() {
        // A ten-second window keeps the still-hips reset out of this test, so only the held stance
        // can reset.
        val detector = LiveStepDetector(stillnessWindowMs = 10_000)
        detector.kick(0, 0.80f, 0.82f, 0.84f, 0.86f, 0.84f, 0.82f)
        val stance = frame(1000, 0.80f, 0.7f)
        assertEquals(1, detector.update(stance, isStartingPosition = true).stepCount)
        // Repeats of the same landmarks are skipped, so they don't complete the two-second hold.
        for (t in listOf(1500L, 2500L, 3500L)) {
            assertFalse(detector.update(stance.copy(timestampMs = t), isStartingPosition = true).wasReset)
        }
        // New landmarks at 3600 ms, 2.6 s after the stance began at 1000 ms, complete the hold.
        val held = detector.update(frame(3600, 0.81f, 0.7f), isStartingPosition = true)
        assertTrue(held.wasReset)
        assertEquals(0, held.stepCount)
        // Latched: holding on resets no more until the stance is broken.
        detector.kick(3700, 0.80f, 0.82f, 0.84f, 0.86f, 0.84f, 0.82f, stance = true)
        // The kick above kept the stance, so the latch was never released.
        assertFalse(detector.update(frame(6000, 0.80f, 0.7f), isStartingPosition = true).wasReset)
    }

    @Test
    fun stillHipsInTheStanceResetAfterTheWindow() {
        val detector = LiveStepDetector()
        detector.kick(0, 0.80f, 0.82f, 0.84f, 0.86f, 0.84f, 0.82f)
        // The hips stay at 0.7 from 1000 ms. There is no reset after 400 ms but there is one after
        // 700 ms, so the default window falls between the two.
        assertFalse(detector.update(frame(1000, 0.80f, 0.7f), isStartingPosition = true).wasReset)
        assertFalse(detector.update(frame(1400, 0.81f, 0.7f), isStartingPosition = true).wasReset)
        assertTrue(detector.update(frame(1700, 0.80f, 0.7f), isStartingPosition = true).wasReset)
    }
}
