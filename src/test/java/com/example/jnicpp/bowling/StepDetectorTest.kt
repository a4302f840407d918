/*
 * Drives StepDetector.detect with hand-built ankle-height series to pin down peak merging across
 * feet, the spacing and prominence cut-offs, and the cases that give no steps.
 */
package com.example.jnicpp.bowling

import org.junit.Assert.assertEquals
import org.junit.Test

class StepDetectorTest {
    /** Frames 100 ms apart with the given ankle heights; null leaves that ankle out. */
    private fun frames(left: List<Float?>, right: List<Float?> = left.map { null }) =
        left.indices.map { i ->
            PoseFrame(
                timestampMs = i * 100L,
                leftAnkle = left[i]?.let { LandmarkPoint(0.4f, it) },
                rightAnkle = right[i]?.let { LandmarkPoint(0.6f, it) },
            )
        }

    @Test
    fun detectNumbersTheStepsOfBothFeetInTimeOrder() {
        // Left peaks at 0.9 in frames 2 and 7 (200 and 700 ms) and right in frame 4 (400 ms), so
        // numbering by time gives left 1, right 2, left 3.
        val left = listOf(0.5f, 0.6f, 0.9f, 0.6f, 0.5f, 0.5f, 0.6f, 0.9f, 0.6f, 0.5f)
        val right = listOf(0.5f, 0.5f, 0.5f, 0.6f, 0.9f, 0.6f, 0.5f, 0.5f, 0.5f, 0.5f)
        assertEquals(
            listOf(StepEvent(200, Foot.LEFT, 1), StepEvent(400, Foot.RIGHT, 2), StepEvent(700, Foot.LEFT, 3)),
            StepDetector.detect(frames(left, right)),
        )
    }

    @Test
    fun aCloserLowerPeakGivesWayToTheTallerOne() {
        // The peaks at 100 ms (0.9) and 300 ms (0.8) are 200 ms apart, under the 300 ms spacing,
        // so only the taller is kept.
        val steps = StepDetector.detect(frames(listOf(0.5f, 0.9f, 0.6f, 0.8f, 0.5f)), minSpacingMs = 300)
        assertEquals(listOf(100L), steps.map { it.timestampMs })
    }

    @Test
    fun aPeakBelowTheProminenceIsNoStep() {
        // A 100 ms spacing clears the 300 ms bump on distance, so its drop comes from rising only
        // 0.02 over its neighbours.
        val steps = StepDetector.detect(frames(listOf(0.5f, 0.9f, 0.5f, 0.52f, 0.5f)), minSpacingMs = 100)
        assertEquals(listOf(100L), steps.map { it.timestampMs })
    }

    @Test
    fun flatShortOrMissingSeriesHaveNoSteps() {
        assertEquals(emptyList<StepEvent>(), StepDetector.detect(frames(listOf(0.5f, 0.5f, 0.5f, 0.5f))))
        assertEquals(emptyList<StepEvent>(), StepDetector.detect(frames(listOf(0.5f, 0.9f))))
        // Frames without the ankle drop out, leaving two samples.
        assertEquals(emptyList<StepEvent>(), StepDetector.detect(frames(listOf(0.5f, null, 0.9f, null))))
    }
}
