/*
 * Feeds each step event list from the view model to a StepEventsCollector.
 */
package com.example.jnicpp.bowling

internal suspend fun collectStepEvents(activity: BowlingCameraActivity) {
    activity.viewModel.stepEvents.collect(StepEventsCollector(activity))
}
