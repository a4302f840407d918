package com.example.jnicpp.bowling

import android.content.Context
import android.content.SharedPreferences

/**
 * User-controlled audio feedback preferences, backed by SharedPreferences
 * so values persist.
 *
 * Read by [AudioFeedbackEngine] (mute → skip dispatch entirely; volume →
 * passed to TTS as the utterance volume).
 *
 * Default volume is 1.0f (max).
 */
class AudioFeedbackSettings(context: Context) {

    /**
     * MODE_PRIVATE keeps these preferences to this app. Values survive restarts.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * When `true`, [AudioFeedbackEngine] drops every dispatched cue without
     * invoking `TextToSpeech.speak`. Does NOT cancel an in-flight utterance —
     * the cue currently being spoken completes naturally; only subsequent
     * dispatches are blocked.
     */
    var isMuted: Boolean
        get() = prefs.getBoolean(KEY_MUTED, false)
        set(value) = prefs.edit().putBoolean(KEY_MUTED, value).apply()

    /**
     * TTS volume in the range 0.0..1.0. Applied by [AudioFeedbackEngine] as
     * `KEY_PARAM_VOLUME` on every utterance, so changes take effect on the
     * next spoken cue without engine re-init.
     */
    var volume: Float
        get() = prefs.getFloat(KEY_VOLUME, DEFAULT_VOLUME)
        set(value) = prefs.edit().putFloat(KEY_VOLUME, value.coerceIn(0f, 1f)).apply()

    companion object {
        private const val PREFS_NAME = "audio_feedback_prefs"
        private const val KEY_MUTED = "muted"
        private const val KEY_VOLUME = "volume"
        // Used until the user sets a volume.
        private const val DEFAULT_VOLUME = 1.0f
    }
}
