package unnamed;

/**
 * Kinds of stored files (app pages, forms, credential files). Hidden strings, like every string of the app.
 */
public final class ActionTypes {

    public static final String APP = StringDecoder.decode(new byte[]{});
    public static final String CREDENTIAL_FILE = StringDecoder.decode(new byte[]{});
    public static final String FORM = StringDecoder.decode(new byte[]{});

    private ActionTypes() {
    }
}
