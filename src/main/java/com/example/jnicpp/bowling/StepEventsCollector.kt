/*
 * Renders the step count from each event list and logs the newest event at debug level.
 */
package com.example.jnicpp.bowling

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector

class StepEventsCollector(private val activity: BowlingCameraActivity) : FlowCollector<List<StepEvent>> {
    override suspend fun emit(events: List<StepEvent>) {
        activity.stepCounterUi.renderStepCount(
            events.size,
            events.lastOrNull()?.poseConfirmed ?: true,
        )
        if (events.isNotEmpty()) {
            Log.d("BowlingCameraActivity", "Step ${events.size}: ${events.last()}")
        }
    }
}
