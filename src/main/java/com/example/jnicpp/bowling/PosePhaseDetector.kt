package com.example.jnicpp.bowling

import com.google.mlkit.vision.pose.PoseLandmark
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Infers the approximate approach phase from raw body landmarks and angles.
 *
 * No framework state flows through — you hand it landmarks and angles, it hands back
 * a phase.
 *
 * Intended usage: construct one instance per session and call [update] once per frame,
 * in order. [reset] clears all internal counters so the same instance can be reused for
 * a fresh session.
 *
 * Phase transitions use lock-in-by-consistency instead of waiting for a bowler to hold an
 * exact position:
 * - the next phase must build up [REQUIRED_CONSECUTIVE_FRAMES] of valid-frame progress
 *   before it replaces the current phase; each invalid frame takes one frame of progress off
 * - the current phase is dropped after [REQUIRED_INVALID_FRAMES_TO_EXIT] consecutive frames
 *   in which neither it nor the next phase validates
 */
class PosePhaseDetector {

    data class Metrics(
        val torsoTiltDegrees: Float?,
        val leftKneeAngleDegrees: Float?,
        val rightKneeAngleDegrees: Float?,
        val leftElbowAngleDegrees: Float?,
        val rightElbowAngleDegrees: Float?,
    )

    data class Result(
        val phase: BowlingPhase?,
        val metrics: Metrics,
        /** At most one "do this instead" hint for checklist-holding phases, otherwise null. */
        val correction: String? = null,
        /**
         * Per-body-part good/bad checklist (arm, knee, back). Present only when the target
         * phase is a stationary phase, null otherwise.
         */
        val checklist: PostureChecklist? = null,
    )

    private var currentPhase: BowlingPhase? = null

    // Progress counter for the next-phase lock-in gate — goes up on frames where the target
    // phase validates, down on frames where it doesn't, and commits the transition at
    // REQUIRED_CONSECUTIVE_FRAMES.
    private var validFrameProgress = 0

    // Consecutive frames where neither the current phase nor the target phase validates —
    // once enough pile up in a row, the phase and counters are cleared so a lapsed pose
    // isn't trusted forever.
    private var consecutiveInvalidFrames = 0

    // One stabilizer per checklist item so frame-to-frame metric jitter near a cutoff
    // doesn't flicker the checklist.
    private val armStabilizer = ChecklistItemStabilizer()
    private val kneeStabilizer = ChecklistItemStabilizer()
    private val backStabilizer = ChecklistItemStabilizer()

    fun update(
        landmarks: Map<Int, SmoothedLandmark>,
        angles: PoseAngles,
    ): Result {
        val metrics = Metrics(
            torsoTiltDegrees = torsoTiltDegrees(landmarks),
            leftKneeAngleDegrees = kneeAngle(
                landmarks,
                PoseLandmark.LEFT_HIP,
                PoseLandmark.LEFT_KNEE,
                PoseLandmark.LEFT_ANKLE,
            ),
            rightKneeAngleDegrees = kneeAngle(
                landmarks,
                PoseLandmark.RIGHT_HIP,
                PoseLandmark.RIGHT_KNEE,
                PoseLandmark.RIGHT_ANKLE,
            ),
            leftElbowAngleDegrees = angles.leftElbow,
            rightElbowAngleDegrees = angles.rightElbow,
        )

        // Captured before any counter logic runs, so the candidate is always the step after the
        // phase this frame started in, even if a resync or commit changes currentPhase below.
        val previousPhase = currentPhase
        // Phases not listed here, including FINISH_POSITION itself, map to FINISH_POSITION, so
        // once finish is reached the detector keeps validating finish as its target.
        val candidate = when (previousPhase) {
            null -> BowlingPhase.STARTING_STANCE
            BowlingPhase.STARTING_STANCE -> BowlingPhase.APPROACH
            BowlingPhase.APPROACH -> BowlingPhase.PUSHAWAY
            BowlingPhase.PUSHAWAY -> BowlingPhase.POWER_STEP
            BowlingPhase.POWER_STEP -> BowlingPhase.SLIDE_AND_RELEASE
            BowlingPhase.SLIDE_AND_RELEASE -> BowlingPhase.FINISH_POSITION
            else -> BowlingPhase.FINISH_POSITION
        }

        // The next phase must confirm itself to replace the current one — without this a
        // single noisy frame could skip steps.
        var candidateIsValid = when (candidate) {
            BowlingPhase.STARTING_STANCE -> isStartingStanceValid(metrics)
            BowlingPhase.APPROACH -> isApproachValid(metrics)
            BowlingPhase.PUSHAWAY -> isPushawayValid(metrics)
            BowlingPhase.POWER_STEP -> isPowerStepValid(metrics, landmarks)
            BowlingPhase.SLIDE_AND_RELEASE -> isSlideReleaseValid(metrics, landmarks)
            BowlingPhase.FINISH_POSITION -> isFinishPositionValid(metrics, landmarks)
            // Phases without a validator never count as a valid transition.
            else -> false
        }
        val candidateValidated = candidateIsValid
        // Look-ahead resync: phases can overlap in feature space, so if a phase beyond the
        // next one validates on this frame, treat the target as valid and commit at once; the
        // next phase is taken when it validates too, else the detector jumps straight ahead.
        val resyncPhase = BowlingPhase.entries
            .drop((currentPhase?.ordinal ?: -1) + 2)
            .firstOrNull { later ->
                when (later) {
                    BowlingPhase.APPROACH -> isApproachValid(metrics)
                    BowlingPhase.PUSHAWAY -> isPushawayValid(metrics)
                    BowlingPhase.POWER_STEP -> isPowerStepValid(metrics, landmarks)
                    BowlingPhase.SLIDE_AND_RELEASE -> isSlideReleaseValid(metrics, landmarks)
                    BowlingPhase.FINISH_POSITION -> isFinishPositionValid(metrics, landmarks)
                    else -> false
                }
            }
        // Resync sets progress to the full REQUIRED_CONSECUTIVE_FRAMES and forces
        // candidateIsValid, so the commit block below always runs on this same frame rather than
        // waiting for more evidence.
        if (resyncPhase != null) {
            currentPhase = resyncPhase
            validFrameProgress = REQUIRED_CONSECUTIVE_FRAMES
            consecutiveInvalidFrames = 0
            candidateIsValid = true
        }
        if (candidateIsValid) {
            // Capped at REQUIRED_CONSECUTIVE_FRAMES, so long runs of valid frames bank no extra
            // credit against later invalid frames.
            validFrameProgress = (validFrameProgress + 1).coerceAtMost(REQUIRED_CONSECUTIVE_FRAMES)
            if (validFrameProgress >= REQUIRED_CONSECUTIVE_FRAMES) {
                // A candidate that failed was forced by the resync, so the later phase is taken.
                currentPhase = if (candidateValidated) candidate else resyncPhase
                // Progress restarts at 0 after a commit, because the new phase's successor must
                // earn its own eight frames.
                validFrameProgress = 0
                consecutiveInvalidFrames = 0
            }
        } else {
            // Bleed off instead of zeroing, so a single dropped frame (tracking flicker)
            // doesn't erase the evidence the pose was held.
            validFrameProgress = (validFrameProgress - 1).coerceAtLeast(0)
        }

        // Re-checked after any commit or resync, so this tests the phase that will be reported,
        // not the one the frame started in.
        val stillValid = when (currentPhase) {
            BowlingPhase.STARTING_STANCE -> isStartingStanceValid(metrics)
            BowlingPhase.APPROACH -> isApproachValid(metrics)
            BowlingPhase.PUSHAWAY -> isPushawayValid(metrics)
            BowlingPhase.POWER_STEP -> isPowerStepValid(metrics, landmarks)
            BowlingPhase.SLIDE_AND_RELEASE -> isSlideReleaseValid(metrics, landmarks)
            BowlingPhase.FINISH_POSITION -> isFinishPositionValid(metrics, landmarks)
            // Nothing to re-validate before the first phase (or for phases without a
            // validator); treat it as always valid so it never accumulates reset state.
            else -> true
        }
        // A frame counts toward exit only when both the reported phase and the target phase fail;
        // either one passing clears the streak.
        if (stillValid || candidateIsValid) {
            consecutiveInvalidFrames = 0
        } else {
            consecutiveInvalidFrames += 1
        }
        // After 5 such frames in a row the detector returns to null, and the next frame targets
        // STARTING_STANCE again.
        if (consecutiveInvalidFrames >= REQUIRED_INVALID_FRAMES_TO_EXIT) {
            currentPhase = null
            validFrameProgress = 0
            consecutiveInvalidFrames = 0
        }

        // Hint only when the target phase is a checklist phase and fails validation.
        val correction = if (!candidateIsValid && candidate in STATIONARY_PHASES) {
            // Returns at most one hint, and only for STARTING_STANCE, PUSHAWAY and
            // SLIDE_AND_RELEASE; other phases yield null here.
            correctionFor(candidate, metrics)
        } else {
            null
        }

        // The checklist is scored against the target phase's boundaries.
        val checklist = postureChecklistFor(candidate, metrics)

        return Result(
            phase = currentPhase,
            metrics = metrics,
            correction = correction,
            checklist = checklist,
        )
    }

    fun reset() {
        validFrameProgress = 0
        consecutiveInvalidFrames = 0
        currentPhase = null
        // Stabilizers are cleared with the counters so a reused instance does not carry checklist
        // state into a new session.
        armStabilizer.reset()
        kneeStabilizer.reset()
        backStabilizer.reset()
    }

    fun isStartingStanceValid(metrics: Metrics): Boolean {
        val torso = metrics.torsoTiltDegrees ?: return false
        // Tilt is measured from vertical, so 0 means shoulders directly above hips.
        if (torso !in 1f..20f) return false

        val kneeValues = listOfNotNull(
            metrics.leftKneeAngleDegrees,
            metrics.rightKneeAngleDegrees,
        )
        // Every visible knee must be in range; if neither knee is reliable the stance cannot
        // validate.
        if (kneeValues.isEmpty() || !kneeValues.all { it in 150f..180f }) return false

        val elbowValues = listOfNotNull(
            metrics.leftElbowAngleDegrees,
            metrics.rightElbowAngleDegrees,
        )
        if (elbowValues.isEmpty() || !elbowValues.all { it in 70f..155f }) return false

        return true
    }

    private fun isApproachValid(metrics: Metrics): Boolean {
        val torso = metrics.torsoTiltDegrees ?: return false
        if (torso !in 1f..35f) return false

        val kneeValues = listOfNotNull(
            metrics.leftKneeAngleDegrees,
            metrics.rightKneeAngleDegrees,
        )
        if (kneeValues.isEmpty() || !kneeValues.all { it in 140f..180f }) return false

        val elbowValues = listOfNotNull(
            metrics.leftElbowAngleDegrees,
            metrics.rightElbowAngleDegrees,
        )
        if (elbowValues.isEmpty() || !elbowValues.all { it in 60f..155f }) return false

        return true
    }

    private fun isPushawayValid(metrics: Metrics): Boolean {
        val torso = metrics.torsoTiltDegrees ?: return false
        if (torso !in 5f..35f) return false

        val kneeValues = listOfNotNull(
            metrics.leftKneeAngleDegrees,
            metrics.rightKneeAngleDegrees,
        )
        if (kneeValues.isEmpty() || !kneeValues.all { it in 125f..180f }) return false

        // "either arm extends" = ANY.
        val armValues = listOfNotNull(
            metrics.leftElbowAngleDegrees,
            metrics.rightElbowAngleDegrees,
        )
        // Unlike the other arm checks, one extended elbow is enough here.
        if (armValues.isEmpty() || !armValues.any { it in 110f..180f }) return false

        return true
    }

    private fun isPowerStepValid(
        metrics: Metrics,
        landmarks: Map<Int, SmoothedLandmark>,
    ): Boolean {
        val torso = metrics.torsoTiltDegrees ?: return false
        if (torso !in 10f..55f) return false

        val kneeValues = listOfNotNull(
            metrics.leftKneeAngleDegrees,
            metrics.rightKneeAngleDegrees,
        )
        if (kneeValues.isEmpty() || !kneeValues.all { it in 90f..160f }) return false

        val torsoCenterX = midpoint(landmarks, PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER)?.first
            ?: return false
        val torsoCenterY = midpoint(landmarks, PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER)?.second
            ?: return false
        val hipCenterX = midpoint(landmarks, PoseLandmark.LEFT_HIP, PoseLandmark.RIGHT_HIP)?.first ?: return false
        val facingRight = torsoCenterX > hipCenterX

        val rightWrist = reliable(landmarks, PoseLandmark.RIGHT_WRIST) ?: return false
        // Smaller y is higher in the frame, so this requires the right wrist above the shoulder
        // center.
        if (rightWrist.y >= torsoCenterY) return false

        // Only the right arm is checked, so the geometry assumes a right-handed swing.
        val handBehindShoulder = if (facingRight) {
            rightWrist.x < torsoCenterX
        } else {
            rightWrist.x > torsoCenterX
        }
        if (!handBehindShoulder) return false

        val rightAnkle = reliable(landmarks, PoseLandmark.RIGHT_ANKLE) ?: return false
        val leftAnkle = reliable(landmarks, PoseLandmark.LEFT_ANKLE) ?: return false
        val rightFootForward = if (facingRight) {
            rightAnkle.x > leftAnkle.x
        } else {
            rightAnkle.x < leftAnkle.x
        }
        if (!rightFootForward) return false

        val rightElbow = metrics.rightElbowAngleDegrees ?: return false
        if (rightElbow !in 140f..180f) return false

        return true
    }

    private fun isSlideReleaseValid(
        metrics: Metrics,
        landmarks: Map<Int, SmoothedLandmark>,
    ): Boolean {
        val torso = metrics.torsoTiltDegrees ?: return false
        if (torso !in 10f..55f) return false

        val kneeValues = listOfNotNull(
            metrics.leftKneeAngleDegrees,
            metrics.rightKneeAngleDegrees,
        )
        // Only one knee needs to be bent into range; an empty list fails because none() on it is
        // true.
        if (kneeValues.none { it in 90f..155f }) return false

        val torsoCenterX = midpoint(landmarks, PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER)?.first
            ?: return false
        val torsoCenterY = midpoint(landmarks, PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER)?.second
            ?: return false
        val hipCenterX = midpoint(landmarks, PoseLandmark.LEFT_HIP, PoseLandmark.RIGHT_HIP)?.first ?: return false
        val facingRight = torsoCenterX > hipCenterX

        val rightWrist = reliable(landmarks, PoseLandmark.RIGHT_WRIST) ?: return false
        // The reverse of the power step: the right wrist must hang below the shoulder center.
        if (rightWrist.y <= torsoCenterY) return false

        // Vertical alignment (lenient): swing arm shoulder->wrist within 45 deg of straight down
        val rightShoulder = reliable(landmarks, PoseLandmark.RIGHT_SHOULDER) ?: return false
        // atan2 of horizontal offset over downward drop gives 0 degrees for a wrist straight below
        // the shoulder; a wrist 0.1 across and 0.1 down gives 45 degrees, the limit.
        val angleFromVertical = Math.toDegrees(
            atan2(
                abs((rightWrist.x - rightShoulder.x).toDouble()),
                (rightWrist.y - rightShoulder.y).toDouble(),
            ),
        ).toFloat()
        if (angleFromVertical > 45f) return false

        val rightAnkle = reliable(landmarks, PoseLandmark.RIGHT_ANKLE) ?: return false
        val leftAnkle = reliable(landmarks, PoseLandmark.LEFT_ANKLE) ?: return false
        // The lead foot flips from right in the power step to left in the slide, relative to the
        // facing direction.
        val leftFootForward = if (facingRight) {
            leftAnkle.x > rightAnkle.x
        } else {
            leftAnkle.x < rightAnkle.x
        }
        if (!leftFootForward) return false

        val rightElbow = metrics.rightElbowAngleDegrees ?: return false
        if (rightElbow !in 150f..180f) return false

        return true
    }

    /**
     * Finish: torso still leaning, a bent knee, an extended arm and a wrist raised
     * above and ahead of the shoulders.
     */
    private fun isFinishPositionValid(
        metrics: Metrics,
        landmarks: Map<Int, SmoothedLandmark>,
    ): Boolean {
        val torso = metrics.torsoTiltDegrees ?: return false
        if (torso !in 10f..50f) return false

        val kneeValues = listOfNotNull(
            metrics.leftKneeAngleDegrees,
            metrics.rightKneeAngleDegrees,
        )
        if (kneeValues.none { it in 100f..165f }) return false

        val elbowValues = listOfNotNull(
            metrics.leftElbowAngleDegrees,
            metrics.rightElbowAngleDegrees,
        )
        if (elbowValues.none { it in 140f..180f }) return false

        val torsoCenterY = midpoint(landmarks, PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER)?.second
            ?: return false
        val torsoCenterX = midpoint(landmarks, PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER)?.first
            ?: return false
        val hipCenterX = midpoint(landmarks, PoseLandmark.LEFT_HIP, PoseLandmark.RIGHT_HIP)?.first ?: return false
        val facingRight = torsoCenterX > hipCenterX

        // Either wrist above and ahead of the torso center — ANY, so finish geometry
        // doesn't depend on which arm the bowler swings.
        val wrists = listOfNotNull(
            reliable(landmarks, PoseLandmark.LEFT_WRIST),
            reliable(landmarks, PoseLandmark.RIGHT_WRIST),
        )
        // A wrist counts only if it is both above the shoulder center and on the side the bowler
        // faces.
        if (wrists.none { wrist ->
                wrist.y < torsoCenterY && if (facingRight) {
                    wrist.x > torsoCenterX
                } else {
                    wrist.x < torsoCenterX
                }
            }
        ) return false

        return true
    }

    private fun correctionFor(phase: BowlingPhase, metrics: Metrics): String? {
        val torso = metrics.torsoTiltDegrees
        val kneeValues = listOfNotNull(
            metrics.leftKneeAngleDegrees,
            metrics.rightKneeAngleDegrees,
        )
        val elbowValues = listOfNotNull(
            metrics.leftElbowAngleDegrees,
            metrics.rightElbowAngleDegrees,
        )
        // The first failing rule wins, so at most one hint is produced; a missing torso, knee or
        // elbow reading ends the search with no hint rather than guessing.
        return when (phase) {
            BowlingPhase.STARTING_STANCE -> when {
                torso == null -> null
                torso > 20f -> "Stand up straighter"
                torso < 1f -> "Relax your stance slightly"
                kneeValues.isEmpty() -> null
                kneeValues.any { it < 150f } -> "Straighten your legs"
                elbowValues.isEmpty() -> null
                // Matches the checklist arm range for the stance, which is narrower than the
                // 155-degree limit the stance validator accepts.
                elbowValues.any { it > 125f } -> "Bring the ball in closer to your body"
                elbowValues.any { it < 70f } -> "Relax your arms a little"
                else -> null
            }
            BowlingPhase.PUSHAWAY -> when {
                torso == null -> null
                torso < 5f -> "Lean forward slightly as you push away"
                torso > 25f -> "Don't lean too far forward yet"
                kneeValues.isEmpty() -> null
                kneeValues.any { it < 145f } -> "Keep your legs mostly straight here"
                elbowValues.isEmpty() -> null
                elbowValues.none { it in 130f..180f } -> "Push the ball further out"
                else -> null
            }
            BowlingPhase.SLIDE_AND_RELEASE -> when {
                torso == null -> null
                torso < 15f -> "Bend forward more into the slide"
                torso > 45f -> "Don't lean in too far"
                kneeValues.isEmpty() -> null
                kneeValues.none { it in 90f..150f } -> "Bend your sliding knee more"
                elbowValues.isEmpty() -> null
                elbowValues.none { it in 150f..180f } -> "Extend your swing arm fully"
                else -> null
            }
            else -> null
        }
    }

    private fun postureChecklistFor(phase: BowlingPhase, metrics: Metrics): PostureChecklist? {
        if (phase !in STATIONARY_PHASES) {
            return null
        }

        // Arm is evaluated first; knee and back are only stabilized once the arm reads GOOD, so
        // their stabilizers see no updates while the arm is bad.
        val arm = armStabilizer.update(
            checklistItem(
                label = "Arm",
                values = listOfNotNull(
                    metrics.leftElbowAngleDegrees,
                    metrics.rightElbowAngleDegrees,
                ),
                range = when (phase) {
                    BowlingPhase.STARTING_STANCE -> 70f..125f
                    BowlingPhase.PUSHAWAY -> 130f..180f
                    else -> 150f..180f
                },
                requireAll = phase == BowlingPhase.STARTING_STANCE,
                tooLowMessage = "Raise your arm slightly",
                tooHighMessage = "Lower your arm slightly",
            )
        )
        // Items are checked in order; later ones stay pending until the earlier ones are good.
        if (arm.status != ChecklistStatus.GOOD) {
            return PostureChecklist(
                arm = arm,
                knee = pendingItem("Knee"),
                back = pendingItem("Back"),
            )
        }

        val knee = kneeStabilizer.update(
            checklistItem(
                label = "Knee",
                values = listOfNotNull(
                    metrics.leftKneeAngleDegrees,
                    metrics.rightKneeAngleDegrees,
                ),
                range = when (phase) {
                    BowlingPhase.STARTING_STANCE -> 150f..180f
                    BowlingPhase.PUSHAWAY -> 145f..180f
                    else -> 90f..150f
                },
                requireAll = phase != BowlingPhase.SLIDE_AND_RELEASE,
                tooLowMessage = "Straighten your legs a bit",
                tooHighMessage = "Bend your knees a bit",
            )
        )
        if (knee.status != ChecklistStatus.GOOD) {
            return PostureChecklist(
                arm = arm,
                knee = knee,
                back = pendingItem("Back"),
            )
        }

        val back = backStabilizer.update(
            checklistItem(
                label = "Back",
                values = listOfNotNull(metrics.torsoTiltDegrees),
                range = when (phase) {
                    BowlingPhase.STARTING_STANCE -> 1f..20f
                    BowlingPhase.PUSHAWAY -> 5f..25f
                    else -> 15f..45f
                },
                requireAll = true,
                tooLowMessage = "Lean forward a bit",
                tooHighMessage = "Stand up straighter",
            )
        )

        return PostureChecklist(
            arm = arm,
            knee = knee,
            back = back,
        )
    }

    private fun pendingItem(label: String): ChecklistItem {
        return ChecklistItem(
            label = label,
            status = ChecklistStatus.PENDING,
            message = "Waiting\u2026",
        )
    }

    private fun checklistItem(
        label: String,
        values: List<Float>,
        range: ClosedFloatingPointRange<Float>,
        requireAll: Boolean,
        tooLowMessage: String,
        tooHighMessage: String,
    ): ChecklistItem {
        // No reliable reading is reported as BAD rather than PENDING, so the user is told the body
        // part is not visible.
        if (values.isEmpty()) {
            return ChecklistItem(
                label = label,
                status = ChecklistStatus.BAD,
                message = "Can't see your ${label.lowercase()} yet",
            )
        }

        val passes = if (requireAll) {
            values.all { it in range }
        } else {
            values.any { it in range }
        }
        if (passes) {
            return ChecklistItem(
                label = label,
                status = ChecklistStatus.GOOD,
                message = "$label - ok",
            )
        }

        // The direction uses only the values outside the range. For a 70..125 range with elbows 60
        // and 130, both are outside, their average is 95, which is not below 70, so the too-high
        // message is shown.
        val outside = values.filterNot { it in range }
        val averageOutside = outside.average().toFloat()
        val direction = if (averageOutside < range.start) tooLowMessage else tooHighMessage

        return ChecklistItem(
            label = label,
            status = ChecklistStatus.BAD,
            message = direction,
        )
    }

    /**
     * Returns the lean of the shoulder-to-hip line from vertical, from 0 to 90. Shoulders 0.1
     * right of and 0.3 above the hips give atan(0.1 / 0.3), about 18.4 degrees. Absolute values
     * make leaning left or right read the same.
     */
    private fun torsoTiltDegrees(landmarks: Map<Int, SmoothedLandmark>): Float? {
        val shoulderCenter = midpoint(landmarks, PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER) ?: return null
        // If either center cannot be formed the tilt is null, and every validator then rejects the
        // frame.
        val hipCenter = midpoint(landmarks, PoseLandmark.LEFT_HIP, PoseLandmark.RIGHT_HIP) ?: return null

        val deltaX = shoulderCenter.first - hipCenter.first
        val deltaY = shoulderCenter.second - hipCenter.second

        return Math.toDegrees(
            atan2(
                abs(deltaX.toDouble()),
                abs(deltaY.toDouble()),
            ),
        ).toFloat()
    }

    /**
     * Any of the three joints below the likelihood cutoff makes the angle null, and it is then
     * dropped from the knee lists.
     */
    private fun kneeAngle(
        landmarks: Map<Int, SmoothedLandmark>,
        hipType: Int,
        kneeType: Int,
        ankleType: Int,
    ): Float? {
        val hip = reliable(landmarks, hipType) ?: return null
        val knee = reliable(landmarks, kneeType) ?: return null
        val ankle = reliable(landmarks, ankleType) ?: return null

        return PoseAngleCalculator.calculateAngle(
            hip,
            knee,
            ankle,
        )
    }

    private fun midpoint(
        landmarks: Map<Int, SmoothedLandmark>,
        firstType: Int,
        secondType: Int,
    ): Pair<Float, Float>? {
        val first = reliable(landmarks, firstType)
        val second = reliable(landmarks, secondType)

        // With one side unreliable the single visible landmark stands in for the center; for
        // example, shoulders at x 0.4 and 0.6 give 0.5, but with only the first visible the center
        // is 0.4.
        return when {
            first != null && second != null -> {
                Pair(
                    (first.x + second.x) / 2f,
                    (first.y + second.y) / 2f,
                )
            }
            first != null -> Pair(first.x, first.y)
            second != null -> Pair(second.x, second.y)
            else -> null
        }
    }

    private fun reliable(
        landmarks: Map<Int, SmoothedLandmark>,
        type: Int,
    ): SmoothedLandmark? {
        // Landmarks below 0.35 in-frame likelihood are treated as absent throughout the detector.
        return landmarks[type]?.takeIf { it.inFrameLikelihood >= PoseAngleCalculator.IN_FRAME_LIKELIHOOD_THRESHOLD }
    }

    companion object {
        /**
         * These phases get correction hints and checklists; the others produce neither.
         */
        private val STATIONARY_PHASES = setOf(
            BowlingPhase.STARTING_STANCE,
            BowlingPhase.PUSHAWAY,
            BowlingPhase.SLIDE_AND_RELEASE,
        )
        /** Number of frames a checklist needs to stay stable. */
        const val REQUIRED_CHECKLIST_STABLE_FRAMES = 6
        /**
         * Number of frames of net progress needed before the next phase replaces the current one.
         */
        private const val REQUIRED_CONSECUTIVE_FRAMES = 8
        /**
         * Number of consecutive frames in which both phases fail before the phase is dropped back
         * to null.
         */
        private const val REQUIRED_INVALID_FRAMES_TO_EXIT = 5

        /** Approximate step-count to phase mapping. */
        fun phaseForStep(stepCount: Int): BowlingPhase = when {
            stepCount <= 0 -> BowlingPhase.STARTING_STANCE
            stepCount <= 2 -> BowlingPhase.APPROACH
            stepCount == 3 -> BowlingPhase.PUSHAWAY
            stepCount == 4 -> BowlingPhase.POWER_STEP
            else -> BowlingPhase.SLIDE_AND_RELEASE
        }

        /** Approximate inverse of [phaseForStep]. Keep the two in sync. */
        fun stepForPhase(phase: BowlingPhase): Int = when (phase) {
            BowlingPhase.STARTING_STANCE -> 0
            BowlingPhase.APPROACH -> 1
            BowlingPhase.PUSHAWAY -> 3
            BowlingPhase.BACK_SWING -> 3
            BowlingPhase.POWER_STEP -> 4
            BowlingPhase.SLIDE_AND_RELEASE -> 5
            BowlingPhase.FINISH_POSITION -> 5
        }
    }
}
