/*
 * Shows the latest pose stage feedback text, visible only when the feedback is non-null and the
 * view model is recording.
 */
package com.example.jnicpp.bowling

import android.view.View

import kotlinx.coroutines.flow.FlowCollector

class PoseStageFeedbackCollector(private val activity: BowlingCameraActivity) : FlowCollector<String?> {
    override suspend fun emit(feedback: String?) {
        // The recording state is read only when feedback arrives, so a later state change alone
        // does not update the visibility here.
        val isRecording = activity.viewModel.recordingState.value is CameraViewModel.RecordingState.Recording
        activity.binding.textPoseStageFeedback.apply {
            text = feedback
            // Feedback is only shown while a recording is in progress
            visibility = if (feedback != null && isRecording) View.VISIBLE else View.GONE
        }
    }
}
