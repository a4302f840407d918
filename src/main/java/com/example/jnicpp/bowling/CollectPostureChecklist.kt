/*
 * Redraws the checklist with the enable flag whenever either changes; nothing renders until both
 * flows have emitted at least once.
 */
package com.example.jnicpp.bowling

import kotlinx.coroutines.flow.combine

internal suspend fun BowlingCameraActivity.collectPostureChecklist() {
    combine(viewModel.poseEnabled, viewModel.postureChecklist) { enabled, checklist ->
        enabled to checklist
    }.collect { (enabled, checklist) ->
        renderPostureChecklist(enabled, checklist)
    }
}
