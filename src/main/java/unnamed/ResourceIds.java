/*
 * Named int ids for string resources, such as action bar, search view and image crop texts.
 */
package unnamed;

public final class ResourceIds {

    public static final int abc_action_bar_home_description = 2131820557;
    public static final int abc_action_bar_up_description = 2131820558;
    public static final int abc_action_menu_overflow_description = 2131820559;
    public static final int abc_action_mode_done = 2131820560;
    public static final int abc_activity_chooser_view_see_all = 2131820561;
    public static final int abc_activitychooserview_choose_application = 2131820562;
    public static final int abc_capital_off = 2131820563;
    public static final int abc_capital_on = 2131820564;
    public static final int abc_search_hint = 2131820575;
    public static final int abc_searchview_description_clear = 2131820576;
    public static final int abc_searchview_description_query = 2131820577;
    public static final int abc_searchview_description_search = 2131820578;
    public static final int abc_searchview_description_submit = 2131820579;
    public static final int abc_searchview_description_voice = 2131820580;
    public static final int abc_shareactionprovider_share_with = 2131820581;
    public static final int abc_shareactionprovider_share_with_application = 2131820582;
    public static final int abc_toolbar_collapse_description = 2131820583;
    /**
     * This field is declared without a value and assigned in the static block, so it is not a
     * compile-time constant. Unlike the initialized fields, which javac inlines as literals into
     * the classes that read them, it is read at run time.
     */
    public static final int crop_image_activity_no_permissions;
    public static final int crop_image_activity_title;
    public static final int crop_image_menu_crop = 2131820974;
    public static final int crop_image_menu_flip = 2131820975;
    public static final int crop_image_menu_flip_horizontally = 2131820976;
    public static final int crop_image_menu_flip_vertically = 2131820977;
    public static final int crop_image_menu_rotate_left = 2131820978;
    public static final int crop_image_menu_rotate_right = 2131820979;
    public static final int pick_image_intent_chooser_title;
    public static final int search_menu_title = 2131821826;
    public static final int status_bar_notification_info_overflow = 2131821866;

    static {
        crop_image_activity_no_permissions = 2131820972;
        crop_image_activity_title = 2131820973;
        pick_image_intent_chooser_title = 2131821475;
    }

}
