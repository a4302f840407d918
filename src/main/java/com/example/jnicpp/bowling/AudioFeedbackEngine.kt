package com.example.jnicpp.bowling

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import java.util.Locale

/**
 * Offline TTS engine wrapping [TextToSpeech]. Initializes asynchronously;
 * calls before initialization completes are dropped silently.
 *
 * Language follows [Locale.getDefault()], falling back to English.
 */
class AudioFeedbackEngine(
    context: Context,
    private val settings: AudioFeedbackSettings,
) {
    private var tts: TextToSpeech? = null
    @Volatile
    private var ready: Boolean = false

    init {
        // The callback reads tts, which is assigned only when this constructor returns. The
        // callback runs later, on its own thread.
        tts = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Try device locale, fall back to ENGLISH if not supported.
                val result = tts?.setLanguage(Locale.getDefault())
                // Any other setLanguage result, including a regional variant, is kept as is.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.w(TAG, "TTS locale not supported: ${Locale.getDefault()}, falling back to ENGLISH")
                    tts?.setLanguage(Locale.ENGLISH)
                }
                // Set even when the English fallback fails. Volatile so speak() on another thread
                // sees it.
                ready = true
                Log.d(TAG, "TTS initialized")
            } else {
                Log.w(TAG, "TTS initialization failed (status=$status); audio feedback disabled")
            }
        }
    }

    /**
     * Dispatch [cue] according to the [policy]. No-op if TTS is not ready,
     * the user has muted, or the policy decides to drop the utterance.
     */
    fun speak(cue: AudioCue, policy: QueuePolicy = QueuePolicy.DISCARD_IF_BUSY) {
        // Checked first, so a cue that arrives before init completes, after release or while muted
        // is lost rather than queued.
        if (!ready || settings.isMuted) return
        val engine = tts ?: return
        val queueMode =
            when (policy) {
                QueuePolicy.DISCARD_IF_BUSY -> {
                    // Cue is dropped while anything is speaking, so it cannot pile up behind older
                    // cues.
                    if (engine.isSpeaking) return
                    TextToSpeech.QUEUE_ADD
                }
                QueuePolicy.INTERRUPT -> TextToSpeech.QUEUE_FLUSH
                QueuePolicy.QUEUE -> TextToSpeech.QUEUE_ADD
            }
        val params = Bundle().apply {
            // Per-utterance volume, read fresh from settings on every speak()
            // so slider changes apply to the next cue.
            putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, settings.volume)
        }
        // The utterance id is the cue's class name, so every Custom cue shares one id.
        engine.speak(cue.text, queueMode, params, cue::class.java.simpleName)
    }

    fun release() {
        // Cleared first so speak() stops dispatching before the engine is shut down. The instance
        // cannot be reused afterwards.
        ready = false
        tts?.stop()
        tts?.shutdown()
        tts = null
        Log.d(TAG, "TTS released")
    }

    companion object {
        private const val TAG = "AudioFeedbackEngine"
    }
}
