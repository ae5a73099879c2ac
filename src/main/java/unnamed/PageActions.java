package unnamed;

/**
 * Action values of the page queries. Hidden strings, like every string of the app.
 */
public final class PageActions {

    public static final String ACTION_APP_SEARCH = StringDecoder.decode(new byte[]{});
    public static final String ACTION_DIR_YARD_QUERY = StringDecoder.decode(new byte[]{});
    public static final String ACTION_DRILL_DOWN = StringDecoder.decode(new byte[]{});
    public static final String ACTION_ITEM_DETAILS = StringDecoder.decode(new byte[]{});
    public static final String ACTION_NESTED_LINK = StringDecoder.decode(new byte[]{});
    public static final String ACTION_TAGGED_QUERY = StringDecoder.decode(new byte[]{});
    public static final String PAGE_DATA = StringDecoder.decode(new byte[]{});

    private PageActions() {
    }
}
