package unnamed;

/**
 * Fixed settings of the app: the fallback cloud URL, client name/type/version sent with every request,
 * environment codes and the web links the app opens. Hidden strings, like every string of the app.
 */
public final class Defaults {

    public static final String BASE_URL = StringDecoder.decode(new byte[]{});
    public static final String CLIENT_NAME = StringDecoder.decode(new byte[]{});
    public static final String CLIENT_TYPE = StringDecoder.decode(new byte[]{});
    public static final String CLIENT_VERSION = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_ENV = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_ENVIRONMENT = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_ENVIRONMENT_ID = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_PLATFORM = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_SERVER = StringDecoder.decode(new byte[]{});
    public static final String DEVELOPING_ENV = StringDecoder.decode(new byte[]{});
    public static final String DEVELOPING_ENVIRONMENT = StringDecoder.decode(new byte[]{});
    public static final String DEVELOP_ENV_UID = StringDecoder.decode(new byte[]{});
    public static final String DEV_ENV = StringDecoder.decode(new byte[]{});
    public static final String ENV_DEVELOPING = StringDecoder.decode(new byte[]{});
    public static final String ENV_ID = StringDecoder.decode(new byte[]{});
    public static final String ENV_PRODUCTION = StringDecoder.decode(new byte[]{});
    public static final String PRODUCTION_ENV = StringDecoder.decode(new byte[]{});
    public static final String PRODUCT_ENV_UID = StringDecoder.decode(new byte[]{});
    public static final String PRO_ENV = StringDecoder.decode(new byte[]{});
    public static final String SETUP_TWO_FA_URL = StringDecoder.decode(new byte[]{});
    public static final String UAT_ENV = StringDecoder.decode(new byte[]{});
    public static final String WEB_PORTAL_URL = StringDecoder.decode(new byte[]{});
    public static final String developmentEnvironment = StringDecoder.decode(new byte[]{});
    public static final String playStoreLink = StringDecoder.decode(new byte[]{});
    public static final String productionEnvironment = StringDecoder.decode(new byte[]{});

    private Defaults() {
    }
}
