/*
 * Feeds each view model error event to an ErrorEventsCollector for this activity.
 */
package com.example.jnicpp.bowling

internal suspend fun collectErrorEvents(activity: BowlingCameraActivity) {
    activity.viewModel.errorEvents.collect(ErrorEventsCollector(activity))
}
