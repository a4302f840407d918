/*
 * Feeds each pose-enabled value from the view model to a PoseEnabledCollector.
 */
package com.example.jnicpp.bowling

internal suspend fun collectPoseEnabled(activity: BowlingCameraActivity) {
    activity.viewModel.poseEnabled.collect(PoseEnabledCollector(activity))
}
