/*
 * Collects typed references to the 28 child views of the bowling camera layout, so screen code can
 * reach them directly. Among them are a CameraX PreviewView, the PoseOverlayView, and several
 * Material switches and cards. Instances come from inflate, which builds
 * R.layout.activity_bowling_camera and passes its root to bind, or from calling bind on an
 * existing tree. bind resolves the views one by one and builds the binding only when the 27
 * required ones are present. textFinalPosition is the single view allowed to be absent, so it
 * alone may be null on an instance.
 */
package com.example.jnicpp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.jnicpp.R;
import com.example.jnicpp.bowling.PoseOverlayView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * All view fields are final and assigned once in the constructor; callers read them directly
 * rather than through getters.
 */
public final class ActivityBowlingCameraBinding implements ViewBinding {
  /**
   * getRoot exposes this as a ConstraintLayout, so the layout's top-level element must be one, as
   * the cast in bind also requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnEditor;

  @NonNull
  public final Button btnGrantPermissions;

  @NonNull
  public final Button btnRecord;

  @NonNull
  public final ImageButton btnResetCounter;

  @NonNull
  public final Button btnShowStep;

  @NonNull
  public final ImageButton btnSwitchCamera;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final LinearLayout cardStepCounter;

  @NonNull
  public final LinearLayout layoutLeftControls;

  @NonNull
  public final LinearLayout layoutPermissionRationale;

  @NonNull
  public final LinearLayout layoutPostureChecklist;

  @NonNull
  public final MaterialCardView layoutRecordingIndicator;

  @NonNull
  public final PoseOverlayView poseOverlay;

  @NonNull
  public final SwitchMaterial switchAudio;

  @NonNull
  public final SwitchMaterial switchPose;

  @NonNull
  public final TextView textCheckArm;

  @NonNull
  public final TextView textCheckBack;

  @NonNull
  public final TextView textCheckKnee;

  @Nullable
  public final TextView textFinalPosition;

  @NonNull
  public final TextView textPermissionMessage;

  @NonNull
  public final TextView textPoseFeedback;

  @NonNull
  public final TextView textPoseMetrics;

  @NonNull
  public final TextView textPoseStageFeedback;

  @NonNull
  public final TextView textStepCountBig;

  @NonNull
  public final TextView textStepCounterLabel;

  @NonNull
  public final TextView textTimer;

  @NonNull
  public final MaterialCardView viewRecordingDot;

  /**
   * Private; bind is its only caller. It passes views it has already checked, except
   * textFinalPosition, which may arrive null.
   */
  private ActivityBowlingCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnEditor,
      @NonNull Button btnGrantPermissions, @NonNull Button btnRecord,
      @NonNull ImageButton btnResetCounter, @NonNull Button btnShowStep,
      @NonNull ImageButton btnSwitchCamera, @NonNull PreviewView cameraPreview,
      @NonNull LinearLayout cardStepCounter, @NonNull LinearLayout layoutLeftControls,
      @NonNull LinearLayout layoutPermissionRationale,
      @NonNull LinearLayout layoutPostureChecklist,
      @NonNull MaterialCardView layoutRecordingIndicator, @NonNull PoseOverlayView poseOverlay,
      @NonNull SwitchMaterial switchAudio, @NonNull SwitchMaterial switchPose,
      @NonNull TextView textCheckArm, @NonNull TextView textCheckBack,
      @NonNull TextView textCheckKnee, @Nullable TextView textFinalPosition,
      @NonNull TextView textPermissionMessage, @NonNull TextView textPoseFeedback,
      @NonNull TextView textPoseMetrics, @NonNull TextView textPoseStageFeedback,
      @NonNull TextView textStepCountBig, @NonNull TextView textStepCounterLabel,
      @NonNull TextView textTimer, @NonNull MaterialCardView viewRecordingDot) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEditor = btnEditor;
    this.btnGrantPermissions = btnGrantPermissions;
    this.btnRecord = btnRecord;
    this.btnResetCounter = btnResetCounter;
    this.btnShowStep = btnShowStep;
    this.btnSwitchCamera = btnSwitchCamera;
    this.cameraPreview = cameraPreview;
    this.cardStepCounter = cardStepCounter;
    this.layoutLeftControls = layoutLeftControls;
    this.layoutPermissionRationale = layoutPermissionRationale;
    this.layoutPostureChecklist = layoutPostureChecklist;
    this.layoutRecordingIndicator = layoutRecordingIndicator;
    this.poseOverlay = poseOverlay;
    this.switchAudio = switchAudio;
    this.switchPose = switchPose;
    this.textCheckArm = textCheckArm;
    this.textCheckBack = textCheckBack;
    this.textCheckKnee = textCheckKnee;
    this.textFinalPosition = textFinalPosition;
    this.textPermissionMessage = textPermissionMessage;
    this.textPoseFeedback = textPoseFeedback;
    this.textPoseMetrics = textPoseMetrics;
    this.textPoseStageFeedback = textPoseStageFeedback;
    this.textStepCountBig = textStepCountBig;
    this.textStepCounterLabel = textStepCounterLabel;
    this.textTimer = textTimer;
    this.viewRecordingDot = viewRecordingDot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the layout with no parent and without attaching it; the caller is responsible for
   * placing getRoot() into the screen.
   */
  @NonNull
  public static ActivityBowlingCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBowlingCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root. At this
    // step, parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_bowling_camera, parent, false);
    // Attachment happens here with addView instead. Calling with attachToParent true and a null
    // parent throws a NullPointerException at this line.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing required view makes bind throw, so a layout that does not match this class fails
    // at inflation rather than when a field is first used.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the cast in the final return throws
   * ClassCastException. That can only happen after every lookup has passed.
   */
  @NonNull
  public static ActivityBowlingCameraBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing ends the block
    // and its id is reported in the exception below.
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      // Breaking out leaves id set to btn_back, so the exception below names exactly the view that
      // was not found. The same pattern repeats for each required view after this one.
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_editor;
      ImageButton btnEditor = ViewBindings.findChildViewById(rootView, id);
      if (btnEditor == null) {
        break missingId;
      }

      id = R.id.btn_grant_permissions;
      Button btnGrantPermissions = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantPermissions == null) {
        break missingId;
      }

      id = R.id.btn_record;
      Button btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btn_reset_counter;
      ImageButton btnResetCounter = ViewBindings.findChildViewById(rootView, id);
      if (btnResetCounter == null) {
        break missingId;
      }

      id = R.id.btn_show_step;
      Button btnShowStep = ViewBindings.findChildViewById(rootView, id);
      if (btnShowStep == null) {
        break missingId;
      }

      id = R.id.btn_switch_camera;
      ImageButton btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.card_step_counter;
      LinearLayout cardStepCounter = ViewBindings.findChildViewById(rootView, id);
      if (cardStepCounter == null) {
        break missingId;
      }

      id = R.id.layout_left_controls;
      LinearLayout layoutLeftControls = ViewBindings.findChildViewById(rootView, id);
      if (layoutLeftControls == null) {
        break missingId;
      }

      id = R.id.layout_permission_rationale;
      LinearLayout layoutPermissionRationale = ViewBindings.findChildViewById(rootView, id);
      if (layoutPermissionRationale == null) {
        break missingId;
      }

      id = R.id.layout_posture_checklist;
      LinearLayout layoutPostureChecklist = ViewBindings.findChildViewById(rootView, id);
      if (layoutPostureChecklist == null) {
        break missingId;
      }

      id = R.id.layout_recording_indicator;
      MaterialCardView layoutRecordingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecordingIndicator == null) {
        break missingId;
      }

      // Found by id like the others, but the variable's declared type means the element under this
      // id must be a PoseOverlayView. Otherwise the assignment from the generic lookup fails with
      // ClassCastException.
      id = R.id.pose_overlay;
      PoseOverlayView poseOverlay = ViewBindings.findChildViewById(rootView, id);
      if (poseOverlay == null) {
        break missingId;
      }

      id = R.id.switch_audio;
      SwitchMaterial switchAudio = ViewBindings.findChildViewById(rootView, id);
      if (switchAudio == null) {
        break missingId;
      }

      id = R.id.switch_pose;
      SwitchMaterial switchPose = ViewBindings.findChildViewById(rootView, id);
      if (switchPose == null) {
        break missingId;
      }

      id = R.id.text_check_arm;
      TextView textCheckArm = ViewBindings.findChildViewById(rootView, id);
      if (textCheckArm == null) {
        break missingId;
      }

      id = R.id.text_check_back;
      TextView textCheckBack = ViewBindings.findChildViewById(rootView, id);
      if (textCheckBack == null) {
        break missingId;
      }

      id = R.id.text_check_knee;
      TextView textCheckKnee = ViewBindings.findChildViewById(rootView, id);
      if (textCheckKnee == null) {
        break missingId;
      }

      id = R.id.text_final_position;
      // There is no null check here: a missing text_final_position does not stop the binding, and
      // the field is simply left null.
      TextView textFinalPosition = ViewBindings.findChildViewById(rootView, id);

      // id is reassigned right away, so the optional lookup above can never be the id reported in
      // the exception. If this next view is missing, text_permission_message is the one named.
      id = R.id.text_permission_message;
      TextView textPermissionMessage = ViewBindings.findChildViewById(rootView, id);
      if (textPermissionMessage == null) {
        break missingId;
      }

      id = R.id.text_pose_feedback;
      TextView textPoseFeedback = ViewBindings.findChildViewById(rootView, id);
      if (textPoseFeedback == null) {
        break missingId;
      }

      id = R.id.text_pose_metrics;
      TextView textPoseMetrics = ViewBindings.findChildViewById(rootView, id);
      if (textPoseMetrics == null) {
        break missingId;
      }

      id = R.id.text_pose_stage_feedback;
      TextView textPoseStageFeedback = ViewBindings.findChildViewById(rootView, id);
      if (textPoseStageFeedback == null) {
        break missingId;
      }

      id = R.id.text_step_count_big;
      TextView textStepCountBig = ViewBindings.findChildViewById(rootView, id);
      if (textStepCountBig == null) {
        break missingId;
      }

      id = R.id.text_step_counter_label;
      TextView textStepCounterLabel = ViewBindings.findChildViewById(rootView, id);
      if (textStepCounterLabel == null) {
        break missingId;
      }

      id = R.id.text_timer;
      TextView textTimer = ViewBindings.findChildViewById(rootView, id);
      if (textTimer == null) {
        break missingId;
      }

      id = R.id.view_recording_dot;
      MaterialCardView viewRecordingDot = ViewBindings.findChildViewById(rootView, id);
      if (viewRecordingDot == null) {
        break missingId;
      }

      // All required lookups passed, so textFinalPosition is the only argument here that can be
      // null.
      return new ActivityBowlingCameraBinding((ConstraintLayout) rootView, btnBack, btnEditor,
          btnGrantPermissions, btnRecord, btnResetCounter, btnShowStep, btnSwitchCamera,
          cameraPreview, cardStepCounter, layoutLeftControls, layoutPermissionRationale,
          layoutPostureChecklist, layoutRecordingIndicator, poseOverlay, switchAudio, switchPose,
          textCheckArm, textCheckBack, textCheckKnee, textFinalPosition, textPermissionMessage,
          textPoseFeedback, textPoseMetrics, textPoseStageFeedback, textStepCountBig,
          textStepCounterLabel, textTimer, viewRecordingDot);
    }
    // Example: if switch_pose is missing, id still holds R.id.switch_pose and the message ends in
    // id/switch_pose. getResourceName itself throws Resources.NotFoundException if the id is
    // unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
