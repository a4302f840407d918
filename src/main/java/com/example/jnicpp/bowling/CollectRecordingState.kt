/*
 * Feeds each recording state from the view model to a RecordingStateCollector.
 */
package com.example.jnicpp.bowling

internal suspend fun collectRecordingState(activity: BowlingCameraActivity) {
    activity.viewModel.recordingState.collect(RecordingStateCollector(activity))
}
