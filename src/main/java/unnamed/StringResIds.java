/*
 * Holds integer constants for string resource IDs, with names matching Android string resources.
 * Some fields get their value where they are declared, and the rest get it in the static
 * initializer. Fields with an initializer are constant variables, which javac copies into any code
 * that uses them, so changing one means recompiling its users. Fields set in the static block are
 * read at run time and cannot be used as switch case labels. The abc_ values rise by one in
 * declaration order from 2131820557 to 2131820583.
 */
package unnamed;

public final class StringResIds {

    public final static int abc_action_bar_home_description = 2131820557;
    /**
     * This blank final gets its value in the static block below, so it is not a compile-time
     * constant.
     */
    public final static int abc_action_bar_up_description;
    public final static int abc_action_menu_overflow_description = 2131820559;
    public final static int abc_action_mode_done = 2131820560;
    public final static int abc_activity_chooser_view_see_all;
    public final static int abc_activitychooserview_choose_application = 2131820562;
    public final static int abc_capital_off = 2131820563;
    public final static int abc_capital_on = 2131820564;
    public final static int abc_menu_alt_shortcut_label;
    public final static int abc_menu_ctrl_shortcut_label;
    public final static int abc_menu_delete_shortcut_label;
    public final static int abc_menu_enter_shortcut_label;
    public final static int abc_menu_function_shortcut_label;
    public final static int abc_menu_meta_shortcut_label;
    public final static int abc_menu_shift_shortcut_label;
    public final static int abc_menu_space_shortcut_label;
    public final static int abc_menu_sym_shortcut_label;
    public final static int abc_prepend_shortcut_label;
    public final static int abc_search_hint = 2131820575;
    public final static int abc_searchview_description_clear = 2131820576;
    public final static int abc_searchview_description_query = 2131820577;
    public final static int abc_searchview_description_search;
    public final static int abc_searchview_description_submit = 2131820579;
    public final static int abc_searchview_description_voice = 2131820580;
    public final static int abc_shareactionprovider_share_with = 2131820581;
    public final static int abc_shareactionprovider_share_with_application = 2131820582;
    public final static int abc_toolbar_collapse_description = 2131820583;
    /**
     * This field and the next lie outside the consecutive abc_ range.
     */
    public final static int search_menu_title = 2131821826;
    public final static int status_bar_notification_info_overflow = 2131821866;

    static {
        // Each blank final declared above must be assigned exactly once in this block, or the
        // class does not compile.
        abc_action_bar_up_description = 2131820558;
        abc_activity_chooser_view_see_all = 2131820561;
        abc_menu_alt_shortcut_label = 2131820565;
        abc_menu_ctrl_shortcut_label = 2131820566;
        abc_menu_delete_shortcut_label = 2131820567;
        abc_menu_enter_shortcut_label = 2131820568;
        abc_menu_function_shortcut_label = 2131820569;
        abc_menu_meta_shortcut_label = 2131820570;
        abc_menu_shift_shortcut_label = 2131820571;
        abc_menu_space_shortcut_label = 2131820572;
        abc_menu_sym_shortcut_label = 2131820573;
        abc_prepend_shortcut_label = 2131820574;
        abc_searchview_description_search = 2131820578;
    }

}
