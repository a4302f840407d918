package com.example.jnicpp.bowling

/** One smoothed landmark sample with the detector's own confidence score. */
data class SmoothedLandmark(
    val x: Float,
    val y: Float,
    val inFrameLikelihood: Float
)
