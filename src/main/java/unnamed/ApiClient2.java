/*
 * Builds and stores page files for an app on local storage. processPageJson parses a page JSON
 * into an RBMobilePage, writes its subform HTML and its data or filter JSON into the APP
 * directory, then passes the page to a CredentialManager to save. Directory paths come from
 * getBaseDir, which picks a subdirectory under FileIo.getRootDir by page type; the prefixed and
 * data helpers append a fixed decoded segment to it. The merging write methods read a shared
 * template from the data directory and a previously saved page file, join them with decoded
 * constant pieces, and write the result under an extended name, so reads and writes must build
 * names from the same parts.
 */
package unnamed;

import android.content.Context;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBSubform;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient2 {

    /**
     * Set once in the constructor and used by every instance method to resolve directories.
     */
    public Context context;
    /**
     * Created lazily by getInstance; it keeps the Context from the first call, and Contexts passed
     * later are ignored.
     */
    public static ApiClient2 instance;

    /**
     * Subdirectory for ActionTypes.APP pages; cacheDirName below is the one for ActionTypes.FORM.
     */
    public static final String fileDirName = StringDecoder.decode(new byte[]{});
    public static final String cacheDirName = StringDecoder.decode(new byte[]{});

    /**
     * Returns root dir + separator + type subdirectory + separator. Any pagetype other than APP or
     * FORM, including null (equals is called on the constant), returns the initial decoded default
     * without the root directory.
     */
    public static String getBaseDir(Context context, String pagetype) {
        String path = StringDecoder.decode(new byte[]{});
        if (ActionTypes.APP.equals(pagetype)) {
            path = FileIo.getRootDir(context) + File.separator + fileDirName + File.separator;
        } else if (ActionTypes.FORM.equals(pagetype)) {
            path = FileIo.getRootDir(context) + File.separator + cacheDirName + File.separator;
        }
        return path;
    }

    /**
     * getPrefixedDir and getDataDir differ only in the decoded segment appended; by use here,
     * prefixed paths hold page files and data paths hold the template and data text.
     */
    public static String getPrefixedDir(Context context, String pagetype) {
        return getBaseDir(context, pagetype) + StringDecoder.decode(new byte[]{});
    }

    public static String getDataDir(Context context, String pagetype) {
        return getBaseDir(context, pagetype) + StringDecoder.decode(new byte[]{});
    }

    /**
     * app is passed as the page type, so it must be ActionTypes.APP or FORM to get a path under
     * the root directory.
     */
    public static String getStoreDir(Context context, String app) {
        return getBaseDir(context, app) + StringDecoder.decode(new byte[]{});
    }

    public ApiClient2(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance only on the first call.
     */
    public static ApiClient2 getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient2(context);
        }

        return instance;
    }

    /**
     * Joins a decoded prefix, the APP prefixed directory and the page file name as the APP writers
     * build it; a formName equal to Defaults.DEFAULT_ENV, ignoring case, is swapped for a decoded
     * constant. useDefaultQuery wins over useQuery: with both true the decoded default query is
     * appended and query is never read, so query may be null unless only useQuery is true.
     */
    public static String getPageUrl(Context context, String lbactionname, String formName, String lbcfgname, String lbname, boolean useDefaultQuery, boolean useQuery, SettingsItem query) {
        String dir = getPrefixedDir(context, ActionTypes.APP);
        String url = StringDecoder.decode(new byte[]{}) + dir + File.separator + lbactionname
                + (formName.equalsIgnoreCase(Defaults.DEFAULT_ENV) ? StringDecoder.decode(new byte[]{}) : formName)
                + lbcfgname + lbname;
        if (useDefaultQuery) {
            url = url + StringDecoder.decode(new byte[]{});
        } else if (useQuery) {
            url = url + query.toQueryString();
        }
        return url + StringDecoder.decode(new byte[]{});
    }

    /**
     * Reads the FORM template and the saved file formType+pageName from the FORM prefixed
     * directory, which writeFormFileRaw writes when lbactionname+lbcfgname equals that name, and
     * writes the merged page under that name plus a decoded suffix. FileIo exceptions propagate as
     * IOException.
     */
    public void writeFormFile(String formType, String pageName) throws IOException {
        byte[] htmlBts = this.readFormBytes(ActionTypes.FORM);
        // new String and getBytes both use the platform default charset (UTF-8 on Android), so
        // template and saved file must be in that charset.
        String html = new String(htmlBts);

        String dir = getPrefixedDir(context, ActionTypes.FORM);
        byte[] htmlBtsSaved = FileIo.readFile(dir, formType+pageName);
        String htmlSaved = new String(htmlBtsSaved);

        String closebtnStyle = StringDecoder.decode(new byte[]{});
        // Button style is added only when the color resource is non-empty; the style format gets
        // the base, bright and dark colors as its three arguments, then a decoded closing piece.
        if (!(App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color).isEmpty())) {
            closebtnStyle = closebtnStyle + App.getInstance().getFormattedString(R.string.color_theme_form_btn_style,
                    App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color),
                    App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color_bright),
                    App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color_dark));
            closebtnStyle = closebtnStyle + StringDecoder.decode(new byte[]{});
        }
        // Order: decoded head, template, button style, decoded separator, saved content, decoded
        // tail.
        html = StringDecoder.decode(new byte[]{}) + html + closebtnStyle + StringDecoder.decode(new byte[]{}) + htmlSaved + StringDecoder.decode(new byte[]{});

        String outfname = formType+pageName+StringDecoder.decode(new byte[]{});
        FileIo.writeFile(dir, outfname, html.getBytes());
    }

    /**
     * Same merge as writeFormFile but for APP pages: the template comes from readDataBytes and no
     * button style is added.
     */
    public void writeDataFile(String lbactionname, String formName, String lbcfgname, String lbname) throws IOException {
        byte[] bts = this.readDataBytes(ActionTypes.APP);
        String txt = new String(bts);

        String dir = getPrefixedDir(context, ActionTypes.APP);
        // Name is lbactionname, formName (or a decoded constant when it equals DEFAULT_ENV),
        // lbcfgname, lbname; for example 'a','f1','c','p' gives 'af1cp' when 'f1' is not
        // DEFAULT_ENV. formName must not be null, since equalsIgnoreCase is called on it.
        byte[] htmlBtsSaved = FileIo.readFile(dir, lbactionname+(formName.equalsIgnoreCase(Defaults.DEFAULT_ENV)? StringDecoder.decode(new byte[]{}):formName)+lbcfgname+lbname);
        String htmlSaved = new String(htmlBtsSaved);

        String html = StringDecoder.decode(new byte[]{}) + txt + StringDecoder.decode(new byte[]{}) + htmlSaved + StringDecoder.decode(new byte[]{});

        String outfname = lbactionname+(formName.equalsIgnoreCase(Defaults.DEFAULT_ENV)? StringDecoder.decode(new byte[]{}):formName)+lbcfgname+lbname+StringDecoder.decode(new byte[]{});
        FileIo.writeFile(dir, outfname, html.getBytes());
    }

    /**
     * Reads the saved file whose name ends in one of the two suffixes writeSecureFile uses, so
     * isExt true merges the filter JSON file and false the data JSON file that processPageJson
     * writes.
     */
    public void writeKeyedFile(String lbactionname, String formName, String lbcfgname, String lbname, String lbuilang, boolean isExt) throws IOException {
        byte[] htmlBts = this.readFormBytes(ActionTypes.APP);
        String html = new String(htmlBts);

        String dir = getPrefixedDir(context, ActionTypes.APP);
        byte[] htmlBtsSaved = FileIo.readFile(dir, lbactionname+(formName.equalsIgnoreCase(Defaults.DEFAULT_ENV)? StringDecoder.decode(new byte[]{}):formName)+lbcfgname+lbname+(
                isExt ? StringDecoder.decode(new byte[]{(byte) 0x2D, (byte) 0x56, (byte) 0xB9, (byte) 0xD0, (byte) 0x2E, (byte) 0x8A, (byte) 0xC7, (byte) 0xA5, (byte) 0x7F, (byte) 0x19, (byte) 0x62, (byte) 0xDC, (byte) 0x50, (byte) 0xEE, (byte) 0x21, (byte) 0x38}) :
                        StringDecoder.decode(new byte[]{(byte) 0x13, (byte) 0x9A, (byte) 0x6D, (byte) 0x5E, (byte) 0x06, (byte) 0xEA, (byte) 0xDA, (byte) 0x3D, (byte) 0xFB, (byte) 0x9A, (byte) 0xEB, (byte) 0x47, (byte) 0xEB, (byte) 0xAD, (byte) 0x63, (byte) 0xCE})
        ));
        String htmlSaved = new String(htmlBtsSaved);

        String closebtnStyle = StringDecoder.decode(new byte[]{});
        if (!(App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color).isEmpty())) {
            closebtnStyle = closebtnStyle + App.getInstance().getFormattedString(R.string.color_theme_form_btn_style,
                    App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color),
                    App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color_bright),
                    App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color_dark));
            closebtnStyle = closebtnStyle + StringDecoder.decode(new byte[]{});
        }

        // A null or empty lbuilang falls back to the form_integration_default_language resource.
        String lang = (lbuilang == null || lbuilang.isEmpty())
                ? App.getInstance().getResourceString(R.string.form_integration_default_language) : lbuilang;
        String langStruct = StringDecoder.decode(new byte[]{}) + lang + StringDecoder.decode(new byte[]{});

        // The language piece goes before the template; the rest follows the order used in
        // writeFormFile.
        html = StringDecoder.decode(new byte[]{}) + langStruct + html + closebtnStyle + StringDecoder.decode(new byte[]{}) + htmlSaved + StringDecoder.decode(new byte[]{});

        // Output name is the input name plus one more decoded suffix, so the merged file sits
        // beside its source.
        String outfname = lbactionname+(formName.equalsIgnoreCase(Defaults.DEFAULT_ENV)? StringDecoder.decode(new byte[]{}):formName)+lbcfgname+lbname+(
                isExt ? StringDecoder.decode(new byte[]{(byte) 0x2D, (byte) 0x56, (byte) 0xB9, (byte) 0xD0, (byte) 0x2E, (byte) 0x8A, (byte) 0xC7, (byte) 0xA5, (byte) 0x7F, (byte) 0x19, (byte) 0x62, (byte) 0xDC, (byte) 0x50, (byte) 0xEE, (byte) 0x21, (byte) 0x38}) :
                        StringDecoder.decode(new byte[]{(byte) 0x13, (byte) 0x9A, (byte) 0x6D, (byte) 0x5E, (byte) 0x06, (byte) 0xEA, (byte) 0xDA, (byte) 0x3D, (byte) 0xFB, (byte) 0x9A, (byte) 0xEB, (byte) 0x47, (byte) 0xEB, (byte) 0xAD, (byte) 0x63, (byte) 0xCE})
        )+StringDecoder.decode(new byte[]{});
        FileIo.writeFile(dir, outfname, html.getBytes());
    }

    /**
     * Like writeKeyedFile, but the caller supplies lbsuffix instead of choosing by isExt, so it
     * can read for example a subform file written by writeSubformFile when lbsuffix equals that
     * subkey.
     */
    public void writeLocalizedFile(String lbactionname, String formName, String lbcfgname, String lbname, String lbsuffix, String lbuilang) throws IOException {
        byte[] htmlBts = this.readFormBytes(ActionTypes.APP);
        String html = new String(htmlBts);

        String dir = getPrefixedDir(context, ActionTypes.APP);
        byte[] htmlBtsSaved = FileIo.readFile(dir, lbactionname+(formName.equalsIgnoreCase(Defaults.DEFAULT_ENV)? StringDecoder.decode(new byte[]{}):formName)+lbcfgname+lbname+lbsuffix);
        String htmlSaved = new String(htmlBtsSaved);


        String closebtnStyle = StringDecoder.decode(new byte[]{});
        if (!(App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color).isEmpty())) {
            closebtnStyle = closebtnStyle + App.getInstance().getFormattedString(R.string.color_theme_form_btn_style,
                    App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color),
                    App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color_bright),
                    App.getInstance().getResourceString(R.string.default_dragonce_form_btn_color_dark));
            closebtnStyle = closebtnStyle + StringDecoder.decode(new byte[]{});
        }

        String lang = (lbuilang == null || lbuilang.isEmpty())
                ? App.getInstance().getResourceString(R.string.form_integration_default_language) : lbuilang;
        String langStruct = StringDecoder.decode(new byte[]{}) + lang + StringDecoder.decode(new byte[]{});


        html = StringDecoder.decode(new byte[]{}) + langStruct + html + closebtnStyle + StringDecoder.decode(new byte[]{}) + htmlSaved + StringDecoder.decode(new byte[]{});

        String outfname = lbactionname+(formName.equalsIgnoreCase(Defaults.DEFAULT_ENV)? StringDecoder.decode(new byte[]{}):formName)+lbcfgname+lbname+lbsuffix+StringDecoder.decode(new byte[]{});
        FileIo.writeFile(dir, outfname, html.getBytes());
    }

    /**
     * readDataBytes and readFormBytes each read a fixed decoded file name from the data directory
     * of the given type; they differ only in that name.
     */
    public byte[] readDataBytes(String dirname) throws IOException {
        String dir = getDataDir(context, dirname);
        byte[] bytes = FileIo.readFile(dir, StringDecoder.decode(new byte[]{}));
        return bytes;
    }

    public byte[] readFormBytes(String dirname) throws IOException {
        String dir = getDataDir(context, dirname);
        byte[] bytes = FileIo.readFile(dir, StringDecoder.decode(new byte[]{}));
        return bytes;
    }

    /**
     * Writes text unchanged as lbactionname+lbcfgname in the FORM prefixed directory, the name
     * writeFormFile later reads.
     */
    public void writeFormFileRaw(String lbactionname, String lbcfgname, String text) throws IOException {
        FileIo.writeFile(getPrefixedDir(context, ActionTypes.FORM),
                lbactionname+lbcfgname , text.getBytes());
    }

    /**
     * Writes under a fixed decoded name in the data directory of type; writeTextData below writes
     * under its own decoded name.
     */
    public void writeDataText(String text, String type) throws IOException {
        FileIo.writeFile(getDataDir(context, type), StringDecoder.decode(new byte[]{}), text.getBytes());
    }

    /**
     * name selects the directory through getPrefixedDir and type is used as the file name.
     */
    public void writeBytes(byte[] bytes, String type, String name) throws IOException {
        FileIo.writeFile(getPrefixedDir(context, name), type, bytes);
    }

    public void writeTextData(String text, String defaultPrivateName) throws IOException {
        FileIo.writeFile(getDataDir(context, defaultPrivateName),
                StringDecoder.decode(new byte[]{}), text.getBytes());
    }

    /**
     * Writes text unchanged under the page name plus an isExt-chosen suffix; processPageJson
     * passes false for data JSON and true for filter JSON.
     */
    public void writeSecureFile(String lbactionname, String formName, String lbcfgname, String lbname, boolean isExt, String text) throws IOException {
        String dir = getPrefixedDir(context, ActionTypes.APP);
        byte[] htmlBts = text.getBytes();

        FileIo.writeFile(dir, lbactionname+(formName.equalsIgnoreCase(Defaults.DEFAULT_ENV)? StringDecoder.decode(new byte[]{}):formName)+lbcfgname+lbname
                + (isExt ? StringDecoder.decode(new byte[]{(byte) 0x2D, (byte) 0x56, (byte) 0xB9, (byte) 0xD0, (byte) 0x2E, (byte) 0x8A, (byte) 0xC7, (byte) 0xA5, (byte) 0x7F, (byte) 0x19, (byte) 0x62, (byte) 0xDC, (byte) 0x50, (byte) 0xEE, (byte) 0x21, (byte) 0x38}) : StringDecoder.decode(new byte[]{(byte) 0x13, (byte) 0x9A, (byte) 0x6D, (byte) 0x5E, (byte) 0x06, (byte) 0xEA, (byte) 0xDA, (byte) 0x3D, (byte) 0xFB, (byte) 0x9A, (byte) 0xEB, (byte) 0x47, (byte) 0xEB, (byte) 0xAD, (byte) 0x63, (byte) 0xCE}))
                , htmlBts);
    }

    /**
     * Subform HTML is stored under the page name with subkey appended and no decoded suffix.
     */
    public void writeSubformFile(String lbactionname, String formName, String lbcfgname, String lbname, String subkey, String text) throws IOException {
        String dir = getPrefixedDir(context, ActionTypes.APP);
        byte[] htmlBts = text.getBytes();

        FileIo.writeFile(dir, lbactionname+(formName.equalsIgnoreCase(Defaults.DEFAULT_ENV)? StringDecoder.decode(new byte[]{}):formName)+lbcfgname+lbname+
                        subkey,
                htmlBts);
    }

    /**
     * app.sub, app.envId and app.appId fill the lbactionname, formName and lbcfgname parts of
     * every file name written here.
     */
    public void processPageJson(String json, RBApp app, String lbName, CredentialManager pagerepo) throws IOException, SQLException, JSONException {
        JSONObject obj = new JSONObject(json);
        String dataJson = null, filterJson = null;

        // optString gives an empty string for a missing noNew, so only the exact string "1" skips
        // all writes and the save.
        if (obj.optString("noNew").equals("1")) {
            return;
        }

        RBMobilePage page = new RBMobilePage(obj, lbName, app.sub, app.envId, app.appId);

        // Chooses the data JSON (isExt false) and filter JSON (isExt true): table, report and
        // calendar write only the filter, charts write both, other known types only data, unknown
        // types neither; page.type must not be null.
        switch (page.type){
            case "form":
                dataJson = page.dataJson;
                filterJson = null;

                for (RBSubform subf: page.subforms.values()) {
                    // Null, empty or the literal "false" means no subform HTML to write.
                    if (subf.html != null && !subf.html.isEmpty() && !subf.html.equals("false")) {
                        this.writeSubformFile(app.sub, app.envId, app.appId, lbName, subf.getKey(), subf.html);
                    }
                }

                // Runs after the subform files are written and before the page is saved.
                page.removeSubformKeys();
                break;
            case "table":
            case "report":
            case "calendar":
                filterJson = page.filterExpr;
                dataJson = null;
                break;
            case "bchart":
            case "lchart":
            case "pchart":
                dataJson = page.extJson;
                filterJson = page.filterExpr;
                break;
            case "lpage":
                dataJson = page.extraJson;
                break;
            case "cus":
                dataJson = page.remarkJson;
                break;
            default:
                dataJson = null;
        }

        // Same test as for subforms: null, empty or "false" means nothing to write.
        if (dataJson != null && !dataJson.isEmpty() && !dataJson.equals("false")) {
            this.writeSecureFile(app.sub, app.envId, app.appId, lbName, false, dataJson);
        }

        if (filterJson != null && !filterJson.isEmpty() && !filterJson.equals("false")) {
            this.writeSecureFile(app.sub, app.envId, app.appId, lbName, true, filterJson);
        }

        // Runs last, so an IOException from any file write leaves the page unsaved.
        pagerepo.savePage(page);
    }
}
