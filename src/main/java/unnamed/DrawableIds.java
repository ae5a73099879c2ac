/*
 * Holds integer identifiers for drawable resources as static constants.
 */
package unnamed;

public final class DrawableIds {
	/**
	 * This field is a blank final set in the static block, so it is not a compile-time constant.
	 * Other classes read it at run time, which first initializes this class, while the fields set
	 * inline can be copied into callers when they are compiled.
	 */
	public static final int abc_vector_test;
	public static final int notification_action_background = 2131232661;
	public static final int notification_bg = 2131232662;
	public static final int notification_bg_low = 2131232663;
	public static final int notification_bg_low_normal = 2131232664;
	public static final int notification_bg_low_pressed = 2131232665;
	public static final int notification_bg_normal = 2131232666;
	public static final int notification_bg_normal_pressed = 2131232667;
	public static final int notification_icon_background = 2131232668;
	public static final int notification_template_icon_bg = 2131232669;
	public static final int notification_template_icon_low_bg = 2131232670;
	public static final int notification_tile_bg = 2131232671;
	public static final int notify_panel_notification_icon_bg = 2131232672;

	static {
		abc_vector_test = 2131230922;
	}

	public DrawableIds() {
	}
}
