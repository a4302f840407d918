/*
 * Pairs the flag and phase unchanged, in the Pair shape that PosePhaseCollector consumes.
 */
package com.example.jnicpp.bowling

internal suspend fun combinePoseEnabledAndPhase(
    enabled: Boolean,
    phase: BowlingPhase,
): Pair<Boolean, BowlingPhase> = enabled to phase
