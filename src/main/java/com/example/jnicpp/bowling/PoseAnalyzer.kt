/*
 * Runs each camera frame through an ML Kit pose detector in stream mode, one frame at a time, and
 * reports the smoothed landmarks with their joint angles and the frame geometry. analyze drops a
 * frame if the previous one is still in flight, then hands the image to the detector
 * asynchronously. On success the same smoother instance, shared by every frame, smooths the
 * landmarks and the angles are computed. Failures go to onError. Either way the complete listener
 * clears the busy flag and releases the frame.
 */
package com.example.jnicpp.bowling

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.pose.PoseDetection
import com.google.mlkit.vision.pose.accurate.AccuratePoseDetectorOptions

class PoseAnalyzer(
    private val isFrontCamera: () -> Boolean,
    private val onResult: (PoseFrameResult) -> Unit,
    private val onError: (Exception) -> Unit
) : ImageAnalysis.Analyzer {
    data class PoseFrameResult(
        val landmarks: Map<Int, SmoothedLandmark>,
        val imageWidth: Int,
        val imageHeight: Int,
        val rotationDegrees: Int,
        val isFrontCamera: Boolean,
        val angles: PoseAngles
    )

    private val detector = PoseDetection.getClient(
        AccuratePoseDetectorOptions.Builder()
            .setDetectorMode(AccuratePoseDetectorOptions.STREAM_MODE)
            .build()
    )
    private val landmarkSmoother = PoseLandmarkSmoother()
    @Volatile
    private var isProcessing = false

    @ExperimentalGetImage
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        // Drop the frame while a previous one is still being processed
        if (mediaImage == null || isProcessing) {
            // Dropped frames must still be closed, because CameraX holds back further images until
            // each proxy is released.
            imageProxy.close()
            return
        }

        isProcessing = true
        // These values are read now, while the proxy is open, so that the async listeners use
        // these copies.
        val rotationDegrees = imageProxy.imageInfo.rotationDegrees
        val imageWidth = imageProxy.width
        val imageHeight = imageProxy.height
        val useFrontCamera = isFrontCamera()
        val inputImage = InputImage.fromMediaImage(mediaImage, rotationDegrees)

        detector.process(inputImage)
            .addOnSuccessListener { pose ->
                val smoothedMap = landmarkSmoother.smooth(pose)
                onResult(
                    PoseFrameResult(
                        landmarks = smoothedMap,
                        imageWidth = imageWidth,
                        imageHeight = imageHeight,
                        rotationDegrees = rotationDegrees,
                        isFrontCamera = useFrontCamera,
                        angles = PoseAngleCalculator.compute(smoothedMap)
                    )
                )
            }
            .addOnFailureListener { exception ->
                onError(exception)
            }
            .addOnCompleteListener {
                // The complete listener runs after both success and failure, so each accepted
                // frame is released once, and only after detection has finished with its image.
                isProcessing = false
                imageProxy.close()
            }
    }

    fun close() {
        detector.close()
    }
}
