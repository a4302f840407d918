/*
 * Detects footsteps by finding peaks in each ankle's y coordinate across pose frames. Each foot
 * gets its own (timestamp, y) series. Strict local maxima are kept greedily from tallest down,
 * subject to a minimum time spacing and a prominence threshold. Both feet's peak times are then
 * merged in time order and numbered from 1.
 */
package com.example.jnicpp.bowling

import kotlin.math.abs
import kotlin.math.max

object StepDetector {

    fun detect(
        frames: List<PoseFrame>,
        minSpacingMs: Long = 300,
        minProminenceRatio: Float = 0.12f
    ): List<StepEvent> {
        // Frames without this ankle are dropped, so series indices do not line up with frame
        // indices.
        val leftSeries = frames.mapNotNull { f -> f.leftAnkle?.let { f.timestampMs to it.y } }
        val leftSteps = findFootPeaks(leftSeries, minSpacingMs, minProminenceRatio)

        val rightSeries = frames.mapNotNull { f -> f.rightAnkle?.let { f.timestampMs to it.y } }
        val rightSteps = findFootPeaks(rightSeries, minSpacingMs, minProminenceRatio)

        val events =
            leftSteps.map { it to Foot.LEFT } + rightSteps.map { it to Foot.RIGHT }
        // sortedBy is stable, so at equal timestamps the left step comes first and gets the lower
        // stepIndex.
        return events
            .sortedBy { it.first }
            .mapIndexed { i, (ts, foot) -> StepEvent(ts, foot, i + 1) }
    }

    private fun findFootPeaks(
        series: List<Pair<Long, Float>>,
        minSpacingMs: Long,
        minProminenceRatio: Float
    ): List<Long> {
        data class Candidate(val index: Int, val timestampMs: Long, val y: Float)

        // Height of the peak above the higher of the lowest points within
        // minSpacingMs on either side of it.
        fun prominenceOf(candidate: Candidate): Float {
            val start = series.indexOfFirst { it.first >= candidate.timestampMs - minSpacingMs }
            val end = series.indexOfLast { it.first <= candidate.timestampMs + minSpacingMs }
            val minBefore = (start..candidate.index).minOf { series[it].second }
            val minAfter = (candidate.index..end).minOf { series[it].second }
            val baseline = max(minBefore, minAfter)
            return candidate.y - baseline
        }

        // A peak needs a neighbour on each side, so fewer than three samples yields nothing.
        if (series.size < 3) return emptyList()
        val yMax = series.maxOf { it.second }
        val yMin = series.minOf { it.second }
        val range = yMax - yMin
        // A flat series has no range to scale against and so has no steps.
        if (range <= 0f) return emptyList()
        // Example: y spanning 0.4 to 0.9 gives range 0.5, and a ratio of 0.12 requires prominence
        // of at least 0.06.
        val minProm = range * minProminenceRatio

        val candidates = mutableListOf<Candidate>()
        for (i in 1 until series.size - 1) {
            val y = series[i].second
            // Strict comparison means a plateau whose top samples are equal never becomes a
            // candidate.
            if (y > series[i - 1].second && y > series[i + 1].second) {
                candidates.add(Candidate(i, series[i].first, y))
            }
        }

        val accepted = mutableListOf<Candidate>()
        // Tallest first: with 300 ms spacing, peaks at 1000 and 1200 ms keep only the taller one.
        // A candidate rejected for low prominence suppresses nothing.
        for (c in candidates.sortedByDescending { it.y }) {
            if (accepted.any { abs(it.timestampMs - c.timestampMs) < minSpacingMs }) continue
            if (prominenceOf(c) < minProm) continue
            accepted.add(c)
        }

        return accepted.sortedBy { it.timestampMs }.map { it.timestampMs }
    }
}
