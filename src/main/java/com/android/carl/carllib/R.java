package com.android.carl.carllib;

public final class R {
  public static final class anim {
    public static final int an_in_leri = 2131034112;
    public static final int an_ou_leri = 2131034113;
    public static final int dia_progress_rotate = 2131034114;
  }

  public static final class array {
    public static final int ap_carl_media = 2131427334;
    public static final int ap_cl_transfer = 2131427335;
    public static final int ap_collage_draw = 2131427336;
    public static final int ap_game_24 = 2131427337;
    public static final int ap_game_6c = 2131427338;
    public static final int google_colors = 2131427339;
  }

  public static final class bool {
    public static final int is_large_wd = 2131361792;
  }

  public static final class color {
    public static final int black = 2131558400;

    public static final int black_30 = 2131558401;

    public static final int black_80 = 2131558402;

    public static final int cl_fresh_blue = 2131558403;

    public static final int cl_light_blue = 2131558404;

    public static final int cl_orage = 2131558405;

    public static final int drv_ac_title_bg = 2131558409;

    public static final int google_blue = 2131558410;

    public static final int google_green = 2131558411;

    public static final int google_red = 2131558412;

    public static final int google_yellow = 2131558413;

    public static final int gray = 2131558414;

    public static final int gray_70 = 2131558415;

    public static final int line_sepa = 2131558417;

    public static final int lkk = 2131558418;

    public static final int opake = 2131558423;

    public static final int possible_result_points = 2131558424;

    public static final int red = 2131558425;

    public static final int result_minor_text = 2131558426;

    public static final int result_points = 2131558427;

    public static final int result_text = 2131558428;

    public static final int result_view = 2131558429;

    public static final int status_text = 2131558430;

    public static final int sub_lin_text = 2131558431;

    public static final int transparent = 2131558432;

    public static final int viewfinder_frame = 2131558433;

    public static final int viewfinder_laser = 2131558434;

    public static final int viewfinder_mask = 2131558435;

    public static final int web_grey_text_color = 2131558436;

    public static final int wt = 2131558437;

    public static final int wt_30 = 2131558438;

    public static final int wt_80 = 2131558439;
  }

  public static final class dimen {
    public static final int ac_margin_right_style = 2131230722;

    public static final int common_img_wd = 2131230730;

    public static final int half_padding = 2131230733;

    public static final int image_grid_suggest_wd = 2131230734;

    public static final int image_grid_suggest_wd_max = 2131230735;

    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230736;

    public static final int item_touch_helper_swipe_escape_max_velocity = 2131230737;

    public static final int item_touch_helper_swipe_escape_velocity = 2131230738;

    public static final int qygrid_img_ht = 2131230751;

    public static final int qygrid_img_wd = 2131230752;

    public static final int qygrid_padding = 2131230753;

    public static final int small_icon_ht = 2131230754;

    public static final int small_icon_wd = 2131230755;

    public static final int standard_padding = 2131230756;

    public static final int thumb_wd = 2131230757;

    public static final int top_title_bar_ht = 2131230758;

    public static final int valid_pic_wd = 2131230759;
  }

  public static final class drawable {
    public static final int about_me = 2130837504;

    public static final int app_launcher = 2130837505;

    public static final int bg_under_line = 2130837506;

    public static final int bt_cancel = 2130837509;

    public static final int bt_cancel_sl = 2130837510;

    public static final int bt_edit = 2130837511;

    public static final int bt_edit_sl = 2130837512;

    public static final int bt_go_up = 2130837513;

    public static final int bt_go_up_sl = 2130837514;

    public static final int bt_no = 2130837515;

    public static final int bt_no_sl = 2130837516;

    public static final int bt_ok = 2130837517;

    public static final int bt_ok_sl = 2130837518;

    public static final int bts_cancel = 2130837519;

    public static final int bts_edit = 2130837520;

    public static final int bts_go_up = 2130837521;

    public static final int bts_no = 2130837522;

    public static final int bts_ok = 2130837523;

    public static final int carl_media = 2130837529;

    public static final int cat_trans = 2130837530;

    public static final int date_frame_norm = 2130837551;

    public static final int default_img_thumb = 2130837552;

    public static final int dia_btm = 2130837555;

    public static final int dia_content_bg = 2130837556;

    public static final int dia_ok_1 = 2130837557;

    public static final int dia_ok_2 = 2130837558;

    public static final int dia_title_bg = 2130837559;

    public static final int dr_opake = 2130837717;

    public static final int game24 = 2130837589;
    public static final int game6c = 2130837590;
    
    public static final int gift_70 = 2130837591;
    
    public static final int ic_launcher = 2130837604;

    public static final int ic_small = 2130837615;

    public static final int indicator = 2130837622;

    public static final int key_back = 2130837633;

    public static final int key_dele = 2130837634;

    public static final int lit = 2130837638;

    public static final int message_delete = 2130837645;

    public static final int open = 2130837647;

    public static final int oval = 2130837648;

    public static final int pic_editor = 2130837650;

    public static final int rectangle = 2130837661;

    public static final int rectangle_boarder_red = 2130837662;

    public static final int red_doit = 2130837663;

    public static final int rit = 2130837665;

    public static final int safe_guard = 2130837669;

    public static final int sp_no = 2130837678;

    public static final int sp_yes = 2130837679;

    public static final int switch_off1 = 2130837680;

    public static final int switch_off2 = 2130837681;

    public static final int switch_on1 = 2130837682;

    public static final int switch_on2 = 2130837683;

    public static final int tv_bk = 2130837697;

    public static final int txt_bg_lin = 2130837698;

    public static final int yido_techs = 2130837716;
  }

  public static final class id {
    public static final int app_24 = 2131624269;

    public static final int app_6c = 2131624268;

    public static final int app_about = 2131624271;

    public static final int app_card_cnt = 2131624075;

    public static final int app_card_dn = 2131624073;

    public static final int app_card_imv = 2131624071;

    public static final int app_card_title = 2131624072;

    public static final int app_card_web = 2131624074;

    public static final int app_clpv = 2131624266;

    public static final int app_launcher = 2131624264;

    public static final int app_mm = 2131624267;

    public static final int app_pv = 2131624270;

    public static final int app_transfer = 2131624265;

    public static final int auto_focus = 2131623964;

    public static final int barcode_image_view = 2131624095;

    public static final int bevel = 2131624000;

    public static final int bottom = 2131623997;

    public static final int bt = 2131623990;

    public static final int btnCancel = 2131624087;

    public static final int cancel_toast = 2131624343;

    public static final int center = 2131623998;

    public static final int circles = 2131624005;

    public static final int contents_supplement_text_view = 2131624102;

    public static final int contents_text_view = 2131624101;

    public static final int decode = 2131623971;

    public static final int decode_failed = 2131623972;

    public static final int decode_succeeded = 2131623973;

    public static final int dia = 2131624274;

    public static final int dia_bt_no = 2131624279;
    public static final int dia_bt_ok = 2131624278;
    public static final int dia_bts = 2131624277;
    public static final int dia_content = 2131624276;

    public static final int dia_title = 2131624275;

    public static final int dia_check_box = 2131624280;

    public static final int dig_prg_txt = 2131624140;

    public static final int dia_prg_progressing = 2131624139;

    public static final int douno_content = 2131624175;

    public static final int drawer_ac_container = 2131623974;

    public static final int edit_cut = 2131624067;

    public static final int edit_done = 2131624066;

    public static final int edit_panel = 2131624065;

    public static final int edit_rotate = 2131624068;

    public static final int encode_failed = 2131623975;

    public static final int encode_succeeded = 2131623976;

    public static final int file_itm_name = 2131624160;

    public static final int folder_ok = 2131624372;

    public static final int folder_up = 2131624164;

    public static final int format_text_view = 2131624096;

    public static final int help_alert = 2131624358;

    public static final int help_web_view = 2131624357;

    public static final int horiz = 2131624003;

    public static final int horizontal = 2131623995;

    public static final int item_touch_helper_previous_elevation = 2131623978;

    public static final int launch_product_query = 2131623979;

    public static final int le = 2131623991;

    public static final int material = 2131624006;

    public static final int md = 2131623992;

    public static final int meta_text_view = 2131624100;

    public static final int meta_text_view_label = 2131624099;

    public static final int miter = 2131624001;

    public static final int preview_view = 2131624085;

    public static final int quit = 2131623982;

    public static final int refresh_latest_pic_grid = 2131623983;

    public static final int restart_preview = 2131623984;

    public static final int result_button_view = 2131624103;

    public static final int result_view = 2131624094;

    public static final int return_scan_result = 2131623985;

    public static final int ri = 2131623993;

    public static final int ring = 2131624007;

    public static final int rlytMain = 2131624084;

    public static final int round = 2131624002;

    public static final int search_book_contents_failed = 2131623986;

    public static final int search_book_contents_succeeded = 2131623987;

    public static final int status_view = 2131624104;

    public static final int text_view = 2131624344;

    public static final int time_text_view = 2131624098;

    public static final int title_ac_action = 2131624341;

    public static final int title_ac_title = 2131624342;

    public static final int top = 2131623999;

    public static final int tp = 2131623994;

    public static final int type_text_view = 2131624097;

    public static final int vert = 2131624004;

    public static final int vertical = 2131623996;

    public static final int viewfinder_view = 2131624086;

    public static final int warning_dia_check = 2131624176;

    public static final int water_drop = 2131624008;
  }

  public static final class layout {
    public static final int activity_edit_picture = 2130968587;

    public static final int adv_cards = 2130968590;

    public static final int barcode_scan = 2130968593;

    public static final int capture = 2130968595;

    public static final int dia_progress_content = 2130968611;

    public static final int file_item = 2130968616;

    public static final int help_info = 2130968622;

    public static final int mydia = 2130968649;

    public static final int mydia_with_checkbox = 2130968650;

    public static final int my_banner_bar = 2130968645;

    public static final int title_ac_title_lay = 2130968671;

    public static final int toast = 2130968672;

    public static final int web_ac = 2130968678;
  }

  public static final class menu {
    public static final int foler_choose_menu = 2131689482;
  }

  public static final class raw {
    public static final int ad_info = 2131165186;

    public static final int beep = 2131165188;

    public static final int test_encode = 2131165189;
  }

  public static final class string {
    public static final int about = 2131493193;

    public static final int data_empty_comment = 2131493194;

    public static final int data_fail_comment = 2131493195;

    public static final int dia_edi_text_hint = 2131493196;

    public static final int initial_pswd = 2131493197;

    public static final int lang = 2131493198;

    public static final int lib_app_name = 2131493199;

    public static final int lib_txt_download_fail = 2131493200;

    public static final int load_fail = 2131493201;

    public static final int no_camera_found = 2131493202;

    public static final int notification_on_downloading = 2131493203;

    public static final int on_loading = 2131493208;

    public static final int txt_24_info = 2131492904;

    public static final int txt_6c_info = 2131492905;

    public static final int txt_about = 2131492906;

    public static final int txt_about_app = 2131492907;

    public static final int txt_alert = 2131493209;

    public static final int txt_all = 2131492909;

    public static final int txt_apk = 2131492911;

    public static final int txt_app_launcher = 2131493210;

    public static final int txt_app_transfer = 2131493320;

    public static final int txt_audeo = 2131492914;

    public static final int txt_cancel = 2131493211;

    public static final int txt_charge = 2131492920;

    public static final int txt_choose_file_adv_lib = 2131493322;

    public static final int txt_choose_file_lib = 2131493323;

    public static final int txt_choose_up = 2131493212;

    public static final int txt_clpv = 2131493213;

    public static final int txt_clpv_info = 2131493214;

    public static final int txt_down_loading_now = 2131492975;

    public static final int txt_download = 2131492976;

    public static final int txt_download_done = 2131493217;

    public static final int txt_download_fail = 2131493218;

    public static final int txt_download_progress = 2131493219;

    public static final int txt_downloading = 2131493220;

    public static final int txt_dont_inform_me = 2131493216;

    public static final int txt_edit_override = 2131493221;

    public static final int txt_edit_picture_cut = 2131492980;

    public static final int txt_edit_picture_done = 2131492981;

    public static final int txt_edit_picture_rotate = 2131492983;

    public static final int txt_edit_save_new = 2131493222;

    public static final int txt_edit_save_qure = 2131493223;

    public static final int txt_file = 2131492997;

    public static final int txt_file_name = 2131493224;

    public static final int txt_file_path = 2131493225;

    public static final int txt_file_size = 2131493226;

    public static final int txt_foler = 2131493010;

    public static final int txt_free = 2131493011;

    public static final int txt_game24 = 2131493012;

    public static final int txt_game6c = 2131493013;

    public static final int txt_gift = 2131493015;

    public static final int txt_go_select_lib = 2131493343;

    public static final int txt_help_loading = 2131493034;

    public static final int txt_img = 2131493039;

    public static final int txt_keyboard_clean = 2131493227;

    public static final int txt_keyboard_dele = 2131493228;

    public static final int txt_launcher_info = 2131493229;

    public static final int txt_mm_info = 2131493057;

    public static final int txt_net_disconnected = 2131493063;

    public static final int txt_no = 2131493231;

    public static final int txt_not_remind = 2131493232;

    public static final int txt_notification = 2131493233;

    public static final int txt_notification_token = 2131493072;

    public static final int txt_ok = 2131493234;

    public static final int txt_other = 2131493077;

    public static final int txt_piceditor = 2131493084;

    public static final int txt_private = 2131493088;

    public static final int txt_promoted_circle = 2131493090;

    public static final int txt_pv_info = 2131493095;

    public static final int txt_safegd = 2131493115;

    public static final int txt_save_edit_picture_bitmap_not_exist = 2131493116;

    public static final int txt_save_edit_picture_save_erro = 2131493117;

    public static final int txt_save_edit_picture_sdcard_not_available = 2131493118;

    public static final int txt_the_end = 2131493236;

    public static final int txt_title_douno = 2131493237;

    public static final int txt_transfer_info = 2131493383;

    public static final int txt_update = 2131493152;

    public static final int txt_upgrade_fail = 2131493238;

    public static final int txt_upgrade_latest_fail = 2131493239;

    public static final int txt_video = 2131493154;

    public static final int txt_view_web_site = 2131493240;

    public static final int txt_web_introduce_lib = 2131493392;

    public static final int url_cl_transfer = 2131493393;

    public static final int warn_carl_media_version_low_lib = 2131493394;

    public static final int warn_file_not_exist = 2131493241;

    public static final int warn_install_file_selector_lib = 2131493399;

    public static final int sps_cl_center_server_ip = 2131493258;

    public static final int sps_cl_center_server_pt = 2131493259;

    public static final int sps_last_update_check_date = 2131493278;

    public static final int sps_offers_data_version = 2131493284;

    public static final int msg_default_format = 2131493247;

    public static final int msg_default_meta = 2131493248;

    public static final int msg_default_status = 2131493249;

    public static final int msg_default_time = 2131493250;

    public static final int msg_default_type = 2131493251;

    public static final int app_name = 2131492864;
  }

  public static final class style {
    public static final int AppTheme = 2131296257;

    public static final int ResultButton = 2131296258;

    public static final int dia_load = 2131296260;

    public static final int dia_paint = 2131296261;

    public static final int fill_lay = 2131296262;

    public static final int fill_over = 2131296263;

    public static final int overlay_dia_theme = 2131296264;

    public static final int text_app = 2131296265;

    public static final int wrap_lay = 2131296266;
  }

  public static final class styleable {
    public static final int[] CLContainer = {
        0x7f010000, 0x7f010004, 0x7f010005, 0x7f010006
    };

    public static final int CLContainer_gap = 1;

    public static final int CLContainer_gravity = 0;

    public static final int CLContainer_orientation = 2;

    public static final int CLContainer_touchable = 3;

    public static final int[] CLLinearGridView = {
        0x7f010007, 0x7f010008
    };

    public static final int CLLinearGridView_cols = 0;

    public static final int CLLinearGridView_lingravity = 1;

    public static final int[] MagicTextView = {
        0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
        0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
        0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
        0x7f010015, 0x7f010016, 0x7f010017
    };

    public static final int MagicTextView_foreground = 9;

    public static final int MagicTextView_innerShadowColor = 0;

    public static final int MagicTextView_innerShadowDx = 2;

    public static final int MagicTextView_innerShadowDy = 3;

    public static final int MagicTextView_innerShadowRadius = 1;

    public static final int MagicTextView_outerShadowColor = 4;

    public static final int MagicTextView_outerShadowDx = 6;

    public static final int MagicTextView_outerShadowDy = 7;

    public static final int MagicTextView_outerShadowRadius = 5;

    public static final int MagicTextView_strokeColor = 13;

    public static final int MagicTextView_strokeJoinStyle = 14;

    public static final int MagicTextView_strokeMiter = 12;

    public static final int MagicTextView_strokeWidth = 11;

    public static final int MagicTextView_typeface = 8;

    public static final int MagicTextView_viewBackground = 10;

    public static final int[] RecyclerView = {
        0x010100c4, 0x010100f1, 0x7f010018, 0x7f010019, 0x7f01001a,
        0x7f01001b
    };

    public static final int RecyclerView_android_descendantFocusability = 1;

    public static final int RecyclerView_android_orientation = 0;

    public static final int RecyclerView_layoutManager = 2;

    public static final int RecyclerView_reverseLayout = 4;

    public static final int RecyclerView_spanCount = 3;

    public static final int RecyclerView_stackFromEnd = 5;

    public static final int[] SharedPItem = {
        0x7f010003, 0x7f01001c
    };

    public static final int SharedPItem_shared_p_name = 1;

    public static final int SharedPItem_title = 0;

    public static final int[] SwitchButton = {
        0x7f01001d, 0x7f01001e, 0x7f01001f
    };

    public static final int SwitchButton_text_false = 0;

    public static final int SwitchButton_text_size = 2;

    public static final int SwitchButton_text_true = 1;

    public static final int[] VScroller = {
        0x7f010001, 0x7f010002, 0x7f010020, 0x7f010021,
        0x7f010022
    };

    public static final int VScroller_exPart = 4;

    public static final int VScroller_orentation = 2;

    public static final int VScroller_textColor = 0;

    public static final int VScroller_textGap = 3;

    public static final int VScroller_textSize = 1;

    public static final int[] cl_cards_view = {
        0x7f010000
    };

    public static final int cl_cards_view_gravity = 0;

    public static final int[] cl_radio_group = {
        0x7f010001, 0x7f010002, 0x7f010023, 0x7f010024
    };

    public static final int cl_radio_group_indicator_color = 3;

    public static final int cl_radio_group_radio_array = 2;

    public static final int cl_radio_group_textColor = 0;

    public static final int cl_radio_group_textSize = 1;

    public static final int[] pp_style_pull_refresh = {
        0x7f010025, 0x7f010026
    };

    public static final int pp_style_pull_refresh_colors = 1;

    public static final int pp_style_pull_refresh_type = 0;
  }
}
