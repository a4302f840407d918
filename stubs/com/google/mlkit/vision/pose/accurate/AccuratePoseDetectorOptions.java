// Stand-in for ML Kit's AccuratePoseDetectorOptions (com.google.mlkit:pose-detection-accurate is
// not served here): the stand-in detector has no model, so the mode it is given changes nothing.
package com.google.mlkit.vision.pose.accurate;

public final class AccuratePoseDetectorOptions {
    public static final int STREAM_MODE = 1;

    private AccuratePoseDetectorOptions() {}

    public static final class Builder {
        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public AccuratePoseDetectorOptions build() {
            return new AccuratePoseDetectorOptions();
        }
    }
}
