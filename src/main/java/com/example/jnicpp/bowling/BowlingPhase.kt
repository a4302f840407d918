/*
 * Declaration order sets each stage's ordinal, from the starting stance to the finish position.
 */
package com.example.jnicpp.bowling

/**
 * ボウリング動作のフェーズ
 */
enum class BowlingPhase {
    STARTING_STANCE,
    APPROACH,
    PUSHAWAY,
    BACK_SWING,
    POWER_STEP,
    SLIDE_AND_RELEASE,
    FINISH_POSITION,
}
