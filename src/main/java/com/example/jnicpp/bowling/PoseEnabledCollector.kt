/*
 * Applies each pose-enabled value to the UI and camera. It syncs the switch, toggles detection in
 * the camera controller, and clears the overlay when detection is off.
 */
package com.example.jnicpp.bowling

import kotlinx.coroutines.flow.FlowCollector

class PoseEnabledCollector(private val activity: BowlingCameraActivity) : FlowCollector<Boolean> {
    override suspend fun emit(enabled: Boolean) {
        // Setting isChecked only on a mismatch avoids a redundant write to the switch.
        if (activity.binding.switchPose.isChecked != enabled) {
            activity.binding.switchPose.isChecked = enabled
        }
        activity.cameraXController.setPoseDetectionEnabled(enabled)
        if (!enabled) {
            activity.binding.poseOverlay.clear()
        }
    }
}
