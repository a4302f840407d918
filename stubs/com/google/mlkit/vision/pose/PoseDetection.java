// Stand-in for ML Kit's PoseDetection entry point (com.google.mlkit:pose-detection is not served
// here): hands out the stand-in PoseDetector.
package com.google.mlkit.vision.pose;

import com.google.mlkit.vision.pose.accurate.AccuratePoseDetectorOptions;

public final class PoseDetection {
    private PoseDetection() {}

    public static PoseDetector getClient(AccuratePoseDetectorOptions options) {
        // The options are ignored here; ML Kit configures the detector from them.
        return new PoseDetector();
    }
}
