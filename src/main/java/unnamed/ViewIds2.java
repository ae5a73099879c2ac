/*
 * Holds a flat table of named int identifiers as public static final fields. There are no methods
 * and no instance state, so callers only read values by name. The values rise by one from
 * 2131296256 at ALT to 2131297625 at zero_corner_chip. They follow the field names compared
 * character by character, so digits sort before uppercase letters, uppercase before the
 * underscore, and the underscore before lowercase letters. Most fields are constant variables that
 * the compiler copies into each class that reads them. Two fields near the cloud_ names instead
 * receive their values in the static block at the end, which runs when the class is first
 * initialized.
 */
package unnamed;

/**
 * Declared final, so it cannot be subclassed, and every member is static, so nothing needs an
 * instance. Each field set by a literal at its declaration is a compile-time constant. Classes
 * compiled against it therefore carry the number itself rather than a field read, and a changed
 * value here reaches them only after they are recompiled.
 */
public final class ViewIds2 {
  /**
   * Lowest value of the run. Names starting with an uppercase letter take the first 24 slots, from
   * ALT at 2131296256 to TOP_START at 2131296279, because uppercase code points (65 to 90) come
   * before lowercase ones (97 to 122). about_client_html_webview then continues the run at
   * 2131296280.
   */
  public static final int ALT = 2131296256;

  public static final int BOTTOM_END = 2131296257;

  public static final int BOTTOM_START = 2131296258;

  public static final int CTRL = 2131296259;

  /**
   * CTRL (2131296259) sorts ahead of CropOverlayView (2131296260) because their second characters
   * compare as 'T' (84) against 'r' (114). Case is not folded, so ordinary dictionary order does
   * not find a name's position.
   */
  public static final int CropOverlayView = 2131296260;

  public static final int CropProgressBar = 2131296261;

  public static final int Emoji_GridView = 2131296262;

  public static final int FUNCTION = 2131296263;

  public static final int FrameLayout1 = 2131296264;

  public static final int ImageView02 = 2131296265;

  public static final int ImageView_image = 2131296266;

  public static final int LL = 2131296267;

  /**
   * LinearLayout (2131296268), LinearLayout1 (2131296269) and linearLayout (2131296942) are three
   * distinct identifiers that differ only in case or a trailing digit. The capitalised pair sit in
   * the uppercase block at the start, while the lowercase one falls among the l names, 674 slots
   * later.
   */
  public static final int LinearLayout = 2131296268;

  public static final int LinearLayout1 = 2131296269;

  public static final int META = 2131296270;

  public static final int NO_DEBUG = 2131296271;

  public static final int SHIFT = 2131296272;

  public static final int SHOW_ALL = 2131296273;

  public static final int SHOW_PATH = 2131296274;

  public static final int SHOW_PROGRESS = 2131296275;

  public static final int SYM = 2131296276;

  public static final int ScrollView1 = 2131296277;

  public static final int TOP_END = 2131296278;

  public static final int TOP_START = 2131296279;

  public static final int about_client_html_webview = 2131296280;

  public static final int about_client_top_area_wrap = 2131296281;

  public static final int about_us_email = 2131296282;

  public static final int about_us_more_info1 = 2131296283;

  public static final int about_us_more_info2 = 2131296284;

  public static final int about_us_website = 2131296285;

  public static final int accelerate = 2131296286;

  public static final int accessibility_action_clickable_span = 2131296287;

  /**
   * The 32 accessibility_custom_action_ fields, with suffixes 0 to 31, are ordered by suffix text,
   * not numeric value: _0, _1, _10 to _19, _2, _20 to _29, _3, _30, _31, then _4 to _9. An index
   * added to _0 therefore does not give the matching field. For example, 2131296288 + 2 is
   * 2131296290, which is _10, while _2 is 2131296300. The Nth entry has to be reached through its
   * own field, not by arithmetic.
   */
  public static final int accessibility_custom_action_0 = 2131296288;

  public static final int accessibility_custom_action_1 = 2131296289;

  /**
   * _10 (2131296290) follows _1 (2131296289) directly because it starts with the whole text of _1
   * and is longer. The shorter name wins whenever one name is a prefix of the other.
   */
  public static final int accessibility_custom_action_10 = 2131296290;

  public static final int accessibility_custom_action_11 = 2131296291;

  public static final int accessibility_custom_action_12 = 2131296292;

  public static final int accessibility_custom_action_13 = 2131296293;

  public static final int accessibility_custom_action_14 = 2131296294;

  public static final int accessibility_custom_action_15 = 2131296295;

  public static final int accessibility_custom_action_16 = 2131296296;

  public static final int accessibility_custom_action_17 = 2131296297;

  public static final int accessibility_custom_action_18 = 2131296298;

  public static final int accessibility_custom_action_19 = 2131296299;

  /**
   * _2 at 2131296300 comes after _19 at 2131296299 and before _20 at 2131296301. With the prefix
   * _2 shared, the name that ends there sorts ahead of the one that goes on with '0'.
   */
  public static final int accessibility_custom_action_2 = 2131296300;

  public static final int accessibility_custom_action_20 = 2131296301;

  public static final int accessibility_custom_action_21 = 2131296302;

  public static final int accessibility_custom_action_22 = 2131296303;

  public static final int accessibility_custom_action_23 = 2131296304;

  public static final int accessibility_custom_action_24 = 2131296305;

  public static final int accessibility_custom_action_25 = 2131296306;

  public static final int accessibility_custom_action_26 = 2131296307;

  public static final int accessibility_custom_action_27 = 2131296308;

  public static final int accessibility_custom_action_28 = 2131296309;

  public static final int accessibility_custom_action_29 = 2131296310;

  /**
   * _3 (2131296311) sits right after _29 (2131296310). _30 and _31 follow it at 2131296312 and
   * 2131296313, and the single-digit _4 only resumes at 2131296314.
   */
  public static final int accessibility_custom_action_3 = 2131296311;

  public static final int accessibility_custom_action_30 = 2131296312;

  public static final int accessibility_custom_action_31 = 2131296313;

  /**
   * _4 through _9 take the last six slots of the group, 2131296314 to 2131296319.
   * account_list_view then takes the next value, 2131296320.
   */
  public static final int accessibility_custom_action_4 = 2131296314;

  public static final int accessibility_custom_action_5 = 2131296315;

  public static final int accessibility_custom_action_6 = 2131296316;

  public static final int accessibility_custom_action_7 = 2131296317;

  public static final int accessibility_custom_action_8 = 2131296318;

  public static final int accessibility_custom_action_9 = 2131296319;

  public static final int account_list_view = 2131296320;

  public static final int account_name = 2131296321;

  /**
   * action0 (2131296322) comes before action_bar (2131296323) because the digit '0' (48) is below
   * '_' (95).
   */
  public static final int action0 = 2131296322;

  /**
   * Because a prefix sorts first, action_bar (2131296323) precedes action_bar_activity_content
   * (2131296324) and the other action_bar_ names, up to action_bar_title at 2131296329.
   */
  public static final int action_bar = 2131296323;

  public static final int action_bar_activity_content = 2131296324;

  public static final int action_bar_container = 2131296325;

  public static final int action_bar_root = 2131296326;

  public static final int action_bar_spinner = 2131296327;

  public static final int action_bar_subtitle = 2131296328;

  public static final int action_bar_title = 2131296329;

  public static final int action_button_root = 2131296330;

  public static final int action_container = 2131296331;

  public static final int action_context_bar = 2131296332;

  public static final int action_divider = 2131296333;

  public static final int action_done = 2131296334;

  public static final int action_filter_group = 2131296335;

  public static final int action_image = 2131296336;

  public static final int action_menu_divider = 2131296337;

  public static final int action_menu_presenter = 2131296338;

  public static final int action_mode_bar = 2131296339;

  public static final int action_mode_bar_stub = 2131296340;

  public static final int action_mode_close_button = 2131296341;

  public static final int action_ok = 2131296342;

  public static final int action_open_in_other_app = 2131296343;

  public static final int action_refresh = 2131296344;

  public static final int action_reorder = 2131296345;

  public static final int action_settings = 2131296346;

  public static final int action_text = 2131296347;

  /**
   * actionbar_cir_management (2131296348) follows action_text (2131296347). At the seventh
   * character '_' (95) is below 'b' (98), so every action_ name is numbered before any actionbar_
   * name. actions (2131296358) comes after both because 's' (115) is higher still.
   */
  public static final int actionbar_cir_management = 2131296348;

  public static final int actionbar_cir_sm = 2131296349;

  public static final int actionbar_discussion = 2131296350;

  public static final int actionbar_folder = 2131296351;

  public static final int actionbar_more = 2131296352;

  public static final int actionbar_plus = 2131296353;

  public static final int actionbar_rb_environment_change = 2131296354;

  public static final int actionbar_rb_pin = 2131296355;

  public static final int actionbar_rb_simulation_account = 2131296356;

  public static final int actionbar_rb_sm = 2131296357;

  public static final int actions = 2131296358;

  public static final int actionsContainer = 2131296359;

  public static final int activity_barcode_scanner = 2131296360;

  public static final int activity_chooser_view_content = 2131296361;

  public static final int activity_image_crop = 2131296362;

  public static final int add = 2131296363;

  public static final int add_ann_chat_room = 2131296364;

  public static final int add_chat_room = 2131296365;

  public static final int adjust_height = 2131296366;

  public static final int adjust_width = 2131296367;

  /**
   * alertTitle (2131296368) and alert_title (2131296369) are separate identifiers with adjacent
   * values, ordered because 'T' is below '_'. Each keeps its own value, so using one in place of
   * the other refers to a different identifier.
   */
  public static final int alertTitle = 2131296368;

  public static final int alert_title = 2131296369;

  public static final int aligned = 2131296370;

  public static final int all = 2131296371;

  public static final int always = 2131296372;

  public static final int ampm_hitspace = 2131296373;

  public static final int ampm_label = 2131296374;

  public static final int animateToEnd = 2131296375;

  public static final int animateToStart = 2131296376;

  public static final int animator = 2131296377;

  public static final int app_actions_todo = 2131296378;

  public static final int app_actions_todo_placeholder = 2131296379;

  public static final int app_actions_todo_progress = 2131296380;

  public static final int app_actions_todo_recycler_view = 2131296381;

  public static final int app_actions_todo_request_title = 2131296382;

  public static final int app_actions_todo_swipe_refresh_layout = 2131296383;

  public static final int app_actions_todo_time = 2131296384;

  public static final int app_actions_todo_user = 2131296385;

  public static final int app_icon = 2131296386;

  public static final int app_icon_container = 2131296387;

  public static final int app_list_data_update_btn = 2131296388;

  public static final int app_list_data_update_icon = 2131296389;

  public static final int app_list_data_update_progress_indicator = 2131296390;

  public static final int app_list_data_update_title = 2131296391;

  public static final int app_list_data_update_wrap = 2131296392;

  public static final int app_name = 2131296393;

  public static final int app_new_hint_icon = 2131296394;

  public static final int app_new_icon = 2131296395;

  public static final int app_suspend_hint_icon = 2131296396;

  public static final int app_suspend_icon = 2131296397;

  public static final int app_version_text_view = 2131296398;

  public static final int area_attachment = 2131296399;

  public static final int area_image = 2131296400;

  public static final int area_tag = 2131296401;

  public static final int area_text = 2131296402;

  public static final int area_video = 2131296403;

  public static final int arrow_btn = 2131296404;

  public static final int asConfigured = 2131296405;

  public static final int async = 2131296406;

  /**
   * attach_1 to attach_6 have single-digit suffixes, so text order and numeric order agree here.
   * attach_N equals 2131296406 + N, running from 2131296407 to 2131296412.
   */
  public static final int attach_1 = 2131296407;

  public static final int attach_2 = 2131296408;

  public static final int attach_3 = 2131296409;

  public static final int attach_4 = 2131296410;

  public static final int attach_5 = 2131296411;

  public static final int attach_6 = 2131296412;

  public static final int attachment_button = 2131296413;

  public static final int attachment_container = 2131296414;

  public static final int attachment_download_state_icon = 2131296415;

  public static final int attachment_filename = 2131296416;

  public static final int attachment_filesize = 2131296417;

  public static final int attachment_fragment_container = 2131296418;

  public static final int attachment_icon = 2131296419;

  public static final int attachment_multiple = 2131296420;

  public static final int attachment_number = 2131296421;

  public static final int attachment_single = 2131296422;

  public static final int attachment_text = 2131296423;

  public static final int attachment_wrap = 2131296424;

  public static final int attribute_container = 2131296425;

  public static final int audio_file_name = 2131296426;

  public static final int audio_file_wrapper = 2131296427;

  public static final int audio_play_icon = 2131296428;

  public static final int auto = 2131296429;

  public static final int autoComplete = 2131296430;

  public static final int autoCompleteToEnd = 2131296431;

  public static final int autoCompleteToStart = 2131296432;

  /**
   * backButton (2131296433) and back_button (2131296434) are two distinct adjacent values. The
   * camel-case form comes first because 'B' (66) is below '_' (95).
   */
  public static final int backButton = 2131296433;

  public static final int back_button = 2131296434;

  public static final int background_gradient = 2131296435;

  public static final int background_image = 2131296436;

  public static final int background_view = 2131296437;

  public static final int bar_text = 2131296438;

  public static final int barcode_scanner_view = 2131296439;

  public static final int barrier = 2131296440;

  public static final int baseline = 2131296441;

  public static final int beginOnFirstDraw = 2131296442;

  public static final int beginning = 2131296443;

  public static final int biometric_fail_message = 2131296444;

  public static final int biometric_text = 2131296445;

  public static final int biometric_text_detail = 2131296446;

  public static final int blocking = 2131296447;

  public static final int bookmark_icon = 2131296448;

  public static final int border = 2131296449;

  public static final int bottom = 2131296450;

  public static final int bounce = 2131296451;

  public static final int btn_add_attachment = 2131296452;

  public static final int btn_add_url = 2131296453;

  public static final int btn_barcode_scanner = 2131296454;

  public static final int btn_cancel = 2131296455;

  public static final int btn_more = 2131296456;

  public static final int bubble = 2131296457;

  public static final int bubble_container = 2131296458;

  public static final int button = 2131296459;

  /**
   * button (2131296459), button1 (2131296460) and button2 (2131296461) run in a row. buttonPanel
   * (2131296462) follows because digits sort before letters, and button_view (2131296463) comes
   * last since '_' is above 'P'.
   */
  public static final int button1 = 2131296460;

  public static final int button2 = 2131296461;

  public static final int buttonPanel = 2131296462;

  public static final int button_view = 2131296463;

  public static final int cache_measures = 2131296464;

  public static final int camera_view = 2131296465;

  public static final int cancel = 2131296466;

  public static final int cancel_action = 2131296467;

  public static final int cancel_button = 2131296468;

  public static final int canvas_paint_stroke_picker_large = 2131296469;

  public static final int canvas_paint_stroke_picker_medium = 2131296470;

  public static final int canvas_paint_stroke_picker_small = 2131296471;

  public static final int canvas_paint_stroke_toolbar = 2131296472;

  public static final int canvas_toolbar = 2131296473;

  public static final int category_btn = 2131296474;

  public static final int center = 2131296475;

  public static final int centerCrop = 2131296476;

  public static final int centerInside = 2131296477;

  public static final int center_horizontal = 2131296478;

  public static final int center_vertical = 2131296479;

  public static final int center_view = 2131296480;

  public static final int chain = 2131296481;

  public static final int chains = 2131296482;

  public static final int change_profile_pic_button = 2131296483;

  public static final int changepw_toolbar = 2131296484;

  public static final int chatContainer = 2131296485;

  public static final int chatroomListRow = 2131296486;

  public static final int chatroomName = 2131296487;

  public static final int chatroom_inner_actionBar_home = 2131296488;

  public static final int chatroom_propic_wrap = 2131296489;

  public static final int chatroom_status = 2131296490;

  public static final int chatroom_title = 2131296491;

  public static final int chatroom_watermark_update_icon = 2131296492;

  public static final int chatroom_watermark_update_message1 = 2131296493;

  public static final int chatroom_watermark_update_message2 = 2131296494;

  public static final int chatroom_watermark_update_progress_indicator = 2131296495;

  public static final int chatroom_watermark_update_title = 2131296496;

  public static final int chatroom_watermark_update_warp = 2131296497;

  /**
   * checkBox (2131296498), checkBox1 (2131296499) and checkbox (2131296500) differ only in the
   * case of one letter or a trailing digit. Uppercase 'B' (66) sorts before lowercase 'b' (98), so
   * both checkBox names are numbered ahead of checkbox.
   */
  public static final int checkBox = 2131296498;

  public static final int checkBox1 = 2131296499;

  public static final int checkbox = 2131296500;

  public static final int checkbox_frame = 2131296501;

  public static final int checked = 2131296502;

  /**
   * chip to chip3 take 2131296503 to 2131296506. chip_group (2131296507) follows them because '_'
   * sorts after digits.
   */
  public static final int chip = 2131296503;

  public static final int chip1 = 2131296504;

  public static final int chip2 = 2131296505;

  public static final int chip3 = 2131296506;

  public static final int chip_group = 2131296507;

  public static final int chronmeter_dot = 2131296508;

  public static final int chronometer = 2131296509;

  public static final int cir_cir_no = 2131296510;

  public static final int cir_publish_date = 2131296511;

  public static final int cir_publish_time = 2131296512;

  public static final int cir_question = 2131296513;

  public static final int cir_stat_answer_question = 2131296514;

  public static final int cir_stat_average = 2131296515;

  public static final int cir_stat_filter_apply = 2131296516;

  public static final int cir_stat_filter_cancel = 2131296517;

  public static final int cir_stat_filter_overdue = 2131296518;

  public static final int cir_stat_filter_punctual = 2131296519;

  public static final int cir_stat_label = 2131296520;

  public static final int cir_stat_max = 2131296521;

  public static final int cir_stat_mc_bar_color = 2131296522;

  public static final int cir_stat_mc_text = 2131296523;

  public static final int cir_stat_mc_text_color = 2131296524;

  public static final int cir_stat_mc_text_count = 2131296525;

  public static final int cir_stat_mc_text_percentage = 2131296526;

  public static final int cir_stat_mc_text_wrap = 2131296527;

  public static final int cir_stat_min = 2131296528;

  public static final int cir_stat_read = 2131296529;

  public static final int cir_stat_read_text = 2131296530;

  public static final int cir_stat_recipients = 2131296531;

  public static final int cir_stat_recipients_text = 2131296532;

  public static final int cir_stat_recycler_view = 2131296533;

  public static final int cir_stat_replies = 2131296534;

  public static final int cir_stat_replies_text = 2131296535;

  public static final int cir_stat_sum = 2131296536;

  public static final int cir_stat_undecided = 2131296537;

  public static final int cir_stat_undecided_text = 2131296538;

  public static final int cir_stat_view_reply = 2131296539;

  public static final int cir_stat_view_text = 2131296540;

  public static final int clamp = 2131296541;

  public static final int clear = 2131296542;

  public static final int clear_text = 2131296543;

  public static final int clip_horizontal = 2131296544;

  public static final int clip_vertical = 2131296545;

  public static final int close_btn = 2131296546;

  public static final int cloud_add_button = 2131296547;

  public static final int cloud_link = 2131296548;

  public static final int cloud_list_area = 2131296549;

  public static final int cloud_list_right_icon = 2131296550;

  /**
   * cloud_name (2131296551) is the last literal before two fields with no initializer here. Their
   * values, 2131296552 and 2131296553, come from the static block at the end of the class.
   * collapseActionView then resumes at 2131296554, so the run stays unbroken.
   */
  public static final int cloud_name = 2131296551;

  /**
   * A blank final, so it must be assigned exactly once, which the static block does with
   * 2131296552. With no initializer at the declaration it is not a constant variable. Readers in
   * other classes fetch it at run time, and that read first triggers initialization of this class.
   * It also cannot label a case in a switch statement.
   */
  public static final int cloud_name_input;

  /**
   * Handled like cloud_name_input and assigned 2131296553 in the static block. A static blank
   * final left unassigned by the end of class initialization is rejected by the compiler, so that
   * assignment has to stay.
   */
  public static final int cloud_url_input;

  public static final int collapseActionView = 2131296554;

  public static final int color_picker = 2131296555;

  public static final int color_picker_outer_view = 2131296556;

  public static final int color_picker_view = 2131296557;

  public static final int comment_as_hint = 2131296558;

  public static final int comment_container = 2131296559;

  public static final int comment_on_behalf = 2131296560;

  public static final int comment_pin = 2131296561;

  public static final int comment_profile_picture = 2131296562;

  public static final int comment_tag_extra_count = 2131296563;

  public static final int comment_tag_warp = 2131296564;

  public static final int comment_text = 2131296565;

  public static final int comment_time = 2131296566;

  public static final int comment_total = 2131296567;

  public static final int comment_username = 2131296568;

  public static final int comment_wrap = 2131296569;

  public static final int commit = 2131296570;

  public static final int comp_image = 2131296571;

  public static final int comp_video = 2131296572;

  public static final int compress_checkbox = 2131296573;

  public static final int compress_text = 2131296574;

  public static final int confirmPasswordTV = 2131296575;

  public static final int confirm_button = 2131296576;

  public static final int confirm_new_password_edittext = 2131296577;

  public static final int constraintLayout_comment = 2131296578;

  public static final int contactHeadContainer = 2131296579;

  public static final int contacts_toolbar = 2131296580;

  public static final int container = 2131296581;

  public static final int content = 2131296582;

  public static final int contentPanel = 2131296583;

  public static final int content_bubble = 2131296584;

  public static final int content_image = 2131296585;

  public static final int content_text = 2131296586;

  public static final int control_bar = 2131296587;

  public static final int coordinator = 2131296588;

  public static final int copyright_wrap = 2131296589;

  public static final int cos = 2131296590;

  public static final int count = 2131296591;

  public static final int cover = 2131296592;

  /**
   * crList (2131296593) and crListFrame (2131296594) come before every crinfo_ name starting at
   * 2131296595, because 'L' sorts before 'i'. crlist_empty_placeholder, which differs from crList
   * in case, is numbered much later at 2131296620.
   */
  public static final int crList = 2131296593;

  public static final int crListFrame = 2131296594;

  public static final int crinfo_cell_admin_icon = 2131296595;

  public static final int crinfo_cell_name = 2131296596;

  public static final int crinfo_cell_profile = 2131296597;

  public static final int crinfo_chatroom_name_container = 2131296598;

  public static final int crinfo_chatroom_name_text = 2131296599;

  public static final int crinfo_delete_btn = 2131296600;

  public static final int crinfo_gridProfilePictureContainer = 2131296601;

  public static final int crinfo_lock_container = 2131296602;

  public static final int crinfo_lock_content = 2131296603;

  public static final int crinfo_noti_container = 2131296604;

  public static final int crinfo_noti_switch = 2131296605;

  public static final int crinfo_profile_arrow = 2131296606;

  public static final int crinfo_profile_container = 2131296607;

  public static final int crinfo_profile_imageView = 2131296608;

  public static final int crinfo_profile_title = 2131296609;

  public static final int crinfo_quit_btn = 2131296610;

  public static final int crinfo_quit_delete_container = 2131296611;

  public static final int crinfo_search_container = 2131296612;

  public static final int crinfo_users_container = 2131296613;

  public static final int crinfo_users_first_row = 2131296614;

  public static final int crinfo_users_grid_view = 2131296615;

  public static final int crinfo_users_invite_btn = 2131296616;

  public static final int crinfo_users_laod_more_btn = 2131296617;

  public static final int crinfo_users_sum = 2131296618;

  public static final int crinfo_users_title = 2131296619;

  public static final int crlist_empty_placeholder = 2131296620;

  public static final int crlist_msg_type_icon = 2131296621;

  public static final int crname_toolbar = 2131296622;

  public static final int cropImageView = 2131296623;

  public static final int crop_image_menu_crop = 2131296624;

  public static final int crop_image_menu_flip = 2131296625;

  public static final int crop_image_menu_flip_horizontally = 2131296626;

  public static final int crop_image_menu_flip_vertically = 2131296627;

  public static final int crop_image_menu_rotate_left = 2131296628;

  public static final int crop_image_menu_rotate_right = 2131296629;

  public static final int crop_image_view = 2131296630;

  public static final int current_duration_text = 2131296631;

  public static final int current_environment_name = 2131296632;

  public static final int current_environment_name_wrap = 2131296633;

  public static final int current_password_edittext = 2131296634;

  public static final int current_simulation_account_name = 2131296635;

  public static final int custom = 2131296636;

  public static final int customPanel = 2131296637;

  public static final int cut = 2131296638;

  /**
   * cvWeekDay (2131296639) is followed by cvWeekDay0 to cvWeekDay6 at 2131296640 to 2131296646.
   * The suffixes are single digits, so cvWeekDayN equals 2131296640 + N for N from 0 to 6.
   */
  public static final int cvWeekDay = 2131296639;

  public static final int cvWeekDay0 = 2131296640;

  public static final int cvWeekDay1 = 2131296641;

  public static final int cvWeekDay2 = 2131296642;

  public static final int cvWeekDay3 = 2131296643;

  public static final int cvWeekDay4 = 2131296644;

  public static final int cvWeekDay5 = 2131296645;

  public static final int cvWeekDay6 = 2131296646;

  public static final int dark = 2131296647;

  public static final int date_picker_actions = 2131296648;

  public static final int date_picker_day = 2131296649;

  public static final int date_picker_header = 2131296650;

  public static final int date_picker_month = 2131296651;

  public static final int date_picker_month_and_day = 2131296652;

  public static final int date_picker_year = 2131296653;

  public static final int day_picker_selected_date_layout = 2131296654;

  public static final int decelerate = 2131296655;

  public static final int decelerateAndComplete = 2131296656;

  public static final int decor_content_parent = 2131296657;

  public static final int deep_link_action_title = 2131296658;

  public static final int default_activity_button = 2131296659;

  public static final int deleteBookmark = 2131296660;

  public static final int deleteTodo = 2131296661;

  public static final int delete_btn = 2131296662;

  public static final int deltaRelative = 2131296663;

  public static final int dependency_ordering = 2131296664;

  public static final int deptContainer = 2131296665;

  public static final int description = 2131296666;

  public static final int design_bottom_sheet = 2131296667;

  public static final int design_menu_item_action_area = 2131296668;

  public static final int design_menu_item_action_area_stub = 2131296669;

  public static final int design_menu_item_text = 2131296670;

  public static final int design_navigation_view = 2131296671;

  public static final int detail_label = 2131296672;

  public static final int detail_middle_space = 2131296673;

  public static final int detail_page = 2131296674;

  public static final int detail_row = 2131296675;

  public static final int detail_value = 2131296676;

  public static final int dialog_button = 2131296677;

  public static final int dimensions = 2131296678;

  public static final int direct = 2131296679;

  public static final int directLineContainer = 2131296680;

  public static final int directLineContainerEdit = 2131296681;

  public static final int disableHome = 2131296682;

  public static final int disablePostScroll = 2131296683;

  public static final int disableScroll = 2131296684;

  public static final int divider = 2131296685;

  public static final int done_background = 2131296686;

  public static final int dragDown = 2131296687;

  public static final int dragEnd = 2131296688;

  public static final int dragLeft = 2131296689;

  public static final int dragRight = 2131296690;

  public static final int dragStart = 2131296691;

  public static final int dragUp = 2131296692;

  public static final int drawer_account_status = 2131296693;

  public static final int drawer_email = 2131296694;

  public static final int drawer_layout = 2131296695;

  public static final int drawer_list_view = 2131296696;

  public static final int drawer_profile = 2131296697;

  public static final int drawer_profile_name_email = 2131296698;

  public static final int drawer_subname = 2131296699;

  public static final int drawer_triangle = 2131296700;

  public static final int drawer_triangle_container = 2131296701;

  public static final int drawer_uname = 2131296702;

  public static final int drive_item_description = 2131296703;

  public static final int drive_item_shared = 2131296704;

  public static final int drive_item_thumbnail = 2131296705;

  public static final int drive_item_title = 2131296706;

  public static final int dropdown_item = 2131296707;

  public static final int dropdown_list_recycler_view = 2131296708;

  public static final int dropdown_menu = 2131296709;

  public static final int dropdown_only = 2131296710;

  public static final int dt_detail_comment_btn = 2131296711;

  public static final int dummy = 2131296712;

  public static final int easeIn = 2131296713;

  public static final int easeInOut = 2131296714;

  public static final int easeOut = 2131296715;

  /**
   * editText (2131296716), editText1, editText2 and editText8 (2131296719) are consecutive.
   * Suffixes 3 to 7 do not occur, yet the values leave no gap, because numbering follows the names
   * present, not the digits inside them.
   */
  public static final int editText = 2131296716;

  public static final int editText1 = 2131296717;

  public static final int editText2 = 2131296718;

  public static final int editText8 = 2131296719;

  public static final int edit_mode_space = 2131296720;

  public static final int edit_query = 2131296721;

  public static final int edittext_display_name = 2131296722;

  public static final int edittext_question = 2131296723;

  public static final int edittext_url = 2131296724;

  public static final int email = 2131296725;

  public static final int emoji_button = 2131296726;

  public static final int emoji_fragment_placeholder = 2131296727;

  public static final int emoji_sub_container = 2131296728;

  public static final int emojicon_icon = 2131296729;

  public static final int emojicons = 2131296730;

  public static final int emojis_backspace = 2131296731;

  public static final int emojis_pager = 2131296732;

  public static final int emojis_tab = 2131296733;

  /**
   * emojis_tab_0_recents to emojis_tab_5_punctuation are numbered in suffix order, 2131296734 to
   * 2131296739. The single digit right after emojis_tab_ decides the order before the words that
   * follow it are compared.
   */
  public static final int emojis_tab_0_recents = 2131296734;

  public static final int emojis_tab_1_people = 2131296735;

  public static final int emojis_tab_2_nature = 2131296736;

  public static final int emojis_tab_3_objects = 2131296737;

  public static final int emojis_tab_4_cars = 2131296738;

  public static final int emojis_tab_5_punctuation = 2131296739;

  public static final int empty_layout = 2131296740;

  public static final int empty_placeholder = 2131296741;

  public static final int empty_placeholder_desc = 2131296742;

  public static final int empty_placeholder_icon = 2131296743;

  public static final int empty_placeholder_line = 2131296744;

  public static final int empty_placeholder_text = 2131296745;

  public static final int end = 2131296746;

  public static final int end_padder = 2131296747;

  public static final int enterAlways = 2131296748;

  public static final int enterAlwaysCollapsed = 2131296749;

  public static final int environment_list_arrow = 2131296750;

  public static final int environment_list_wrap = 2131296751;

  public static final int environment_name_wrap = 2131296752;

  public static final int environment_title = 2131296753;

  public static final int environment_wrap = 2131296754;

  public static final int eraser = 2131296755;

  public static final int errorMsg = 2131296756;

  public static final int event_color = 2131296757;

  public static final int event_end_time = 2131296758;

  public static final int event_header = 2131296759;

  public static final int event_start_time = 2131296760;

  public static final int event_sub = 2131296761;

  public static final int event_time = 2131296762;

  public static final int exitUntilCollapsed = 2131296763;

  public static final int expand_activities_button = 2131296764;

  public static final int expanded_menu = 2131296765;

  public static final int ext_res = 2131296766;

  public static final int ext_res_icon = 2131296767;

  public static final int ext_res_url_button = 2131296768;

  public static final int ext_res_url_name = 2131296769;

  public static final int external_app = 2131296770;

  public static final int fade = 2131296771;

  public static final int fade_in_animation = 2131296772;

  public static final int fast_scroller = 2131296773;

  public static final int favCheckBox = 2131296774;

  public static final int favouriteContainer = 2131296775;

  public static final int fileIcon = 2131296776;

  public static final int fileLayout = 2131296777;

  public static final int fileName = 2131296778;

  public static final int fileSize = 2131296779;

  public static final int file_preview_frame = 2131296780;

  /**
   * fill (2131296781) is followed by fill_horizontal and fill_vertical, and only then by filled
   * (2131296784). After the shared prefix, '_' (95) is below 'e' (101).
   */
  public static final int fill = 2131296781;

  public static final int fill_horizontal = 2131296782;

  public static final int fill_vertical = 2131296783;

  public static final int filled = 2131296784;

  public static final int filterContainer = 2131296785;

  public static final int filter_clear = 2131296786;

  public static final int filter_status_top_bar = 2131296787;

  public static final int filter_text = 2131296788;

  public static final int fingerprint_description = 2131296789;

  public static final int fingerprint_error = 2131296790;

  public static final int fingerprint_icon = 2131296791;

  public static final int fingerprint_subtitle = 2131296792;

  public static final int fitCenter = 2131296793;

  public static final int fitToContents = 2131296794;

  public static final int fixed = 2131296795;

  public static final int flip = 2131296796;

  public static final int floating = 2131296797;

  public static final int footer = 2131296798;

  public static final int foreground_view = 2131296799;

  public static final int forever = 2131296800;

  public static final int fragment_container = 2131296801;

  public static final int fragment_container_comment = 2131296802;

  public static final int fragment_container_full = 2131296803;

  public static final int fragment_container_view_tag = 2131296804;

  public static final int fragment_holder = 2131296805;

  public static final int fragment_photo_previewer = 2131296806;

  public static final int frame = 2131296807;

  public static final int ghost_view = 2131296808;

  public static final int ghost_view_holder = 2131296809;

  public static final int goToChatroom = 2131296810;

  public static final int gone = 2131296811;

  public static final int graph = 2131296812;

  public static final int graph_wrap = 2131296813;

  public static final int grid = 2131296814;

  public static final int group_divider = 2131296815;

  public static final int group_pic_progress_bar = 2131296816;

  public static final int grouping = 2131296817;

  public static final int groups = 2131296818;

  /**
   * guideline (2131296819) has no suffix, and the numbered names start at guideline2 (2131296820)
   * and end at guideline7 (2131296825). guidelineN equals 2131296818 + N only for N from 2 to 7.
   */
  public static final int guideline = 2131296819;

  public static final int guideline2 = 2131296820;

  public static final int guideline3 = 2131296821;

  public static final int guideline4 = 2131296822;

  public static final int guideline5 = 2131296823;

  public static final int guideline6 = 2131296824;

  public static final int guideline7 = 2131296825;

  public static final int header_description = 2131296826;

  public static final int header_label = 2131296827;

  public static final int header_middle_space = 2131296828;

  public static final int header_row = 2131296829;

  public static final int header_value = 2131296830;

  public static final int hidden_message = 2131296831;

  public static final int hideable = 2131296832;

  public static final int home = 2131296833;

  public static final int homeAsUp = 2131296834;

  public static final int honorRequest = 2131296835;

  public static final int hour_space = 2131296836;

  public static final int hours = 2131296837;

  public static final int hsv = 2131296838;

  public static final int hsv_linear_layout = 2131296839;

  public static final int hybrid = 2131296840;

  public static final int icon = 2131296841;

  public static final int icon_app = 2131296842;

  public static final int icon_download = 2131296843;

  public static final int icon_error = 2131296844;

  public static final int icon_group = 2131296845;

  public static final int icon_main = 2131296846;

  public static final int icon_more = 2131296847;

  public static final int icon_new = 2131296848;

  public static final int icon_only = 2131296849;

  public static final int ifRoom = 2131296850;

  public static final int ignore = 2131296851;

  public static final int ignoreRequest = 2131296852;

  public static final int image = 2131296853;

  public static final int imageCompress = 2131296854;

  public static final int imageLayout = 2131296855;

  public static final int imageLoader = 2131296856;

  public static final int imagePreview = 2131296857;

  public static final int imageTitle = 2131296858;

  public static final int imageTitleWrap = 2131296859;

  /**
   * The run is imageView (2131296860), imageView1, imageView2, imageView24 (2131296863),
   * imageView3 (2131296864), and on to imageView7 (2131296868). imageView24 extends the name
   * imageView2, so it sorts right after it and ahead of imageView3. Adding a suffix to a base
   * value therefore fails from imageView3 onward.
   */
  public static final int imageView = 2131296860;

  public static final int imageView1 = 2131296861;

  public static final int imageView2 = 2131296862;

  public static final int imageView24 = 2131296863;

  public static final int imageView3 = 2131296864;

  public static final int imageView4 = 2131296865;

  public static final int imageView5 = 2131296866;

  public static final int imageView6 = 2131296867;

  public static final int imageView7 = 2131296868;

  public static final int image_canvas = 2131296869;

  public static final int image_canvas_pencil_picker_outer_view = 2131296870;

  public static final int image_crop_aspect_ratio = 2131296871;

  public static final int image_crop_cancel = 2131296872;

  public static final int image_crop_ok = 2131296873;

  public static final int image_crop_reset = 2131296874;

  public static final int image_crop_rotate = 2131296875;

  public static final int image_crop_tool_bar = 2131296876;

  public static final int image_frame = 2131296877;

  public static final int image_grid = 2131296878;

  public static final int image_preview = 2131296879;

  public static final int image_preview_area = 2131296880;

  public static final int image_preview_progress = 2131296881;

  public static final int image_preview_wrap = 2131296882;

  public static final int image_viewer_menu_bookmark = 2131296883;

  public static final int image_viewer_menu_forward = 2131296884;

  public static final int image_viewer_menu_save = 2131296885;

  public static final int image_viewer_menu_todo = 2131296886;

  public static final int img_fingerprint = 2131296887;

  public static final int img_logo = 2131296888;

  public static final int include = 2131296889;

  public static final int indicator = 2131296890;

  public static final int indicator_new_record = 2131296891;

  public static final int info = 2131296892;

  public static final int info_closed_time = 2131296893;

  public static final int info_closed_time_content = 2131296894;

  public static final int info_closed_time_title = 2131296895;

  public static final int info_create_time = 2131296896;

  public static final int info_create_time_content = 2131296897;

  public static final int info_create_time_title = 2131296898;

  public static final int info_initiated_in = 2131296899;

  public static final int info_initiated_in_content = 2131296900;

  public static final int info_initiated_in_title = 2131296901;

  public static final int info_initiator = 2131296902;

  public static final int info_initiator_content = 2131296903;

  public static final int info_initiator_title = 2131296904;

  public static final int info_page = 2131296905;

  public static final int info_shared_to = 2131296906;

  public static final int info_shared_to_content = 2131296907;

  public static final int info_shared_to_title = 2131296908;

  public static final int info_status = 2131296909;

  public static final int info_status_content = 2131296910;

  public static final int info_status_title = 2131296911;

  public static final int info_wrap = 2131296912;

  public static final int information = 2131296913;

  public static final int inputFrame = 2131296914;

  public static final int input_frame = 2131296915;

  public static final int invisible = 2131296916;

  public static final int invite = 2131296917;

  public static final int italic = 2131296918;

  public static final int item_container = 2131296919;

  public static final int item_description = 2131296920;

  public static final int item_status = 2131296921;

  public static final int item_subtitle = 2131296922;

  public static final int item_title = 2131296923;

  public static final int item_touch_helper_previous_elevation = 2131296924;

  public static final int jumpToEnd = 2131296925;

  public static final int jumpToStart = 2131296926;

  public static final int label_bot = 2131296927;

  public static final int label_top = 2131296928;

  public static final int labeled = 2131296929;

  public static final int largeLabel = 2131296930;

  public static final int lastMessage = 2131296931;

  public static final int lastPerson = 2131296932;

  public static final int lastSeenUids = 2131296933;

  public static final int last_message_group = 2131296934;

  public static final int last_message_wrap = 2131296935;

  public static final int layout = 2131296936;

  public static final int left = 2131296937;

  public static final int light = 2131296938;

  public static final int line1 = 2131296939;

  public static final int line3 = 2131296940;

  public static final int linear = 2131296941;

  public static final int linearLayout = 2131296942;

  public static final int listMode = 2131296943;

  public static final int listView = 2131296944;

  public static final int listView1 = 2131296945;

  public static final int listView2 = 2131296946;

  public static final int listView5 = 2131296947;

  public static final int list_item = 2131296948;

  public static final int list_progress_bar = 2131296949;

  public static final int list_settings = 2131296950;

  public static final int loading = 2131296951;

  public static final int loading_placeholder = 2131296952;

  public static final int loading_progressbar = 2131296953;

  public static final int lock_icon = 2131296954;

  public static final int loginBtn = 2131296955;

  public static final int loginEmailContainer = 2131296956;

  public static final int login_web_view = 2131296957;

  public static final int login_with_ad = 2131296958;

  public static final int main_container = 2131296959;

  public static final int main_frame = 2131296960;

  public static final int main_toolbar = 2131296961;

  public static final int map = 2131296962;

  public static final int mapFragment = 2131296963;

  public static final int mask = 2131296964;

  public static final int masked = 2131296965;

  public static final int measure_max_height = 2131296966;

  public static final int media_actions = 2131296967;

  public static final int media_duration_text = 2131296968;

  public static final int media_progress_bar_wrapper = 2131296969;

  public static final int media_seek_bar = 2131296970;

  public static final int menu_actions_to_do = 2131296971;

  public static final int menu_cancel_delete = 2131296972;

  public static final int menu_cir_group_password = 2131296973;

  public static final int menu_cir_group_webview = 2131296974;

  public static final int menu_comment = 2131296975;

  public static final int menu_delete = 2131296976;

  public static final int menu_edit_title = 2131296977;

  public static final int menu_filter = 2131296978;

  public static final int menu_info = 2131296979;

  public static final int menu_item_add = 2131296980;

  public static final int menu_item_close_poll = 2131296981;

  public static final int menu_item_crop = 2131296982;

  public static final int menu_item_delete = 2131296983;

  public static final int menu_item_done = 2131296984;

  public static final int menu_item_draw = 2131296985;

  public static final int menu_item_info = 2131296986;

  public static final int menu_item_next = 2131296987;

  public static final int menu_item_ok = 2131296988;

  public static final int menu_item_open_in_app = 2131296989;

  public static final int menu_item_polls = 2131296990;

  public static final int menu_item_private_mode = 2131296991;

  public static final int menu_item_progress = 2131296992;

  public static final int menu_item_refresh = 2131296993;

  public static final int menu_item_release_result = 2131296994;

  public static final int menu_item_remind = 2131296995;

  public static final int menu_item_remove_all = 2131296996;

  public static final int menu_item_send = 2131296997;

  public static final int menu_item_update = 2131296998;

  public static final int menu_more = 2131296999;

  public static final int menu_multiple_photo_preview_actionbar = 2131297000;

  public static final int menu_open_staff_picker = 2131297001;

  public static final int menu_pin = 2131297002;

  public static final int menu_plus = 2131297003;

  public static final int menu_progress_info = 2131297004;

  public static final int menu_record_based_chatroom = 2131297005;

  public static final int menu_record_comment = 2131297006;

  public static final int menu_refresh = 2131297007;

  public static final int menu_remove_pin = 2131297008;

  public static final int menu_save_image = 2131297009;

  public static final int menu_search = 2131297010;

  /**
   * menu_share_to_chat_room (2131297011) and menu_share_to_chatroom (2131297012) are different
   * identifiers one value apart. At the first differing character '_' (95) meets 'r' (114), which
   * puts the underscored name first.
   */
  public static final int menu_share_to_chat_room = 2131297011;

  public static final int menu_share_to_chatroom = 2131297012;

  public static final int menu_show_categories = 2131297013;

  public static final int menu_today = 2131297014;

  public static final int menu_toggle_label = 2131297015;

  public static final int message = 2131297016;

  public static final int messageBody = 2131297017;

  public static final int message_icon = 2131297018;

  public static final int message_info_list = 2131297019;

  public static final int message_toast = 2131297020;

  public static final int middle = 2131297021;

  public static final int mini = 2131297022;

  public static final int minutes = 2131297023;

  public static final int minutes_space = 2131297024;

  public static final int mirror = 2131297025;

  public static final int mobilePhoneContainer = 2131297026;

  public static final int mobilePhoneContainerEdit = 2131297027;

  public static final int mobile_page_app_name = 2131297028;

  public static final int mobile_page_icon = 2131297029;

  public static final int mobile_page_list_root = 2131297030;

  public static final int mobile_page_name = 2131297031;

  public static final int mobile_page_pin_name = 2131297032;

  public static final int month_grid = 2131297033;

  public static final int month_navigation_bar = 2131297034;

  public static final int month_navigation_fragment_toggle = 2131297035;

  public static final int month_navigation_next = 2131297036;

  public static final int month_navigation_previous = 2131297037;

  public static final int month_text_view = 2131297038;

  public static final int month_title = 2131297039;

  public static final int motion_base = 2131297040;

  public static final int msgBox = 2131297041;

  public static final int msgList = 2131297042;

  /**
   * msgView (2131297043) is followed by msgViewDragIndicator, msgViewTransition and msgViewWrapper
   * up to 2131297046. Only then comes msg_box_container (2131297047), since the uppercase 'V'
   * after msg sorts below '_'.
   */
  public static final int msgView = 2131297043;

  public static final int msgViewDragIndicator = 2131297044;

  public static final int msgViewTransition = 2131297045;

  public static final int msgViewWrapper = 2131297046;

  public static final int msg_box_container = 2131297047;

  public static final int msg_detail_list = 2131297048;

  public static final int msg_upload_state = 2131297049;

  public static final int mtrl_calendar_day_selector_frame = 2131297050;

  public static final int mtrl_calendar_days_of_week = 2131297051;

  public static final int mtrl_calendar_frame = 2131297052;

  public static final int mtrl_calendar_main_pane = 2131297053;

  public static final int mtrl_calendar_months = 2131297054;

  public static final int mtrl_calendar_selection_frame = 2131297055;

  public static final int mtrl_calendar_text_input_frame = 2131297056;

  public static final int mtrl_calendar_year_selector_frame = 2131297057;

  public static final int mtrl_card_checked_layer_id = 2131297058;

  public static final int mtrl_child_content_container = 2131297059;

  public static final int mtrl_internal_children_alpha_tag = 2131297060;

  public static final int mtrl_motion_snapshot_view = 2131297061;

  public static final int mtrl_picker_fullscreen = 2131297062;

  public static final int mtrl_picker_header = 2131297063;

  public static final int mtrl_picker_header_selection_text = 2131297064;

  public static final int mtrl_picker_header_title_and_selection = 2131297065;

  public static final int mtrl_picker_header_toggle = 2131297066;

  public static final int mtrl_picker_text_input_date = 2131297067;

  public static final int mtrl_picker_text_input_range_end = 2131297068;

  public static final int mtrl_picker_text_input_range_start = 2131297069;

  public static final int mtrl_picker_title_text = 2131297070;

  public static final int multiply = 2131297071;

  public static final int muteIcon = 2131297072;

  public static final int my_appbar_container_2 = 2131297073;

  public static final int name = 2131297074;

  public static final int navigation_drawer = 2131297075;

  public static final int navigation_header_container = 2131297076;

  public static final int never = 2131297077;

  public static final int new_password_edittext = 2131297078;

  public static final int next_button = 2131297079;

  public static final int noScroll = 2131297080;

  public static final int no_bookmark = 2131297081;

  public static final int no_internet_connection_bar = 2131297082;

  public static final int no_net_banner = 2131297083;

  public static final int no_result_text = 2131297084;

  public static final int no_todo = 2131297085;

  public static final int none = 2131297086;

  public static final int normal = 2131297087;

  public static final int notificationEmailContainer = 2131297088;

  public static final int notificationEmailContainerEdit = 2131297089;

  public static final int notification_background = 2131297090;

  public static final int notification_main_column = 2131297091;

  public static final int notification_main_column_container = 2131297092;

  public static final int notification_setting_notification = 2131297093;

  public static final int notification_setting_sound = 2131297094;

  public static final int notification_setting_vibration = 2131297095;

  public static final int off = 2131297096;

  public static final int ok = 2131297097;

  public static final int on = 2131297098;

  public static final int onTouch = 2131297099;

  public static final int open_library_wrap = 2131297100;

  public static final int other_types = 2131297101;

  public static final int outline = 2131297102;

  public static final int oval = 2131297103;

  public static final int packed = 2131297104;

  public static final int page_number = 2131297105;

  public static final int pager = 2131297106;

  public static final int pager_indicator = 2131297107;

  public static final int paint_stroke_large = 2131297108;

  public static final int paint_stroke_medium = 2131297109;

  public static final int paint_stroke_small = 2131297110;

  public static final int parallax = 2131297111;

  public static final int parent = 2131297112;

  public static final int parentPanel = 2131297113;

  public static final int parentRelative = 2131297114;

  public static final int parent_matrix = 2131297115;

  public static final int password_container = 2131297116;

  public static final int password_edit = 2131297117;

  public static final int password_editText = 2131297118;

  public static final int password_rules = 2131297119;

  public static final int password_toggle = 2131297120;

  public static final int path = 2131297121;

  public static final int pathRelative = 2131297122;

  public static final int pdf_view = 2131297123;

  public static final int pdf_viewer = 2131297124;

  public static final int peekHeight = 2131297125;

  public static final int pen = 2131297126;

  public static final int pencil_picker_highlighter_icon = 2131297127;

  public static final int pencil_picker_highlighter_stroke_color_view = 2131297128;

  public static final int pencil_picker_highlighter_view = 2131297129;

  public static final int pencil_picker_pencil_icon = 2131297130;

  public static final int pencil_picker_pencil_stroke_color_view = 2131297131;

  public static final int pencil_picker_pencil_view = 2131297132;

  public static final int percent = 2131297133;

  public static final int photo_preview_frame = 2131297134;

  public static final int photo_preview_layout = 2131297135;

  public static final int photo_toolbar = 2131297136;

  public static final int photo_view = 2131297137;

  public static final int photo_viewer_more = 2131297138;

  public static final int picker_background_control = 2131297139;

  public static final int picker_bottom_bar = 2131297140;

  public static final int picker_content_area = 2131297141;

  public static final int picker_filter_bar = 2131297142;

  public static final int picker_import_group = 2131297143;

  public static final int picker_invalid_user_count_text = 2131297144;

  public static final int picker_invalid_user_count_wrap = 2131297145;

  public static final int picker_item = 2131297146;

  public static final int picker_item_checkbox = 2131297147;

  public static final int picker_item_delete = 2131297148;

  public static final int picker_item_deleted_border = 2131297149;

  public static final int picker_item_description = 2131297150;

  public static final int picker_item_fav_status = 2131297151;

  public static final int picker_item_propic = 2131297152;

  public static final int picker_item_radiobutton = 2131297153;

  public static final int picker_item_star = 2131297154;

  public static final int picker_item_suspend_border = 2131297155;

  public static final int picker_item_title = 2131297156;

  public static final int picker_loading = 2131297157;

  public static final int picker_recycler_view = 2131297158;

  public static final int picker_refresh_layout = 2131297159;

  public static final int picker_root_view = 2131297160;

  public static final int picker_search_area = 2131297161;

  public static final int picker_tabs = 2131297162;

  public static final int picker_toolbar = 2131297163;

  public static final int picker_user_selected_count_icon = 2131297164;

  public static final int picker_user_selected_count_text = 2131297165;

  public static final int picker_user_selected_count_wrap = 2131297166;

  public static final int picker_view_pager = 2131297167;

  public static final int pin = 2131297168;

  public static final int pin_message = 2131297169;

  public static final int pin_name = 2131297170;

  public static final int play_button = 2131297171;

  public static final int poll_checkbox = 2131297172;

  public static final int poll_count = 2131297173;

  public static final int poll_count_wrap = 2131297174;

  public static final int poll_create_delete = 2131297175;

  public static final int poll_create_indicator = 2131297176;

  public static final int poll_create_max_selection = 2131297177;

  public static final int poll_create_option_edit = 2131297178;

  public static final int poll_create_options_recycler_view = 2131297179;

  public static final int poll_create_page = 2131297180;

  public static final int poll_create_question = 2131297181;

  public static final int poll_create_root = 2131297182;

  public static final int poll_create_setting_page = 2131297183;

  public static final int poll_create_setting_selection_no = 2131297184;

  public static final int poll_detail_info_end = 2131297185;

  public static final int poll_detail_info_end_content = 2131297186;

  public static final int poll_detail_info_end_title = 2131297187;

  public static final int poll_detail_info_initiator_content = 2131297188;

  public static final int poll_detail_info_initiator_title = 2131297189;

  public static final int poll_detail_info_max_content = 2131297190;

  public static final int poll_detail_info_max_title = 2131297191;

  public static final int poll_detail_info_start_content = 2131297192;

  public static final int poll_detail_info_start_title = 2131297193;

  public static final int poll_detail_info_status_content = 2131297194;

  public static final int poll_detail_info_status_title = 2131297195;

  public static final int poll_detail_last_vote_time = 2131297196;

  public static final int poll_detail_max_selection = 2131297197;

  public static final int poll_detail_page_info = 2131297198;

  public static final int poll_detail_page_view = 2131297199;

  public static final int poll_detail_question = 2131297200;

  public static final int poll_detail_recycler_view = 2131297201;

  public static final int poll_detail_root_view = 2131297202;

  public static final int poll_detail_status = 2131297203;

  public static final int poll_detail_undecided_users = 2131297204;

  public static final int poll_detail_undecided_users_text = 2131297205;

  public static final int poll_detail_vote = 2131297206;

  public static final int poll_dialog_checkbox = 2131297207;

  public static final int poll_dialog_checkbox_two = 2131297208;

  public static final int poll_dialog_message = 2131297209;

  public static final int poll_image_hand = 2131297210;

  public static final int poll_option = 2131297211;

  public static final int poll_option_id = 2131297212;

  public static final int poll_radio_btn = 2131297213;

  public static final int poll_toolbar = 2131297214;

  public static final int position = 2131297215;

  public static final int postLayout = 2131297216;

  public static final int profilePicHolder = 2131297217;

  public static final int profilePicture = 2131297218;

  public static final int profile_cover_placeholder = 2131297219;

  public static final int profile_pic = 2131297220;

  public static final int profile_pic_progress_bar = 2131297221;

  public static final int profile_picture = 2131297222;

  public static final int profile_root = 2131297223;

  public static final int profile_toolbar = 2131297224;

  /**
   * progressBar (2131297225) and progress_bar (2131297226) are adjacent but separate values. The
   * camel-case form comes first because 'B' (66) is below '_' (95).
   */
  public static final int progressBar = 2131297225;

  public static final int progress_bar = 2131297226;

  public static final int progress_bar_state_dot = 2131297227;

  public static final int progress_bar_state_line = 2131297228;

  public static final int progress_bar_state_name = 2131297229;

  public static final int progress_bar_title_current = 2131297230;

  public static final int progress_bar_title_future = 2131297231;

  public static final int progress_bar_title_line = 2131297232;

  public static final int progress_bar_title_pass = 2131297233;

  public static final int progress_bar_title_text = 2131297234;

  public static final int progress_circular = 2131297235;

  public static final int progress_horizontal = 2131297236;

  public static final int progress_icon = 2131297237;

  public static final int progress_indicator = 2131297238;

  public static final int progress_text = 2131297239;

  public static final int progressbar_row = 2131297240;

  public static final int quoteFrame = 2131297241;

  public static final int quoteFrameLinearLayout = 2131297242;

  public static final int quoteFrameProfile = 2131297243;

  public static final int quoteFrameText = 2131297244;

  public static final int quoteText = 2131297245;

  public static final int quote_bubble = 2131297246;

  public static final int quote_conent = 2131297247;

  public static final int quote_delete_btn = 2131297248;

  public static final int quote_icon = 2131297249;

  public static final int quote_profile_picture = 2131297250;

  /**
   * rLayout (2131297251) comes before radio (2131297252) because 'L' (76) sorts before 'a' (97). A
   * case-blind alphabetical order would instead place it after every ra name.
   */
  public static final int rLayout = 2131297251;

  public static final int radio = 2131297252;

  public static final int radioButton = 2131297253;

  public static final int radioButton1 = 2131297254;

  /**
   * radio (2131297252), radioButton (2131297253), radioButton1 (2131297254) and radio_button
   * (2131297255) run in this order: end of name first, then uppercase 'B', then a digit after the
   * longer prefix, then '_'.
   */
  public static final int radio_button = 2131297255;

  public static final int rainbowWebView = 2131297256;

  public static final int ratio = 2131297257;

  public static final int rbCalendarView = 2131297258;

  public static final int rb_calendar_category = 2131297259;

  public static final int rb_calendar_color = 2131297260;

  public static final int rb_container = 2131297261;

  public static final int rb_dropdown_placeholder = 2131297262;

  public static final int rb_frame_1 = 2131297263;

  public static final int rb_frame_2 = 2131297264;

  public static final int rb_join_table_drill_down_arrow = 2131297265;

  public static final int rb_join_table_drill_down_title = 2131297266;

  public static final int rb_record_info_creation_time = 2131297267;

  public static final int rb_record_info_current_ou = 2131297268;

  public static final int rb_record_info_current_ou_linear = 2131297269;

  public static final int rb_record_info_current_ou_role = 2131297270;

  public static final int rb_record_info_current_ou_role_linear = 2131297271;

  public static final int rb_record_info_current_state = 2131297272;

  public static final int rb_record_info_current_user = 2131297273;

  public static final int rb_record_info_last_edit_by = 2131297274;

  public static final int rb_record_info_last_edit_time = 2131297275;

  public static final int rb_simulation_account_empty_placeholder = 2131297276;

  public static final int rb_system_message_comments = 2131297277;

  public static final int rb_system_message_comments_wrap = 2131297278;

  public static final int rb_system_message_form = 2131297279;

  public static final int rb_system_message_icon = 2131297280;

  public static final int rb_system_message_message = 2131297281;

  public static final int rb_system_message_placeholder = 2131297282;

  public static final int rb_system_message_recycler_view = 2131297283;

  public static final int rb_system_message_swipe_refresh_layout = 2131297284;

  public static final int rb_system_message_time = 2131297285;

  public static final int rb_table_add_arrow = 2131297286;

  public static final int rb_table_add_title = 2131297287;

  public static final int read_only_bar = 2131297288;

  public static final int record_detail_container = 2131297289;

  public static final int record_info_container = 2131297290;

  public static final int record_info_expiry = 2131297291;

  public static final int record_info_expiry_time = 2131297292;

  public static final int record_info_overdue = 2131297293;

  public static final int record_info_overdue_time = 2131297294;

  public static final int record_info_status = 2131297295;

  public static final int rectangle = 2131297296;

  public static final int rectangles = 2131297297;

  /**
   * recycler_grid (2131297298), recycler_view and recycler_view_container come before
   * recyclerview_swiperefresh_with_emptyplaceholder (2131297301), because '_' sorts below 'v'.
   */
  public static final int recycler_grid = 2131297298;

  public static final int recycler_view = 2131297299;

  public static final int recycler_view_container = 2131297300;

  public static final int recyclerview_swiperefresh_with_emptyplaceholder = 2131297301;

  public static final int redemption_code = 2131297302;

  public static final int redo = 2131297303;

  public static final int reference_bottom_bar = 2131297304;

  public static final int reference_filter_bar = 2131297305;

  public static final int refresh_progress = 2131297306;

  public static final int relativeLayout = 2131297307;

  public static final int removedTextView = 2131297308;

  public static final int repeat = 2131297309;

  public static final int reply = 2131297310;

  public static final int reply_btn = 2131297311;

  public static final int reset_button = 2131297312;

  public static final int resource_list = 2131297313;

  public static final int retry_network = 2131297314;

  public static final int retry_network_icon = 2131297315;

  public static final int retry_subtitle = 2131297316;

  public static final int retry_title = 2131297317;

  public static final int reverseSawtooth = 2131297318;

  public static final int right = 2131297319;

  public static final int right_icon = 2131297320;

  public static final int right_side = 2131297321;

  public static final int rootView = 2131297322;

  public static final int rounded = 2131297323;

  public static final int roundedImageView1 = 2131297324;

  public static final int row_contact = 2131297325;

  public static final int row_index_key = 2131297326;

  public static final int row_new_chatroom = 2131297327;

  public static final int satellite = 2131297328;

  public static final int save_non_transition_alpha = 2131297329;

  public static final int save_overlay_view = 2131297330;

  public static final int sawtooth = 2131297331;

  public static final int scale = 2131297332;

  public static final int screen = 2131297333;

  /**
   * scroll (2131297334) leads a run of scrollIndicatorDown, scrollIndicatorUp, scrollMsgView,
   * scrollView and scrollable (2131297339). The letter after scroll decides the order, 'I' < 'M' <
   * 'V' < 'a'.
   */
  public static final int scroll = 2131297334;

  public static final int scrollIndicatorDown = 2131297335;

  public static final int scrollIndicatorUp = 2131297336;

  public static final int scrollMsgView = 2131297337;

  public static final int scrollView = 2131297338;

  public static final int scrollable = 2131297339;

  public static final int searchView = 2131297340;

  public static final int search_badge = 2131297341;

  public static final int search_bar = 2131297342;

  public static final int search_box = 2131297343;

  public static final int search_box_edit = 2131297344;

  public static final int search_button = 2131297345;

  public static final int search_close_btn = 2131297346;

  public static final int search_edit_frame = 2131297347;

  public static final int search_go_btn = 2131297348;

  public static final int search_mag_icon = 2131297349;

  public static final int search_plate = 2131297350;

  public static final int search_src_text = 2131297351;

  public static final int search_voice_btn = 2131297352;

  public static final int seconds = 2131297353;

  public static final int seconds_space = 2131297354;

  public static final int seenby_area = 2131297355;

  public static final int seenby_more = 2131297356;

  /**
   * seenby_profile_1 to seenby_profile_5 take 2131297357 to 2131297361 in order, so
   * seenby_profile_N equals 2131297356 + N for N from 1 to 5. The base value 2131297356 itself
   * belongs to seenby_more.
   */
  public static final int seenby_profile_1 = 2131297357;

  public static final int seenby_profile_2 = 2131297358;

  public static final int seenby_profile_3 = 2131297359;

  public static final int seenby_profile_4 = 2131297360;

  public static final int seenby_profile_5 = 2131297361;

  public static final int select_dialog_listview = 2131297362;

  public static final int selected = 2131297363;

  public static final int selectedTV = 2131297364;

  public static final int selected_cloud_name = 2131297365;

  public static final int selfEditContainer = 2131297366;

  public static final int send_button = 2131297367;

  public static final int send_time = 2131297368;

  public static final int separator = 2131297369;

  public static final int separator_seconds = 2131297370;

  public static final int separator_title = 2131297371;

  public static final int shortcut = 2131297372;

  public static final int showCustom = 2131297373;

  public static final int showHome = 2131297374;

  public static final int showTitle = 2131297375;

  public static final int simulation_account_wrap = 2131297376;

  public static final int simulation_accoutn_icon = 2131297377;

  public static final int simulation_name_end = 2131297378;

  public static final int simulation_name_start = 2131297379;

  public static final int sin = 2131297380;

  public static final int size = 2131297381;

  public static final int skipCollapsed = 2131297382;

  public static final int slide = 2131297383;

  public static final int sliding_tabs = 2131297384;

  public static final int smallLabel = 2131297385;

  public static final int snackbar_action = 2131297386;

  public static final int snackbar_text = 2131297387;

  public static final int snap = 2131297388;

  public static final int snapMargins = 2131297389;

  public static final int sort_icon = 2131297390;

  public static final int spacer = 2131297391;

  public static final int speak_level_desc_bar = 2131297392;

  public static final int spline = 2131297393;

  public static final int split_action_bar = 2131297394;

  public static final int spread = 2131297395;

  public static final int spread_inside = 2131297396;

  public static final int square = 2131297397;

  public static final int square_image_view = 2131297398;

  public static final int src_atop = 2131297399;

  public static final int src_in = 2131297400;

  public static final int src_over = 2131297401;

  public static final int staff_profile_change_pw = 2131297402;

  public static final int staff_profile_change_pw_divider = 2131297403;

  public static final int staff_profile_cover = 2131297404;

  public static final int staff_profile_dept = 2131297405;

  public static final int staff_profile_description = 2131297406;

  public static final int staff_profile_direct_line = 2131297407;

  public static final int staff_profile_direct_line_edit = 2131297408;

  public static final int staff_profile_login_email = 2131297409;

  public static final int staff_profile_logout = 2131297410;

  public static final int staff_profile_mobile_phone = 2131297411;

  public static final int staff_profile_mobile_phone_edit = 2131297412;

  public static final int staff_profile_name = 2131297413;

  public static final int staff_profile_noti_email = 2131297414;

  public static final int staff_profile_noti_email_edit = 2131297415;

  public static final int staff_profile_title = 2131297416;

  public static final int standard = 2131297417;

  public static final int start = 2131297418;

  public static final int startHorizontal = 2131297419;

  public static final int startVertical = 2131297420;

  public static final int staticLayout = 2131297421;

  public static final int staticPostLayout = 2131297422;

  public static final int status = 2131297423;

  public static final int status_bar_latest_event_content = 2131297424;

  public static final int status_circle = 2131297425;

  public static final int status_icon = 2131297426;

  public static final int status_new_wrap = 2131297427;

  public static final int status_time_wrap = 2131297428;

  public static final int stop = 2131297429;

  public static final int stretch = 2131297430;

  public static final int sub_container = 2131297431;

  public static final int submenuarrow = 2131297432;

  public static final int submit_area = 2131297433;

  public static final int subscriber = 2131297434;

  public static final int supoort_reply_wrap = 2131297435;

  public static final int support = 2131297436;

  public static final int support_btn = 2131297437;

  public static final int support_btn_count = 2131297438;

  public static final int support_btn_icon = 2131297439;

  public static final int suspend_border = 2131297440;

  public static final int swipeView = 2131297441;

  public static final int swipe_refresh_layout = 2131297442;

  public static final int switch1 = 2131297443;

  public static final int switch_account = 2131297444;

  public static final int system_maintenance_bar = 2131297445;

  public static final int system_message_head = 2131297446;

  public static final int system_message_mid_seenby_icons = 2131297447;

  public static final int system_message_mid_seenby_text = 2131297448;

  public static final int system_message_mid_text = 2131297449;

  public static final int system_message_post_content = 2131297450;

  public static final int system_message_post_date = 2131297451;

  public static final int system_message_post_title = 2131297452;

  public static final int system_message_tail = 2131297453;

  public static final int tabMode = 2131297454;

  public static final int tab_layout = 2131297455;

  public static final int table_desc_divider = 2131297456;

  /**
   * tag1 to tag3 (2131297457 to 2131297459) come before tagIcon (2131297460), tagQuote and
   * tagUids. Those in turn precede every tag_ name from 2131297463 onward, in the order digits,
   * then uppercase, then '_'.
   */
  public static final int tag1 = 2131297457;

  public static final int tag2 = 2131297458;

  public static final int tag3 = 2131297459;

  public static final int tagIcon = 2131297460;

  public static final int tagQuote = 2131297461;

  public static final int tagUids = 2131297462;

  public static final int tag_accessibility_actions = 2131297463;

  public static final int tag_accessibility_clickable_spans = 2131297464;

  public static final int tag_accessibility_heading = 2131297465;

  public static final int tag_accessibility_pane_title = 2131297466;

  public static final int tag_button = 2131297467;

  public static final int tag_button_area = 2131297468;

  public static final int tag_button_container = 2131297469;

  public static final int tag_count = 2131297470;

  public static final int tag_on_apply_window_listener = 2131297471;

  public static final int tag_on_receive_content_listener = 2131297472;

  public static final int tag_on_receive_content_mime_types = 2131297473;

  /**
   * tag_picture_1 to tag_picture_3 run from 2131297474 to 2131297476, so tag_picture_N equals
   * 2131297473 + N for N from 1 to 3. The base 2131297473 is tag_on_receive_content_mime_types.
   */
  public static final int tag_picture_1 = 2131297474;

  public static final int tag_picture_2 = 2131297475;

  public static final int tag_picture_3 = 2131297476;

  public static final int tag_screen_reader_focusable = 2131297477;

  public static final int tag_state_description = 2131297478;

  public static final int tag_transition_group = 2131297479;

  public static final int tag_unhandled_key_event_manager = 2131297480;

  public static final int tag_unhandled_key_listeners = 2131297481;

  public static final int tag_window_insets_animation_callback = 2131297482;

  public static final int td_no_item_placeholder2 = 2131297483;

  public static final int terms_and_privacy = 2131297484;

  public static final int terrain = 2131297485;

  public static final int test_checkbox_android_button_tint = 2131297486;

  public static final int test_checkbox_app_button_tint = 2131297487;

  public static final int test_radiobutton_android_button_tint = 2131297488;

  public static final int test_radiobutton_app_button_tint = 2131297489;

  /**
   * text (2131297490) is followed by text2, then the camel-case names from textEnd to
   * textView_date_toast, and only then by text_count (2131297510). Each group sorts by the
   * character after text: a digit, then uppercase, then '_'.
   */
  public static final int text = 2131297490;

  public static final int text2 = 2131297491;

  public static final int textEnd = 2131297492;

  public static final int textInputLayout = 2131297493;

  public static final int textSpacerNoButtons = 2131297494;

  public static final int textSpacerNoTitle = 2131297495;

  public static final int textStart = 2131297496;

  /**
   * The run is textView (2131297497), textView1, textView13 (2131297499), textView15, textView2
   * (2131297501), and on to textView9 (2131297508). The two-digit suffixes follow textView1
   * because they extend that name, so textViewN cannot be found by adding N to a base value.
   */
  public static final int textView = 2131297497;

  public static final int textView1 = 2131297498;

  public static final int textView13 = 2131297499;

  public static final int textView15 = 2131297500;

  public static final int textView2 = 2131297501;

  public static final int textView3 = 2131297502;

  public static final int textView4 = 2131297503;

  public static final int textView5 = 2131297504;

  public static final int textView6 = 2131297505;

  public static final int textView7 = 2131297506;

  public static final int textView8 = 2131297507;

  public static final int textView9 = 2131297508;

  public static final int textView_date_toast = 2131297509;

  public static final int text_count = 2131297510;

  public static final int text_desc_1 = 2131297511;

  public static final int text_desc_2a = 2131297512;

  public static final int text_desc_2b = 2131297513;

  public static final int text_description = 2131297514;

  public static final int text_file_name = 2131297515;

  public static final int text_file_size = 2131297516;

  public static final int text_filter = 2131297517;

  public static final int text_input_end_icon = 2131297518;

  public static final int text_input_start_icon = 2131297519;

  public static final int text_rb_comment = 2131297520;

  public static final int text_title = 2131297521;

  public static final int text_viewer = 2131297522;

  public static final int textinput_counter = 2131297523;

  public static final int textinput_error = 2131297524;

  public static final int textinput_helper_text = 2131297525;

  public static final int textinput_placeholder = 2131297526;

  public static final int textinput_prefix_text = 2131297527;

  public static final int textinput_suffix_text = 2131297528;

  public static final int third_party_app_secret = 2131297529;

  public static final int third_party_submit_btn = 2131297530;

  public static final int tick = 2131297531;

  public static final int tick_area = 2131297532;

  public static final int time = 2131297533;

  public static final int time_display = 2131297534;

  public static final int time_display_background = 2131297535;

  public static final int time_picker = 2131297536;

  public static final int time_picker_dialog = 2131297537;

  public static final int time_picker_header = 2131297538;

  public static final int title = 2131297539;

  public static final int titleContainer = 2131297540;

  public static final int titleDividerNoCustom = 2131297541;

  public static final int title_template = 2131297542;

  public static final int title_text = 2131297543;

  public static final int title_view = 2131297544;

  public static final int tnp_toolbar = 2131297545;

  public static final int toast_layout_root = 2131297546;

  public static final int toast_text = 2131297547;

  public static final int todo_bookmark = 2131297548;

  public static final int todo_filter = 2131297549;

  public static final int todo_filter_all = 2131297550;

  public static final int todo_filter_done = 2131297551;

  public static final int todo_filter_undone = 2131297552;

  public static final int todo_icon = 2131297553;

  public static final int toggle = 2131297554;

  public static final int toolbar = 2131297555;

  public static final int toolbar_icon = 2131297556;

  public static final int toolbar_logo = 2131297557;

  public static final int toolbar_title = 2131297558;

  public static final int top = 2131297559;

  public static final int topPanel = 2131297560;

  public static final int topic_view = 2131297561;

  public static final int topic_view_scroll = 2131297562;

  public static final int touch_outside = 2131297563;

  public static final int transitionToEnd = 2131297564;

  public static final int transitionToStart = 2131297565;

  public static final int transition_current_scene = 2131297566;

  public static final int transition_layout_save = 2131297567;

  public static final int transition_position = 2131297568;

  public static final int transition_scene_layoutid_cache = 2131297569;

  public static final int transition_transform = 2131297570;

  public static final int triangle = 2131297571;

  public static final int two_factor_code = 2131297572;

  public static final int unchecked = 2131297573;

  public static final int undo = 2131297574;

  public static final int uniform = 2131297575;

  public static final int unlabeled = 2131297576;

  public static final int unreadContainer = 2131297577;

  public static final int unreadNum = 2131297578;

  public static final int up = 2131297579;

  public static final int upload_delete_icon = 2131297580;

  public static final int upload_fail_icon = 2131297581;

  public static final int upload_icon_container = 2131297582;

  public static final int upload_ing_icon = 2131297583;

  public static final int upload_state_icon = 2131297584;

  public static final int upload_success_icon = 2131297585;

  public static final int useLogo = 2131297586;

  public static final int username = 2131297587;

  public static final int username_editText = 2131297588;

  public static final int video_downloading_progress = 2131297589;

  public static final int video_icon_image = 2131297590;

  public static final int video_indicator = 2131297591;

  public static final int video_preview_area = 2131297592;

  public static final int video_preview_image = 2131297593;

  public static final int video_preview_layout = 2131297594;

  public static final int video_progress = 2131297595;

  public static final int video_progress_view = 2131297596;

  public static final int video_toolbar = 2131297597;

  public static final int view = 2131297598;

  public static final int viewHolder = 2131297599;

  public static final int viewType = 2131297600;

  public static final int view_more = 2131297601;

  public static final int view_offset_helper = 2131297602;

  /**
   * view_pager (2131297603) and viewpager (2131297605) are two identifiers two apart, with
   * view_pager_attachment between them. The whole group follows the ordering rule: view,
   * viewHolder, viewType, then the view_ names, then viewpager, since 'H' < 'T' < '_' < 'p'.
   */
  public static final int view_pager = 2131297603;

  public static final int view_pager_attachment = 2131297604;

  public static final int viewpager = 2131297605;

  public static final int visible = 2131297606;

  public static final int visible_removing_fragment_view_tag = 2131297607;

  public static final int voice_arrow_left = 2131297608;

  public static final int voice_arrow_middle = 2131297609;

  public static final int voice_arrow_right = 2131297610;

  public static final int voice_button = 2131297611;

  public static final int voice_button_ripple = 2131297612;

  public static final int voice_circular_reveal_background = 2131297613;

  public static final int voice_end = 2131297614;

  public static final int voice_frame = 2131297615;

  public static final int voice_second_frame = 2131297616;

  public static final int week_bar = 2131297617;

  public static final int wide = 2131297618;

  public static final int widget_label = 2131297619;

  public static final int withText = 2131297620;

  public static final int withinBounds = 2131297621;

  public static final int wrap = 2131297622;

  public static final int wrap_content = 2131297623;

  public static final int wv_general = 2131297624;

  /**
   * zero_corner_chip holds the highest value, 2131297625, closing the run that began at ALT with
   * 2131296256.
   */
  public static final int zero_corner_chip = 2131297625;

  // Assigned at class initialization, so these two are not compile-time constants.
  static {
    // Static block assignments run in textual order when the class is initialized. Their order
    // against each other does not matter here, since neither reads the other. Each blank final
    // must be assigned exactly once, so removing or repeating either line fails to compile.
    cloud_name_input = 2131296552;
    // 2131296553 is one above cloud_name_input's 2131296552 and one below collapseActionView's
    // literal 2131296554, which keeps field order and value order in step.
    cloud_url_input = 2131296553;
  }
}
