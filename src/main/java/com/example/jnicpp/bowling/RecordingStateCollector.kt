/*
 * Passes each recording state emitted by the view model straight to the activity's
 * renderRecordingState.
 */
package com.example.jnicpp.bowling

import kotlinx.coroutines.flow.FlowCollector

class RecordingStateCollector(private val activity: BowlingCameraActivity) : FlowCollector<CameraViewModel.RecordingState> {
    override suspend fun emit(value: CameraViewModel.RecordingState) {
        activity.renderRecordingState(value)
    }
}
