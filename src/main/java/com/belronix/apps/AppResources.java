/*
 * Holds integer resource IDs for an Android app, grouped by resource kind into nested classes.
 * Each ID has three parts: the top byte is the package (0x7f here), the next byte is a type fixed
 * per nested class, and the low two bytes count entries. There are no methods here. Each constant
 * is a compile-time int that callers pass to platform APIs such as Resources, setContentView or
 * findViewById, which resolve it to the real colour, text, layout or view. Because the eight
 * nested classes use eight different type bytes, two IDs from different classes cannot be equal
 * even when their low bits match. Since the constants are static final ints, javac copies their
 * values into every class that reads them, so a changed value takes effect only after those
 * classes are recompiled.
 */
package com.belronix.apps;

/**
 * The outer class has no fields of its own and only namespaces the eight nested classes. Callers
 * write an ID as AppResources.layout.toast, or import a nested class, and never need an instance.
 */
public final class AppResources {
	
	/**
	 * color entries all carry type byte 0x0d. These ints are IDs, not ARGB colours. If 0x7f0d0000
	 * were passed straight to a colour setter, it would be read as alpha 0x7f, red 0x0d, green 0,
	 * blue 0. To get the real colour, resolve the ID through Resources or ContextCompat.getColor
	 * first.
	 */
	public final static class color {
		/**
		 * The value 0x7f0d0000 splits into package 0x7f, type 0x0d and entry 0x0000. black is
		 * entry 0, and black_30 and black_80 follow at entries 1 and 2.
		 */
		public static final int black = 0x7f0d0000;
		public static final int  black_30 = 0x7f0d0001;
		public static final int  black_80 = 0x7f0d0002;
		public static final int  cl_fresh_blue = 0x7f0d0003;
		public static final int  cl_light_blue = 0x7f0d0004;
		public static final int cl_orage = 0x7f0d0005;
		/**
		 * colorAccent, colorPrimary and colorPrimaryDark are entries 6, 7 and 8. Comparing one of
		 * them with == against a colour read back from a view compares an ID with ARGB bits, two
		 * unrelated numbers.
		 */
		public static final int colorAccent = 0x7f0d0006;
		public static final int  colorPrimary = 0x7f0d0007;
		public static final int colorPrimaryDark = 0x7f0d0008;
		public static final int drv_ac_title_bg = 0x7f0d0009;
		public static final int  google_blue = 0x7f0d000a;
		public static final int  google_green = 0x7f0d000b;
		public static final int google_red = 0x7f0d000c;
		public static final int google_yellow = 0x7f0d000d;
		public static final int gray = 0x7f0d000e;
		public static final int gray_70 = 0x7f0d000f;
		public static final int item_text = 0x7f0d0010;
		public static final int line_sepa = 0x7f0d0011;
		/**
		 * After lkk at entry 0x0012, the next name, opake, is at 0x0017, so entries 0x0013 to
		 * 0x0016 have no name in this class. Adding an offset to one ID to reach another can land
		 * on such an unnamed entry.
		 */
		public static final int lkk = 0x7f0d0012;
		public static final int opake= 0x7f0d0017;
		public static final int possible_result_points= 0x7f0d0018;
		public static final int red = 0x7f0d0019;
		public static final int result_minor_text = 0x7f0d001a;
		public static final int result_points= 0x7f0d001b;
		public static final int result_text= 0x7f0d001c;
		public static final int result_view= 0x7f0d001d;
		public static final int status_text = 0x7f0d001e;
		public static final int sub_lin_text = 0x7f0d001f;
		/**
		 * transparent is still only an ID. Handed straight to a colour setter, 0x7f0d0020 reads as
		 * alpha 0x7f, red 0x0d, green 0x00 and blue 0x20, which is about half opaque rather than
		 * see-through.
		 */
		public static final int  transparent= 0x7f0d0020;
		/**
		 * viewfinder_frame, viewfinder_laser and viewfinder_mask hold consecutive entries 0x0021
		 * to 0x0023. The id class has a viewfinder_view at 0x7f0e0096, which is a different
		 * resource with its own number.
		 */
		public static final int viewfinder_frame = 0x7f0d0021;
		public static final int viewfinder_laser = 0x7f0d0022;
		public static final int viewfinder_mask = 0x7f0d0023;
		public static final int wt = 0x7f0d0025;
		public static final int wt_30 = 0x7f0d0026;
		public static final int wt_80 = 0x7f0d0027;
		/**
		 * web_grey_text_color is declared last, but its entry 0x0024 lies between viewfinder_mask
		 * (0x0023) and wt (0x0025). The value, not the position of the line, decides which
		 * resource is meant, so reordering these lines changes nothing.
		 */
		public   static final int web_grey_text_color = 0x7f0d0024;
	}
	
	/**
	 * raw entries all carry type byte 0x07. Entry 0x0001 has no name in this class.
	 */
	public static final class raw {
		/**
		 * A raw ID can be passed to Resources.openRawResource, which returns an InputStream over
		 * the bytes of that file. The five names here cover entries 0x0000 to 0x0005.
		 */
		public static final int aaa = 0x7f070000;
		public static final int ad_info  = 0x7f070002;
		public static final int bbb = 0x7f070003;
		public static final int beep  = 0x7f070004;
		/**
		 * test_encode, at 0x0005, is the highest entry here, so the raw IDs in this class run from
		 * 0x7f070000 to 0x7f070005.
		 */
		public static final int test_encode  = 0x7f070005;
	}

	/**
	 * drawable entries all carry type byte 0x02. Names repeat across nested classes, such as
	 * ic_launcher here and in mipmap, but the different type byte makes them different
	 * resources with different IDs.
	 */
	public static final class drawable {
		/**
		 * Entries start at 0x0000, and many numbers in between are skipped. For example,
		 * bg_under_line is 0x0002 and bt_cancel is 0x0005, which leaves 0x0003 and 0x0004 without
		 * a name here.
		 */
		public static final int about_me = 0x7f020000;
		public static final int app_launcher = 0x7f020001;
		public static final int bg_under_line = 0x7f020002;
		/**
		 * Pairs such as bt_cancel (0x0005) and bt_cancel_sl (0x0006) sit on consecutive entries,
		 * as do bt_edit with bt_edit_sl and bt_go_up with bt_go_up_sl. That adjacency comes only
		 * from the numbering; nothing in the code ties a pair together.
		 */
		public static final int bt_cancel = 0x7f020005;
		public static final int bt_cancel_sl = 0x7f020006;
		public static final int bt_edit = 0x7f020007;
		public static final int bt_edit_sl = 0x7f020008;
		public static final int bt_go_up = 0x7f020009;
		public static final int bt_go_up_sl = 0x7f02000a;
		public static final int  bt_no = 0x7f02000b;
		public static final int  bt_no_sl= 0x7f02000c;
		public static final int bt_ok = 0x7f02000d;
		public static final int  bt_ok_sl = 0x7f02000e;
		/**
		 * The bts_ names form a block from 0x000f to 0x0013. The numbering then skips 0x0014 and
		 * 0x0015 before card_divider_line at 0x0016.
		 */
		public static final int  bts_cancel = 0x7f02000f;
		public static final int  bts_edit = 0x7f020010;
		public static final int  bts_go_up = 0x7f020011;
		public static final int  bts_no = 0x7f020012;
		public static final int bts_ok = 0x7f020013;
		public static final int card_divider_line= 0x7f020016;
		public static final int card_short_tank_bg = 0x7f020017;
		public static final int card_short_tank_bg_red = 0x7f020018;
		public static final int carl_media = 0x7f020019;
		public static final int cat_trans = 0x7f02001a;
		public static final int cl_title_text = 0x7f02001f;
		/**
		 * d_shadow jumps from cl_title_text at 0x001f to 0x002c, so the twelve entries 0x0020 to
		 * 0x002b have no name in this class.
		 */
		public static final int d_shadow = 0x7f02002c;
		public static final int date_frame_norm = 0x7f02002f;
		public static final int default_img_thumb= 0x7f020030;
		public static final int dia_btm= 0x7f020033;
		public static final int dia_content_bg= 0x7f020034;
		public static final int dia_ok_1 = 0x7f020035;
		public static final int dia_ok_2 = 0x7f020036;
		public static final int dia_title_bg = 0x7f020037;
		/**
		 * dr_donate_bg (0x0039) follows dia_title_bg at 0x0037, which leaves 0x0038 unnamed.
		 */
		public static final int dr_donate_bg = 0x7f020039;
		/**
		 * This is the highest drawable entry, one above yido_techs (0x00d4), even though it is
		 * declared among the dr_ names.
		 */
		public static final int dr_opake = 0x7f0200d5;
		/**
		 * From dr_rect_bg (0x003a) to dr_topic_bg (0x0047), the dr_ names skip 0x003e, 0x0040 and
		 * 0x0044, so not every number in that range maps to a name here.
		 */
		public static final int dr_rect_bg = 0x7f02003a;
		public static final int dr_rect_green_bg = 0x7f02003b;
		public static final int dr_rnd_rect_light_green = 0x7f02003c;
		public static final int dr_rnd_rect_light_green_sl = 0x7f02003d;
		public static final int dr_roudn_rect_bg = 0x7f02003f;
		public static final int dr_round_blue_bg = 0x7f020041;
		public static final int dr_round_solid_c1 = 0x7f020042;
		public static final int dr_round_solid_c2 = 0x7f020043;
		public static final int dr_sound_card = 0x7f020045;
		public static final int dr_sound_frt= 0x7f020046;
		public static final int dr_topic_bg = 0x7f020047;
		public static final int feed_card_music= 0x7f02004b;
		public static final int  game24 = 0x7f020055;
		public static final int game6c = 0x7f020056;
		public static final int gift_70 = 0x7f020057;
		/**
		 * drawable.ic_launcher is 0x7f020064, while mipmap.ic_launcher is 0x7f03000c.
		 * Qualify the name with the nested class so the intended one is picked.
		 */
		public static final int ic_launcher = 0x7f020064;
		/**
		 * ic_small at 0x006f is eleven above ic_launcher (0x0064), so the ten entries 0x0065 to
		 * 0x006e are unnamed in this class.
		 */
		public static final int ic_small = 0x7f02006f;
		public static final int indicator = 0x7f020076;
		public static final int key_back = 0x7f020081;
		public static final int key_dele = 0x7f020082;
		public static final int lit = 0x7f020086;
		public static final int message_delete = 0x7f02008d;
		public static final int open = 0x7f02008f;
		public static final int oval = 0x7f020090;
		public static final int pic_editor = 0x7f020092;
		public static final int rectangle = 0x7f02009d;
		public static final int rectangle_boarder_red = 0x7f02009e;
		public static final int red_doit = 0x7f02009f;
		public static final int rit = 0x7f0200a1;
		public static final int round_grey = 0x7f0200a2;
		public static final int round_red= 0x7f0200a3;
		public static final int round_white = 0x7f0200a4;
		public static final int safe_guard = 0x7f0200a5;
		public static final int seekbar_style = 0x7f0200a6;
		public static final int sele_indicator_view= 0x7f0200a9;
		public static final int sl_card_submit_bt = 0x7f0200ad;
		public static final int sp_no= 0x7f0200ae;
		public static final int sp_yes= 0x7f0200af;
		/**
		 * switch_off1, switch_off2, switch_on1 and switch_on2 fill 0x00b0 to 0x00b3 in a row.
		 * text_page_bg follows at 0x00b5, skipping 0x00b4.
		 */
		public static final int switch_off1 = 0x7f0200b0;
		public static final int switch_off2 = 0x7f0200b1;
		public static final int switch_on1= 0x7f0200b2;
		public static final int switch_on2= 0x7f0200b3;
		public static final int text_page_bg = 0x7f0200b5;
		public static final int text_pager_bg_3= 0x7f0200b6;
		public static final int text_paper_bg2 = 0x7f0200b7;
		public static final int topic_bg = 0x7f0200be;
		public static final int topic_bg_prs = 0x7f0200bf;
		public static final int tv_bg_blue_red = 0x7f0200c0;
		public static final int tv_bk = 0x7f0200c1;
		public static final int txt_bg_lin= 0x7f0200c2;
		/**
		 * yido_techs at 0x00d4 is the last value in name order. Together with dr_opake at 0x00d5,
		 * the drawable IDs here range from 0x7f020000 to 0x7f0200d5.
		 */
		public static final int yido_techs = 0x7f0200d4;
	}

	/**
	 * dimen entries all carry type byte 0x08. Each value is an ID, not a size. Passing it where
	 * pixels are expected would use a number above two billion. Use Resources.getDimension or
	 * getDimensionPixelSize to get the actual length.
	 */
	public static final class dimen {
		/**
		 * ac_margin_right_style is entry 0x0002 but is declared before activity_horizontal_margin
		 * at 0x0001, and entry 0x0000 has no name. getDimensionPixelSize returns the size already
		 * converted to pixels for the screen density.
		 */
		public static final int  ac_margin_right_style = 0x7f080002;
		/**
		 * Misused as a pixel count, this ID would be 0x7f080001, which is 2,131,230,721. It has to
		 * be resolved through Resources first.
		 */
		public static final int activity_horizontal_margin = 0x7f080001;
		public static final int activity_vertical_margin = 0x7f080003;
		public static final int card_item_adu_ht= 0x7f080004;
		public static final int card_item_adu_pd_le= 0x7f080005;
		public static final int card_item_adu_pd_ri= 0x7f080006;
		public static final int card_item_adu_wd = 0x7f080007;
		public static final int card_item_imges_margin= 0x7f080008;
		public static final int card_text_unknow_type= 0x7f080009;
		public static final int common_img_wd = 0x7f08000a;
		public static final int drawable_padding  = 0x7f08000b;
		public static final int half_padding = 0x7f08000d;
		public static final int image_grid_suggest_wd = 0x7f08000e;
		public static final int image_grid_suggest_wd_max= 0x7f08000f;
		/**
		 * The three item_touch_helper_ entries fill 0x0010 to 0x0012. getDimension returns the
		 * length as an unrounded float, getDimensionPixelOffset truncates it, and
		 * getDimensionPixelSize rounds it and keeps any non-zero size at one pixel or more.
		 */
		public static final int item_touch_helper_max_drag_scroll_per_frame= 0x7f080010;
		public static final int item_touch_helper_swipe_escape_max_velocity= 0x7f080011;
		public static final int item_touch_helper_swipe_escape_velocity= 0x7f080012;
		/**
		 * left_margin at 0x0015 follows item_touch_helper_swipe_escape_velocity at 0x0012, so
		 * 0x0013 and 0x0014 are unnamed. After line_margin (0x0016), the next name,
		 * mark_bg_radius, is at 0x001d.
		 */
		public static final int left_margin = 0x7f080015;
		public static final int line_margin = 0x7f080016;
		public static final int mark_bg_radius= 0x7f08001d;
		public static final int qygrid_img_ht = 0x7f08001f;
		public static final int qygrid_img_wd = 0x7f080020;
		public static final int qygrid_padding  = 0x7f080021;
		public static final int small_icon_ht= 0x7f080022;
		public static final int small_icon_wd = 0x7f080023;
		public static final int standard_padding= 0x7f080024;
		public static final int thumb_wd = 0x7f080025;
		public static final int top_title_bar_ht = 0x7f080026;
		/**
		 * valid_pic_wd, at 0x0027, is the highest dimen entry, so the dimen IDs here end at
		 * 0x7f080027, and entries 0x000c, 0x001e and others in that span are unnamed.
		 */
		public static final int valid_pic_wd  = 0x7f080027;
	}

	/**
	 * mipmap entries all carry type byte 0x03, so its names never collide by value with
	 * drawable (0x02), even where the names match.
	 */
	public static final class mipmap {
		/**
		 * The 22 mipmap names fill entries 0x0000 to 0x0015 with no gap. This is the only nested
		 * class here whose numbering is unbroken, and its highest value is user_header_dft at
		 * 0x7f030015.
		 */
		public   static final int bt_round_no = 0x7f030000;
		public   static final int bt_round_yes = 0x7f030001;
		public   static final int btn_add = 0x7f030002;
		public   static final int card_flow_add = 0x7f030003;
		public   static final int card_header_red= 0x7f030004;
		public   static final int card_herder_blue= 0x7f030005;
		public   static final int default_thumb = 0x7f030006;
		public   static final int feed_music_play  = 0x7f030007;
		public   static final int feed_music_stop= 0x7f030008;
		/**
		 * ic_bad (0x0009) and ic_good (0x000a) are mipmap IDs. Passing one to
		 * ImageView.setImageResource makes the platform load that mipmap for the current screen
		 * density.
		 */
		public   static final int ic_bad = 0x7f030009;
		public   static final int ic_good = 0x7f03000a;
		public   static final int ic_land = 0x7f03000b;
		/**
		 * This is a different ID from drawable.ic_launcher; see the type byte.
		 */
		public   static final int ic_launcher = 0x7f03000c;
		public   static final int ic_play = 0x7f03000d;
		public   static final int ic_stop_round= 0x7f03000e;
		public   static final int ic_user_unknow = 0x7f03000f;
		public   static final int prg_bar_bg= 0x7f030010;
		public   static final int prg_bar_frt  = 0x7f030011;
		public   static final int resolution_alert = 0x7f030012;
		public   static final int super_man= 0x7f030013;
		public   static final int thumb_qr= 0x7f030014;
		public   static final int user_header_dft = 0x7f030015;
	}

	/**
	 * id entries all carry type byte 0x0e. An ID is a plain int with no link to any one layout, so
	 * the same value can be assigned to views in several layouts. A lookup such as findViewById
	 * only searches the hierarchy it is called on. Names like line_sepa and result_view also exist
	 * in color. Those are separate resources, because the type byte differs.
	 */
	public static final class id {
		/**
		 * Names may begin with an underscore, as these fourteen do, covering 0x0000 to 0x000d.
		 * Entry 0x000e is then unnamed, and ac_topic_1 starts at 0x000f.
		 */
		public static final int  _d_main_upfolder = 0x7f0e0000;
		public static final int _ic_menu_revert = 0x7f0e0001;
		public static final int _past_file = 0x7f0e0002;
		public static final int _txt_coding = 0x7f0e0003;
		public static final int _txt_copy_files= 0x7f0e0004;
		public static final int _txt_cut_files  = 0x7f0e0005;
		public static final int _txt_dele = 0x7f0e0006;
		public static final int _txt_file_detail = 0x7f0e0007;
		public static final int _txt_main_share = 0x7f0e0008;
		public static final int _txt_remote_download  = 0x7f0e0009;
		public static final int _txt_rename_files = 0x7f0e000a;
		public static final int _txt_select_all_un = 0x7f0e000b;
		public static final int _txt_uncoding = 0x7f0e000c;
		public static final int _txt_upload = 0x7f0e000d;
		/**
		 * The two ac_detail_ names are declared next to each other but are far apart in value, at
		 * 0x0069 and 0x0150. Adjacent lines here say nothing about adjacent numbers.
		 */
		public static final int ac_detail_my_created_groups_tank = 0x7f0e0069;
		public static final int ac_detail_my_join_groups = 0x7f0e0150;
		/**
		 * ac_topic_1 to ac_topic_9 take consecutive entries 0x000f to 0x0017. Because they are
		 * compile-time constants, all nine can serve as case labels in one switch on a view's
		 * getId().
		 */
		public static final int ac_topic_1 = 0x7f0e000f;
		public static final int  ac_topic_2 = 0x7f0e0010;
		public static final int  ac_topic_3 = 0x7f0e0011;
		public static final int  ac_topic_4 = 0x7f0e0012;
		public static final int  ac_topic_5 = 0x7f0e0013;
		public static final int  ac_topic_6 = 0x7f0e0014;
		public static final int ac_topic_7  = 0x7f0e0015;
		public static final int ac_topic_8   = 0x7f0e0016;
		public static final int ac_topic_9  = 0x7f0e0017;
		/**
		 * The app_ ids from app_launcher (0x0148) to app_about (0x014f) form one unbroken run of
		 * eight. Within it, app_6c is 0x014c and app_24 is 0x014d, so name order and value order
		 * differ.
		 */
		public static final int  app_24 = 0x7f0e014d;
		public static final int  app_6c = 0x7f0e014c;
		public static final int  app_about = 0x7f0e014f;
		public static final int  app_card_cnt = 0x7f0e008b;
		public static final int app_card_dn = 0x7f0e0089;
		public static final int app_card_imv = 0x7f0e0087;
		public static final int app_card_title = 0x7f0e0088;
		public static final int app_card_web = 0x7f0e008a;
		public static final int  app_clpv = 0x7f0e014a;
		public static final int app_detail_download = 0x7f0e0050;
		public static final int app_detail_edit = 0x7f0e004b;
		public static final int app_detail_grid_sepa = 0x7f0e0053;
		public static final int app_detail_grids = 0x7f0e0054;
		public static final int app_detail_name = 0x7f0e004a;
		public static final int app_detail_update = 0x7f0e0051;
		public static final int app_edit_delete = 0x7f0e0162;
		/**
		 * drawable also has an app_launcher, at 0x7f020001. The two share a name but are distinct
		 * IDs.
		 */
		public static final int app_launcher = 0x7f0e0148;
		public static final int  app_mm = 0x7f0e014b;
		public static final int app_new_line_sepa = 0x7f0e015f;
		public static final int app_pv = 0x7f0e014e;
		public static final int app_transfer = 0x7f0e0149;
		public static final int  apps_flow_sepa = 0x7f0e0059;
		public static final int apps_flow_top = 0x7f0e0055;
		public static final int apps_flow_top_title = 0x7f0e0056;
		public static final int auto_focus = 0x7f0e001c;
		/**
		 * barcode_image_view through status_view fill 0x009f to 0x00a8 with no gap. The run is
		 * barcode_image_view, then format_, type_, time_, meta_text_view_label, meta_, contents_,
		 * contents_supplement_, result_button_ and status_, directly after result_view at 0x009e.
		 */
		public static final int barcode_image_view = 0x7f0e009f;
		public static final int bevel = 0x7f0e0040;
		public static final int bottom = 0x7f0e003d;
		public static final int bt = 0x7f0e0036;
		public static final int btnCancel= 0x7f0e0097;
		public static final int cancel_toast= 0x7f0e0197;
		public static final int center = 0x7f0e003e;
		public static final int circles = 0x7f0e0045;
		public static final int comments_flow_input_bar_sepa = 0x7f0e0062;
		public static final int comments_flow_sepa = 0x7f0e005f;
		public static final int comments_flow_top = 0x7f0e005c;
		public static final int contents_supplement_text_view = 0x7f0e00a6;
		public static final int contents_text_view = 0x7f0e00a5;
		/**
		 * decode, decode_failed and decode_succeeded take 0x0023 to 0x0025, and encode_failed and
		 * encode_succeeded take 0x0027 and 0x0028. As distinct compile-time constants, they can
		 * share one switch as case labels.
		 */
		public static final int decode = 0x7f0e0023;
		public static final int decode_failed  = 0x7f0e0024;
		public static final int decode_succeeded = 0x7f0e0025;
		/**
		 * dia through dia_bt_no fill 0x0152 to 0x0157, and dia_check_box follows at 0x0158.
		 * dia_prg_progressing is at 0x00cb, so a shared prefix does not mark a numeric range.
		 */
		public static final int dia = 0x7f0e0152;
		public static final int dia_bt_no = 0x7f0e0157;
		public static final int dia_bt_ok = 0x7f0e0156;
		public static final int dia_bts= 0x7f0e0155;
		public static final int dia_check_box= 0x7f0e0158;
		public static final int dia_content= 0x7f0e0154;
		public static final int dia_prg_progressing= 0x7f0e00cb;
		public static final int dia_title  = 0x7f0e0153;
		public static final int dig_prg_txt= 0x7f0e00cc;
		public static final int douno_content = 0x7f0e00ef;
		public static final int drawer_ac_container  = 0x7f0e0026;
		public static final int edit_cut  = 0x7f0e0083;
		public static final int edit_done  = 0x7f0e0082;
		public static final int edit_panel  = 0x7f0e0081;
		public static final int edit_rotate = 0x7f0e0084;
		public static final int encode_failed = 0x7f0e0027;
		public static final int encode_succeeded = 0x7f0e0028;
		public static final int file_itm_name = 0x7f0e00e0;
		public static final int folder_ok = 0x7f0e01b4;
		public static final int folder_up = 0x7f0e00e4;
		public static final int footer= 0x7f0e00fc;
		public static final int format_text_view = 0x7f0e00a0;
		public static final int help_alert= 0x7f0e01a6;
		public static final int help_web_view = 0x7f0e01a5;
		public static final int horiz = 0x7f0e0043;
		public static final int horizontal  = 0x7f0e003b;
		public static final int input_bar_data_box = 0x7f0e00fa;
		/**
		 * input_bar_submit_btn (0x00f9) and input_bar_data_box (0x00fa) follow
		 * comment_submit_reply at 0x00f8. footer comes at 0x00fc, which leaves 0x00fb unnamed.
		 */
		public static final int input_bar_submit_btn = 0x7f0e00f9;
		public static final int item_touch_helper_previous_elevation = 0x7f0e002a;
		public static final int launch_product_query = 0x7f0e002b;
		public static final int le  = 0x7f0e0037;
		public static final int line_sepa  = 0x7f0e0167;
		public static final int material = 0x7f0e0046;
		public static final int md = 0x7f0e0038;
		public static final int meta_text_view  = 0x7f0e00a4;
		public static final int meta_text_view_label  = 0x7f0e00a3;
		public static final int miter = 0x7f0e0041;
		public static final int msg_ac_list = 0x7f0e0140;
		public static final int my_userinfo_edit_user= 0x7f0e0151;
		public static final int new_app_desc_info= 0x7f0e0160;
		public static final int new_app_edit_text  = 0x7f0e015a;
		public static final int new_app_edit_text_done  = 0x7f0e0159;
		public static final int new_app_icon  = 0x7f0e0163;
		public   static final int new_app_imgs  = 0x7f0e0161;
		public static final int new_app_pkg = 0x7f0e0164;
		public static final int new_app_sub_add_desc= 0x7f0e015c;
		public static final int new_app_sub_add_pics= 0x7f0e015b;
		public static final int new_app_sub_add_update= 0x7f0e015d;
		/**
		 * new_app_title and new_app_title_divider are 0x0092 and 0x0093, while all other new_app_
		 * ids lie between 0x0159 and 0x0166.
		 */
		public static final int new_app_title = 0x7f0e0092;
		public static final int new_app_title_divider= 0x7f0e0093;
		public static final int new_app_update_info= 0x7f0e015e;
		public static final int new_app_version_info= 0x7f0e0166;
		public static final int new_app_version_title  = 0x7f0e0165;
		public static final int new_card_audio_press= 0x7f0e0085;
		public static final int new_card_audio_progress= 0x7f0e0086;
		/**
		 * The notify_ ids occupy 0x0141 to 0x0147 without a gap. notify_cc_play_stop (0x0146) is
		 * declared after notify_cc_play_next (0x0147) because declaration order here follows the
		 * names, not the values.
		 */
		public static final int notify_cc_play_last= 0x7f0e0145;
		public static final int notify_cc_play_next  = 0x7f0e0147;
		public static final int notify_cc_play_stop= 0x7f0e0146;
		public static final int notify_cc_serial_play  = 0x7f0e0144;
		public static final int notify_parent  = 0x7f0e0142;
		public static final int notify_playing_dr_ic= 0x7f0e0141;
		public static final int notify_playing_name= 0x7f0e0143;
		public static final int paper_ac_list = 0x7f0e006d;
		public static final int paper_ac_loading_rs= 0x7f0e006c;
		public static final int preview_view  = 0x7f0e0095;
		public static final int pswd_input_msg= 0x7f0e0178;
		public static final int qz_info_circle_name = 0x7f0e017b;
		public static final int qz_info_desc= 0x7f0e0183;
		public static final int qz_info_desc_container= 0x7f0e0182;
		public static final int qz_info_edit  = 0x7f0e017c;
		public static final int qz_info_icon  = 0x7f0e017f;
		public static final int qz_info_img_display_rect= 0x7f0e017e;
		public static final int qz_info_qrcode= 0x7f0e0184;
		public static final int qz_info_show_qrcode= 0x7f0e0180;
		public static final int qz_info_show_thumb= 0x7f0e0181;
		/**
		 * The eleven qz_info_ ids fill 0x017a to 0x0184 with one per entry. qz_info_sepa (0x017d)
		 * is declared last of them even though its value is in the middle.
		 */
		public static final int qz_info_sepa = 0x7f0e017d;
		public static final int qz_info_top = 0x7f0e017a;
		public static final int quit = 0x7f0e002e;
		public static final int refresh_latest_pic_grid = 0x7f0e002f;
		public static final int restart_preview = 0x7f0e0030;
		public static final int result_button_view = 0x7f0e00a7;
		public static final int result_view  = 0x7f0e009e;
		public static final int return_scan_result = 0x7f0e0031;
		public static final int ri = 0x7f0e0039;
		public static final int ring = 0x7f0e0047;
		public static final int rlytMain= 0x7f0e0094;
		public static final int round = 0x7f0e0042;
		public static final int search_book_contents_failed  = 0x7f0e0032;
		public static final int search_book_contents_succeeded  = 0x7f0e0033;
		/**
		 * setting_pswd is 0x0179, away from setting_uname (0x019e), setting_pswd_former (0x019f)
		 * and setting_pswd_new (0x01a0), which form their own run.
		 */
		public static final int setting_pswd  = 0x7f0e0179;
		public static final int setting_pswd_former  = 0x7f0e019f;
		public static final int setting_pswd_new  = 0x7f0e01a0;
		public static final int setting_uname  = 0x7f0e019e;
		public static final int status_view = 0x7f0e00a8;
		public static final int text_view = 0x7f0e0198;
		public static final int time_text_view = 0x7f0e00a2;
		public static final int title_ac_action = 0x7f0e0195;
		public static final int title_ac_title = 0x7f0e0196;
		public static final int title_bar_name  = 0x7f0e013f;
		public static final int top = 0x7f0e003f;
		public static final int top_title_container=  0x7f0e0091;
		public static final int topic_card_cmd_container  = 0x7f0e0075;
		public static final int topic_card_dele  = 0x7f0e0169;
		public static final int topic_card_imgs= 0x7f0e016a;
		public static final int topic_card_manager_delete  = 0x7f0e01a1;
		public static final int topic_card_manager_ok  = 0x7f0e01a2;
		public static final int topic_card_music= 0x7f0e0079;
		public static final int topic_card_new_text= 0x7f0e0074;
		public static final int topic_card_photo= 0x7f0e0077;
		public static final int topic_card_sound= 0x7f0e0078;
		public static final int topic_card_submit= 0x7f0e0168;
		public static final int topic_card_take_photo = 0x7f0e0076;
		public static final int topic_card_taken_ph_disp  = 0x7f0e016b;
		public static final int topic_flow_icon= 0x7f0e007a;
		public static final int tp = 0x7f0e003a;
		public static final int type_text_view = 0x7f0e00a1;
		/**
		 * The user_ac_ ids fall into two runs, 0x0063 to 0x006b and 0x007c to 0x0080.
		 * ac_detail_my_created_groups_tank takes 0x0069 inside the first run.
		 */
		public static final int user_ac_desc = 0x7f0e0066;
		public static final int user_ac_edit_submit = 0x7f0e007d;
		public static final int user_ac_header  = 0x7f0e0064;
		public static final int user_ac_login  = 0x7f0e0080;
		public static final int user_ac_my_created_groups_title = 0x7f0e0068;
		public static final int user_ac_my_joinded_groups_title = 0x7f0e006b;
		public static final int user_ac_name= 0x7f0e0065;
		public static final int user_ac_pswd  = 0x7f0e007f;
		public static final int user_ac_title  = 0x7f0e007c;
		public static final int user_ac_top = 0x7f0e0063;
		public static final int user_ac_top_sepa = 0x7f0e0067;
		public static final int user_ac_top_sepa_3  = 0x7f0e006a;
		public static final int user_ac_user_container  = 0x7f0e007e;
		/**
		 * View.setTag(int, Object) throws IllegalArgumentException when the top byte of the key is
		 * 0 or 1. A value with package byte 0x7f, like 0x7f0e0034, passes that check, while a
		 * small hand-made int would not.
		 */
		public static final int view_holder_tag_id = 0x7f0e0034;
		public static final int view_tag_event  = 0x7f0e0035;
		public static final int viewfinder_view = 0x7f0e0096;
		public static final int vert  = 0x7f0e0044;
		public static final int vertical  = 0x7f0e003c;
		public static final int warning_dia_check  = 0x7f0e00f0;
		public static final int water_drop  = 0x7f0e0048;
		/**
		 * From apps_flow_list onward, the declarations start again in name order, separate from
		 * the block above. Even so, apps_flow_top and apps_flow_top_title (0x0055, 0x0056) and
		 * these five form one run up to 0x005b; apps_flow_top_name at 0x007b lies outside it.
		 */
		public static final int apps_flow_list = 0x7f0e005b;
		public static final int apps_flow_refresh = 0x7f0e005a;
		public static final int apps_flow_top_add = 0x7f0e0058;
		public static final int apps_flow_top_name= 0x7f0e007b;
		public static final int apps_flow_total_number= 0x7f0e0057;
		public static final int card_item_audio= 0x7f0e001d;
		public static final int card_item_desc  = 0x7f0e00b1;
		public static final int card_item_photoes= 0x7f0e001e;
		public static final int card_item_short_sub_cc= 0x7f0e00b0;
		public static final int card_item_user_avator  = 0x7f0e00b2;
		public static final int card_mark_rb= 0x7f0e00ad;
		public static final int card_mark_rt= 0x7f0e00ac;
		public static final int card_meta  = 0x7f0e00ab;
		public static final int card_poster  = 0x7f0e00a9;
		public static final int card_search_acton= 0x7f0e00ae;
		public static final int card_search_text= 0x7f0e00af;
		public static final int card_time= 0x7f0e01a3;
		public static final int card_title  = 0x7f0e00aa;
		/**
		 * cmd_topic_adp_play_audio, cmd_topic_adp_post_refresh and cmd_topic_adp_show_fail_tost
		 * take 0x0020 to 0x0022, just below decode at 0x0023.
		 */
		public static final int cmd_topic_adp_play_audio = 0x7f0e0020;
		public static final int cmd_topic_adp_post_refresh  = 0x7f0e0021;
		public static final int cmd_topic_adp_show_fail_tost  = 0x7f0e0022;
		public static final int comment_item_data  = 0x7f0e00ca;
		public static final int comment_item_reply_info  = 0x7f0e00c9;
		public static final int comment_item_user_name  = 0x7f0e00c8;
		public static final int comment_item_user_time  = 0x7f0e00c7;
		public static final int comment_submit_reply  = 0x7f0e00f8;
		public static final int comments_flow_list = 0x7f0e0060;
		public static final int comments_flow_total = 0x7f0e005e;
		/**
		 * Names beginning comments_flow_ and commnets_flow_ share one unbroken run from 0x005c to
		 * 0x0062. commnets_flow_top_name (0x005d) and commnets_flow_input_bar (0x0061) sit among
		 * the comments_flow_ entries.
		 */
		public static final int commnets_flow_input_bar = 0x7f0e0061;
		public static final int commnets_flow_top_name  = 0x7f0e005d;
		public static final int flow_item_action  = 0x7f0e0090;
		public static final int flow_item_app_icon = 0x7f0e004c;
		public static final int flow_item_bad = 0x7f0e008e;
		public static final int  flow_item_comments = 0x7f0e00b3;
		public static final int  flow_item_desc = 0x7f0e0052;
		public static final int  flow_item_good = 0x7f0e008f;
		public static final int  flow_item_name = 0x7f0e008c;
		public static final int flow_item_pkg  = 0x7f0e004d;
		public static final int flow_item_prgress = 0x7f0e008d;
		public static final int flow_item_user_name= 0x7f0e01a4;
		public static final int flow_item_version_info  = 0x7f0e004f;
		/**
		 * The flow_item_ ids are scattered from 0x004c up to flow_item_user_name at 0x01a4. A
		 * lookup by any of them finds a view only in a hierarchy that declares it.
		 */
		public static final int flow_item_version_title = 0x7f0e004e;
	}

	/**
	 * layout entries all carry type byte 0x04. They are IDs to pass to setContentView or
	 * LayoutInflater.inflate, not view objects. Entry 0x0000 has no name here.
	 */
	public final static class layout {
		/**
		 * ac_apps_detail is entry 0x0001. LayoutInflater.inflate(id, parent, false) builds the
		 * views without attaching them to parent, while passing true attaches them at once.
		 */
		public   static final int  ac_apps_detail = 0x7f040001;
		public   static final int  ac_apps_flow = 0x7f040002;
		public   static final int  ac_commnets_flow = 0x7f040003;
		public   static final int ac_detail_info = 0x7f040004;
		public   static final int ac_new_app_add = 0x7f040005;
		public   static final int  ac_paper_main = 0x7f040006;
		/**
		 * Entry 0x0007 is skipped between ac_paper_main (0x0006) and ac_topic_card_add_new
		 * (0x0008).
		 */
		public   static final int ac_topic_card_add_new = 0x7f040008;
		public   static final int  ac_topic_flow = 0x7f040009;
		public   static final int  ac_user_info = 0x7f04000a;
		public   static final int activity_edit_picture= 0x7f04000b;
		public   static final int  activity_main = 0x7f04000c;
		public   static final int  add_card_audio = 0x7f04000d;
		public   static final int  adv_cards = 0x7f04000e;
		public   static final int  app_flow_item = 0x7f04000f;
		public   static final int  app_new_title = 0x7f040010;
		public   static final int  barcode_scan  = 0x7f040011;
		/**
		 * capture at 0x0013 follows barcode_scan at 0x0011, which leaves 0x0012 unnamed.
		 */
		public   static final int  capture = 0x7f040013;
		/**
		 * card_200_1 through card_4_1 take 0x0014 to 0x001a in a row. Each _lite layout is its own
		 * entry, one above the layout of the same base name.
		 */
		public   static final int card_200_1 = 0x7f040014;
		public   static final int card_200_1_lite= 0x7f040015;
		public   static final int card_200_2= 0x7f040016;
		public   static final int card_200_2_lite  = 0x7f040017;
		public   static final int card_201_1 = 0x7f040018;
		public   static final int card_201_1_lite  = 0x7f040019;
		public   static final int card_4_1  = 0x7f04001a;
		public   static final int card_content_list= 0x7f04001b;
		public   static final int card_erro_banner= 0x7f04001c;
		public   static final int card_search_bar  = 0x7f04001d;
		public   static final int card_short_cc  = 0x7f04001e;
		/**
		 * commnets_item_view at 0x0022 follows card_short_cc at 0x001e, so entries 0x001f to
		 * 0x0021 are unnamed here.
		 */
		public   static final int commnets_item_view  = 0x7f040022;
		public   static final int dia_progress_content= 0x7f040023;
		public   static final int file_item  = 0x7f040028;
		public   static final int help_info = 0x7f04002e;
		public   static final int indicator_view= 0x7f040030;
		public   static final int input_bar  = 0x7f040031;
		public   static final int item_footer  = 0x7f040033;
		public   static final int main_ac_slot_item  = 0x7f04003b;
		public   static final int msg_info_ac  = 0x7f040043;
		public   static final int music_play_stop_lay= 0x7f040044;
		public   static final int my_banner_bar = 0x7f040045;
		public   static final int my_user_sub_lay= 0x7f040046;
		public   static final int my_userinfo_title  = 0x7f040047;
		public   static final int my_userinfo_top= 0x7f040048;
		public   static final int mydia= 0x7f040049;
		public   static final int mydia_with_checkbox  = 0x7f04004a;
		public   static final int new_app_edit_text= 0x7f04004b;
		public   static final int new_app_sub_window= 0x7f04004c;
		public   static final int new_app_top= 0x7f04004d;
		public   static final int new_card_title= 0x7f04004e;
		public   static final int new_topic_card_sub  = 0x7f04004f;
		public   static final int pswd_input  = 0x7f040055;
		public   static final int qz_info_ac_main  = 0x7f040057;
		public   static final int test_txt_view= 0x7f04005e;
		public   static final int title_ac_title_lay= 0x7f04005f;
		public   static final int toast  = 0x7f040060;
		public   static final int uname_pswd_input= 0x7f040063;
		public   static final int user_ac_edit_pswd_change= 0x7f040064;
		public   static final int view_card_cc  = 0x7f040065;
		/**
		 * web_ac, at 0x0066, is the highest layout entry, so the layout IDs here run from
		 * 0x7f040001 to 0x7f040066.
		 */
		public   static final int web_ac  = 0x7f040066;
	}

	/**
	 * string entries all carry type byte 0x0c.
	 */
	public final static class string {
		/**
		 * about is entry 0x0149, while app_name is 0x0000. Entries 0x0001 to 0x0027 have no name
		 * in this class, and the next named entry is txt_24_info at 0x0028.
		 */
		public   static final int  about = 0x7f0c0149;
		/**
		 * getString with a string ID returns the text for the current locale. If that text holds
		 * format specifiers, getString(int, Object...) fills them through String.format.
		 */
		public   static final int app_name = 0x7f0c0000;
		public   static final int  card_search_hint = 0x7f0c017a;
		public   static final int  data_empty_comment = 0x7f0c014a;
		public   static final int  data_fail_comment = 0x7f0c014b;
		public   static final int dia_edi_text_hint  = 0x7f0c014c;
		public   static final int  er_data_parse_fail = 0x7f0c017b;
		public   static final int  initial_pswd = 0x7f0c014d;
		public   static final int  land_fail = 0x7f0c017c;
		public   static final int  land_fail_pswd = 0x7f0c017d;
		public   static final int  land_success = 0x7f0c017e;
		public   static final int  lang = 0x7f0c014e;
		public   static final int lib_app_name  = 0x7f0c014f;
		public   static final int lib_txt_download_fail = 0x7f0c0150;
		public   static final int  load_fail = 0x7f0c0151;
		public   static final int  msg_default_format = 0x7f0c017f;
		public   static final int msg_default_meta  = 0x7f0c0180;
		public   static final int msg_default_status  = 0x7f0c0181;
		public   static final int  msg_default_time = 0x7f0c0182;
		public   static final int msg_default_type= 0x7f0c0183;
		public   static final int no_camera_found = 0x7f0c0152;
		public   static final int  notification_on_downloading  = 0x7f0c0153;
		public   static final int notify_play_last= 0x7f0c0154;
		public   static final int notify_play_next  = 0x7f0c0155;
		public   static final int notify_play_serail  = 0x7f0c0156;
		public   static final int notify_play_stop  = 0x7f0c0157;
		public   static final int on_loading= 0x7f0c0158;
		public   static final int  permission_audio = 0x7f0c0184;
		public   static final int  permission_camera = 0x7f0c0185;
		public   static final int  pick_file_fail = 0x7f0c0186;
		public   static final int  registered_user_info = 0x7f0c0187;
		public   static final int  sp_promoted_card_time_key  = 0x7f0c0188;
		/**
		 * The sps_ names take scattered entries from 0x018a to 0x01ac. Each is only an int until
		 * getString reads the text it stands for.
		 */
		public   static final int  sps_cl_center_server_ip = 0x7f0c018a;
		public   static final int sps_cl_center_server_pt= 0x7f0c018b;
		public   static final int sps_is_ad_rmvd = 0x7f0c019a;
		public   static final int sps_is_cn_confined= 0x7f0c019b;
		public   static final int sps_is_corn_rmvd= 0x7f0c019c;
		public   static final int sps_last_update_check_date = 0x7f0c019e;
		public   static final int sps_local_coins_appendix= 0x7f0c01a2;
		public   static final int sps_local_coins_current= 0x7f0c01a3;
		public   static final int sps_offers_data_version= 0x7f0c01a4;
		public   static final int sps_paswd = 0x7f0c01a5;
		public   static final int sps_photo_shelter_first_loaded  = 0x7f0c01a6;
		public   static final int sps_uname= 0x7f0c01ac;
		public   static final int t_add_desc= 0x7f0c01ae;
		public   static final int t_add_pic  = 0x7f0c01af;
		public   static final int t_add_update  = 0x7f0c01b0;
		public   static final int t_already_say_bad = 0x7f0c01b1;
		public   static final int t_already_say_good = 0x7f0c01b2;
		public   static final int t_bad= 0x7f0c01b3;
		public   static final int t_dele_fail = 0x7f0c01b4;
		public   static final int  t_download_finished = 0x7f0c01b6;
		public   static final int t_good= 0x7f0c01b7;
		public   static final int  t_input_pswd = 0x7f0c01b8;
		public   static final int  t_my_apps = 0x7f0c01b9;
		public   static final int t_say_bad_fail = 0x7f0c01ba;
		public   static final int t_say_good_fail = 0x7f0c01bb;
		public   static final int t_state_downloading = 0x7f0c01bc;
		public   static final int t_state_install = 0x7f0c01bd;
		public   static final int t_state_remove = 0x7f0c01be;
		public   static final int t_state_update = 0x7f0c01bf;
		public   static final int  t_submit = 0x7f0c01c0;
		public   static final int t_total_apps_num = 0x7f0c01c1;
		public   static final int  t_version_code = 0x7f0c01c2;
		/**
		 * time_gap_day through time_gap_unknow are consecutive, 0x01c3 to 0x01c7, and
		 * txt_app_transfer continues the run at 0x01c8.
		 */
		public   static final int time_gap_day = 0x7f0c01c3;
		public   static final int time_gap_hour = 0x7f0c01c4;
		public   static final int time_gap_min = 0x7f0c01c5;
		public   static final int time_gap_now = 0x7f0c01c6;
		public   static final int time_gap_unknow = 0x7f0c01c7;
		/**
		 * txt_24_info begins the lowest named run after app_name, covering 0x0028 to 0x002b. Entry
		 * 0x002c is skipped before txt_all at 0x002d, and 0x002e before txt_apk at 0x002f.
		 */
		public   static final int txt_24_info = 0x7f0c0028;
		public   static final int  txt_6c_info = 0x7f0c0029;
		public   static final int txt_about = 0x7f0c002a;
		public   static final int txt_about_app= 0x7f0c002b;
		public   static final int  txt_all = 0x7f0c002d;
		public   static final int  txt_apk = 0x7f0c002f;
		public   static final int txt_app_launcher= 0x7f0c015a;
		public   static final int txt_app_transfer= 0x7f0c01c8;
		public   static final int  txt_ask_download = 0x7f0c0031;
		public   static final int  txt_audeo = 0x7f0c0032;
		public   static final int  txt_charge = 0x7f0c0038;
		public   static final int  txt_choose_file_adv_lib = 0x7f0c01ca;
		public   static final int  txt_choose_file_lib = 0x7f0c01cb;
		public   static final int  txt_choose_up = 0x7f0c015c;
		public   static final int  txt_clpv = 0x7f0c015d;
		public   static final int txt_clpv_info = 0x7f0c015e;
		public   static final int txt_coins_award_success= 0x7f0c003e;
		public   static final int txt_create_group= 0x7f0c01d3;
		public   static final int txt_delete = 0x7f0c01d6;
		public   static final int txt_dont_inform_me= 0x7f0c0160;
		public   static final int txt_down_loading_now  = 0x7f0c006f;
		public   static final int txt_download = 0x7f0c0070;
		public   static final int txt_download_done= 0x7f0c0161;
		public   static final int txt_download_fail  = 0x7f0c0162;
		public   static final int txt_download_progress  = 0x7f0c0163;
		public   static final int txt_edit_max  = 0x7f0c01d7;
		public   static final int txt_edit_override  = 0x7f0c0165;
		public   static final int txt_edit_picture_cut= 0x7f0c0074;
		public   static final int  txt_edit_picture_done = 0x7f0c0075;
		public   static final int txt_edit_picture_rotate= 0x7f0c0077;
		public   static final int txt_edit_save_new  = 0x7f0c0166;
		public   static final int  txt_edit_save_qure= 0x7f0c0167;
		public   static final int  txt_edit_submit = 0x7f0c01d8;
		public   static final int  txt_edit_user_info = 0x7f0c01d9;
		public   static final int  txt_file   = 0x7f0c0085;
		public   static final int txt_file_name= 0x7f0c0168;
		public   static final int txt_file_path= 0x7f0c0169;
		public   static final int txt_file_size= 0x7f0c016a;
		public   static final int txt_foler  = 0x7f0c0092;
		public   static final int  txt_free = 0x7f0c0093;
		public   static final int txt_game24= 0x7f0c0094;
		public   static final int txt_game6c= 0x7f0c0095;
		public   static final int  txt_gift = 0x7f0c0097;
		public   static final int  txt_go_select_lib = 0x7f0c01df;
		public   static final int txt_group_not_created_yet= 0x7f0c01e0;
		public   static final int txt_help_loading= 0x7f0c00aa;
		public   static final int  txt_img = 0x7f0c00af;
		public   static final int txt_info_click_reply= 0x7f0c01e1;
		public   static final int txt_keyboard_clean= 0x7f0c016b;
		public   static final int txt_keyboard_dele  = 0x7f0c016c;
		public   static final int  txt_launcher_info = 0x7f0c016d;
		public   static final int  txt_mm_info = 0x7f0c00c1;
		public   static final int txt_msg_list= 0x7f0c01e7;
		public   static final int txt_music= 0x7f0c01e8;
		public   static final int  txt_my_added_groups = 0x7f0c01ea;
		public   static final int  txt_my_create_groups  = 0x7f0c01eb;
		public   static final int  txt_my_setting = 0x7f0c016e;
		public   static final int  txt_name = 0x7f0c01ec;
		public   static final int txt_net_disconnected= 0x7f0c00c7;
		public   static final int txt_no = 0x7f0c016f;
		public   static final int txt_no_group_added = 0x7f0c01f0;
		public   static final int txt_not_remind = 0x7f0c0170;
		public   static final int txt_notification = 0x7f0c0171;
		public   static final int  txt_notification_token = 0x7f0c00d0;
		public   static final int  txt_other = 0x7f0c00d5;
		public   static final int txt_personal_info = 0x7f0c01f3;
		public   static final int txt_photo = 0x7f0c01f4;
		public   static final int txt_piceditor= 0x7f0c00dc;
		public   static final int  txt_private = 0x7f0c00e0;
		public   static final int  txt_pswd = 0x7f0c01f6;
		public   static final int  txt_pswd_former = 0x7f0c01f9;
		public   static final int txt_pswd_new= 0x7f0c01fa;
		public   static final int  txt_pv_info = 0x7f0c00e7;
		public   static final int txt_safegd= 0x7f0c00fb;
		public   static final int txt_save_edit_picture_bitmap_not_exist= 0x7f0c00fc;
		public   static final int  txt_save_edit_picture_save_erro = 0x7f0c00fd;
		public   static final int txt_save_edit_picture_sdcard_not_available= 0x7f0c00fe;
		public   static final int  txt_save = 0x7f0c01ff;
		public   static final int  txt_take_photo = 0x7f0c0204;
		public   static final int  txt_the_end = 0x7f0c0174;
		public   static final int  txt_title_douno = 0x7f0c0175;
		public   static final int  txt_topic_card_text = 0x7f0c0206;
		public   static final int txt_transfer_info= 0x7f0c0207;
		public   static final int  txt_update = 0x7f0c0120;
		public   static final int txt_upgrade_fail= 0x7f0c0176;
		public   static final int txt_upgrade_latest_fail= 0x7f0c0177;
		public   static final int txt_user_hint_desc= 0x7f0c020a;
		public   static final int  txt_video = 0x7f0c0122;
		public   static final int  txt_view_web_site = 0x7f0c0178;
		public   static final int  txt_voice = 0x7f0c020b;
		public   static final int  txt_wait = 0x7f0c020c;
		public   static final int txt_warning_less_hole= 0x7f0c020f;
		public   static final int  txt_web_introduce_lib = 0x7f0c0210;
		public   static final int url_cl_transfer  = 0x7f0c0211;
		public   static final int warn_carl_media_version_low_lib= 0x7f0c0212;
		public   static final int warn_fail_download= 0x7f0c0216;
		public   static final int warn_file_not_exist  = 0x7f0c0179;
		public   static final int warn_install_file_selector_lib= 0x7f0c0217;
		public   static final int warn_no_rights_to_do= 0x7f0c021b;
		public   static final int warn_recode_audio= 0x7f0c021d;
		/**
		 * From t_download, the names start again in name order as a second block. t_download
		 * (0x01b5) falls between t_dele_fail (0x01b4) and t_download_finished (0x01b6) from the
		 * first block, so the two blocks interleave in value.
		 */
		public   static final int  t_download = 0x7f0c01b5;
		public   static final int  txt_alert = 0x7f0c0159;
		public   static final int  txt_cancel = 0x7f0c015b;
		public   static final int txt_choose_pic_fail  = 0x7f0c01cc;
		public   static final int  txt_click_and_edit = 0x7f0c01cd;
		public   static final int  txt_click_play = 0x7f0c01ce;
		public   static final int  txt_com_comment = 0x7f0c01cf;
		public   static final int  txt_commnet_null = 0x7f0c01d0;
		public   static final int  txt_confirm_download = 0x7f0c01d1;
		public   static final int txt_connect_down= 0x7f0c01d2;
		public   static final int txt_data_copy_end= 0x7f0c01d4;
		public   static final int  txt_data_fail = 0x7f0c01d5;
		public   static final int txt_downloading= 0x7f0c0164;
		public   static final int txt_edit= 0x7f0c0073;
		public   static final int  txt_edit_user_success = 0x7f0c01da;
		public   static final int txt_er_user_id_none= 0x7f0c01db;
		public   static final int  txt_fail_bad = 0x7f0c01dc;
		public   static final int  txt_fail_good = 0x7f0c01dd;
		public   static final int txt_get_data_fail= 0x7f0c01de;
		public   static final int txt_input_pswd_p= 0x7f0c01e2;
		public   static final int txt_input_pswd_quanquan= 0x7f0c01e3;
		public   static final int  txt_login = 0x7f0c01e4;
		public   static final int txt_login_out= 0x7f0c01e5;
		public   static final int  txt_msg_detail = 0x7f0c01e6;
		public   static final int txt_music_invalide= 0x7f0c01e9;
		public   static final int txt_network_fail= 0x7f0c01ed;
		public   static final int txt_new_msg_frm= 0x7f0c01ee;
		public   static final int  txt_new_msg_rs = 0x7f0c01ef;
		public   static final int txt_nothing_to_submit= 0x7f0c01f1;
		public   static final int  txt_ok = 0x7f0c0172;
		public   static final int txt_pause= 0x7f0c01f2;
		public   static final int txt_play= 0x7f0c01f5;
		public   static final int  txt_promoted_circle = 0x7f0c00e2;
		public   static final int txt_pswd_cant_be_null= 0x7f0c01f7;
		public   static final int txt_pswd_check= 0x7f0c01f8;
		public   static final int txt_recode_fail= 0x7f0c01fb;
		public   static final int txt_register= 0x7f0c01fc;
		public   static final int txt_register_user_success= 0x7f0c01fd;
		public   static final int txt_registered_login  = 0x7f0c01fe;
		public   static final int txt_sele_avator_fail= 0x7f0c0200;
		/**
		 * txt_submit (0x0117) and t_submit (0x01c0) are different strings with different IDs.
		 * Choosing one for the other because the names look alike shows the other text.
		 */
		public   static final int  txt_submit = 0x7f0c0117;
		public   static final int  txt_success = 0x7f0c0202;
		public   static final int txt_supe_manager_login= 0x7f0c0203;
		public   static final int  txt_tips_recording  = 0x7f0c0205;
		public   static final int  txt_unknow_type  = 0x7f0c0208;
		public   static final int  txt_unsupported= 0x7f0c0209;
		public   static final int txt_warning_background_file_erro= 0x7f0c020d;
		public   static final int txt_warning_background_file_not_exist= 0x7f0c020e;
		public   static final int warn_delete_fail= 0x7f0c0213;
		public   static final int  warn_delete_success = 0x7f0c0214;
		public   static final int warn_fail_connect= 0x7f0c0215;
		public   static final int warn_invalid_uname_pswd= 0x7f0c0218;
		public   static final int  warn_max_img_size = 0x7f0c0219;
		public   static final int  warn_new_pswd_not_match = 0x7f0c021a;
		public   static final int warn_pswd_fail = 0x7f0c021c;
		public   static final int warn_record_time_short= 0x7f0c021e;
		/**
		 * txt_cant_reach_server is declared last, but its value 0x01c9 falls between
		 * txt_app_transfer (0x01c8) and txt_choose_file_adv_lib (0x01ca). The highest string entry
		 * here is warn_record_time_short at 0x021e.
		 */
		public  static final int txt_cant_reach_server = 0x7f0c01c9;
	}


}
