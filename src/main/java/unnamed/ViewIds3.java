/*
 * Holds a flat table of public int constants, one per name. Their values rise strictly from top to
 * bottom, so no two constants share a value. Every constant except motion_base is a compile-time
 * constant, which classes that use it copy in when they are compiled. motion_base gets its value
 * in the static initializer instead, so it is read at run time when the class is initialised.
 */
package unnamed;

/**
 * Final with only static members; nothing here needs an instance.
 */
public final class ViewIds3 {
    /**
     * The names are listed in character-code order, with upper-case names before lower-case ones,
     * and the values follow that listing.
     */
    public static final int NO_DEBUG = 2131296271;
    public static final int SHOW_ALL = 2131296273;
    public static final int SHOW_PATH = 2131296274;
    public static final int SHOW_PROGRESS = 2131296275;
    public static final int accelerate = 2131296286;
    public static final int accessibility_action_clickable_span = 2131296287;
    /**
     * The numbered series follows string order, so _1 is followed by _10 and _2 comes after _19.
     * Offsetting from _0 therefore misses: _0 plus 2 gives the value of _10, not _2.
     */
    public static final int accessibility_custom_action_0 = 2131296288;
    public static final int accessibility_custom_action_1 = 2131296289;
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
    public static final int accessibility_custom_action_3 = 2131296311;
    public static final int accessibility_custom_action_30 = 2131296312;
    public static final int accessibility_custom_action_31 = 2131296313;
    public static final int accessibility_custom_action_4 = 2131296314;
    public static final int accessibility_custom_action_5 = 2131296315;
    public static final int accessibility_custom_action_6 = 2131296316;
    public static final int accessibility_custom_action_7 = 2131296317;
    public static final int accessibility_custom_action_8 = 2131296318;
    public static final int accessibility_custom_action_9 = 2131296319;
    /**
     * Values are not contiguous; for example, action_bar is four above
     * accessibility_custom_action_9, so neighbouring names cannot be assumed to differ by one.
     */
    public static final int action_bar = 2131296323;
    public static final int action_bar_activity_content = 2131296324;
    public static final int action_bar_container = 2131296325;
    public static final int action_bar_root = 2131296326;
    public static final int action_bar_spinner = 2131296327;
    public static final int action_bar_subtitle = 2131296328;
    public static final int action_bar_title = 2131296329;
    public static final int action_container = 2131296331;
    public static final int action_context_bar = 2131296332;
    public static final int action_divider = 2131296333;
    public static final int action_image = 2131296336;
    public static final int action_menu_divider = 2131296337;
    public static final int action_menu_presenter = 2131296338;
    public static final int action_mode_bar = 2131296339;
    public static final int action_mode_bar_stub = 2131296340;
    public static final int action_mode_close_button = 2131296341;
    public static final int action_text = 2131296347;
    public static final int actions = 2131296358;
    public static final int activity_chooser_view_content = 2131296361;
    public static final int add = 2131296363;
    public static final int alertTitle = 2131296368;
    public static final int aligned = 2131296370;
    public static final int animateToEnd = 2131296375;
    public static final int animateToStart = 2131296376;
    public static final int asConfigured = 2131296405;
    public static final int async = 2131296406;
    public static final int autoComplete = 2131296430;
    public static final int autoCompleteToEnd = 2131296431;
    public static final int autoCompleteToStart = 2131296432;
    public static final int baseline = 2131296441;
    public static final int blocking = 2131296447;
    public static final int bottom = 2131296450;
    public static final int bounce = 2131296451;
    public static final int buttonPanel = 2131296462;
    public static final int center = 2131296475;
    public static final int chain = 2131296481;
    public static final int checkbox = 2131296500;
    public static final int checked = 2131296502;
    public static final int chronometer = 2131296509;
    public static final int content = 2131296582;
    public static final int contentPanel = 2131296583;
    public static final int cos = 2131296590;
    public static final int custom = 2131296636;
    public static final int customPanel = 2131296637;
    public static final int decelerate = 2131296655;
    public static final int decelerateAndComplete = 2131296656;
    public static final int decor_content_parent = 2131296657;
    public static final int default_activity_button = 2131296659;
    public static final int deltaRelative = 2131296663;
    public static final int dialog_button = 2131296677;
    public static final int dragDown = 2131296687;
    public static final int dragEnd = 2131296688;
    public static final int dragLeft = 2131296689;
    public static final int dragRight = 2131296690;
    public static final int dragStart = 2131296691;
    public static final int dragUp = 2131296692;
    public static final int easeIn = 2131296713;
    public static final int easeInOut = 2131296714;
    public static final int easeOut = 2131296715;
    public static final int edit_query = 2131296721;
    /**
     * Names such as end, left, percent and parent are plain constants here, unrelated to
     * same-named fields elsewhere.
     */
    public static final int end = 2131296746;
    public static final int expand_activities_button = 2131296764;
    public static final int expanded_menu = 2131296765;
    public static final int flip = 2131296796;
    public static final int forever = 2131296800;
    public static final int gone = 2131296811;
    public static final int group_divider = 2131296815;
    public static final int home = 2131296833;
    public static final int honorRequest = 2131296835;
    public static final int icon = 2131296841;
    public static final int icon_group = 2131296845;
    public static final int ignore = 2131296851;
    public static final int ignoreRequest = 2131296852;
    public static final int image = 2131296853;
    public static final int info = 2131296892;
    public static final int invisible = 2131296916;
    public static final int italic = 2131296918;
    public static final int jumpToEnd = 2131296925;
    public static final int jumpToStart = 2131296926;
    public static final int layout = 2131296936;
    public static final int left = 2131296937;
    /**
     * line1 and line3 are adjacent values; nothing lies between them.
     */
    public static final int line1 = 2131296939;
    public static final int line3 = 2131296940;
    public static final int linear = 2131296941;
    public static final int listMode = 2131296943;
    public static final int list_item = 2131296948;
    public static final int message = 2131297016;
    public static final int middle = 2131297021;
    /**
     * Declared without an initializer and set in the static block below, so it is not a constant
     * expression. It cannot be a switch case label, and changing it needs no recompiling of the
     * classes that use it.
     */
    public static final int motion_base;
    public static final int multiply = 2131297071;
    public static final int none = 2131297086;
    public static final int normal = 2131297087;
    public static final int notification_background = 2131297090;
    public static final int notification_main_column = 2131297091;
    public static final int notification_main_column_container = 2131297092;
    public static final int off = 2131297096;
    public static final int on = 2131297098;
    public static final int packed = 2131297104;
    public static final int parent = 2131297112;
    public static final int parentPanel = 2131297113;
    public static final int parentRelative = 2131297114;
    public static final int path = 2131297121;
    public static final int pathRelative = 2131297122;
    /**
     * Only an int like the rest; it holds no percentage.
     */
    public static final int percent = 2131297133;
    public static final int position = 2131297215;
    public static final int postLayout = 2131297216;
    public static final int progress_circular = 2131297235;
    public static final int progress_horizontal = 2131297236;
    public static final int radio = 2131297252;
    public static final int rectangles = 2131297297;
    public static final int reverseSawtooth = 2131297318;
    public static final int right = 2131297319;
    public static final int right_icon = 2131297320;
    public static final int right_side = 2131297321;
    public static final int sawtooth = 2131297331;
    public static final int screen = 2131297333;
    public static final int scrollIndicatorDown = 2131297335;
    public static final int scrollIndicatorUp = 2131297336;
    public static final int scrollView = 2131297338;
    public static final int search_badge = 2131297341;
    public static final int search_bar = 2131297342;
    public static final int search_button = 2131297345;
    public static final int search_close_btn = 2131297346;
    public static final int search_edit_frame = 2131297347;
    public static final int search_go_btn = 2131297348;
    public static final int search_mag_icon = 2131297349;
    public static final int search_plate = 2131297350;
    /**
     * The search_ names run on consecutive values from search_button to search_src_text, but
     * search_badge and search_bar sit one apart, before a gap.
     */
    public static final int search_src_text = 2131297351;
    public static final int search_voice_btn = 2131297352;
    public static final int select_dialog_listview = 2131297362;
    public static final int shortcut = 2131297372;
    public static final int sin = 2131297380;
    public static final int spacer = 2131297391;
    public static final int spline = 2131297393;
    public static final int split_action_bar = 2131297394;
    public static final int spread = 2131297395;
    public static final int spread_inside = 2131297396;
    public static final int square = 2131297397;
    public static final int src_atop = 2131297399;
    public static final int src_in = 2131297400;
    public static final int src_over = 2131297401;
    public static final int standard = 2131297417;
    public static final int start = 2131297418;
    public static final int startHorizontal = 2131297419;
    public static final int startVertical = 2131297420;
    public static final int staticLayout = 2131297421;
    public static final int staticPostLayout = 2131297422;
    public static final int stop = 2131297429;
    public static final int submenuarrow = 2131297432;
    public static final int submit_area = 2131297433;
    public static final int tabMode = 2131297454;
    public static final int tag_accessibility_actions = 2131297463;
    public static final int tag_accessibility_clickable_spans = 2131297464;
    public static final int tag_accessibility_heading = 2131297465;
    public static final int tag_accessibility_pane_title = 2131297466;
    public static final int tag_screen_reader_focusable = 2131297477;
    public static final int tag_transition_group = 2131297479;
    public static final int tag_unhandled_key_event_manager = 2131297480;
    public static final int tag_unhandled_key_listeners = 2131297481;
    public static final int text = 2131297490;
    public static final int text2 = 2131297491;
    public static final int textSpacerNoButtons = 2131297494;
    public static final int textSpacerNoTitle = 2131297495;
    public static final int time = 2131297533;
    public static final int title = 2131297539;
    public static final int titleDividerNoCustom = 2131297541;
    public static final int title_template = 2131297542;
    public static final int top = 2131297559;
    public static final int topPanel = 2131297560;
    public static final int triangle = 2131297571;
    public static final int unchecked = 2131297573;
    public static final int uniform = 2131297575;
    public static final int up = 2131297579;
    public static final int visible = 2131297606;
    public static final int wrap = 2131297622;
    public static final int wrap_content = 2131297623;

    static {
        // Its value falls between middle and multiply, keeping the rising order of the table.
        motion_base = 2131297040;
    }
}
