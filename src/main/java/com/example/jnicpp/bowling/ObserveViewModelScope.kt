/*
 * Launches eight sibling coroutines in the receiver scope, one collector per view-model stream.
 * Because each collector suspends separately, none of them waits on another, and all are cancelled
 * together when the scope ends.
 */
package com.example.jnicpp.bowling

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Attach all ViewModel flow observers inside the lifecycle-bound coroutine scope.
 */
internal fun CoroutineScope.observeViewModelScope(
    activity: BowlingCameraActivity,
) {
    launch { collectRecordingState(activity) }
    launch { collectPoseEnabled(activity) }
    launch { collectStepEvents(activity) }
    launch { collectErrorEvents(activity) }
    launch { collectPoseStageFeedback(activity) }
    launch { activity.collectPosePhase() }
    launch { activity.collectPostureChecklist() }
    launch { activity.collectPoseMetrics() }
}
