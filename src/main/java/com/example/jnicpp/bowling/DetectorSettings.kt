/*
 * Holds the tuning values for peak detection and keeps them in a private SharedPreferences file,
 * with one key per field. load, save and resetToDefaults each open that same file by name, so
 * values saved by one call are read by later calls. Values that are missing fall back to DEFAULT.
 */
package com.example.jnicpp.bowling

import android.content.Context
import android.content.SharedPreferences

data class DetectorSettings(
    val minSpacingMs: Long,
    val minProminenceRatio: Float,
    val maxFrameJumpRatio: Float,
) {
    companion object {
        private const val PREFS_NAME = "detector_settings"

        private const val KEY_MIN_SPACING_MS = "min_spacing_ms"
        private const val KEY_MIN_PROMINENCE_RATIO = "min_prominence_ratio"
        private const val KEY_MAX_FRAME_JUMP_RATIO = "max_frame_jump_ratio"

        /**
         * These values are the starting settings, and load also uses them one key at a time as the
         * fallback for any key that is not stored.
         */
        val DEFAULT = DetectorSettings(
            minSpacingMs = 300,
            minProminenceRatio = 0.15f,
            maxFrameJumpRatio = 0.25f,
        )

        /**
         * Each key is read on its own, so a file holding only some keys gives a mix of stored
         * values and DEFAULT values.
         */
        fun load(context: Context): DetectorSettings {
            val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return DetectorSettings(
                minSpacingMs = prefs.getLong(KEY_MIN_SPACING_MS, DEFAULT.minSpacingMs),
                minProminenceRatio = prefs.getFloat(KEY_MIN_PROMINENCE_RATIO, DEFAULT.minProminenceRatio),
                maxFrameJumpRatio = prefs.getFloat(KEY_MAX_FRAME_JUMP_RATIO, DEFAULT.maxFrameJumpRatio),
            )
        }

        /**
         * apply() commits to memory at once, so a later load sees the new values, and it writes to
         * disk in the background.
         */
        fun save(context: Context, settings: DetectorSettings) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_MIN_SPACING_MS, settings.minSpacingMs)
                .putFloat(KEY_MIN_PROMINENCE_RATIO, settings.minProminenceRatio)
                .putFloat(KEY_MAX_FRAME_JUMP_RATIO, settings.maxFrameJumpRatio)
                .apply()
        }

        /**
         * Removing every key makes the next load return values equal to DEFAULT.
         */
        fun resetToDefaults(context: Context) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
        }
    }
}
