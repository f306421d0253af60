/*
 * Holds the integer view IDs that code passes to findViewById, one public static field per named
 * view. The fragments here use these fields to look up their grid, pad, switch, status labels and
 * buttons. Each name must match a view in the inflated layout; otherwise findViewById returns null
 * and the listener or text calls that follow fail with a NullPointerException.
 */
package com.example.myapplication;

public final class R$id {
    /**
     * Private and empty, so no instance is ever created and the fields are reached statically
     * through the class name.
     */
    private R$id() {}

    /**
     * The fields are not final, so Java reads them at run time instead of inlining them as
     * compile-time constants. Each value must stay distinct, or findViewById could return
     * whichever view carries the shared ID.
     */
    public static int btn_calculator = 2131296355;
    public static int btn_calculator_back = 2131296356;
    public static int btn_cat_life = 2131296357;
    public static int btn_cat_medical = 2131296358;
    public static int btn_cat_other = 2131296359;
    public static int btn_cat_study = 2131296360;
    public static int btn_cat_work = 2131296361;
    public static int btn_clear_due = 2131296362;
    public static int btn_clear_history = 2131296363;
    public static int btn_clear_input = 2131296364;
    public static int btn_clear_remind = 2131296365;
    public static int btn_connect = 2131296366;
    public static int btn_filter = 2131296367;
    public static int btn_hotkey = 2131296368;
    /**
     * HotkeyFragment looks this up to attach HotkeyAddClickListener to the add button.
     */
    public static int btn_hotkey_add = 2131296369;
    public static int btn_medical_record = 2131296370;
    public static int btn_mgr_add_group = 2131296371;
    public static int btn_mgr_add_template = 2131296372;
    public static int btn_mgr_close = 2131296373;
    public static int btn_more = 2131296374;
    public static int btn_mouse = 2131296375;
    /**
     * The six btn_mouse_ fields are looked up together in MouseFragment.onViewCreated, and each
     * gets a MouseButtonClickListener with its own index.
     */
    public static int btn_mouse_double = 2131296376;
    public static int btn_mouse_down = 2131296377;
    public static int btn_mouse_left = 2131296378;
    public static int btn_mouse_middle = 2131296379;
    public static int btn_mouse_right = 2131296380;
    public static int btn_mouse_up = 2131296381;
    public static int btn_mr_clear = 2131296382;
    public static int btn_mr_cmd_chief = 2131296383;
    public static int btn_mr_cmd_diff = 2131296384;
    public static int btn_mr_cmd_hist = 2131296385;
    public static int btn_mr_cmd_past = 2131296386;
    public static int btn_mr_cmd_treat = 2131296387;
    public static int btn_mr_history = 2131296388;
    public static int btn_mr_organize = 2131296389;
    public static int btn_mr_upload = 2131296390;
    public static int btn_ota = 2131296391;
    public static int btn_ota_abort = 2131296392;
    public static int btn_ota_close = 2131296393;
    public static int btn_ota_pick = 2131296394;
    public static int btn_pause_resume = 2131296395;
    public static int btn_priority_high = 2131296396;
    public static int btn_priority_low = 2131296397;
    public static int btn_priority_medium = 2131296398;
    public static int btn_rename_device = 2131296399;
    public static int btn_send = 2131296400;
    public static int btn_send_all_history = 2131296401;
    public static int btn_set_due = 2131296402;
    public static int btn_set_remind = 2131296403;
    public static int btn_settings = 2131296404;
    public static int btn_stop_send = 2131296405;
    public static int btn_template_manager = 2131296406;
    public static int btn_todo = 2131296407;
    public static int btn_unbind_device = 2131296408;
    public static int btn_view_all = 2131296409;
    public static int btn_view_completed = 2131296410;
    public static int btn_view_high = 2131296411;
    public static int btn_view_today = 2131296412;
    public static int btn_view_upcoming = 2131296413;
    public static int btn_voice_input = 2131296414;
    public static int cb_auto_send = 2131296420;
    public static int cb_complete = 2131296421;
    public static int cb_pure_english = 2131296422;
    public static int cb_remind_flash = 2131296423;
    public static int cb_remind_sound = 2131296424;
    public static int cb_remind_tts = 2131296425;
    public static int cb_remind_vibrate = 2131296426;
    public static int cb_remind_wake = 2131296427;
    public static int elv_template_manager = 2131296498;
    public static int et_ai_key = 2131296504;
    public static int et_description = 2131296505;
    public static int et_estimate = 2131296506;
    public static int et_group_name = 2131296507;
    public static int et_input = 2131296508;
    public static int et_mr_raw = 2131296509;
    public static int et_search = 2131296510;
    public static int et_title = 2131296511;
    public static int et_tpl_content = 2131296512;
    public static int fab_add = 2131296516;
    public static int fragment_container = 2131296531;
    /**
     * The grid that HotkeyFragment.refreshButtons empties and refills with one button per hotkey
     * entry.
     */
    public static int hotkey_grid = 2131296549;
    public static int layout_calculator_content = 2131296568;
    public static int layout_due = 2131296569;
    public static int layout_empty = 2131296570;
    public static int layout_estimate = 2131296571;
    public static int layout_history_tabs = 2131296572;
    public static int layout_remind = 2131296573;
    public static int layout_subtasks = 2131296574;
    public static int layout_tags = 2131296575;
    public static int lv_group = 2131296586;
    public static int lv_sub_template = 2131296587;
    /**
     * The touch surface in MouseFragment that receives a TouchListenerAdapter.
     */
    public static int mouse_pad = 2131296624;
    public static int ota_progress = 2131296686;
    public static int ota_status = 2131296687;
    public static int rv_todo = 2131296720;
    public static int sb_auto_send_delay = 2131296724;
    public static int sb_device_delay = 2131296725;
    public static int scroll_history = 2131296732;
    public static int scrollview_calculator = 2131296734;
    public static int seekbar_speed = 2131296745;
    public static int spinner_filter_category = 2131296768;
    public static int spinner_filter_priority = 2131296769;
    public static int spinner_repeat = 2131296770;
    public static int sv_mr_record_area = 2131296792;
    /**
     * The drag switch in MouseFragment, whose check-change listener is a DragSwitchCheckListener.
     */
    public static int switch_mouse_drag = 2131296793;
    public static int tv_calculator_title = 2131296840;
    public static int tv_category = 2131296841;
    public static int tv_conn_state = 2131296842;
    public static int tv_delay_value = 2131296843;
    public static int tv_description = 2131296844;
    public static int tv_device_delay_value = 2131296845;
    public static int tv_due_date = 2131296846;
    public static int tv_due_date_display = 2131296847;
    public static int tv_empty_text = 2131296848;
    public static int tv_estimate = 2131296849;
    public static int tv_history_empty = 2131296850;
    /**
     * The status label that HotkeyFragment.onResume sets to the connected or not-connected
     * message.
     */
    public static int tv_hotkey_status = 2131296851;
    public static int tv_log = 2131296852;
    public static int tv_mouse_hint = 2131296853;
    /**
     * The status label written by MouseFragment.updateStatus. Its connected text gains an extra
     * note while dragMode is set.
     */
    public static int tv_mouse_status = 2131296854;
    public static int tv_mr_record = 2131296855;
    public static int tv_mr_status = 2131296856;
    public static int tv_remind = 2131296857;
    public static int tv_remind_display = 2131296858;
    public static int tv_speed_delay = 2131296859;
    public static int tv_speed_stat = 2131296860;
    public static int tv_stat_active = 2131296861;
    public static int tv_stat_overdue = 2131296862;
    public static int tv_stat_rate = 2131296863;
    public static int tv_stat_today = 2131296864;
    public static int tv_subtasks = 2131296865;
    public static int tv_tags = 2131296866;
    public static int tv_title = 2131296867;
    public static int view_overdue = 2131296875;
    public static int view_priority = 2131296876;
}
