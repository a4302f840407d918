/*
 * Pairs the enable flag with the phase and re-renders when either changes; combine emits nothing
 * until both flows have produced a value.
 */
package com.example.jnicpp.bowling

import kotlinx.coroutines.flow.combine

internal suspend fun BowlingCameraActivity.collectPosePhase() {
    combine(
        viewModel.poseEnabled,
        viewModel.posePhase,
    ) { isPoseEnabled, phase -> isPoseEnabled to phase }.collect { (isPoseEnabled, phase) ->
        renderPosePhase(isPoseEnabled, phase)
    }
}
