package com.example.jnicpp.bowling

/**
 * Ankle and hip come in two forms: the plain fields hold points from the separate ankle/hip
 * smoothing map, the Raw fields hold the likelihood-filtered landmark. Any joint may be null when
 * not confidently detected.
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
