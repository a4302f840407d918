/*
 * Packs one frame's pose landmarks and precomputed angles into an immutable PoseFrame.
 * buildPoseFrame takes ankle and hip positions from the separately supplied smoothedAnkleHip map.
 * It also records the ankle and hip entries of the landmarks map in the Raw fields, while every
 * other joint comes only from the landmarks map. Points read from the landmarks map pass through
 * landmarkPoint, so a null field means the landmark was absent or not confidently in frame.
 */
package com.example.jnicpp.bowling

import com.google.mlkit.vision.pose.PoseLandmark

/**
 * Every point is nullable and defaults to null, so a frame can be built from a timestamp alone,
 * with angles defaulting to a default-constructed PoseAngles.
 */
data class PoseFrame(
    val timestampMs: Long,
    val leftAnkle: LandmarkPoint? = null,
    val rightAnkle: LandmarkPoint? = null,
    val leftAnkleRaw: LandmarkPoint? = null,
    val rightAnkleRaw: LandmarkPoint? = null,
    val leftKnee: LandmarkPoint? = null,
    val rightKnee: LandmarkPoint? = null,
    val leftHip: LandmarkPoint? = null,
    val rightHip: LandmarkPoint? = null,
    val leftHipRaw: LandmarkPoint? = null,
    val rightHipRaw: LandmarkPoint? = null,
    val leftShoulder: LandmarkPoint? = null,
    val rightShoulder: LandmarkPoint? = null,
    val leftElbow: LandmarkPoint? = null,
    val rightElbow: LandmarkPoint? = null,
    val leftWrist: LandmarkPoint? = null,
    val rightWrist: LandmarkPoint? = null,
    val angles: PoseAngles = PoseAngles()
)

// Returns null for landmarks that are missing or not confidently in frame.
private fun landmarkPoint(
    landmarks: Map<Int, SmoothedLandmark>, landmarkType: Int
): LandmarkPoint? {
    val landmark = landmarks[landmarkType] ?: return null
    /**
     * A likelihood exactly equal to the threshold is kept; only values strictly below it are
     * rejected.
     */
    if (landmark.inFrameLikelihood < PoseAngleCalculator.IN_FRAME_LIKELIHOOD_THRESHOLD) return null
    return LandmarkPoint(landmark.x, landmark.y)
}

fun buildPoseFrame(
    timestampMs: Long,
    landmarks: Map<Int, SmoothedLandmark>,
    smoothedAnkleHip: Map<Int, LandmarkPoint>,
    angles: PoseAngles
): PoseFrame {
    // Ankle and hip keys missing from smoothedAnkleHip give null fields here, with no fallback to
    // the landmarks map.
    return PoseFrame(
        timestampMs = timestampMs,
        leftAnkle = smoothedAnkleHip[PoseLandmark.LEFT_ANKLE],
        rightAnkle = smoothedAnkleHip[PoseLandmark.RIGHT_ANKLE],
        leftAnkleRaw = landmarkPoint(landmarks, PoseLandmark.LEFT_ANKLE),
        rightAnkleRaw = landmarkPoint(landmarks, PoseLandmark.RIGHT_ANKLE),
        leftKnee = landmarkPoint(landmarks, PoseLandmark.LEFT_KNEE),
        rightKnee = landmarkPoint(landmarks, PoseLandmark.RIGHT_KNEE),
        leftHip = smoothedAnkleHip[PoseLandmark.LEFT_HIP],
        rightHip = smoothedAnkleHip[PoseLandmark.RIGHT_HIP],
        leftHipRaw = landmarkPoint(landmarks, PoseLandmark.LEFT_HIP),
        rightHipRaw = landmarkPoint(landmarks, PoseLandmark.RIGHT_HIP),
        leftShoulder = landmarkPoint(landmarks, PoseLandmark.LEFT_SHOULDER),
        rightShoulder = landmarkPoint(landmarks, PoseLandmark.RIGHT_SHOULDER),
        leftElbow = landmarkPoint(landmarks, PoseLandmark.LEFT_ELBOW),
        rightElbow = landmarkPoint(landmarks, PoseLandmark.RIGHT_ELBOW),
        leftWrist = landmarkPoint(landmarks, PoseLandmark.LEFT_WRIST),
        rightWrist = landmarkPoint(landmarks, PoseLandmark.RIGHT_WRIST),
        angles = angles
    )
}
