/*
 * Sets up a CameraX session that shows a live preview, records video to the shared media store and
 * runs PoseAnalyzer on analysis frames, compositing the pose into the recorded video through an
 * OverlayEffect. Analyzer results are kept in latestPoseFrame and passed to the Callback. The
 * effect's draw listener runs on its own handler thread and, for each video frame, reads that pose
 * together with recordingOverlayStateProvider to draw the skeleton, angle labels, step card, phase
 * badge, metrics box and feedback banner. bindToLifecycle must complete before recording can
 * start. setPoseDetectionEnabled can be called at any time, and release tears everything down.
 */
package com.example.jnicpp.bowling

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.text.TextPaint
import androidx.camera.core.CameraEffect
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.effects.OverlayEffect
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.PendingRecording
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.example.jnicpp.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor

/**
 * Binds CameraX preview, video recording and pose analysis, and draws the pose
 * overlay onto the recorded video.
 */
class CameraXController(
    private val appContext: Context,
    private val cameraExecutor: Executor,
) {

    /**
     * onPoseResult, onRecordingError and onCameraError must be implemented; the other methods
     * default to doing nothing. Camera-ready, camera-error and recording events arrive on the main
     * executor, while overlay compositing errors arrive on the overlay handler thread.
     */
    interface Callback {
        fun onCameraReady() {}
        fun onPoseResult(result: PoseAnalyzer.PoseFrameResult)
        fun onPoseDetectorError(message: String) {}
        fun onRecordingStarted() {}
        fun onRecordingFinalized(outputUri: Uri) {}
        fun onRecordingError(message: String)
        fun onCameraError(message: String)
    }

    /**
     * Set by bindToLifecycle and cleared by release; startRecording silently does nothing while it
     * is null.
     */
    private var callback: Callback? = null

    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Stays null until a bind succeeds and is reset to null when binding fails, so startRecording
     * can report that the camera is not ready.
     */
    private var videoCapture: VideoCapture<Recorder>? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var poseAnalyzer: PoseAnalyzer? = null
    /**
     * Controls both whether analyzer results are forwarded and whether the overlay draws anything.
     * It starts false, so nothing is detected or drawn until setPoseDetectionEnabled(true) is
     * called.
     */
    private var poseDetectionEnabled = false
    /**
     * Non-null only between a successful start and either stopRecording, release or that
     * recording's own Finalize event.
     */
    private var activeRecording: Recording? = null

    // Current lens direction; defaults to the back camera.
    private var currentLensFacing: Int = CameraSelector.LENS_FACING_BACK
    /**
     * Supplies the overlay scale and the banner drawing; when it is null, the draw listener falls
     * back to a scale based on frame size and shows no banner.
     */
    private var feedbackUI: FeedbackUI? = null

    /**
     * Created once by getOrCreateOverlayEffect and reused on every later bind, until release
     * closes it together with its thread.
     */
    private var overlayEffect: OverlayEffect? = null
    private var overlayHandlerThread: HandlerThread? = null

    @Volatile private var latestPoseFrame: PoseAnalyzer.PoseFrameResult? = null
    /**
     * Invoked on the overlay handler thread for every composited frame, but only while pose
     * detection is enabled and a pose frame is present, so it must be safe to call from that
     * thread.
     */
    @Volatile var recordingOverlayStateProvider: (() -> OverlayState)? = null

    /**
     * With every field left at its default, the overlay shows only a step card reading 0.
     */
    data class OverlayState(
        val stepCount: Int = 0,
        val phase: BowlingPhase? = null,
        val stageFeedback: String? = null,
        val metrics: PosePhaseDetector.Metrics? = null,
    )

    /**
     * These paints are lazy because their colours come from appContext resources, and they are
     * shared by all overlay frames on the overlay thread.
     */
    private val overlayBonePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(appContext, R.color.skeleton_bone)
            style = Paint.Style.STROKE
            strokeWidth = 8f
        }
    }

    private val overlayJointPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(appContext, R.color.skeleton_joint)
            style = Paint.Style.FILL
        }
    }

    private val overlayAnglePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(appContext, R.color.white)
            textSize = 28f
            style = Paint.Style.FILL
            isFakeBoldText = true
        }
    }

    /**
     * The 24f size is never used for drawing: the step card, phase badge and metrics box each set
     * their own textSize on this shared paint before measuring and drawing with it.
     */
    private val overlayTextPaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(appContext, R.color.white)
            textSize = 24f
            isFakeBoldText = true
        }
    }

    private val overlayScrimPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(appContext, R.color.overlay_scrim)
            style = Paint.Style.FILL
        }
    }

    /**
     * The 3f stroke is overwritten with 2f * scale each time the step card is drawn.
     */
    private val overlayCardBorderPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(appContext, R.color.step_counter_accent)
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
    }

    private val overlayAccentTextPaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(appContext, R.color.step_counter_accent)
            textSize = 14f
            isFakeBoldText = true
        }
    }

    val isRecording: Boolean
        get() = activeRecording != null

    /**
     * [feedbackUi] supplies the overlay scale and draws the stage feedback banner.
     */
    fun bindToLifecycle(
        lifecycleOwner: LifecycleOwner,
        previewView: PreviewView,
        callback: Callback,
        lensFacing: Int = CameraSelector.LENS_FACING_BACK,
        feedbackUi: FeedbackUI,
    ) {
        this.callback = callback
        currentLensFacing = lensFacing
        this.feedbackUI = feedbackUi

        // The provider is obtained asynchronously and the listener runs later on the main
        // executor, so this method returns before the camera is bound; onCameraReady or
        // onCameraError signals the outcome.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(appContext)
        cameraProviderFuture.addListener(
            {
                try {
                    val provider = cameraProviderFuture.get()
                    cameraProvider = provider

                    val preview = Preview.Builder().build().also {
                        it.setSurfaceProvider(previewView.surfaceProvider)
                    }

                    // FHD is requested first. If it is not supported, CameraX picks the supported
                    // quality closest above SD, or failing that the closest below SD.
                    val recorder =
                        Recorder.Builder()
                            .setQualitySelector(
                                QualitySelector.from(
                                    Quality.FHD,
                                    FallbackStrategy.higherQualityOrLowerThan(Quality.SD),
                                ),
                            )
                            .build()

                    val videoCapture = VideoCapture.withOutput(recorder)
                    this.videoCapture = videoCapture

                    // Close any existing analyzer before replacing it to avoid a detector leak.
                    poseAnalyzer?.close()
                    // The first lambda reads currentLensFacing each time it is called, so it
                    // reflects the lens chosen in the most recent bind. Results are dropped, not
                    // stored, while detection is disabled.
                    poseAnalyzer = PoseAnalyzer(
                        { currentLensFacing == CameraSelector.LENS_FACING_FRONT },
                        { result ->
                            if (poseDetectionEnabled) {
                                latestPoseFrame = result
                                callback.onPoseResult(result)
                            }
                        },
                        { throwable ->
                            callback.onPoseDetectorError(throwable.message ?: "Pose detector error")
                        },
                    )
                    // STRATEGY_KEEP_ONLY_LATEST drops frames that arrive while the analyzer is
                    // still busy, so the pose lags the camera by at most one frame instead of
                    // building up a queue.
                    val imageAnalysis =
                        ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build()
                    this.imageAnalysis = imageAnalysis
                    // The effect targets only CameraEffect.VIDEO_CAPTURE, so the pose drawing
                    // appears in the recorded file but not in the preview surface.
                    val useCaseGroup =
                        UseCaseGroup.Builder()
                            .addUseCase(preview)
                            .addUseCase(videoCapture)
                            .addUseCase(imageAnalysis)
                            .addEffect(getOrCreateOverlayEffect())
                            .build()
                    // Selector driven by the requested lens facing.
                    val cameraSelector =
                        CameraSelector.Builder()
                            .requireLensFacing(lensFacing)
                            .build()

                    // unbindAll removes any earlier session, for example when rebinding with
                    // another lens, before the new group is bound.
                    provider.unbindAll()
                    provider.bindToLifecycle(
                        lifecycleOwner,
                        cameraSelector,
                        useCaseGroup,
                    )
                    // Needed because imageAnalysis and poseAnalyzer were just replaced; this
                    // attaches the new analyzer if detection was already enabled before the bind
                    // finished.
                    applyPoseDetectionEnabled()
                    callback.onCameraReady()
                } catch (e: Exception) {
                    // Clearing videoCapture makes a later startRecording report "Camera is not
                    // ready yet" rather than record from a use case that failed to bind.
                    videoCapture = null
                    callback.onCameraError(e.message ?: "Camera unavailable")
                }
            },
            ContextCompat.getMainExecutor(appContext),
        )
    }

    /**
     * Returns the cached effect if one exists. Otherwise it starts a dedicated HandlerThread on
     * which the draw listener and the error callback run.
     */
    private fun getOrCreateOverlayEffect(): OverlayEffect {
        overlayEffect?.let { return it }
        val thread = HandlerThread("PoseOverlayEffect").also {
            it.start()
            overlayHandlerThread = it
        }
        val effect = OverlayEffect(
            CameraEffect.VIDEO_CAPTURE,
            2,
            Handler(thread.looper),
        ) { throwable ->
            callback?.onPoseDetectorError(throwable.message ?: "Pose overlay compositing error")
        }
        overlayEffect = effect
        // The canvas is cleared to transparent first on every frame so earlier drawings do not
        // persist. The listener returns true for every frame, including frames where only the
        // clear was done.
        effect.setOnDrawListener { frame ->
            val overlayFrame = latestPoseFrame
            val overlayCanvas = frame.overlayCanvas
            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            if (poseDetectionEnabled && overlayFrame != null) {
                val frameSize = frame.size
                // Width and height are swapped for quarter-turn rotations, e.g. a 1920x1080 frame
                // at 90 degrees becomes a 1080x1920 upright target.
                val dstWidth = if (frame.rotationDegrees == 90 || frame.rotationDegrees == 270) {
                    frameSize.height
                } else {
                    frameSize.width
                }
                val dstHeight = if (frame.rotationDegrees == 90 || frame.rotationDegrees == 270) {
                    frameSize.width
                } else {
                    frameSize.height
                }
                // The transform maps landmark coordinates, expressed in the analysis image's size
                // and rotation, onto the upright video frame, mirrored when the frame itself is
                // mirrored.
                val transform = PoseSkeletonRenderer.computeTransform(
                    overlayFrame.imageWidth,
                    overlayFrame.imageHeight,
                    overlayFrame.rotationDegrees,
                    dstWidth,
                    dstHeight,
                    frame.isMirroring,
                )
                PoseSkeletonRenderer.draw(
                    overlayCanvas,
                    overlayFrame.landmarks,
                    transform,
                    overlayBonePaint,
                    overlayJointPaint,
                )
                PoseSkeletonRenderer.drawAngleLabels(
                    overlayCanvas,
                    overlayFrame.landmarks,
                    overlayFrame.angles,
                    transform,
                    overlayAnglePaint,
                )
                val state = recordingOverlayStateProvider?.invoke()
                // Fallback scale example: a 720x1280 target gives 720 / 1080 ≈ 0.667, and a
                // 1080x1920 target gives 1.0.
                val scale = feedbackUI?.computeCamScale(overlayCanvas)
                    ?: (minOf(dstWidth, dstHeight) / 1080f)
                // The step card is drawn whenever a pose is drawn and shows 0 when no state
                // provider is set.
                drawStepCounterOverlay(overlayCanvas, state?.stepCount ?: 0, scale)
                state?.phase?.let { phase ->
                    drawPhaseBadgeOverlay(overlayCanvas, phase, scale)
                }
                state?.metrics?.let { metrics ->
                    drawMetricsOverlay(overlayCanvas, metrics, scale)
                }
                val stageFeedback = state?.stageFeedback
                if (!stageFeedback.isNullOrBlank()) {
                    feedbackUI?.showBanner(overlayCanvas, stageFeedback, true)
                }
            }
            true
        }
        return effect
    }

    /**
     * Draws a horizontally centred card with its top at 104 * scale. The card's height is (32 + 11
     * + 2 * 6) * scale, e.g. 55 px at scale 1, and its width is the wider of the number and the
     * label plus 20 * scale of padding on each side.
     */
    private fun drawStepCounterOverlay(
        canvas: android.graphics.Canvas,
        stepCount: Int,
        scale: Float,
    ) {
        val valueStr = stepCount.toString()
        val labelStr = "STEPS"
        val valuePaint = overlayTextPaint.apply {
            textSize = 32f * scale
        }
        val labelPaint = overlayAccentTextPaint.apply {
            // This paint is shared, so its size, stroke and style are set here every time instead
            // of relying on values left by earlier draws.
            this.textSize = 11f * scale
            // Reset any inherited stroke/style flags so this stays a clean fill text.
            this.strokeWidth = 0f
            this.style = Paint.Style.FILL
        }
        val valueWidth = valuePaint.measureText(valueStr)
        val labelWidth = labelPaint.measureText(labelStr)
        val contentWidth = maxOf(valueWidth, labelWidth)
        val padX = 20f * scale
        val padY = 6f * scale
        val cardW = contentWidth + padX * 2f
        val cardH = (32f * scale) + (11f * scale) + padY * 2f
        val left = (canvas.width - cardW) / 2f
        val top = 104f * scale
        val rect = RectF(left, top, left + cardW, top + cardH)
        canvas.drawRoundRect(rect, 16f * scale, 16f * scale, overlayScrimPaint)
        overlayCardBorderPaint.strokeWidth = 2f * scale
        canvas.drawRoundRect(rect, 16f * scale, 16f * scale, overlayCardBorderPaint)

        // Draw count value (centered horizontally in the card)
        val valueX = left + (cardW - valueWidth) / 2f
        // The label baseline sits 14 * scale below the number's baseline, so at scale 1 the
        // baselines are at top + 34 and top + 48.
        val valueY = top + padY + 28f * scale
        canvas.drawText(valueStr, valueX, valueY, valuePaint)
        // Draw "STEPS" label below the number, smaller and accent-colored
        val labelX = left + (cardW - labelWidth) / 2f
        val labelY = valueY + 14f * scale
        canvas.drawText(labelStr, labelX, labelY, labelPaint)
    }

    /**
     * Draws a right-aligned pill whose right edge is 16 * scale from the canvas edge and whose top
     * is at 112 * scale. Both when expressions cover every BowlingPhase, so each phase gets its
     * own text and background colour.
     */
    private fun drawPhaseBadgeOverlay(
        canvas: android.graphics.Canvas,
        phase: BowlingPhase,
        scale: Float,
    ) {
        val text = appContext.getString(
            when (phase) {
                BowlingPhase.STARTING_STANCE -> R.string.pose_phase_starting_stance
                BowlingPhase.APPROACH -> R.string.pose_phase_approach
                BowlingPhase.PUSHAWAY -> R.string.pose_phase_pushaway
                BowlingPhase.BACK_SWING -> R.string.pose_phase_back_swing
                BowlingPhase.POWER_STEP -> R.string.pose_phase_power_step
                BowlingPhase.SLIDE_AND_RELEASE -> R.string.pose_phase_slide_and_release
                BowlingPhase.FINISH_POSITION -> R.string.pose_phase_finish_position
            },
        )
        val bgColorRes = when (phase) {
            BowlingPhase.STARTING_STANCE -> R.color.Starting_stance_ready
            BowlingPhase.APPROACH -> R.color.Approach_ready
            BowlingPhase.PUSHAWAY -> R.color.Pushaway_ready
            BowlingPhase.BACK_SWING -> R.color.Back_swing_ready
            BowlingPhase.POWER_STEP -> R.color.Power_step_ready
            BowlingPhase.SLIDE_AND_RELEASE -> R.color.Slide_and_release_ready
            BowlingPhase.FINISH_POSITION -> R.color.Finish_Position_ready
        }
        val textPaint = overlayTextPaint.apply {
            textSize = 14f * scale
        }
        val textWidth = textPaint.measureText(text)
        val padX = 10f * scale
        val padY = 4f * scale
        val width = textWidth + (padX * 2)
        val height = 14f * scale + (padY * 2)
        val right = canvas.width - (16f * scale)
        val left = right - width
        val top = 112f * scale
        val bottom = top + height
        // A new fill paint is built on each call, because the colour depends on the phase.
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(appContext, bgColorRes)
            style = Paint.Style.FILL
        }
        val rect = RectF(left, top, right, bottom)
        canvas.drawRoundRect(rect, 10f * scale, 10f * scale, bgPaint)
        // The baseline is placed 12 * scale below the padded top, inside a text band that is 14 *
        // scale high.
        canvas.drawText(text, left + padX, top + padY + (12f * scale), textPaint)
    }

    /**
     * Truncates toward zero and appends a degree sign, e.g. 172.9f gives "172°"; a null angle
     * gives "--".
     */
    private fun angleText(value: Float?): String = value?.toInt()?.toString()?.plus("°") ?: "--"

    /**
     * Draws a two-line box in the bottom-left corner, 16 * scale from the left and with its bottom
     * edge 80 * scale above the canvas bottom. Its height is (24 + 8 + 4) * scale, e.g. 36 px at
     * scale 1.
     */
    private fun drawMetricsOverlay(
        canvas: android.graphics.Canvas,
        metrics: PosePhaseDetector.Metrics,
        scale: Float,
    ) {
        val line1 = "Torso: ${angleText(metrics.torsoTiltDegrees)} · " +
            "Knee L: ${angleText(metrics.leftKneeAngleDegrees)} " +
            "R: ${angleText(metrics.rightKneeAngleDegrees)}"
        val line2 = "Elbow L: ${angleText(metrics.leftElbowAngleDegrees)} " +
            "R: ${angleText(metrics.rightElbowAngleDegrees)}"
        // The textSize set here is also the size used by both drawText calls below, because they
        // draw with the same paint.
        val textWidth = overlayTextPaint.apply { textSize = 12f * scale }.let { paint ->
            maxOf(paint.measureText(line1), paint.measureText(line2))
        }
        val padX = 8f * scale
        val padY = 4f * scale
        val w = textWidth + padX * 2
        val h = 12f * scale * 2 + padY * 2 + 2f * scale * 2
        val left = 16f * scale
        val top = canvas.height - 80f * scale - h
        val right = left + w
        val bottom = top + h
        val rect = RectF(left, top, right, bottom)
        canvas.drawRoundRect(rect, 8f * scale, 8f * scale, overlayScrimPaint)
        // The line baselines sit 11 * scale and 26 * scale below the padded top.
        canvas.drawText(line1, left + padX, top + padY + 11f * scale, overlayTextPaint)
        canvas.drawText(
            line2,
            left + padX,
            top + padY + 22f * scale + 4f * scale,
            overlayTextPaint,
        )
    }

    /**
     * Safe to call before binding: the flag is stored and applied once bindToLifecycle finishes.
     * Disabling it also drops the stored frame, so re-enabling draws nothing until a new result
     * arrives.
     */
    fun setPoseDetectionEnabled(enabled: Boolean) {
        poseDetectionEnabled = enabled
        if (!enabled) {
            latestPoseFrame = null
        }
        applyPoseDetectionEnabled()
    }

    /**
     * Does nothing until a bind has created both the analysis use case and the analyzer.
     */
    private fun applyPoseDetectionEnabled() {
        val analysis = imageAnalysis ?: return
        val analyzer = poseAnalyzer ?: return
        if (poseDetectionEnabled) {
            analysis.setAnalyzer(cameraExecutor, analyzer)
        } else {
            analysis.clearAnalyzer()
        }
    }

    /**
     * Returns without any callback when not bound or after release, and ignores a call made while
     * a recording is already active.
     */
    fun startRecording() {
        val cb = callback ?: return
        val capture = videoCapture
        if (capture == null) {
            cb.onRecordingError("Camera is not ready yet")
            return
        }
        if (activeRecording != null) return

        try {
            // The file name has a precision of one second, so two starts within the same second
            // ask for the same display name.
            val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val contentValues =
                ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, "bowling_$ts.mp4")
                    put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                    // RELATIVE_PATH is only set on Android Q and above; on older versions the
                    // media store chooses the location.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_MOVIES + "/bowling",
                        )
                    }
                }

            val outputOptions =
                MediaStoreOutputOptions.Builder(
                    appContext.contentResolver,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                )
                    .setContentValues(contentValues)
                    .build()

            var pending: PendingRecording =
                capture.output
                    .prepareRecording(appContext, outputOptions)

            // Audio is only enabled when RECORD_AUDIO is already granted; otherwise the video is
            // recorded without sound and no error is reported.
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
            ) {
                pending = pending.withAudioEnabled()
            }

            val executor = ContextCompat.getMainExecutor(appContext)
            // lateinit lets the event listener compare against the Recording it belongs to, which
            // is known only once start has returned.
            lateinit var recording: Recording
            recording =
                pending.start(executor) { recordEvent ->
                    when (recordEvent) {
                        is VideoRecordEvent.Start -> cb.onRecordingStarted()
                        is VideoRecordEvent.Finalize ->  {
                            // The active recording is cleared on its own finalize, so isRecording
                            // becomes false even when the recording ends on its own or with an
                            // error, and a late finalize leaves a newer recording in place.
                            if (activeRecording === recording) activeRecording = null
                            // On error, the cause message is preferred, and the numeric error code
                            // is used only when there is no message.
                            if (recordEvent.hasError()) {
                                cb.onRecordingError(
                                    recordEvent.cause?.message
                                        ?: "Recording error code=${recordEvent.error}",
                                )
                            } else {
                                cb.onRecordingFinalized(recordEvent.outputResults.outputUri)
                            }
                        }
                    }
                }
            activeRecording = recording
        } catch (e: Exception) {
            cb.onRecordingError(e.message ?: "Failed to start recording")
        }
    }

    /**
     * Clears the state right away, so isRecording is false before Finalize arrives. The Finalize
     * event still reaches onRecordingFinalized or onRecordingError through the callback captured
     * when recording started.
     */
    fun stopRecording() {
        activeRecording?.stop()
        activeRecording = null
    }

    /**
     * Order matters: the recording is stopped and the use cases are unbound before the analyzer,
     * the effect and the effect's thread are closed. A recording stopped here still delivers its
     * Finalize through the callback captured at start, even though the callback field is cleared.
     * Because overlayEffect is reset to null, a later bind creates a new effect and thread.
     */
    fun release() {
        activeRecording?.stop()
        activeRecording = null
        cameraProvider?.unbindAll()
        poseAnalyzer?.close()
        poseAnalyzer = null
        overlayEffect?.close()
        overlayEffect = null
        overlayHandlerThread?.quitSafely()
        overlayHandlerThread = null
        callback = null
    }
}
