package com.example.jnicpp.bowling

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Attach all ViewModel flow observers inside the lifecycle-bound coroutine scope.
 */
internal fun CoroutineScope.observeViewModelScope(
    activity: BowlingCameraActivity,
) {
    // Each collector gets its own coroutine because collect suspends forever; running them in one
    // coroutine would leave all but the first unstarted.
    launch { activity.observeViewModelStep1() }
    launch { activity.observeViewModelStep2() }
    launch { activity.observeViewModelStep3() }
    launch { activity.observeViewModelStep4() }
    launch { activity.observeViewModelStep5() }
    launch { activity.collectPosePhase() }
    launch { activity.collectPostureChecklist() }
    launch { activity.collectPoseMetrics() }
}
