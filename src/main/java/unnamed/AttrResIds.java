/*
 * Integer resource identifiers for attributes: status bar background, font selection and
 * variation, font-provider lookup settings, coordinator-layout keylines, anchoring, behaviours and
 * inset edges, plus alpha and a coordinator layout style.
 */
package unnamed;

@SuppressWarnings("unused")
public final class AttrResIds {

    public static final int statusBarBackground = 2130969367;
    public static final int font = 2130968988;
    public static final int fontWeight = 2130968999;
    public static final int fontStyle = 2130968997;
    public static final int fontVariationSettings = 2130968998;
    public static final int ttcIndex = 2130969499;
    public static final int keylines = 2130969066;
    public static final int layout_behavior = 2130969083;
    public static final int layout_anchor = 2130969081;
    public static final int layout_keyline = 2130969138;
    public static final int layout_anchorGravity = 2130969082;
    public static final int layout_insetEdge = 2130969137;
    public static final int layout_dodgeInsetEdges = 2130969128;
    public static final int alpha = 2130968616;
    /**
     * Declared blank and assigned in the static block, so unlike the other fields it is not a
     * compile-time constant and callers read it from this class at run time instead of inlining
     * the number.
     */
    public static final int coordinatorLayoutStyle;
    public static final int fontProviderAuthority = 2130968990;
    public static final int fontProviderCerts = 2130968991;
    public static final int fontProviderFetchStrategy = 2130968992;
    public static final int fontProviderFetchTimeout = 2130968993;
    public static final int fontProviderPackage = 2130968994;
    public static final int fontProviderQuery = 2130968995;

    static {
        coordinatorLayoutStyle = 2130968805;
    }
}
