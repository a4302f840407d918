/*
 * Suspends while collecting and renders each emitted metrics value; cancel the coroutine to stop
 * it.
 */
package com.example.jnicpp.bowling

internal suspend fun BowlingCameraActivity.collectPoseMetrics() {
    viewModel.poseMetrics.collect { metrics ->
        renderPoseMetrics(metrics)
    }
}
