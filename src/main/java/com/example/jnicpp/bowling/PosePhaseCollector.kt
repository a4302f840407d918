/*
 * Forwards each (enabled, phase) pair to the activity's renderPosePhase, passing first and second
 * as its arguments.
 */
package com.example.jnicpp.bowling

import kotlinx.coroutines.flow.FlowCollector

class PosePhaseCollector(private val activity: BowlingCameraActivity) : FlowCollector<Pair<Boolean, BowlingPhase>> {
    override suspend fun emit(pair: Pair<Boolean, BowlingPhase>) {
        activity.renderPosePhase(pair.first, pair.second)
    }
}
