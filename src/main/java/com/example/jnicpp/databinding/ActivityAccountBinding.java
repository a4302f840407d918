/*
 * Holds typed references to the views of the account screen layout, so callers can reach each one
 * without repeated lookups. An instance comes from one of two paths. The first is inflate, which
 * builds R.layout.activity_account and hands the new root to bind. The second is calling bind
 * directly on an existing view tree. bind resolves all seventeen child views by id, and the
 * private constructor only stores them, so an instance exists only when every one of those views
 * was found.
 */
package com.example.jnicpp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.jnicpp.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every view field is final and is assigned once in the constructor, so the references stay fixed
 * for the life of the binding and are read directly instead of through getters.
 */
public final class ActivityAccountBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. Its return type narrows ViewBinding's View to
   * ScrollView, which is why bind casts the root to that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAccountBack;

  @NonNull
  public final Button btnCreateAccount;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnMyVideos;

  @NonNull
  public final Button btnSendTestSession;

  @NonNull
  public final Button btnShowSessions;

  @NonNull
  public final Button btnUploadVideo;

  @NonNull
  public final TextInputLayout fieldInvite;

  @NonNull
  public final TextInputLayout fieldPassword;

  @NonNull
  public final TextInputLayout fieldUsername;

  @NonNull
  public final LinearLayout groupSignedIn;

  @NonNull
  public final LinearLayout groupSignedOut;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvServerStatus;

  @NonNull
  public final TextView tvSignedInAs;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor itself does no checks.
   */
  private ActivityAccountBinding(@NonNull ScrollView rootView, @NonNull Button btnAccountBack,
      @NonNull Button btnCreateAccount, @NonNull Button btnLogin, @NonNull Button btnLogout,
      @NonNull Button btnMyVideos, @NonNull Button btnSendTestSession,
      @NonNull Button btnShowSessions, @NonNull Button btnUploadVideo,
      @NonNull TextInputLayout fieldInvite, @NonNull TextInputLayout fieldPassword,
      @NonNull TextInputLayout fieldUsername, @NonNull LinearLayout groupSignedIn,
      @NonNull LinearLayout groupSignedOut, @NonNull ProgressBar progress,
      @NonNull TextView tvResult, @NonNull TextView tvServerStatus, @NonNull TextView tvSignedInAs) {
    this.rootView = rootView;
    this.btnAccountBack = btnAccountBack;
    this.btnCreateAccount = btnCreateAccount;
    this.btnLogin = btnLogin;
    this.btnLogout = btnLogout;
    this.btnMyVideos = btnMyVideos;
    this.btnSendTestSession = btnSendTestSession;
    this.btnShowSessions = btnShowSessions;
    this.btnUploadVideo = btnUploadVideo;
    this.fieldInvite = fieldInvite;
    this.fieldPassword = fieldPassword;
    this.fieldUsername = fieldUsername;
    this.groupSignedIn = groupSignedIn;
    this.groupSignedOut = groupSignedOut;
    this.progress = progress;
    this.tvResult = tvResult;
    this.tvServerStatus = tvServerStatus;
    this.tvSignedInAs = tvSignedInAs;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): the result is attached to nothing, so the caller
   * must place getRoot() into a window or container itself.
   */
  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root. When parent
    // is non-null, it still supplies the layout parameters for that root.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    // Attaching is done by hand instead. parent must be non-null whenever attachToParent is true,
    // because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind performs every lookup, a layout that lacks a required id fails here, at
    // inflation time, rather than later when a field is first used.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds the required ids. The root itself must be a ScrollView, or
   * the cast in the final return throws ClassCastException, and that happens only after all
   * lookups have succeeded.
   */
  @NonNull
  public static ActivityAccountBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing ends the block
    // and its id is reported in the exception below.
    int id;
    missingId: {
      id = R.id.btn_account_back;
      Button btnAccountBack = ViewBindings.findChildViewById(rootView, id);
      // A null result skips all remaining lookups. id still holds this view's id, so that is the
      // one the exception names.
      if (btnAccountBack == null) {
        break missingId;
      }

      id = R.id.btn_create_account;
      Button btnCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateAccount == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btn_my_videos;
      Button btnMyVideos = ViewBindings.findChildViewById(rootView, id);
      if (btnMyVideos == null) {
        break missingId;
      }

      id = R.id.btn_send_test_session;
      Button btnSendTestSession = ViewBindings.findChildViewById(rootView, id);
      if (btnSendTestSession == null) {
        break missingId;
      }

      id = R.id.btn_show_sessions;
      Button btnShowSessions = ViewBindings.findChildViewById(rootView, id);
      if (btnShowSessions == null) {
        break missingId;
      }

      id = R.id.btn_upload_video;
      Button btnUploadVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadVideo == null) {
        break missingId;
      }

      id = R.id.field_invite;
      TextInputLayout fieldInvite = ViewBindings.findChildViewById(rootView, id);
      if (fieldInvite == null) {
        break missingId;
      }

      id = R.id.field_password;
      TextInputLayout fieldPassword = ViewBindings.findChildViewById(rootView, id);
      if (fieldPassword == null) {
        break missingId;
      }

      id = R.id.field_username;
      TextInputLayout fieldUsername = ViewBindings.findChildViewById(rootView, id);
      if (fieldUsername == null) {
        break missingId;
      }

      id = R.id.group_signed_in;
      LinearLayout groupSignedIn = ViewBindings.findChildViewById(rootView, id);
      if (groupSignedIn == null) {
        break missingId;
      }

      id = R.id.group_signed_out;
      LinearLayout groupSignedOut = ViewBindings.findChildViewById(rootView, id);
      if (groupSignedOut == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_server_status;
      TextView tvServerStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvServerStatus == null) {
        break missingId;
      }

      id = R.id.tv_signed_in_as;
      TextView tvSignedInAs = ViewBindings.findChildViewById(rootView, id);
      if (tvSignedInAs == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded, so none of these arguments is null.
      return new ActivityAccountBinding((ScrollView) rootView, btnAccountBack, btnCreateAccount,
          btnLogin, btnLogout, btnMyVideos, btnSendTestSession, btnShowSessions, btnUploadVideo,
          fieldInvite, fieldPassword, fieldUsername, groupSignedIn, groupSignedOut, progress,
          tvResult, tvServerStatus, tvSignedInAs);
    }
    // Converts the numeric id into its resource name so the message is readable. For example, if
    // btn_login is missing, the message ends in id/btn_login. getResourceName itself throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
