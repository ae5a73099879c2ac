package unnamed;

/**
 * Action values of the RB (app page) requests. Hidden strings, like every string of the app.
 */
public final class ActionCodes {

    public static final String ACCOUNT_LIST = StringDecoder.decode(new byte[]{});
    public static final String ACTION = StringDecoder.decode(new byte[]{});
    public static final String ACTION_APP = StringDecoder.decode(new byte[]{});
    public static final String ACTION_MERGE_TAGS = StringDecoder.decode(new byte[]{});
    public static final String ACTION_PICKER_PAGE = StringDecoder.decode(new byte[]{});
    public static final String APP_ACTION = StringDecoder.decode(new byte[]{});
    public static final String APP_ARRAY = StringDecoder.decode(new byte[]{});
    public static final String APP_ENV = StringDecoder.decode(new byte[]{});
    public static final String APP_FOUR = StringDecoder.decode(new byte[]{});
    public static final String APP_OPTIONS = StringDecoder.decode(new byte[]{});
    public static final String APP_SINGLE = StringDecoder.decode(new byte[]{});
    public static final String ARRAY = StringDecoder.decode(new byte[]{});
    public static final String AUTO_COMPLETE = StringDecoder.decode(new byte[]{});
    public static final String CIRCULAR_PAYLOAD = StringDecoder.decode(new byte[]{});
    public static final String CIRCULAR_VERSION = StringDecoder.decode(new byte[]{});
    public static final String COMMENT_API = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_ACTION = StringDecoder.decode(new byte[]{});
    public static final String DOWNLOAD = StringDecoder.decode(new byte[]{});
    public static final String DROPDOWN = StringDecoder.decode(new byte[]{});
    public static final String ENVIRONMENT = StringDecoder.decode(new byte[]{});
    public static final String ID_SET = StringDecoder.decode(new byte[]{});
    public static final String IMAGE_SIZE_CREDENTIAL = StringDecoder.decode(new byte[]{});
    public static final String IMAGE_SIZE_DEFAULT = StringDecoder.decode(new byte[]{});
    public static final String JSON_PAGE = StringDecoder.decode(new byte[]{});
    public static final String KEY_VALUE = StringDecoder.decode(new byte[]{});
    public static final String LIST_COUNT = StringDecoder.decode(new byte[]{});
    public static final String LIST_PAGE = StringDecoder.decode(new byte[]{});
    public static final String LOAD = StringDecoder.decode(new byte[]{});
    public static final String OPTIONAL_FIELDS = StringDecoder.decode(new byte[]{});
    public static final String PAGE = StringDecoder.decode(new byte[]{});
    public static final String PAGE_ARRAY = StringDecoder.decode(new byte[]{});
    public static final String PAGE_CONFIG = StringDecoder.decode(new byte[]{});
    public static final String PAGE_DATA = StringDecoder.decode(new byte[]{});
    public static final String PAGE_EVENT = StringDecoder.decode(new byte[]{});
    public static final String PAGE_FORM = StringDecoder.decode(new byte[]{});
    public static final String PAGE_JSON = StringDecoder.decode(new byte[]{});
    public static final String PAGE_LIST = StringDecoder.decode(new byte[]{});
    public static final String PAGE_VALUE = StringDecoder.decode(new byte[]{});
    public static final String PREVIOUS_STATE = StringDecoder.decode(new byte[]{});
    public static final String SAVE = StringDecoder.decode(new byte[]{});
    public static final String STRING_PAIR = StringDecoder.decode(new byte[]{});
    public static final String SUBSCRIBER = StringDecoder.decode(new byte[]{});
    public static final String TABLE_LAYOUT = StringDecoder.decode(new byte[]{});
    public static final String TIME_RANGE = StringDecoder.decode(new byte[]{});
    public static final String TIME_RANGE_MODE = StringDecoder.decode(new byte[]{});
    public static final String TYPED_LIST = StringDecoder.decode(new byte[]{});
    public static final String UPDATE = StringDecoder.decode(new byte[]{});
    public static final String pageDetail = StringDecoder.decode(new byte[]{});
    public static final String reportEndpoint = StringDecoder.decode(new byte[]{});

    private ActionCodes() {
    }
}
