package com.example.jnicpp.bowling

/**
 * Debounces a checklist item so a single noisy frame can't flip a row.
 * A changed item must be observed for [HOLD_FRAMES] consecutive frames
 * before it becomes the displayed item.
 *
 * Initial state: the first observed item is forwarded as-is so rows appear
 * instantly when they come into existence.
 */
internal class ChecklistItemStabilizer {

    private var displayed: ChecklistItem? = null
    private var candidate: ChecklistItem? = null
    private var candidateStreak = 0

    /**
     * Returns the item to show for this frame; it never returns null, because the first call sets
     * the displayed item.
     */
    fun update(latest: ChecklistItem): ChecklistItem {
        // Forward first-time items immediately with no buffering.
        if (displayed == null) {
            displayed = latest
            candidate = latest
            candidateStreak = 1
            return latest
        }

        // Data class equality, so a change in label, status or message restarts the streak.
        if (latest == candidate) {
            candidateStreak++
        } else {
            candidate = latest
            candidateStreak = 1
        }
        // With HOLD_FRAMES = 6, a new item shows on its sixth frame in a row; flickering A,B,A,B
        // never reaches that streak and keeps the old row.
        if (candidateStreak >= HOLD_FRAMES) {
            displayed = latest
        }
        return displayed!!
    }

    /**
     * After reset the next update is forwarded at once, like a first item.
     */
    fun reset() {
        displayed = null
        candidate = null
        candidateStreak = 0
    }

    private companion object {
        const val HOLD_FRAMES = 6
    }
}
