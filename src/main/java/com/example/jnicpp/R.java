package com.example.jnicpp;

public final class R {
  public static final class color {
    public static int Approach_ready = 0x7f050000;
    public static int Back_swing_ready = 0x7f050001;
    public static int Finish_Position_ready = 0x7f050002;
    public static int Power_step_ready = 0x7f050003;
    public static int Pushaway_ready = 0x7f050004;
    public static int Slide_and_release_ready = 0x7f050005;
    public static int Starting_stance_ready = 0x7f050006;
    public static int Starting_stance_waiting = 0x7f050007;
    public static int account_error = 0x7f050023;
    public static int account_ok = 0x7f050024;
    public static int black = 0x7f05002b;
    public static int checklist_bad = 0x7f05003a;
    public static int checklist_good = 0x7f05003b;
    public static int checklist_pending = 0x7f05003c;
    public static int final_position_highlight = 0x7f050074;
    public static int overlay_scrim = 0x7f0502eb;
    public static int purple_200 = 0x7f0502f4;
    public static int purple_500 = 0x7f0502f5;
    public static int purple_700 = 0x7f0502f6;
    public static int recording_red = 0x7f0502f7;
    public static int skeleton_bone = 0x7f0502fe;
    public static int skeleton_joint = 0x7f0502ff;
    public static int step_counter_accent = 0x7f050300;
    public static int teal_200 = 0x7f050307;
    public static int teal_700 = 0x7f050308;
    public static int white = 0x7f05030b;
    private color() {}
  }

  public static final class drawable {
    public static int ic_arrow_left = 0x7f07009d;
    public static int ic_build = 0x7f07009e;
    public static int ic_flip_camera = 0x7f0700a7;
    public static int ic_launcher_background = 0x7f0700a9;
    public static int ic_launcher_foreground = 0x7f0700aa;
    public static int ic_restart = 0x7f0700b2;
    public static int shape_circular_glass_button = 0x7f0700fd;
    public static int shape_recording_dot = 0x7f0700fe;
    public static int shape_step_counter_card = 0x7f0700ff;
    private drawable() {}
  }

  public static final class id {
    public static int btn_account_back = 0x7f080064;
    public static int btn_back = 0x7f080065;
    public static int btn_create_account = 0x7f080066;
    public static int btn_editor = 0x7f080067;
    public static int btn_editor_back = 0x7f080068;
    public static int btn_grant_permissions = 0x7f080069;
    public static int btn_login = 0x7f08006a;
    public static int btn_logout = 0x7f08006b;
    public static int btn_my_videos = 0x7f08006c;
    public static int btn_record = 0x7f08006d;
    public static int btn_reset_counter = 0x7f08006e;
    public static int btn_reset_defaults = 0x7f08006f;
    public static int btn_save = 0x7f080070;
    public static int btn_send_test_session = 0x7f080071;
    public static int btn_show_sessions = 0x7f080072;
    public static int btn_show_step = 0x7f080073;
    public static int btn_switch_camera = 0x7f080074;
    public static int btn_upload_video = 0x7f080075;
    public static int camera_preview = 0x7f080079;
    public static int card_step_counter = 0x7f08007b;
    public static int field_invite = 0x7f0800cf;
    public static int field_max_frame_jump_ratio = 0x7f0800d0;
    public static int field_min_prominence_ratio = 0x7f0800d1;
    public static int field_min_spacing_ms = 0x7f0800d2;
    public static int field_password = 0x7f0800d3;
    public static int field_username = 0x7f0800d4;
    public static int gl_surface_view = 0x7f0800ea;
    public static int group_signed_in = 0x7f0800ef;
    public static int group_signed_out = 0x7f0800f0;
    public static int layout_left_controls = 0x7f08010d;
    public static int layout_permission_rationale = 0x7f08010e;
    public static int layout_posture_checklist = 0x7f08010f;
    public static int layout_recording_indicator = 0x7f080110;
    public static int pose_overlay = 0x7f080189;
    public static int progress = 0x7f08018d;
    public static int switch_audio = 0x7f0801d8;
    public static int switch_pose = 0x7f0801d9;
    public static int text_check_arm = 0x7f0801f1;
    public static int text_check_back = 0x7f0801f2;
    public static int text_check_knee = 0x7f0801f3;
    public static int text_final_position = 0x7f0801f4;
    public static int text_permission_message = 0x7f0801f8;
    public static int text_pose_feedback = 0x7f0801f9;
    public static int text_pose_metrics = 0x7f0801fa;
    public static int text_pose_stage_feedback = 0x7f0801fb;
    public static int text_step_count_big = 0x7f0801fc;
    public static int text_step_counter_label = 0x7f0801fd;
    public static int text_timer = 0x7f0801fe;
    public static int tv_result = 0x7f080215;
    public static int tv_server_status = 0x7f080216;
    public static int tv_signed_in_as = 0x7f080217;
    public static int view_recording_dot = 0x7f08021f;
    private id() {}
  }

  public static final class layout {
    public static int activity_account = 0x7f0b001c;
    public static int activity_bowling_camera = 0x7f0b001d;
    public static int activity_main = 0x7f0b001e;
    public static int activity_parameter_editor = 0x7f0b001f;
    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_round = 0x7f0d0001;
    private mipmap() {}
  }

  public static final class string {
    public static int account_back = 0x7f0f001b;
    public static int account_cancel = 0x7f0f001c;
    public static int account_close = 0x7f0f001d;
    public static int account_create = 0x7f0f001e;
    public static int account_created = 0x7f0f001f;
    public static int account_error_prefix = 0x7f0f0020;
    public static int account_invite_help = 0x7f0f0021;
    public static int account_invite_label = 0x7f0f0022;
    public static int account_launcher_label = 0x7f0f0023;
    public static int account_logged_in = 0x7f0f0024;
    public static int account_logged_out = 0x7f0f0025;
    public static int account_login = 0x7f0f0026;
    public static int account_login_expired = 0x7f0f0027;
    public static int account_logout = 0x7f0f0028;
    public static int account_my_videos = 0x7f0f0029;
    public static int account_password_help = 0x7f0f002a;
    public static int account_password_label = 0x7f0f002b;
    public static int account_problem_invite = 0x7f0f002c;
    public static int account_problem_password = 0x7f0f002d;
    public static int account_problem_username = 0x7f0f002e;
    public static int account_send_test_session = 0x7f0f002f;
    public static int account_server_checking = 0x7f0f0030;
    public static int account_server_down = 0x7f0f0031;
    public static int account_server_ok = 0x7f0f0032;
    public static int account_session_line = 0x7f0f0033;
    public static int account_session_sent = 0x7f0f0034;
    public static int account_sessions_header = 0x7f0f0035;
    public static int account_sessions_none = 0x7f0f0036;
    public static int account_show_sessions = 0x7f0f0037;
    public static int account_signed_in_as = 0x7f0f0038;
    public static int account_subtitle = 0x7f0f0039;
    public static int account_title = 0x7f0f003a;
    public static int account_upload_video = 0x7f0f003b;
    public static int account_username_help = 0x7f0f003c;
    public static int account_username_label = 0x7f0f003d;
    public static int account_video_checking = 0x7f0f003e;
    public static int account_video_count_limit = 0x7f0f003f;
    public static int account_video_delete = 0x7f0f0040;
    public static int account_video_delete_confirm = 0x7f0f0041;
    public static int account_video_deleted = 0x7f0f0042;
    public static int account_video_empty = 0x7f0f0043;
    public static int account_video_line = 0x7f0f0044;
    public static int account_video_quota_full = 0x7f0f0045;
    public static int account_video_sent = 0x7f0f0046;
    public static int account_video_server_not_ready = 0x7f0f0047;
    public static int account_video_size_unknown = 0x7f0f0048;
    public static int account_video_too_large = 0x7f0f0049;
    public static int account_video_uploading = 0x7f0f004a;
    public static int account_videos_header = 0x7f0f004b;
    public static int account_videos_none = 0x7f0f004c;
    public static int account_working = 0x7f0f004d;
    public static int admin_login_cancel = 0x7f0f004e;
    public static int admin_login_confirm = 0x7f0f004f;
    public static int admin_login_failed = 0x7f0f0050;
    public static int admin_login_message = 0x7f0f0051;
    public static int admin_login_title = 0x7f0f0052;
    public static int admin_password_hint = 0x7f0f0053;
    public static int app_name = 0x7f0f0055;
    public static int back = 0x7f0f0057;
    public static int checklist_row_format = 0x7f0f0068;
    public static int checklist_title = 0x7f0f0069;
    public static int editor_button = 0x7f0f007d;
    public static int editor_hold_ms_help = 0x7f0f007e;
    public static int editor_hold_ms_label = 0x7f0f007f;
    public static int editor_invalid_value_toast = 0x7f0f0080;
    public static int editor_jump_ratio_help = 0x7f0f0081;
    public static int editor_jump_ratio_label = 0x7f0f0082;
    public static int editor_margin_ratio_help = 0x7f0f0083;
    public static int editor_margin_ratio_label = 0x7f0f0084;
    public static int editor_min_spacing_help = 0x7f0f0085;
    public static int editor_min_spacing_label = 0x7f0f0086;
    public static int editor_prominence_help = 0x7f0f0087;
    public static int editor_prominence_label = 0x7f0f0088;
    public static int editor_reset_defaults = 0x7f0f0089;
    public static int editor_save = 0x7f0f008a;
    public static int editor_saved_toast = 0x7f0f008b;
    public static int editor_subtitle = 0x7f0f008c;
    public static int editor_title = 0x7f0f008d;
    public static int error_camera_unavailable = 0x7f0f008f;
    public static int error_pose_detector = 0x7f0f0091;
    public static int error_recording_failed = 0x7f0f0092;
    public static int final_position_reached = 0x7f0f0096;
    public static int grant_permissions = 0x7f0f0097;
    public static int open_settings = 0x7f0f00ff;
    public static int permission_denied_message = 0x7f0f0105;
    public static int permission_rationale_message = 0x7f0f0106;
    public static int pose_metrics_format = 0x7f0f0107;
    public static int pose_phase_approach = 0x7f0f0108;
    public static int pose_phase_back_swing = 0x7f0f0109;
    public static int pose_phase_finish_position = 0x7f0f010a;
    public static int pose_phase_power_step = 0x7f0f010b;
    public static int pose_phase_pushaway = 0x7f0f010c;
    public static int pose_phase_slide_and_release = 0x7f0f010d;
    public static int pose_phase_starting_stance = 0x7f0f010e;
    public static int pose_phase_waiting = 0x7f0f010f;
    public static int record = 0x7f0f0110;
    public static int recording_timer_placeholder = 0x7f0f0111;
    public static int reset_counter = 0x7f0f0112;
    public static int reset_hint_holding = 0x7f0f0113;
    public static int reset_hint_idle = 0x7f0f0114;
    public static int step_count_big_placeholder = 0x7f0f011c;
    public static int step_count_format = 0x7f0f011d;
    public static int step_count_placeholder = 0x7f0f011e;
    public static int step_counter_label = 0x7f0f011f;
    public static int step_counter_label_unconfirmed = 0x7f0f0120;
    public static int step_reached_format = 0x7f0f0121;
    public static int step_term_finishing_position = 0x7f0f0122;
    public static int step_term_half_step = 0x7f0f0123;
    public static int step_term_slide = 0x7f0f0124;
    public static int stop_recording = 0x7f0f0125;
    public static int switch_camera = 0x7f0f0126;
    public static int toggle_audio = 0x7f0f0127;
    public static int toggle_pose = 0x7f0f0128;
    private string() {}
  }

  public static final class style {
    public static int Theme_Jnicpp = 0x7f100227;
    public static int Theme_Jnicpp_Camera = 0x7f100228;
    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f120000;
    public static int data_extraction_rules = 0x7f120001;
    private xml() {}
  }

  private R() {}
}
