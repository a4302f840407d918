package com.example.jnicpp.bowling

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * 0.9 counts as confident. The tests use 0.2 for a doubtful point.
 */
internal fun lm(x: Float, y: Float, likelihood: Float = 0.9f) = SmoothedLandmark(x, y, likelihood)

/** A side-on starting stance in image pixels: torso tilted 4°, legs straight, elbows at 117°. */
internal fun stance(): Map<Int, SmoothedLandmark> = mapOf(
    11 to lm(245f, 200f), 12 to lm(255f, 200f),
    13 to lm(245f, 280f), 14 to lm(255f, 280f),
    15 to lm(285f, 300f), 16 to lm(295f, 300f),
    23 to lm(235f, 330f), 24 to lm(245f, 330f),
    25 to lm(240f, 430f), 26 to lm(250f, 430f),
    27 to lm(240f, 530f), 28 to lm(250f, 530f),
)

/** Torso and legs only, with the left ankle at [leftAnkleY]: no stance, as no elbow is seen. */
internal fun legs(leftAnkleY: Float): Map<Int, SmoothedLandmark> =
    stance().filterKeys { it in listOf(11, 12, 23, 24, 25, 26, 28) } + (27 to lm(240f, leftAnkleY))

/**
 * Angles are computed from the same landmarks, so they always agree with them.
 */
internal fun frameOf(landmarks: Map<Int, SmoothedLandmark>) =
    PoseAnalyzer.PoseFrameResult(landmarks, 480, 640, 0, false, PoseAngleCalculator.compute(landmarks))

/** Runs the main looper, letting background work finish, until [done] holds or 10 s pass. */
internal fun idleUntil(done: () -> Boolean) {
    // The deadline is in real time, because the awaited work runs off the looper.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Gives background threads time to post their results.
        Thread.sleep(20)
    }
}
