/*
 * Drives BowlingCameraActivity under Robolectric through its whole screen. The tests cover the
 * permission rationale, camera binding (whose failure appears as a toast, because Robolectric
 * lists no camera) and the pose switch. They also feed pose frames that update the phase label,
 * checklist, metrics and spoken cues. Further tests cover the recording lifecycle, the step
 * counter, the reference-pose overlay, switching lenses and the password dialog that opens the
 * parameter editor. The activity posts its UI changes to the main looper, so each action is
 * followed by idling that looper. Camera work finishes in the background, so those tests wait for
 * it with idleUntil.
 */
package com.example.jnicpp.bowling

import android.Manifest
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.example.jnicpp.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BowlingCameraActivityTest {
    /**
     * Grants camera and audio before the activity is built, so onCreate already sees them. setup()
     * runs create, start and resume, and idling then runs any work the activity posted.
     */
    private fun launch(granted: Boolean = true): BowlingCameraActivity {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        }
        return Robolectric.buildActivity(BowlingCameraActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Hands frames straight to onPoseResult, bypassing camera analysis, and idles once at the end
     * so the posted UI updates are applied.
     */
    private fun BowlingCameraActivity.feed(frames: Int, landmarks: Map<Int, SmoothedLandmark>) {
        repeat(frames) { onPoseResult(frameOf(landmarks)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun permissionRationaleUntilGrantedThenCameraBindsAndItsFailureIsToasted() {
        val activity = launch(granted = false)
        // Without the permissions the activity shows the rationale layout instead of binding the
        // camera.
        assertEquals(View.VISIBLE, activity.binding.layoutPermissionRationale.visibility)
        assertEquals(activity.getString(R.string.permission_rationale_message), activity.binding.textPermissionMessage.text.toString())

        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The click retries binding now that the permissions are granted. Binding finishes off the
        // main thread, so the test waits for its toast rather than idling once.
        activity.binding.btnGrantPermissions.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(View.GONE, activity.binding.layoutPermissionRationale.visibility)
        // Robolectric's camera service lists no camera, so the bind fails and says so.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Camera unavailable: "))
    }

    @Test
    fun poseSwitchShowsThePhaseLabelAndOffClearsIt() {
        val activity = launch()
        activity.binding.switchPose.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.viewModel.poseEnabled.value)
        assertEquals(View.VISIBLE, activity.binding.textPoseFeedback.visibility)
        assertEquals(activity.getString(R.string.pose_phase_waiting), activity.binding.textPoseFeedback.text.toString())

        // A frame is fed first so there is pose state to clear; switching off must then hide the
        // label and checklist and null the metrics.
        activity.feed(1, stance())
        activity.binding.switchPose.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.binding.textPoseFeedback.visibility)
        assertEquals(View.GONE, activity.binding.layoutPostureChecklist.visibility)
        assertEquals(null, activity.viewModel.poseMetrics.value)
    }

    @Test
    fun poseFramesShowPhaseChecklistMetricsAndSpeakCuesUnlessMuted() {
        val activity = launch()
        activity.binding.switchPose.performClick()
        activity.feed(1, stance())
        // A single stance frame already confirms the starting stance.
        assertEquals(activity.getString(R.string.pose_phase_starting_stance), activity.binding.textPoseFeedback.text.toString())
        assertEquals(View.VISIBLE, activity.binding.layoutPostureChecklist.visibility)
        assertEquals("Arm: Arm - ok", activity.binding.textCheckArm.text.toString())
        // Worked from stance(): shoulder (245,200) over hip (235,330) leans about 4°. Hip
        // (235,330), knee (240,430) and ankle (240,530) give a knee angle of about 177°.
        assertTrue(activity.binding.textPoseMetrics.text.startsWith("Torso 4° · Knee L 177°"))

        // A straight arm asks for a bent elbow.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Calls the recorded init listener by hand with SUCCESS, so the engine is marked ready
        // before the straight-arm frame arrives.
        shadowOf(tts).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
        // Each wrist sits straight below its elbow and shoulder, for example 245,200 then 245,280
        // then 245,360, so both elbows read 180°.
        val straightArm = stance() + (15 to lm(245f, 360f)) + (16 to lm(255f, 360f))
        activity.feed(1, straightArm)
        assertEquals(AudioCue.BendElbow.text, shadowOf(tts).lastSpokenText)

        shadowOf(tts).clearLastSpokenText()
        // Muting is saved in AudioFeedbackSettings, so a new settings object reads it back. A new
        // engine built on those settings then speaks nothing.
        activity.binding.switchAudio.performClick()
        assertTrue(AudioFeedbackSettings(activity).isMuted)
        AudioFeedbackEngine(activity, AudioFeedbackSettings(activity)).speak(AudioCue.BendElbow)
        assertEquals(null, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test
    fun recordingRunsTheTimerLocksOrientationWritesTheTraceAndAnErrorReturnsToIdle() {
        // Unbound, so no CameraX recording outlives the test; its events are handed in below.
        val activity = launch(granted = false)
        activity.binding.btnRecord.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CameraViewModel.RecordingState.Starting, activity.viewModel.recordingState.value)
        // While recording is starting the button is disabled, so a second tap cannot start another
        // recording.
        assertFalse(activity.binding.btnRecord.isEnabled)

        activity.onRecordingStarted()
        // Moves the looper clock 2.1 s, enough for two one-second ticks, so the timer reads 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals("00:02", activity.binding.textTimer.text.toString())
        assertEquals(View.VISIBLE, activity.binding.layoutRecordingIndicator.visibility)
        assertEquals(activity.getString(R.string.stop_recording), activity.binding.btnRecord.text.toString())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.requestedOrientation)

        activity.onRecordingFinalized(Uri.parse("content://media/external/video/media/bowling_1.mp4"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.binding.layoutRecordingIndicator.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        // The toast starts with the last segment of the finalized URI.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("bowling_1.mp4"))
        // Finalizing also inserts a MediaStore Downloads row under Download/bowling, and this
        // query finds it.
        activity.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Download/bowling", it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)))
        }

        activity.onRecordingStarted()
        // An error while recording shows a prefixed toast and returns to Idle with the button
        // enabled again.
        activity.onRecordingError("No space left")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Recording failed: No space left", ShadowToast.getTextOfLatestToast())
        assertEquals(CameraViewModel.RecordingState.Idle, activity.viewModel.recordingState.value)
        assertTrue(activity.binding.btnRecord.isEnabled)
    }

    @Test
    fun recordAfterAFailedBindSaysTheCameraIsNotReadyAndStaysIdle() {
        val activity = launch()
        // Waits for the failed-bind toast, so the later click meets a camera that never became
        // ready.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        activity.binding.btnRecord.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Recording failed: Camera is not ready yet", ShadowToast.getTextOfLatestToast())
        assertEquals(CameraViewModel.RecordingState.Idle, activity.viewModel.recordingState.value)
        assertTrue(activity.binding.btnRecord.isEnabled)
    }

    @Test
    fun stepsCountWhileRecordingWithTheStageTipAndResetClearsThem() {
        val activity = launch()
        // Steps are counted only while recording, so recording is marked started first.
        activity.onRecordingStarted()
        shadowOf(Looper.getMainLooper()).idle()
        // The left ankle drops 30 px and comes back, one rise and fall, which counts as one step.
        // legs() leaves out the elbows, so no phase can be confirmed.
        for (y in listOf(530f, 545f, 560f, 545f, 530f)) activity.feed(1, legs(y))
        assertEquals("1", activity.binding.textStepCountBig.text.toString())
        // No phase is confirmed yet, so the step is flagged.
        assertEquals(activity.getString(R.string.step_counter_label_unconfirmed), activity.binding.textStepCounterLabel.text.toString())
        assertEquals(View.VISIBLE, activity.binding.textPoseStageFeedback.visibility)
        // Step 1 gets its stage tip even with no angles measured.
        assertEquals(PoseStageAdvisor.feedback(1, PoseAngles()), activity.binding.textPoseStageFeedback.text.toString())

        activity.binding.btnResetCounter.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0", activity.binding.textStepCountBig.text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showStepCyclesTheLabelsAndDrawsThatStepsReferencePose() {
        val activity = launch()
        activity.binding.switchPose.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val overlay = activity.binding.poseOverlay
        fun drawn() = Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)
            .also { overlay.draw(Canvas(it)) }
        // The first picture, taken before any click, is the stance reference pose.
        val stance = drawn()

        activity.binding.btnShowStep.performClick()
        assertEquals(activity.getString(R.string.step_term_half_step), activity.binding.btnShowStep.text.toString())
        val halfStep = drawn()
        assertFalse(halfStep.sameAs(stance))
        // Also compared with a blank bitmap, so that a change to an empty drawing would not pass.
        assertFalse(halfStep.sameAs(Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)))

        // One click plus these five makes six in total, and the label is back at the starting
        // stance, so the labels cycle through six entries.
        repeat(5) { activity.binding.btnShowStep.performClick() }
        assertEquals(activity.getString(R.string.pose_phase_starting_stance), activity.binding.btnShowStep.text.toString())
    }

    @Test
    fun switchCameraRebindsToTheFrontLens() {
        val activity = launch()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // The first bind asks for the back lens, which CameraX numbers 1.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("LensFilter:1"))
        activity.binding.btnSwitchCamera.performClick()
        idleUntil { ShadowToast.shownToastCount() == 2 }
        // CameraX names the lens it was asked for: 0 is the front one.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("LensFilter:0"))
    }

    @Test
    fun editorButtonAsksTheAdminPassword() {
        val activity = launch()
        // Opens the dialog, types into its first EditText, confirms, then idles so the result is
        // applied.
        fun enter(password: String) {
            activity.binding.btnEditor.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            findEditText(dialog.window!!.decorView)!!.setText(password)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        enter("wrong")
        assertEquals(activity.getString(R.string.admin_login_failed), ShadowToast.getTextOfLatestToast())
        // A wrong password only shows a toast and starts no activity.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        enter("admin123")
        // The accepted password opens ParameterEditorActivity.
        assertEquals(ParameterEditorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Searches the view tree depth first in child order and returns the first EditText, or null if
     * there is none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }
}
