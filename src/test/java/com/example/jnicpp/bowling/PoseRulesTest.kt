package com.example.jnicpp.bowling

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The small rules the pose jobs rest on: debouncing, smoothing, angles and stage tips. */
class PoseRulesTest {
    /**
     * A row adopts its first value at once. After that a new status must come six frames in a row,
     * and any interrupting frame starts the count again.
     */
    @Test
    fun aChecklistRowChangesOnlyAfterSixFramesInARow() {
        val good = ChecklistItem("Arm", ChecklistStatus.GOOD, "Arm - ok")
        val bad = ChecklistItem("Arm", ChecklistStatus.BAD, "Lower your arm slightly")
        val stabilizer = ChecklistItemStabilizer()
        assertEquals(good, stabilizer.update(good))
        // Each good frame breaks the run of bad ones, so three single bad frames never change the
        // row.
        repeat(3) { stabilizer.update(bad); assertEquals(good, stabilizer.update(good)) }
        repeat(5) { assertEquals(good, stabilizer.update(bad)) }
        assertEquals(bad, stabilizer.update(bad))
        // Reset forgets the current value, so the next one is adopted at once.
        stabilizer.reset()
        assertEquals(good, stabilizer.update(good))
    }

    @Test
    fun anklesAndHipsAreAveragedOverTheLastFiveConfidentSamples() {
        val filter = AnkleHipMovingAverageFilter()
        // Keyed by landmark index 27, the left ankle; the sixth sample pushes out the first.
        for (x in listOf(1f, 2f, 3f, 4f, 5f, 6f)) filter.smooth(mapOf(27 to lm(x, 0f)))
        // The sixth sample pushed the first out: (2 + 3 + 4 + 5 + 6) / 5.
        assertEquals(LandmarkPoint(4f, 0f), filter.smooth(mapOf(27 to lm(100f, 0f, likelihood = 0.2f)))[27])
        // Landmark 11 is not an ankle or hip, so it is left out. Index 27 is still returned from
        // its history even though this frame does not contain it.
        assertEquals(setOf(27), filter.smooth(mapOf(11 to lm(1f, 1f))).keys)
        filter.reset()
        // After reset the history is empty, so the result equals the only sample.
        assertEquals(LandmarkPoint(9f, 0f), filter.smooth(mapOf(27 to lm(9f, 0f)))[27])
    }

    @Test
    fun jointAnglesAreInnerAnglesAndNeedConfidentJoints() {
        // The angle is taken at the middle point: arms along (1,0) and (0,1) give 90°.
        assertEquals(90f, PoseAngleCalculator.calculateAngle(lm(1f, 0f), lm(0f, 0f), lm(0f, 1f)), 0.01f)
        // Each arm is about 5.71° off the negative x-axis, one above and one below, giving 11.42°
        // between them.
        assertEquals(11.42f, PoseAngleCalculator.calculateAngle(lm(-1f, 0.1f), lm(0f, 0f), lm(-1f, -0.1f)), 0.01f)
        // The left wrist's likelihood is too low, so the left elbow angle is null.
        val angles = PoseAngleCalculator.compute(stance() + (15 to lm(285f, 300f, likelihood = 0.2f)))
        assertNull(angles.leftElbow)
        // Right shoulder (255,200), elbow (255,280) and wrist (295,300) give arms (0,-80) and
        // (40,20), so cos is -0.447 and the angle is about 116.57°.
        assertEquals(116.57f, angles.rightElbow!!, 0.01f)
    }

    @Test
    fun eachStageGivesItsTip() {
        val advisor = PoseStageAdvisor
        // No stage means the starting position, and stage 1 gives its tip whatever the angles are.
        assertEquals("Starting position - stay relaxed", advisor.feedback(null, PoseAngles()))
        assertEquals("\u00BD step - small step, weight shifting forward", advisor.feedback(1, PoseAngles()))
        // Stage 2: shoulders at 30° or less pass, and 31° warns. With no shoulder measured there
        // is no tip.
        assertEquals("Good preparation step", advisor.feedback(2, PoseAngles(leftShoulder = 30f)))
        assertEquals("Keep the ball close until the push away", advisor.feedback(2, PoseAngles(leftShoulder = 20f, rightShoulder = 31f)))
        assertNull(advisor.feedback(2, PoseAngles()))
        // Stage 3 passes up to 75° and warns from 76°; stage 4 passes from 60° and warns at 59°.
        assertEquals("Good push away & backswing", advisor.feedback(3, PoseAngles(rightShoulder = 75f)))
        assertEquals("Push the ball up and let it swing", advisor.feedback(3, PoseAngles(rightShoulder = 76f)))
        assertEquals("Good power step - ball at the top", advisor.feedback(4, PoseAngles(rightShoulder = 60f)))
        assertEquals("Let the ball swing higher on the power step", advisor.feedback(4, PoseAngles(rightShoulder = 59f)))
        // Stages 5 and 6 need a knee at or under 140° and the right or left elbow at or over 150°.
        // The right knee's 140 passes even though the left is 170.
        assertEquals("Great extension - nice release form!", advisor.feedback(5, PoseAngles(leftKnee = 170f, rightKnee = 140f, rightElbow = 150f)))
        assertEquals("Bend your sliding knee more", advisor.feedback(5, PoseAngles(leftKnee = 141f, rightElbow = 150f)))
        assertEquals("Straighten your swing arm", advisor.feedback(6, PoseAngles(leftKnee = 120f, leftElbow = 149f)))
        assertEquals("Bend your knee and extend your arm", advisor.feedback(5, PoseAngles(leftKnee = 160f)))
        assertNull(advisor.feedback(5, PoseAngles()))
        // A passing angle with the other one unmeasured gives no tip.
        assertNull(advisor.feedback(5, PoseAngles(rightElbow = 150f)))
        assertNull(advisor.feedback(5, PoseAngles(leftKnee = 120f)))
    }
}
