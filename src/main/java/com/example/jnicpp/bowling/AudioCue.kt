package com.example.jnicpp.bowling

/**
 * Short spoken feedback phrases, each with a priority.
 */
sealed class AudioCue(val text: String, val priority: Int) {

    /**
     * Corrective cues share priority 5. GoodForm is lower at 3, and SlowDown is higher at 7.
     */
    object LevelShoulders : AudioCue("Level your shoulders", priority = 5)
    object StraightenArm : AudioCue("Straighten your bowling arm", priority = 5)
    object BendElbow : AudioCue("Bend your elbow slightly", priority = 5)
    object LowerShoulder : AudioCue("Keep your shoulder down", priority = 5)
    object GoodForm : AudioCue("Good form, keep it up", priority = 3)
    // Free-form message with a caller-chosen priority.
    data class Custom(val message: String, val p: Int = 5) : AudioCue(message, p)
    object SlowDown : AudioCue("Slow down your approach", priority = 7)
}
