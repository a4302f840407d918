// Stand-in for ML Kit pose detection's Pose (com.google.mlkit:pose-detection is not served here):
// the landmarks found in one image.
package com.google.mlkit.vision.pose;

import java.util.List;

public final class Pose {
    private final List<PoseLandmark> landmarks;

    public Pose(List<PoseLandmark> landmarks) {
        this.landmarks = landmarks;
    }

    public List<PoseLandmark> getAllPoseLandmarks() {
        return landmarks;
    }
}
