package com.example.jnicpp.bowling

/**
 * One joint position; compared by value, so a repeated frame reads as equal.
 */
data class LandmarkPoint(val x: Float, val y: Float)
