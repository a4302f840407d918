/*
 * Tests PosePhaseDetector on hand-built pose variants. The tests cover when a phase locks in, how
 * invalid frames wear off banked progress, the order and messages of the posture checklist, and
 * which correction is offered. Each frame's angles are computed from the same landmarks that are
 * fed in.
 */
package com.example.jnicpp.bowling

import org.junit.Assert.assertEquals
import org.junit.Test

class PosePhaseDetectorTest {
    /**
     * Removes both elbows and wrists, so no arm angle can be measured and the frame counts as
     * invalid.
     */
    private val noElbows = stance() - listOf(13, 14, 15, 16)
    /**
     * Puts each wrist straight below its elbow, so the arms read 180°.
     */
    private val straightArms = stance() + (15 to lm(245f, 360f)) + (16 to lm(255f, 360f))
    /**
     * Moves the knees forward: hip (235,330), knee (300,400) and ankle (240,530) give a knee angle
     * of about 112°.
     */
    private val bentKnees = stance() + (25 to lm(300f, 400f)) + (26 to lm(310f, 400f))

    private fun PosePhaseDetector.feed(landmarks: Map<Int, SmoothedLandmark>) =
        update(landmarks, PoseAngleCalculator.compute(landmarks))

    @Test
    fun theNextPhaseLocksInAfterEightFramesAndALaterOneResyncsAtOnce() {
        val detector = PosePhaseDetector()
        // A stance also passes as the approach beyond it, so the stance is taken on the first frame.
        val phases = (1..9).map { detector.feed(stance()).phase }
        // Frame 1 takes the stance, frames 2 to 9 bank eight approach frames, and frame 9 locks in
        // the approach.
        assertEquals(List(8) { BowlingPhase.STARTING_STANCE } + BowlingPhase.APPROACH, phases)

        // Straight arms and a 9° lean fail the approach but pass the pushaway beyond it.
        val pushaway = straightArms + (11 to lm(255f, 200f)) + (12 to lm(265f, 200f))
        val jumper = PosePhaseDetector().apply { feed(stance()) }
        // The detector jumps straight from the stance to the pushaway on a single frame, without
        // waiting for eight.
        assertEquals(BowlingPhase.PUSHAWAY, jumper.feed(pushaway).phase)
    }

    @Test
    fun invalidFramesBleedProgressOffAndFiveInARowDropThePhase() {
        val detector = PosePhaseDetector()
        // Frame 1 takes the stance and the next five bank approach frames.
        repeat(6) { detector.feed(stance()) }
        repeat(2) { detector.feed(noElbows) }
        // Five approach frames banked, two lost: five more reach the eight.
        repeat(4) { assertEquals(BowlingPhase.STARTING_STANCE, detector.feed(stance()).phase) }
        assertEquals(BowlingPhase.APPROACH, detector.feed(stance()).phase)

        repeat(4) { assertEquals(BowlingPhase.APPROACH, detector.feed(noElbows).phase) }
        assertEquals(null, detector.feed(noElbows).phase)
    }

    @Test
    fun theChecklistGoesInOrderWithItsMessages() {
        // A new detector's first frame gives a full checklist. The knee and back rows wait while
        // the arm row is bad, and the correction's wording differs from the arm row's message.
        val arm = PosePhaseDetector().feed(straightArms)
        assertEquals(
            PostureChecklist(
                ChecklistItem("Arm", ChecklistStatus.BAD, "Lower your arm slightly"),
                ChecklistItem("Knee", ChecklistStatus.PENDING, "Waiting\u2026"),
                ChecklistItem("Back", ChecklistStatus.PENDING, "Waiting\u2026"),
            ),
            arm.checklist,
        )
        assertEquals("Bring the ball in closer to your body", arm.correction)

        val knee = PosePhaseDetector().feed(bentKnees).checklist!!
        assertEquals(ChecklistItem("Arm", ChecklistStatus.GOOD, "Arm - ok"), knee.arm)
        assertEquals(ChecklistItem("Knee", ChecklistStatus.BAD, "Straighten your legs a bit"), knee.knee)
        assertEquals(ChecklistStatus.PENDING, knee.back.status)

        // Without visible elbows the arm row reports that it cannot see the arm, rather than a bad
        // status.
        assertEquals("Can't see your arm yet", PosePhaseDetector().feed(noElbows).checklist!!.arm.message)
        assertEquals(ChecklistItem("Back", ChecklistStatus.GOOD, "Back - ok"), PosePhaseDetector().feed(stance()).checklist!!.back)
    }

    @Test
    fun correctionsNameTheFirstFailingRule() {
        // Shoulders 110 px ahead of hips that are 130 px below lean about 40°.
        val leaning = stance() + (11 to lm(345f, 200f)) + (12 to lm(355f, 200f))
        assertEquals("Stand up straighter", PosePhaseDetector().feed(leaning).correction)
        assertEquals("Straighten your legs", PosePhaseDetector().feed(bentKnees).correction)
        // An invalid frame gives no correction at all.
        assertEquals(null, PosePhaseDetector().feed(noElbows).correction)
    }
}
