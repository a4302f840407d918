/*
 * Holds typed references to the six views of the parameter editor layout: three buttons and three
 * text input fields. inflate builds R.layout.activity_parameter_editor and hands its root to bind.
 * bind resolves every view by id and creates the binding only if all six are present; otherwise it
 * throws.
 */
package com.example.jnicpp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.jnicpp.R;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityParameterEditorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnEditorBack;

  @NonNull
  public final Button btnResetDefaults;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final TextInputLayout fieldMaxFrameJumpRatio;

  @NonNull
  public final TextInputLayout fieldMinProminenceRatio;

  @NonNull
  public final TextInputLayout fieldMinSpacingMs;

  /**
   * Private and unchecked; bind passes it only views that it has already found.
   */
  private ActivityParameterEditorBinding(@NonNull ScrollView rootView,
      @NonNull Button btnEditorBack, @NonNull Button btnResetDefaults, @NonNull Button btnSave,
      @NonNull TextInputLayout fieldMaxFrameJumpRatio,
      @NonNull TextInputLayout fieldMinProminenceRatio,
      @NonNull TextInputLayout fieldMinSpacingMs) {
    this.rootView = rootView;
    this.btnEditorBack = btnEditorBack;
    this.btnResetDefaults = btnResetDefaults;
    this.btnSave = btnSave;
    this.fieldMaxFrameJumpRatio = fieldMaxFrameJumpRatio;
    this.fieldMinProminenceRatio = fieldMinProminenceRatio;
    this.fieldMinSpacingMs = fieldMinSpacingMs;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): nothing is attached, and the caller installs getRoot()
   * itself.
   */
  @NonNull
  public static ActivityParameterEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityParameterEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the layout root is returned. A non-null parent still shapes
    // that root's layout parameters.
    View root = inflater.inflate(R.layout.activity_parameter_editor, parent, false);
    // parent must not be null on this path, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ScrollView for the cast in the return below. Lookups run in field order,
   * and the first missing view ends the search.
   */
  @NonNull
  public static ActivityParameterEditorBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing ends the block
    // and its id is reported in the exception below.
    int id;
    missingId: {
      id = R.id.btn_editor_back;
      Button btnEditorBack = ViewBindings.findChildViewById(rootView, id);
      if (btnEditorBack == null) {
        break missingId;
      }

      id = R.id.btn_reset_defaults;
      Button btnResetDefaults = ViewBindings.findChildViewById(rootView, id);
      if (btnResetDefaults == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.field_max_frame_jump_ratio;
      TextInputLayout fieldMaxFrameJumpRatio = ViewBindings.findChildViewById(rootView, id);
      if (fieldMaxFrameJumpRatio == null) {
        break missingId;
      }

      id = R.id.field_min_prominence_ratio;
      TextInputLayout fieldMinProminenceRatio = ViewBindings.findChildViewById(rootView, id);
      if (fieldMinProminenceRatio == null) {
        break missingId;
      }

      id = R.id.field_min_spacing_ms;
      TextInputLayout fieldMinSpacingMs = ViewBindings.findChildViewById(rootView, id);
      if (fieldMinSpacingMs == null) {
        break missingId;
      }

      // Reached only after all six lookups found their view.
      return new ActivityParameterEditorBinding((ScrollView) rootView, btnEditorBack,
          btnResetDefaults, btnSave, fieldMaxFrameJumpRatio, fieldMinProminenceRatio,
          fieldMinSpacingMs);
    }
    // If field_min_spacing_ms were the missing one, the message would end in
    // id/field_min_spacing_ms. The name comes from id as it was set just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
