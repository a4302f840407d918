/*
 * Shows each emitted error message to the user as a long Toast on the activity.
 */
package com.example.jnicpp.bowling

import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

class ErrorEventsCollector(private val activity: BowlingCameraActivity) : FlowCollector<String> {
    override suspend fun emit(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
