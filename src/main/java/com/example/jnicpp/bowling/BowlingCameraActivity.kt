/*
 * Records bowling videos through a CameraX controller and shows live pose feedback on top of the
 * preview. onCreate builds the single-thread camera executor, the controller and the helper
 * objects, and wires the controls. It then checks camera permissions and either binds the camera
 * or shows the rationale panel. The controller reports back through the Callback overrides; each
 * pose frame goes to the overlay, the view model, the audio cue check and the debug logger. The
 * render methods turn view-model state into view changes. The observer is started in onCreate and
 * runs only while the activity is at least STARTED. onDestroy releases the controller, executor,
 * logger and audio engine.
 */
package com.example.jnicpp.bowling

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.jnicpp.R
import com.example.jnicpp.databinding.ActivityBowlingCameraBinding
import com.google.mlkit.vision.pose.PoseLandmark
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.launch

/**
 * Screen that records a bowling video while optionally running pose detection
 * overlaid on the camera preview.
 */
class BowlingCameraActivity : AppCompatActivity(), CameraXController.Callback {

    /**
     * Assigned in onCreate before any listener or render method can run; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var binding: ActivityBowlingCameraBinding
    internal lateinit var cameraXController: CameraXController
    /**
     * The one worker thread handed to the controller; onDestroy shuts it down after the controller
     * is released.
     */
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var debugSessionLogger: DebugSessionLogger
    internal lateinit var stepCounterUi: StepCounterUiController
    private lateinit var feedbackUI: FeedbackUI
    private lateinit var audioFeedbackSettings: AudioFeedbackSettings
    private lateinit var audioFeedbackEngine: AudioFeedbackEngine

    /**
     * Activity-scoped view model, so its recording, pose and step state survives configuration
     * changes while this activity's fields do not.
     */
    internal val viewModel: CameraViewModel by viewModels()

    /**
     * Not saved in the instance state, so a recreated activity starts again on the back camera.
     */
    @CameraSelector.LensFacing
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK

    /**
     * Starts at 0, so the first pose frame always passes the one-second check and logs likelihoods
     * immediately.
     */
    private var lastLandmarkLogMs = 0L
    /**
     * Time of the last spoken cue; together with cueCooldownMs it allows one cue per 3 seconds,
     * e.g. a cue at 10_000 ms blocks every cue until 13_000 ms.
     */
    private var lastCueMs = 0L
    private val cueCooldownMs = 3000L

    /** Index into [stepLabels] used for the button-driven reference pose. */
    private var currentPhaseToggleIndex = 0

    /** Labels for each of the 6 bowling steps, cycled by the show-step button. */
    private val stepLabels = listOf(
        R.string.pose_phase_starting_stance,
        R.string.step_term_half_step,
        R.string.pose_phase_pushaway,
        R.string.pose_phase_power_step,
        R.string.step_term_slide,
        R.string.step_term_finishing_position,
    )

    /**
     * Registered as a field initializer so it exists before the activity reaches STARTED, which
     * the Activity Result API requires.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        // Re-checks the real permission state instead of reading the callback's result map; any
        // refusal after a request shows the permanently-denied message.
        val granted = CameraPermissions.allGranted(this)
        viewModel.onPermissionsResult(granted)
        if (granted) {
            showCameraUi()
            startCamera()
        } else {
            showPermissionRationale(permanentlyDenied = true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBowlingCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Pads the root by the system bar insets and returns the insets unchanged, so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(
                left = systemBars.left,
                top = systemBars.top,
                right = systemBars.right,
                bottom = systemBars.bottom,
            )
            insets
        }

        // Must exist before the controller, which takes it as a constructor argument.
        cameraExecutor = Executors.newSingleThreadExecutor()
        cameraXController = CameraXController(applicationContext, cameraExecutor).apply {
            // Evaluated each time the controller asks for it, so the overlay always reflects the
            // current step count, phase, stage feedback and metrics.
            recordingOverlayStateProvider = {
                CameraXController.OverlayState(
                    stepCount = viewModel.stepEvents.value.size,
                    phase = viewModel.posePhase.value,
                    stageFeedback = viewModel.poseStageFeedback.value,
                    metrics = viewModel.poseMetrics.value,
                )
            }
        }
        debugSessionLogger = DebugSessionLogger(applicationContext)
        stepCounterUi = StepCounterUiController(
            cardStepCounter = binding.cardStepCounter,
            textStepCountBig = binding.textStepCountBig,
            textStepCounterLabel = binding.textStepCounterLabel,
        )
        feedbackUI = FeedbackUI(binding.root)
        audioFeedbackSettings = AudioFeedbackSettings(applicationContext)
        audioFeedbackEngine = AudioFeedbackEngine(applicationContext, audioFeedbackSettings)

        // Switch ON means audio is not muted.
        binding.switchAudio.isChecked = !audioFeedbackSettings.isMuted
        // The listener is attached after the initial isChecked assignment, so setting the starting
        // position does not write back to the settings.
        binding.switchAudio.setOnCheckedChangeListener { _, checked ->
            audioFeedbackSettings.isMuted = !checked
        }

        // The same FeedbackUI instance is also passed to the controller in startCamera, so the
        // overlay and the camera pipeline share it.
        binding.poseOverlay.attachFeedback(feedbackUI)

        // The result arrives in permissionLauncher's callback, which starts the camera if every
        // permission is granted.
        binding.btnGrantPermissions.setOnClickListener {
            permissionLauncher.launch(CameraPermissions.REQUIRED)
        }
        binding.btnRecord.setOnClickListener { onRecordClicked() }
        binding.switchPose.setOnCheckedChangeListener { _, checked ->
            viewModel.onPoseToggled(checked)
        }
        binding.btnSwitchCamera.setOnClickListener { onSwitchCameraClicked() }
        binding.btnBack.setOnClickListener { finish() }
        binding.btnEditor.setOnClickListener {
            // The editor opens only from the prompt's success callback.
            AdminLoginPrompt.show(this) {
                startActivity(Intent(this, ParameterEditorActivity::class.java))
            }
        }
        binding.btnResetCounter.setOnClickListener { viewModel.resetStepCounter() }
        binding.btnShowStep.setOnClickListener { onPhaseToggleClicked() }

        // Collection does not actually begin until the activity reaches STARTED. It is cancelled
        // on STOP and restarts on the next start.
        observeViewModel()

        // The view model is told the permission state in both branches. The first-run message is
        // the softer rationale, not the denied one.
        val initialPermissionsGranted = CameraPermissions.allGranted(this)
        viewModel.onPermissionsResult(initialPermissionsGranted)
        if (initialPermissionsGranted) {
            showCameraUi()
            startCamera()
        } else {
            showPermissionRationale(permanentlyDenied = false)
        }
    }

    /**
     * Binds with the current lensFacing. onSwitchCameraClicked calls this again to rebind after
     * flipping the lens.
     */
    private fun startCamera() {
        cameraXController.bindToLifecycle(
            lifecycleOwner = this,
            previewView = binding.cameraPreview,
            callback = this,
            lensFacing = lensFacing,
            feedbackUi = feedbackUI,
        )
    }

    /**
     * The view model is moved to its starting state before the controller starts. It hears of the
     * actual start in onRecordingStarted and of the stop in onRecordingFinalized.
     */
    private fun onRecordClicked() {
        if (cameraXController.isRecording) {
            cameraXController.stopRecording()
        } else {
            viewModel.onRecordingStarting()
            cameraXController.startRecording()
        }
    }

    /**
     * Any active recording is stopped before the lens flips. The rebind is skipped without
     * permissions, but the new lens is kept for the next startCamera.
     */
    private fun onSwitchCameraClicked() {
        if (cameraXController.isRecording) {
            cameraXController.stopRecording()
        }
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            CameraSelector.LENS_FACING_FRONT
        } else {
            CameraSelector.LENS_FACING_BACK
        }
        if (CameraPermissions.allGranted(this)) {
            startCamera()
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeViewModelScope(this@BowlingCameraActivity)
            }
        }
    }

    /**
     * Orientation is locked in every state except Idle, so the screen does not rotate while a
     * recording is starting or running.
     */
    internal fun renderRecordingState(state: CameraViewModel.RecordingState) {
        requestedOrientation = if (state is CameraViewModel.RecordingState.Idle) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }

        when (state) {
            is CameraViewModel.RecordingState.Idle -> {
                binding.layoutRecordingIndicator.visibility = View.GONE
                stepCounterUi.setVisible(false)
                binding.textPoseStageFeedback.visibility = View.GONE
                binding.btnRecord.isEnabled = true
                binding.btnRecord.setText(R.string.record)
                binding.switchPose.isEnabled = true
                // Clears the step counter's tracking each time the state returns to Idle.
                stepCounterUi.resetTracking()
                binding.btnEditor.visibility = View.VISIBLE
            }
            is CameraViewModel.RecordingState.Starting -> {
                binding.btnRecord.isEnabled = false
                binding.switchPose.isEnabled = false
                binding.btnEditor.visibility = View.GONE
            }
            is CameraViewModel.RecordingState.Recording -> {
                binding.btnRecord.isEnabled = true
                binding.btnRecord.setText(R.string.stop_recording)
                binding.switchPose.isEnabled = false
                binding.layoutRecordingIndicator.visibility = View.VISIBLE
                stepCounterUi.setVisible(true)
                binding.btnEditor.visibility = View.GONE
                // For example, 125 elapsed seconds gives 2 minutes and 5 seconds, shown as 02:05.
                // Locale.US keeps the digits ASCII.
                val minutes = state.elapsedSeconds / 60
                val seconds = state.elapsedSeconds % 60
                binding.textTimer.text = String.format(Locale.US, "%02d:%02d", minutes, seconds)
            }
        }
    }

    /**
     * The reference pose follows the step picked with the show-step button, while the banner text
     * and color follow the detected phase. Turning pose off hides the banner and clears the
     * reference pose.
     */
    internal fun renderPosePhase(poseEnabled: Boolean, phase: BowlingPhase?) {
        if (!poseEnabled) {
            binding.textPoseFeedback.visibility = View.GONE
            // Clear the reference pose overlay when pose toggle is off.
            binding.poseOverlay.setReferencePose(null)
            return
        }

        binding.textPoseFeedback.visibility = View.VISIBLE

        // Show the reference pose for the step selected by the button press.
        val selectedLabelRes = stepLabels[currentPhaseToggleIndex]
        // Looked up by the string resource id of the selected step label.
        val refPose = PoseReferenceProvider.getReferenceLandmarks(selectedLabelRes)
        binding.poseOverlay.setReferencePose(refPose)

        when (phase) {
            BowlingPhase.STARTING_STANCE -> {
                binding.textPoseFeedback.text = getString(R.string.pose_phase_starting_stance)
                binding.textPoseFeedback.setBackgroundColor(ContextCompat.getColor(this, R.color.Starting_stance_ready))
            }
            BowlingPhase.APPROACH -> {
                binding.textPoseFeedback.text = getString(R.string.pose_phase_approach)
                binding.textPoseFeedback.setBackgroundColor(ContextCompat.getColor(this, R.color.Approach_ready))
            }
            BowlingPhase.PUSHAWAY -> {
                binding.textPoseFeedback.text = getString(R.string.pose_phase_pushaway)
                binding.textPoseFeedback.setBackgroundColor(ContextCompat.getColor(this, R.color.Pushaway_ready))
            }
            BowlingPhase.BACK_SWING -> {
                binding.textPoseFeedback.text = getString(R.string.pose_phase_back_swing)
                binding.textPoseFeedback.setBackgroundColor(ContextCompat.getColor(this, R.color.Back_swing_ready))
            }
            BowlingPhase.POWER_STEP -> {
                binding.textPoseFeedback.text = getString(R.string.pose_phase_power_step)
                binding.textPoseFeedback.setBackgroundColor(ContextCompat.getColor(this, R.color.Power_step_ready))
            }
            BowlingPhase.SLIDE_AND_RELEASE -> {
                binding.textPoseFeedback.text = getString(R.string.pose_phase_slide_and_release)
                binding.textPoseFeedback.setBackgroundColor(ContextCompat.getColor(this, R.color.Slide_and_release_ready))
            }
            BowlingPhase.FINISH_POSITION -> {
                binding.textPoseFeedback.text = getString(R.string.pose_phase_finish_position)
                binding.textPoseFeedback.setBackgroundColor(ContextCompat.getColor(this, R.color.Finish_Position_ready))
            }
            else -> {
                binding.textPoseFeedback.text = getString(R.string.pose_phase_waiting)
                binding.textPoseFeedback.setBackgroundColor(ContextCompat.getColor(this, R.color.Starting_stance_waiting))
            }
        }
    }

    internal fun renderPostureChecklist(poseEnabled: Boolean, checklist: PostureChecklist?) {
        // Hidden when pose is off or no checklist exists yet; otherwise it renders three rows:
        // arm, knee and back.
        if (!poseEnabled || checklist == null) {
            binding.layoutPostureChecklist.visibility = View.GONE
            return
        }
        binding.layoutPostureChecklist.visibility = View.VISIBLE
        renderChecklistRow(binding.textCheckArm, checklist.arm)
        renderChecklistRow(binding.textCheckKnee, checklist.knee)
        renderChecklistRow(binding.textCheckBack, checklist.back)
    }

    /**
     * Renders a single checklist row as HTML, passing the label, the status color
     * and the message to the row format string.
     */
    fun renderChecklistRow(view: TextView, item: ChecklistItem) {
        // Exhaustive over the three statuses, so a new ChecklistStatus value will not compile
        // until it gets a color.
        val colorRes = when (item.status) {
            ChecklistStatus.GOOD -> R.color.checklist_good
            ChecklistStatus.BAD -> R.color.checklist_bad
            ChecklistStatus.PENDING -> R.color.checklist_pending
        }
        // For example, a resolved color of 0xFF4CAF50 becomes "#4CAF50" after the mask below.
        val colorResolved = ContextCompat.getColor(this, colorRes)
        // HTML color hex uses 6-digit RGB (alpha dropped).
        val colorHex = String.format("#%06X", 0xFFFFFF and colorResolved)
        // The format string's arguments are label, hex color and message, in that order; its
        // markup is parsed with legacy HTML mode.
        view.text = Html.fromHtml(
            getString(R.string.checklist_row_format, item.label, colorHex, item.message),
            Html.FROM_HTML_MODE_LEGACY,
        )
    }

    internal fun renderPoseMetrics(metrics: PosePhaseDetector.Metrics?) {
        // A null metrics object hides the whole line. A single null angle inside it is shown as
        // "--" by angleText.
        if (metrics == null) {
            binding.textPoseMetrics.visibility = View.GONE
            return
        }
        binding.textPoseMetrics.visibility = View.VISIBLE
        binding.textPoseMetrics.text = getString(
            R.string.pose_metrics_format,
            angleText(metrics.torsoTiltDegrees),
            angleText(metrics.leftKneeAngleDegrees),
            angleText(metrics.rightKneeAngleDegrees),
            angleText(metrics.leftElbowAngleDegrees),
            angleText(metrics.rightElbowAngleDegrees),
        )
    }

    private fun angleText(degrees: Float?): String {
        // toInt truncates toward zero, so 172.9 shows as "172°" and -3.7 as "-3°".
        return degrees?.let { "${it.toInt()}°" } ?: "--"
    }

    private fun showCameraUi() {
        binding.layoutPermissionRationale.visibility = View.GONE
    }

    /**
     * The flag only picks the message; both cases show the same panel with the grant button.
     */
    private fun showPermissionRationale(permanentlyDenied: Boolean) {
        binding.layoutPermissionRationale.visibility = View.VISIBLE
        binding.textPermissionMessage.setText(
            if (permanentlyDenied) R.string.permission_denied_message
            else R.string.permission_rationale_message,
        )
    }

    // CameraXController.Callback

    override fun onCameraReady() {
        showCameraUi()
    }

    override fun onCameraError(message: String) {
        // Camera errors are passed through the view model instead of being shown directly here.
        viewModel.postError(getString(R.string.error_camera_unavailable, message))
    }

    override fun onRecordingStarted() {
        viewModel.onRecordingStarted()
        debugSessionLogger.start()
    }

    /**
     * Falls back to the full URI string when it has no last path segment. The debug session is
     * stopped at the same time the view model leaves the recording state.
     */
    override fun onRecordingFinalized(outputUri: Uri) {
        viewModel.onRecordingStopped()
        debugSessionLogger.stop()
        val message = outputUri.lastPathSegment ?: outputUri.toString()
        Toast.makeText(this, "$message (debug trace saved to Downloads/bowling)", Toast.LENGTH_LONG).show()
    }

    override fun onRecordingError(message: String) {
        viewModel.postError(getString(R.string.error_recording_failed, message))
        // Stops the debug session on failure as well, so it does not keep logging after a failed
        // recording.
        debugSessionLogger.stop()
    }

    override fun onPoseDetectorError(message: String) {
        Toast.makeText(this, getString(R.string.error_pose_detector, message), Toast.LENGTH_SHORT).show()
    }

    /**
     * Per frame: the overlay is updated, the view model gets landmarks and angles, the audio cue
     * check runs, and the debug logger records the landmarks with the current step count.
     */
    override fun onPoseResult(result: PoseAnalyzer.PoseFrameResult) {
        binding.poseOverlay.update(result)
        viewModel.onPoseFrameUpdated(result.landmarks, result.angles)
        triggerAudioFeedback(result.angles)
        val now = System.currentTimeMillis()
        debugSessionLogger.log(result.landmarks, now, viewModel.stepEvents.value.size)
        // Throttles the likelihood log to at most once per second, however often frames arrive.
        if (now - lastLandmarkLogMs >= 1_000) {
            lastLandmarkLogMs = now
            // Landmarks are looked up by ML Kit PoseLandmark type; a missing one prints as null
            // through the safe calls.
            val leftAnkle = result.landmarks[PoseLandmark.LEFT_ANKLE]
            val rightAnkle = result.landmarks[PoseLandmark.RIGHT_ANKLE]
            val leftHip = result.landmarks[PoseLandmark.LEFT_HIP]
            val rightHip = result.landmarks[PoseLandmark.RIGHT_HIP]
            val leftShoulder = result.landmarks[PoseLandmark.LEFT_SHOULDER]
            val rightShoulder = result.landmarks[PoseLandmark.RIGHT_SHOULDER]
            Log.d(
                TAG,
                "Likelihood (need >= 0.35) -- ankle L=${leftAnkle?.inFrameLikelihood} R=${rightAnkle?.inFrameLikelihood}, " +
                    "hip L=${leftHip?.inFrameLikelihood} R=${rightHip?.inFrameLikelihood}, " +
                    "shoulder L=${leftShoulder?.inFrameLikelihood} R=${rightShoulder?.inFrameLikelihood}",
            )
        }
    }

    /**
     * Right-side angles are used when present, with the left side as fallback. The elbow checks
     * come first, so an elbow of 170 with a shoulder of 150 gives BendElbow only. The shoulder
     * check runs only when no elbow angle exists or it lies between 80 and 160.
     */
    private fun triggerAudioFeedback(angles: PoseAngles) {
        val now = System.currentTimeMillis()
        if (now - lastCueMs < cueCooldownMs) return

        val elbow = angles.rightElbow ?: angles.leftElbow
        val shoulder = angles.rightShoulder ?: angles.leftShoulder

        val cue = when {
            elbow != null && elbow > 160f -> AudioCue.BendElbow
            elbow != null && elbow < 80f -> AudioCue.StraightenArm
            shoulder != null && shoulder > 140f -> AudioCue.LowerShoulder
            else -> null
        }
        // The cooldown restarts only when a cue is actually chosen, so frames with no cue leave
        // lastCueMs unchanged.
        if (cue != null) {
            audioFeedbackEngine.speak(cue, QueuePolicy.DISCARD_IF_BUSY)
            lastCueMs = now
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is released before its executor is shut down. shutdown lets
        // already-queued tasks finish but accepts no new ones.
        cameraXController.release()
        cameraExecutor.shutdown()
        debugSessionLogger.stop()
        audioFeedbackEngine.release()
    }

    /**
     * Wraps with the modulo over six labels, so the index after 5 returns to 0. The banner is
     * re-rendered with the view model's current values so the new reference pose appears at once.
     */
    private fun onPhaseToggleClicked() {
        // Cycle to the next step.
        currentPhaseToggleIndex = (currentPhaseToggleIndex + 1) % stepLabels.size
        // Show the selected step on the button.
        binding.btnShowStep.setText(stepLabels[currentPhaseToggleIndex])
        // Refresh the reference pose and phase text for the new step.
        renderPosePhase(viewModel.poseEnabled.value, viewModel.posePhase.value)
    }

    companion object {
        private const val TAG = "BowlingCameraActivity"
        private const val FINAL_STEP_COUNT = 5
    }
}
