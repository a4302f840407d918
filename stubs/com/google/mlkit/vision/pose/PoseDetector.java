// Stand-in for ML Kit's pose detector (com.google.mlkit:pose-detection is not served here, and no
// pose model can be had): every image is answered, through a real play-services Task, with a pose
// that has no landmarks.
package com.google.mlkit.vision.pose;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.util.Collections;

public final class PoseDetector implements AutoCloseable {
    PoseDetector() {}

    public Task<Pose> process(InputImage image) {
        return Tasks.forResult(new Pose(Collections.emptyList()));
    }

    @Override
    public void close() {}
}
