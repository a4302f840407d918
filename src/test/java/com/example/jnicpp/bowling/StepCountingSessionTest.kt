/*
 * Feeds StepCountingSession frames whose height peaks mid-run and checks the one step it reports,
 * whether that step counts as pose-confirmed with a phase and without one, and that resetting
 * keeps the stored frames.
 */
package com.example.jnicpp.bowling

import org.junit.Assert.assertEquals
import org.junit.Test

class StepCountingSessionTest {
    /**
     * The peak, 560, is the third of five frames 100 ms apart, so the expected step sits at 2 ×
     * 100 = 200 ms.
     */
    private fun StepCountingSession.kick(phase: BowlingPhase?) =
        listOf(530f, 545f, 560f, 545f, 530f).forEachIndexed { i, y ->
            onFrame(legs(y), PoseAngles(), timestampMs = i * 100L, currentPhase = phase)
        }

    @Test
    fun aStepIsPoseConfirmedOnceThePhaseHasReachedItsStep() {
        val session = StepCountingSession()
        session.kick(BowlingPhase.APPROACH)
        assertEquals(listOf(StepEvent(200, Foot.LEFT, 1, poseConfirmed = true)), session.stepEvents.value)
        assertEquals(5, session.poseFrames.size)

        // The new session must drop the earlier step, or single() below fails on two events.
        session.startNewSession()
        session.kick(null)
        assertEquals(false, session.stepEvents.value.single().poseConfirmed)
    }

    @Test
    fun resetClearsTheStepsButKeepsTheFrames() {
        val session = StepCountingSession()
        session.kick(BowlingPhase.APPROACH)
        session.resetStepCounter()
        assertEquals(emptyList<StepEvent>(), session.stepEvents.value)
        assertEquals(5, session.poseFrames.size)
    }
}
