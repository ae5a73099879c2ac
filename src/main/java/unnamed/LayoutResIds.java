/*
 * Integer resource identifiers for layouts: fifteen notification action and template layouts,
 * whose values run consecutively, and three emoji-icon grid and item layouts.
 */
package unnamed;

@SuppressWarnings("unused")
public final class LayoutResIds {

    public static final int notification_action = 2131493198;
    public static final int notification_action_tombstone = 2131493199;
    public static final int notification_media_action = 2131493200;
    public static final int notification_media_cancel_action = 2131493201;
    public static final int notification_template_big_media = 2131493202;
    public static final int notification_template_big_media_custom = 2131493203;
    public static final int notification_template_big_media_narrow = 2131493204;
    public static final int notification_template_big_media_narrow_custom = 2131493205;
    public static final int notification_template_custom_big = 2131493206;
    public static final int notification_template_icon_group = 2131493207;
    public static final int notification_template_lines_media = 2131493208;
    public static final int notification_template_media = 2131493209;
    public static final int notification_template_media_custom = 2131493210;
    public static final int notification_template_part_chronometer = 2131493211;
    public static final int notification_template_part_time = 2131493212;
    public static final int emojicon_grid;
    public static final int emojicon_item;
    public static final int emojicons;

    static {
        // These three are assigned here rather than at their declarations, so they are not
        // compile-time constants. Code that uses them reads them from this class at run time,
        // while the notification identifiers above are inlined into their callers.
        emojicon_grid = 2131493103;
        emojicon_item = 2131493104;
        emojicons = 2131493105;
    }
}
