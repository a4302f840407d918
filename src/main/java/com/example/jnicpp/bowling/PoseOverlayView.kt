/*
 * Holds the latest pose frame and an optional reference pose, and repaints when either changes or
 * when the frame is cleared. update, setReferencePose and clear only store state and call
 * postInvalidate, which schedules a redraw and may be called from any thread. onDraw first hands
 * the reference pose to FeedbackUI's drawCircles, scaled from 0..1 to the view's size. Then, if a
 * frame is held, it maps that frame's landmarks through PoseSkeletonRenderer's transform and draws
 * the bones, joints and angle labels.
 */
package com.example.jnicpp.bowling

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.example.jnicpp.R

/**
 * Draws the latest pose frame's skeleton and angle labels over the camera preview, and the joints
 * of the selected step's reference pose.
 */
class PoseOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * Without an attached FeedbackUI, the reference pose is stored but never drawn.
     */
    private var feedbackUI: FeedbackUI? = null
    private var frame: PoseAnalyzer.PoseFrameResult? = null
    private var referencePose: Map<Int, SmoothedLandmark>? = null

    private val bonePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.skeleton_bone)
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }
    private val jointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.skeleton_joint)
        style = Paint.Style.FILL
    }
    private val anglePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.white)
        textSize = 28f
        isFakeBoldText = true
    }

    fun attachFeedback(feedback: FeedbackUI) {
        feedbackUI = feedback
    }

    fun update(result: PoseAnalyzer.PoseFrameResult) {
        frame = result
        postInvalidate()
    }

    /** Reference pose in 0..1 view coordinates, or null for none. */
    fun setReferencePose(pose: Map<Int, SmoothedLandmark>?) {
        referencePose = pose
        postInvalidate()
    }

    /**
     * Drops only the live frame; the reference pose stays until setReferencePose(null).
     */
    fun clear() {
        frame = null
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        referencePose?.let { pose ->
            val toView = Matrix().apply { setScale(width.toFloat(), height.toFloat()) }
            feedbackUI?.drawCircles(canvas, pose, toView)
        }
        // With no frame, only the reference pose is drawn.
        val current = frame ?: return
        // The front camera's preview is mirrored, so its skeleton is too.
        val transform = PoseSkeletonRenderer.computeTransform(
            current.imageWidth,
            current.imageHeight,
            current.rotationDegrees,
            width,
            height,
            current.isFrontCamera,
        )
        PoseSkeletonRenderer.draw(canvas, current.landmarks, transform, bonePaint, jointPaint)
        // Labels are drawn after the skeleton so the text sits on top of the bones.
        PoseSkeletonRenderer.drawAngleLabels(canvas, current.landmarks, current.angles, transform, anglePaint)
    }
}
