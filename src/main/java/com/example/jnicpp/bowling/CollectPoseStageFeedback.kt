/*
 * Feeds each pose stage feedback value to a PoseStageFeedbackCollector for this activity.
 */
package com.example.jnicpp.bowling

internal suspend fun collectPoseStageFeedback(activity: BowlingCameraActivity) {
    activity.viewModel.poseStageFeedback.collect(PoseStageFeedbackCollector(activity))
}
