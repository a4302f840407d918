/*
 * Maps landmark coordinates from the upright camera image onto a destination, then draws them.
 * computeTransform builds one matrix per frame, and draw and drawAngleLabels both pass it to
 * mapped. mapped drops landmarks below PoseAngleCalculator's in-frame likelihood threshold before
 * mapping the rest. A bone or label whose joint was dropped is skipped, so a partly visible body
 * is drawn in part.
 */
package com.example.jnicpp.bowling

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.google.mlkit.vision.pose.PoseLandmark

/**
 * Draws a pose's skeleton and joint angles onto a canvas, shared by the live overlay and the
 * recorded video's overlay effect.
 */
object PoseSkeletonRenderer {
    private const val JOINT_RADIUS = 8f

    /**
     * The pairs of landmark types joined by a line. Every landmark that passes the threshold still
     * gets a joint dot from draw, whether or not it appears here.
     */
    private val BONES = listOf(
        PoseLandmark.LEFT_SHOULDER to PoseLandmark.RIGHT_SHOULDER,
        PoseLandmark.LEFT_SHOULDER to PoseLandmark.LEFT_ELBOW,
        PoseLandmark.LEFT_ELBOW to PoseLandmark.LEFT_WRIST,
        PoseLandmark.RIGHT_SHOULDER to PoseLandmark.RIGHT_ELBOW,
        PoseLandmark.RIGHT_ELBOW to PoseLandmark.RIGHT_WRIST,
        PoseLandmark.LEFT_SHOULDER to PoseLandmark.LEFT_HIP,
        PoseLandmark.RIGHT_SHOULDER to PoseLandmark.RIGHT_HIP,
        PoseLandmark.LEFT_HIP to PoseLandmark.RIGHT_HIP,
        PoseLandmark.LEFT_HIP to PoseLandmark.LEFT_KNEE,
        PoseLandmark.LEFT_KNEE to PoseLandmark.LEFT_ANKLE,
        PoseLandmark.RIGHT_HIP to PoseLandmark.RIGHT_KNEE,
        PoseLandmark.RIGHT_KNEE to PoseLandmark.RIGHT_ANKLE,
    )

    /**
     * Maps landmarks, which come in the upright (rotated) image, onto a [dstWidth] x [dstHeight]
     * destination that the image fills centre-cropped, mirrored horizontally when [mirror] is set.
     */
    fun computeTransform(
        imageWidth: Int,
        imageHeight: Int,
        rotationDegrees: Int,
        dstWidth: Int,
        dstHeight: Int,
        mirror: Boolean,
    ): Matrix {
        // Only 90 and 270 swap the axes; 0, 180 and any other value keep the image's own width and
        // height.
        val sideways = rotationDegrees == 90 || rotationDegrees == 270
        val uprightWidth = (if (sideways) imageHeight else imageWidth).toFloat()
        val uprightHeight = (if (sideways) imageWidth else imageHeight).toFloat()
        // The larger scale fills the destination and crops the overflow. For example, a 480x640
        // upright image on 1080x1920 gives 2.25 against 3.0, so 3.0 is used, producing 1440x1920
        // that is centred by a -180 shift in x.
        val scale = maxOf(dstWidth / uprightWidth, dstHeight / uprightHeight)
        return Matrix().apply {
            setScale(scale, scale)
            postTranslate((dstWidth - uprightWidth * scale) / 2f, (dstHeight - uprightHeight * scale) / 2f)
            // Mirroring is applied last, about the destination's vertical centre line, so an
            // already scaled and centred x becomes dstWidth minus x.
            if (mirror) postScale(-1f, 1f, dstWidth / 2f, 0f)
        }
    }

    fun draw(
        canvas: Canvas,
        landmarks: Map<Int, SmoothedLandmark>,
        transform: Matrix,
        bonePaint: Paint,
        jointPaint: Paint,
    ) {
        val points = mapped(landmarks, transform)
        for ((from, to) in BONES) {
            val a = points[from] ?: continue
            val b = points[to] ?: continue
            canvas.drawLine(a[0], a[1], b[0], b[1], bonePaint)
        }
        // Joints are drawn after the bones so the dots cover the line ends.
        points.values.forEach { canvas.drawCircle(it[0], it[1], JOINT_RADIUS, jointPaint) }
    }

    /** Writes each known angle of [angles] beside the joint it is measured at. */
    fun drawAngleLabels(
        canvas: Canvas,
        landmarks: Map<Int, SmoothedLandmark>,
        angles: PoseAngles,
        transform: Matrix,
        paint: Paint,
    ) {
        val points = mapped(landmarks, transform)
        listOf(
            PoseLandmark.LEFT_ELBOW to angles.leftElbow,
            PoseLandmark.RIGHT_ELBOW to angles.rightElbow,
            PoseLandmark.LEFT_SHOULDER to angles.leftShoulder,
            PoseLandmark.RIGHT_SHOULDER to angles.rightShoulder,
            PoseLandmark.LEFT_KNEE to angles.leftKnee,
            PoseLandmark.RIGHT_KNEE to angles.rightKnee,
        ).forEach { (joint, angle) ->
            val point = points[joint] ?: return@forEach
            // A null angle was not measured, and it gets no label.
            if (angle != null) {
                // The label sits two joint radii right and one radius up, that is 16 px and 8 px.
                // toInt truncates, so 89.9 shows as 89°.
                canvas.drawText("${angle.toInt()}°", point[0] + JOINT_RADIUS * 2, point[1] - JOINT_RADIUS, paint)
            }
        }
    }

    /**
     * mapPoints rewrites each two-element array in place, and each landmark gets its own array.
     */
    private fun mapped(landmarks: Map<Int, SmoothedLandmark>, transform: Matrix): Map<Int, FloatArray> =
        landmarks.filterValues { it.inFrameLikelihood >= PoseAngleCalculator.IN_FRAME_LIKELIHOOD_THRESHOLD }
            .mapValues { (_, landmark) -> floatArrayOf(landmark.x, landmark.y).also { transform.mapPoints(it) } }
}
