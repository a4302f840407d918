package com.example.jnicpp.bowling

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.jnicpp.R

/**
 * Owns the step-counter card's visibility + count rendering.
 */
class StepCounterUiController(
    private val cardStepCounter: View,
    private val textStepCountBig: TextView,
    private val textStepCounterLabel: TextView
) {
    /**
     * Starts at 0, so the first nonzero count always pulses.
     */
    private var lastRenderedStepCount = 0

    fun setVisible(visible: Boolean) {
        cardStepCounter.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Forgets the last rendered count, so the next nonzero count pulses again. */
    fun resetTracking() {
        lastRenderedStepCount = 0
    }

    /**
     * Shows [stepCount] in the big text and pulses the card when the number
     * goes *up* compared to the last rendered count.
     *
     * A nonzero count with [latestPoseConfirmed] false is flagged with the
     * unconfirmed label and the red colour.
     */
    fun renderStepCount(stepCount: Int, latestPoseConfirmed: Boolean = true) {
        textStepCountBig.text = stepCount.toString()
        // Only an increase pulses; a drop, such as after a reset to 0, updates the text silently.
        if (stepCount > lastRenderedStepCount) {
            pulse()
        }
        // Stored after the comparison so the next call compares against this count.
        lastRenderedStepCount = stepCount

        // A count of 0 is never flagged, because there is no step to confirm yet.
        val flagged = stepCount > 0 && !latestPoseConfirmed
        textStepCounterLabel.text = textStepCounterLabel.context.getString(
            if (flagged) R.string.step_counter_label_unconfirmed else R.string.step_counter_label
        )
        textStepCounterLabel.setTextColor(
            ContextCompat.getColor(
                textStepCounterLabel.context,
                if (flagged) R.color.recording_red else R.color.step_counter_accent
            )
        )
    }

    private fun pulse() {
        // Grows to 115% over 80 ms, then shrinks back to full size over 120 ms once the first
        // animation ends.
        cardStepCounter.animate()
            .scaleX(1.15f)
            .scaleY(1.15f)
            .setDuration(80)
            .withEndAction {
                cardStepCounter.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(120)
                    .start()
            }
            .start()
    }
}
