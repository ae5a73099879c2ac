/*
 * Builds the parameter maps sent with API requests, each map-returning method creating a fresh
 * HashMap from shared layers and then adding its own entries. The layers are defaultParams with
 * client name and version; a credential layer with sub, token and email, either loaded through
 * App.getInstance().loadCredential() or taken from a Credential argument; accountParams, which
 * adds simulation account entries only outside the default environment; and appSignedParams, which
 * adds app and environment data plus a digest signature. Page and app builders finish with
 * mergeAppParams, which lays the signed entries underneath so that method entries win on shared
 * keys. Since HashMap.put replaces an existing key, the order of putAll and put calls in each
 * method decides which value survives. Every key and fixed value comes from StringDecoder.
 */
package unnamed;

import com.annimon.stream.function.Consumer;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBTableMeta;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import com.rentavel.dragonce.data.model.DTItem;
import com.rentavel.dragonce.data.model.DTUploadAttachment;
import com.rentavel.dragonce.ui.view.activity.DTCreateActivity;
import java.util.HashSet;
import java.util.Map;
import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.SimulationAccount;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

/**
 * 请求参数构建器
 * <p>
 * 统一构建 API 请求的参数 Map，每个构建方法返回 HashMap<String, Object>。
 * </p>
 */
public class RequestBuilder {


    /**
     * Builds login parameters without any stored credential. It puts the defaultParams client
     * entries first, then the client type and version from Defaults, the ApiUrls.LOGIN action, the
     * two caller strings in argument order, one fixed entry, and the value of Clipboard.getText().
     * Because defaultParams goes in first, any later entry that uses the same key replaces the
     * earlier one.
     */
    public static HashMap<String, Object> buildLoginParams(Context context, String first, String second) {
        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(defaultParams());
        params.put(StringDecoder.b(new byte[]{}), Defaults.CLIENT_TYPE);
        params.put(StringDecoder.b(new byte[]{}), Defaults.CLIENT_VERSION);
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.LOGIN);
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), second);
        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
        // Read when the map is built, so the request carries whatever Clipboard.getText() returns
        // at that moment; a null result is stored as a null value, which HashMap accepts.
        params.put(StringDecoder.b(new byte[]{}), Clipboard.getText());


        return params;
    }


    /**
     * Puts the credential layer (defaultParams plus sub, token and email of the credential loaded
     * through App) and then the three caller strings as given. Null arguments are stored as null
     * values rather than being dropped.
     */
    public static HashMap<String, Object> buildParamsWithThreeStrings(Context context, String first, String second, String third) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), second);
        params.put(StringDecoder.b(new byte[]{}), third);

        return params;
    }


    /**
     * Same layout as buildParamsWithThreeStrings, except that the second and third arguments trade
     * positions: third is put right after first, and second goes last.
     */
    public static HashMap<String, Object> buildParamsWithThreeStringsSwapped(Context context, String first, String second, String third) {

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), third);
        params.put(StringDecoder.b(new byte[]{}), second);


        return params;

    }


    /**
     * Delegates to buildTableLayoutParams with flag false, so the map it gets back is already
     * merged with the signed app params. moreParams and then value are written on top, so they
     * replace any signed, layout or extra entry that shares a key.
     */
    public static HashMap<String, Object> buildTableLayoutParamsWithExtras(Context context, RBApp app, RBMobilePage page, RBTableMeta.RBTableLayout layout, HashMap<String, Object> extraParams, int first, int second, HashMap<String, Object> moreParams, String value) {

        HashMap<String, Object> params = buildTableLayoutParams(context, app, page, layout, extraParams, first, second, false);

        if (moreParams != null)
            params.putAll(moreParams);

        // Put last, so value is never replaced by an entry from moreParams.
        params.put(StringDecoder.b(new byte[]{}), value);

        return params;
    }


    /**
     * Credential layer, then ApiUrls.FLAG_ACTION as the action, then the two caller strings in
     * argument order.
     */
    public static HashMap<String, Object> buildParamsWithFlagAndStrings(Context context, String first, String second) {


        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.FLAG_ACTION);
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), second);


        return params;
    }


    /**
     * Starts from a fresh credential map and adds an action only when pathType equals
     * PathType.PRIMARY or PathType.SECONDARY. Any other value gives back the credential entries
     * alone with no action entry, so a caller that needs a routed request must pass one of those
     * two constants.
     */
    public static HashMap<String, Object> buildParamsByAction(Context context, String pathType) {


        HashMap<String, Object> params = buildCredentialParams(context);

        if (PathType.PRIMARY.equals(pathType))
            params.put(StringDecoder.b(new byte[]{}), ApiUrls.PRIMARY_PATH_ACTION);
        else if (PathType.SECONDARY.equals(pathType))
            params.put(StringDecoder.b(new byte[]{}), ApiUrls.SECONDARY_PATH_ACTION);

        return params;
    }


    /**
     * Same shape as buildParamsWithFlagAndStrings; the only difference is the action,
     * ApiUrls.ALTERNATE_FLAG_ACTION.
     */
    public static HashMap<String, Object> buildParamsWithAlternateFlagAndStrings(Context context, String first, String second) {

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.ALTERNATE_FLAG_ACTION);
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), second);

        return params;

    }


    /**
     * Returns the credential layer plus the ApiUrls.BASE_KEY_ACTION action and nothing else.
     */
    public static HashMap<String, Object> buildBaseParamsWithKey(Context context) {

        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(buildCredentialParams(context));

        params.put(StringDecoder.b(new byte[]{}), ApiUrls.BASE_KEY_ACTION);

        return params;
    }


    /**
     * accountParams is added after the credential entries. In a non-default environment with a
     * simulation account, its entries replace credential entries on any shared key. The action and
     * value are put last, so neither layer can override them.
     */
    public static HashMap<String, Object> buildParamsWithVersionString(Context context, String value) {


        HashMap<String, Object> params = new HashMap<String, Object>();

        params.putAll(buildCredentialParams(context));
        params.putAll(accountParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.VERSION_ACTION);
        params.put(StringDecoder.b(new byte[]{}), value);


        return params;
    }


    /**
     * Builds a table layout request in this order: action code, app and page ids, the two ints as
     * decimal strings (first=0 and second=20 give "0" and "20"), the page wId and one fixed entry.
     * The sort description follows, then extraParams, and finally mergeAppParams, under which all
     * of these override the signed entries.
     */
    public static HashMap<String, Object> buildTableLayoutParams(Context context, RBApp app, RBMobilePage page, RBTableMeta.RBTableLayout layout, HashMap<String, Object> extraParams, int first, int second, boolean flag) {


        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put(StringDecoder.b(new byte[]{}), ActionCodes.TABLE_LAYOUT);
        params.put(StringDecoder.b(new byte[]{}), app.appId);
        params.put(StringDecoder.b(new byte[]{}), page.pId);
        params.put(StringDecoder.b(new byte[]{}), Integer.toString(first));
        params.put(StringDecoder.b(new byte[]{}), Integer.toString(second));
        params.put(StringDecoder.b(new byte[]{}), page.wId);
        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));

        // A prebuilt sort array is sent as its JSON text from toString. Otherwise a one-element
        // JSON array is built holding the layout sort key and, only for a descending sort, a
        // direction entry; an ascending sort leaves that entry out.
        if (layout.hasSortArray())
            params.put(StringDecoder.b(new byte[]{}), layout.getSortArray().toString());
        else {
            // JSONObject.put declares the checked JSONException, so building the array has to sit
            // inside a try block.
            try {
                JSONArray entries = new JSONArray();
                JSONObject entry = new JSONObject();
                entry.put(StringDecoder.b(new byte[]{}), layout.getSortKey());
                if (layout.isSortDesc())
                    entry.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
                entries.put(entry);
                params.put(StringDecoder.b(new byte[]{}), entries.toString());
            } catch (Exception e) {
                // The stack trace is only printed; no exception reaches the caller, and the
                // request goes out with the flat fallback shape that follows.
                e.printStackTrace();

                // Fall back to plain parameters when the JSON cannot be built
                params.put(StringDecoder.b(new byte[]{}), layout.getSortKey());
                if (layout.isSortDesc())
                    params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));

            }

        }

        // extraParams is applied after every layout and sort entry, so the caller can replace any
        // of them; a null map adds nothing.
        if (extraParams != null)
            params.putAll(extraParams);


        // Merging lays the signed app params underneath, so the table entries above win whenever a
        // key collides.
        return mergeAppParams(context, app, params);
    }


    /**
     * Credential layer, then accountParams, then the action. The second argument is put before the
     * first, the reverse of their order in the signature.
     */
    public static HashMap<String, Object> buildAccountParamsWithTwoStrings(Context context, String first, String second) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(buildCredentialParams(context));
        params.putAll(accountParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.ACCOUNT_PAIR_ACTION);
        params.put(StringDecoder.b(new byte[]{}), second);
        params.put(StringDecoder.b(new byte[]{}), first);
        return params;
    }


    /**
     * Builds a device info request: the credential layer, the ApiUrls.DEVICE_INFO action, and a
     * description joining Build.MODEL, a separator from StringDecoder and
     * Clipboard.getSystemVersion(). One fixed entry follows.
     */
    public static HashMap<String, Object> buildDeviceParams(Context context) {

        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.DEVICE_INFO);
        params.put(StringDecoder.b(new byte[]{}), Build.MODEL + StringDecoder.b(new byte[]{}) + Clipboard.getSystemVersion());
        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
        return params;

    }

    /**
     * Generic timed query. action must be non-null because action.equals is called on it, and
     * extra is added only when action equals ApiUrls.ACTION_WITH_EXTRA. enabled becomes "true" or
     * "false", and count becomes its decimal string.
     */
    public static HashMap<String, Object> buildTimedParams(Context context, String action, long start, long end, boolean enabled, int count, String extra) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), action);
        if (action.equals(ApiUrls.ACTION_WITH_EXTRA))
            params.put(StringDecoder.b(new byte[]{}), extra);
        // The time window is sent only when start is positive, and end is never checked by itself.
        // For example start=0 leaves out both bounds even when end is set, while start=1000 and
        // end=2000 send "1000" and "2000".
        if (start > 0) {
            params.put(StringDecoder.b(new byte[]{}), String.valueOf(start));
            params.put(StringDecoder.b(new byte[]{}), String.valueOf(end));
        }
        params.put(StringDecoder.b(new byte[]{}), String.valueOf(enabled));
        params.put(StringDecoder.b(new byte[]{}), String.valueOf(count));
        return params;
    }


    /**
     * Identical to buildDeviceParams except for one more fixed entry at the end.
     */
    public static HashMap<String, Object> buildExtendedDeviceParams(Context context) {

        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.DEVICE_INFO);
        params.put(StringDecoder.b(new byte[]{}), Build.MODEL + StringDecoder.b(new byte[]{}) + Clipboard.getSystemVersion());
        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));


        return params;

    }

    /**
     * Page request: the PAGE action code and the app, page and wId ids, then extraParams on top of
     * them. The result goes through mergeAppParams, so all of these win over the signed entries.
     * The Activity is only passed on as the Context for signing.
     */
    public static HashMap<String, Object> buildPageParams(Activity activity, RBApp app, RBMobilePage page, HashMap<String, Object> extraParams) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(StringDecoder.b(new byte[]{}), ActionCodes.PAGE);
        params.put(StringDecoder.b(new byte[]{}), app.appId);
        params.put(StringDecoder.b(new byte[]{}), page.pId);
        params.put(StringDecoder.b(new byte[]{}), page.wId);

        if (extraParams != null)
            params.putAll(extraParams);

        return mergeAppParams(activity, app, params);


    }


    /**
     * Uses the given credential directly instead of loading one through App, and leaves out
     * defaultParams. The map holds one fixed entry plus sub, token and email.
     */
    public static HashMap<String, Object> buildCredentialTokenParams(Context context, Credential credential) {

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
        params.put(StringDecoder.b(new byte[]{}), credential.sub);
        params.put(StringDecoder.b(new byte[]{}), credential.token);
        params.put(StringDecoder.b(new byte[]{}), credential.email);


        return params;

    }


    /**
     * Time range request. extraParams is applied before start and end, so extras can replace the
     * ids but not the two bounds. Both bounds are written as decimal strings, even when they are
     * zero or negative.
     */
    public static HashMap<String, Object> buildTimeRangeParams(Activity activity, RBApp app, RBMobilePage page, long start, long end, HashMap<String, Object> extraParams) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(StringDecoder.b(new byte[]{}), ActionCodes.TIME_RANGE);
        params.put(StringDecoder.b(new byte[]{}), app.appId);
        params.put(StringDecoder.b(new byte[]{}), page.pId);
        params.put(StringDecoder.b(new byte[]{}), page.wId);
        if (extraParams != null)
            params.putAll(extraParams);

        params.put(StringDecoder.b(new byte[]{}), String.valueOf(start));
        params.put(StringDecoder.b(new byte[]{}), String.valueOf(end));


        return mergeAppParams(activity, app, params);


    }

    /**
     * Credential and account layers, the ApiUrls.ARRAY_ACTION action, and value. values is
     * serialised as one JSON array string, for example ["a","b"] for {"a","b"}, and only when it
     * is non-null and non-empty.
     */
    public static HashMap<String, Object> buildArrayParams(Context context, String[] values, String value) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.putAll(buildCredentialParams(context));
        params.putAll(accountParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.ARRAY_ACTION);
        if (values != null && values.length > 0) {
            JSONArray array = new JSONArray();
            LazyStream.ofArray(values).forEach(array::put);
            params.put(StringDecoder.b(new byte[]{}), array.toString());
        }
        params.put(StringDecoder.b(new byte[]{}), value);
        return params;
    }


    /**
     * Copies every key of jsonObject as a string, then writes the fixed app, page and wId entries,
     * so a JSON key equal to one of those keys loses to the fixed value. extraParams comes after
     * and can replace anything. jsonObject must be non-null, because keys() is called on it.
     */
    public static HashMap<String, Object> buildJsonPageParams(Context context, RBApp app, RBMobilePage page, JSONObject jsonObject, HashMap<String, Object> extraParams) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(StringDecoder.b(new byte[]{}), ActionCodes.JSON_PAGE);
        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();

            // optString turns values that are not strings into text: a number 5 becomes "5", and a
            // nested object becomes its JSON text.
            Object value = jsonObject.optString(key);

            params.put(key, value);
        }
        params.put(StringDecoder.b(new byte[]{}), app.appId);
        params.put(StringDecoder.b(new byte[]{}), page.pId);
        params.put(StringDecoder.b(new byte[]{}), page.wId);
        if (extraParams != null)
            params.putAll(extraParams);
        return mergeAppParams(context, app, params);
    }


    /**
     * The signed app params are put first, and mergeAppParams builds them again underneath at the
     * end; in the merge, the copies already in this map overlay the fresh ones, and the method
     * entries overlay both. Each of the two lists is stored as an ArrayList value, not as a JSON
     * string, and only when non-empty, so whatever sends this map has to handle list values.
     */
    public static HashMap<String, Object> buildListPageParams(Context context, RBApp app, RBMobilePage page, ArrayList<String> authSources, ArrayList<String> sshfKeys, HashMap<String, Object> extraParams) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(appSignedParams(context, app));
        params.put(StringDecoder.b(new byte[]{}), ActionCodes.LIST_PAGE);
        params.put(StringDecoder.b(new byte[]{}), app.appId);
        params.put(StringDecoder.b(new byte[]{}), page.pId);

        if (authSources != null && !authSources.isEmpty())
            params.put(StringDecoder.b(new byte[]{}), authSources);
        if (sshfKeys != null && !sshfKeys.isEmpty())
            params.put(StringDecoder.b(new byte[]{}), sshfKeys);
        if (extraParams != null)
            params.putAll(extraParams);


        return mergeAppParams(context, app, params);

    }


    /**
     * Credential layer, the ApiUrls.SINGLE_VALUE_ACTION action, and value stored as given.
     */
    public static HashMap<String, Object> buildParamsWithString(Context context, String value) {

        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.SINGLE_VALUE_ACTION);
        params.put(StringDecoder.b(new byte[]{}), value);


        return params;
    }


    /**
     * Credential layer, the ApiUrls.TWO_STRINGS_ACTION action, and the two strings in argument
     * order.
     */
    public static HashMap<String, Object> buildParamsWithTwoStrings(Context context, String first, String second) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.TWO_STRINGS_ACTION);
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), second);
        return params;
    }



    /**
     * Session request: credential and account layers, the ApiUrls.SESSION action, then appId, uuid
     * and type stored as given.
     */
    public static HashMap<String, Object> buildSessionParams(Context context, String type, String appId, String uuid){
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.putAll(accountParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.SESSION);
        params.put(StringDecoder.b(new byte[]{}), appId);
        params.put(StringDecoder.b(new byte[]{}), uuid);
        params.put(StringDecoder.b(new byte[]{}), type);
        return params;
    }

    /**
     * Sends array as its JSON text together with the ActionCodes.ARRAY action, then merges in the
     * signed app params; array must be non-null, because toString is called on it.
     */
    public static HashMap<String, Object> buildArrayParams(Context context, RBApp app, JSONArray array){
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.b(new byte[]{}), ActionCodes.ARRAY);
        params.put(StringDecoder.b(new byte[]{}), array.toString());
        return mergeAppParams(context, app, params);
    }

    /**
     * Builds a selection request on top of the credential layer and the ApiUrls.SELECTION action.
     * whole picks one of two fixed values for one key.
     */
    public static HashMap<String, Object> buildSelectionParams(Context context, HashSet<String> selectedPages, HashSet<String> otherSelectedPages, boolean whole, ArrayList<String> groups, boolean everyPage, String search) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.SELECTION);

        params.put(StringDecoder.b(new byte[]{}), whole ? StringDecoder.b(new byte[]{}) : StringDecoder.b(new byte[]{}));

        // everyPage adds a fixed entry and skips the single-page check. Otherwise a fixed entry is
        // added only when selectedPages holds exactly one page and otherSelectedPages is null or
        // empty. For example, {"p1"} with null adds it, while {"p1"} with {"p2"} does not.
        if(everyPage) {
            params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
        } else {
            if(selectedPages != null && selectedPages.size() == 1) {
                if (otherSelectedPages == null)
                    params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
                else if (otherSelectedPages.size() == 0)
                    params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
            }
        }

        // search is sent only when it is non-null and non-empty.
        if (search != null && !search.isEmpty()){
            params.put(StringDecoder.b(new byte[]{}), search);
        }

        // union of both page selections
        HashSet<String> pages = new HashSet<>();
        // The HashSet drops duplicates, so {"a"} together with {"a","b"} gives two entries. The
        // JSON order follows HashSet iteration, not the caller's order. The pages entry is always
        // present and is "[]" when both sets are null or empty.
        if(selectedPages != null) pages.addAll(selectedPages);
        if(otherSelectedPages != null) pages.addAll(otherSelectedPages);
        JSONArray selectionPages = new JSONArray();
        LazyStream.of(pages).forEach(selectionPages::put);
        params.put(StringDecoder.b(new byte[]{}), selectionPages.toString());
        return params;
    }

    /**
     * Uses the same ApiUrls.SESSION action as buildSessionParams but carries appId, search,
     * indexStr, and max as a decimal string such as "50".
     */
    public static HashMap<String, Object> buildIndexedParams(Context context, String indexStr, String appId, String search, int max){
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.putAll(accountParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.SESSION);
        params.put(StringDecoder.b(new byte[]{}), appId);
        params.put(StringDecoder.b(new byte[]{}), search);
        params.put(StringDecoder.b(new byte[]{}), indexStr);
        params.put(StringDecoder.b(new byte[]{}), String.valueOf(max));
        return  params;
    }

    /**
     * Like buildArrayParams(Context, RBApp, JSONArray), but with the ActionCodes.APP_ARRAY action
     * and the app id as an explicit entry.
     */
    public static HashMap<String, Object> buildAppArrayParams(Context context, RBApp app, JSONArray array){
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.b(new byte[]{}), ActionCodes.APP_ARRAY);
        params.put(StringDecoder.b(new byte[]{}), app.appId);
        params.put(StringDecoder.b(new byte[]{}), array.toString());
        return mergeAppParams(context, app, params);
    }

    /**
     * Upload request. The credential layer, ApiUrls.UPLOAD, content, mobile and appId are always
     * present. dId and iId are added only when non-empty, and pages only as a non-empty JSON
     * array.
     */
    public static HashMap<String, Object> buildUploadParams(Context context, String content, String appId, String mobile, String dId, String iId, ArrayList<String> pages, HashMap<String, DTUploadAttachment> attachments) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.UPLOAD);
        params.put(StringDecoder.b(new byte[]{}), content);
        params.put(StringDecoder.b(new byte[]{}), mobile);
        params.put(StringDecoder.b(new byte[]{}), appId);
        if(dId != null && !dId.isEmpty())params.put(StringDecoder.b(new byte[]{}), dId);
        if(iId != null && !iId.isEmpty())params.put(StringDecoder.b(new byte[]{}), iId);
        if (pages != null && !pages.isEmpty()) {
            JSONArray pageArray = new JSONArray();
            LazyStream.of(pages).forEach(pageArray::put);
            params.put(StringDecoder.b(new byte[]{}), pageArray.toString());
        }
        // Each attachment becomes a JSON object holding file name, size as decimal text, mime
        // type, type code and path, keyed by its map key. They are all sent together as one JSON
        // object string, and a null attachments map adds nothing.
        if (attachments != null) {
            try {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, DTUploadAttachment> entry: attachments.entrySet()) {
                    JSONObject attachment = new JSONObject();
                    attachment.put(StringDecoder.b(new byte[]{}), entry.getValue().fileName);
                    attachment.put(StringDecoder.b(new byte[]{}), Long.toString(entry.getValue().size));
                    attachment.put(StringDecoder.b(new byte[]{}), entry.getValue().mimeType);
                    attachment.put(StringDecoder.b(new byte[]{}), entry.getValue().typeCode);
                    attachment.put(StringDecoder.b(new byte[]{}), entry.getValue().path);
                    object.put(entry.getKey(), attachment);
                }
                // Put only after the loop completes, so a failure part-way through leaves no
                // partial JSON entry in params.
                params.put(StringDecoder.b(new byte[]{}), object.toString());
            } catch (Exception e) {
                // The exception is printed and swallowed, so the caller always receives a map,
                // here in the flat shape built below.
                e.printStackTrace();
                // fall back to one flat key per attachment property
                for (Map.Entry<String, DTUploadAttachment> entry: attachments.entrySet()) {
                    params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), entry.getValue().fileName);
                    params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), Long.toString(entry.getValue().size));
                    params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), entry.getValue().mimeType);
                    params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), entry.getValue().typeCode);
                    params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), entry.getValue().path);
                }
            }
        }
        return params;
    }

    /**
     * index is sent as a decimal string, for example 3 as "3". appId and ruleId are added only
     * when non-empty, so the receiver has to accept requests without them.
     */
    public static HashMap<String, Object> buildCountParams(Context context, int index, String appId, String ruleId) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.COUNT);
        params.put(StringDecoder.b(new byte[]{}), String.valueOf(index));
        if(appId != null && !appId.isEmpty()) params.put(StringDecoder.b(new byte[]{}), appId);
        if(ruleId != null && !ruleId.isEmpty()) params.put(StringDecoder.b(new byte[]{}), ruleId);
        return params;
    }

    /**
     * Page request with the PAGE action code, the ids, and duration as decimal text (1500 gives
     * "1500"). The attrs keys are written after these, so an attrs key equal to one of them
     * replaces it. attrs must be non-null.
     */
    public static HashMap<String, Object> buildPageParams(Context context, RBApp app, RBMobilePage page, JSONObject attrs, long duration){
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.b(new byte[]{}), ActionCodes.PAGE);
        params.put(StringDecoder.b(new byte[]{}), app.appId);
        params.put(StringDecoder.b(new byte[]{}), page.pId);
        params.put(StringDecoder.b(new byte[]{}), Long.toString(duration));
        Iterator<String> keys = attrs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, attrs.optString(key));
        }
        return mergeAppParams(context, app, params);
    }

    /**
     * Create-item request on top of the credential layer. attachments must be non-null, because
     * getSequence is called on it unconditionally. activityId is added only when non-empty, and
     * the sequence is sent as a JSON array only when non-empty.
     */
    public static HashMap<String, Object> buildCreateItemParams(DTCreateActivity context, String sheetId, String activityId, String type
            , DTItem.AttachmentSequenceMap attachments, ArrayList<String> itemPages, boolean fake) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.CREATE_ITEM);
        params.put(StringDecoder.b(new byte[]{}), sheetId);
        params.put(StringDecoder.b(new byte[]{}), type);
        if(activityId != null && !activityId.isEmpty())
            params.put(StringDecoder.b(new byte[]{}), activityId);
        if(attachments.getSequence() != null && !attachments.getSequence().isEmpty()){
            JSONArray sequence = new JSONArray();
            LazyStream.of(attachments.getSequence()).forEach(sequence::put);
            params.put(StringDecoder.b(new byte[]{}), sequence.toString());
        }
        if (attachments.getMap() != null) {
            try {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, DTItem.Attachment> entry: attachments.getMap().entrySet()) {
                    JSONObject attachment = new JSONObject();
                    attachment.put(StringDecoder.b(new byte[]{}), entry.getValue().type);
                    // An attachment of type "6" carries only its url; any other type carries size,
                    // file name, mime type and local id instead. type must be non-null, because
                    // equals is called on it.
                    if(entry.getValue().type.equals("6")) {
                        attachment.put(StringDecoder.b(new byte[]{}), entry.getValue().url);
                    }else {
                        attachment.put(StringDecoder.b(new byte[]{}), Long.toString(entry.getValue().size));
                        attachment.put(StringDecoder.b(new byte[]{}), entry.getValue().fileName);
                        attachment.put(StringDecoder.b(new byte[]{}), entry.getValue().mimeType);
                        attachment.put(StringDecoder.b(new byte[]{}), entry.getValue().localId);
                    }
                    // displayName is attached only when non-empty, so the receiver has to treat it
                    // as optional.
                    if (entry.getValue().displayName != null && !entry.getValue().displayName.isEmpty()) {
                        attachment.put(StringDecoder.b(new byte[]{}), entry.getValue().displayName);
                    }
                    object.put(entry.getKey(), attachment);

                }
                // The JSON entry is put only once every attachment has been built, so a failure
                // leaves no half-built object in params.
                params.put(StringDecoder.b(new byte[]{}), object.toString());
            } catch (Exception e) {
                // The fallback below follows the same type "6" split and the same optional
                // displayName as the JSON path.
                e.printStackTrace();
                // fall back to one flat key per attachment property
                for (Map.Entry<String, DTItem.Attachment> entry: attachments.getMap().entrySet()) {
                    params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), entry.getValue().type);
                    if(entry.getValue().type.equals("6")) {
                        params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), entry.getValue().url);
                    }else {
                        params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), Long.toString(entry.getValue().size));
                        params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), entry.getValue().fileName);
                        params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), entry.getValue().mimeType);
                        params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), entry.getValue().localId);
                    }
                    if (entry.getValue().displayName != null && !entry.getValue().displayName.isEmpty()) {
                        params.put(StringDecoder.b(new byte[]{}) + entry.getKey() + StringDecoder.b(new byte[]{}), entry.getValue().displayName);
                    }
                }
            }
        }
        return params;
    }



    // ================================================================
    // 基础参数构建
    // ================================================================

    /** 构建凭证参数（默认参数 + 当前登录凭证） */
    public static HashMap<String, Object> buildCredentialParams(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        // Loads the credential on every call; it must be non-null, because its sub, token and
        // email fields are read directly.
        Credential credential = App.getInstance().loadCredential();
        map.putAll(defaultParams());
        map.put(StringDecoder.decode(new byte[]{}), credential.sub);
        map.put(StringDecoder.decode(new byte[]{}), credential.token);
        map.put(StringDecoder.decode(new byte[]{}), credential.email);
        return map;
    }

    /** 构建无凭证的四字段参数，对应 ApiUrls.PUBLIC_FOUR */
    public static HashMap<String, Object> buildPublicFourParams(Context context, String first, String second, String third, String fourth) {
        // No credential is involved: defaultParams, the action, and the four arguments in order,
        // with nulls stored as null values.
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(defaultParams());
        map.put(StringDecoder.decode(new byte[]{}), ApiUrls.PUBLIC_FOUR);
        map.put(StringDecoder.decode(new byte[]{}), first);
        map.put(StringDecoder.decode(new byte[]{}), second);
        map.put(StringDecoder.decode(new byte[]{}), third);
        map.put(StringDecoder.decode(new byte[]{}), fourth);
        return map;
    }

    /** 构建带凭证的单字段参数，对应 ApiUrls.USER_SINGLE */
    public static HashMap<String, Object> buildUserSingleParams(Context context, String value) {
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(buildCredentialParams(context));
        map.put(StringDecoder.decode(new byte[]{}), ApiUrls.USER_SINGLE);
        map.put(StringDecoder.decode(new byte[]{}), value);
        return map;
    }

    // ================================================================
    // 消息相关
    // ================================================================

    /**
     * 构建发送消息参数
     * 对应 ApiUrls.SEND_MESSAGE
     */
    public static HashMap<String, Object> buildMessageParams(Credential c, CRMessage msg) {
        // Takes the credential from the caller rather than from App. tagUids is sent as JSON only
        // when non-empty. quoteMid is checked only for null, so an empty string is still sent.
        // text is added only when non-empty.
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(buildCredentialOnlyParams(c));
        map.put(StringDecoder.decode(new byte[]{}), ApiUrls.SEND_MESSAGE);
        map.put(StringDecoder.decode(new byte[]{}), msg.cid);
        map.put(StringDecoder.decode(new byte[]{}), msg.type);
        map.put(StringDecoder.decode(new byte[]{}), msg.uuid);
        if (msg.tagUids != null && !msg.tagUids.isEmpty()) {
            JSONArray array = new JSONArray();
            LazyStream.of(msg.tagUids).forEach(array::put);
            map.put(StringDecoder.decode(new byte[]{}), array.toString());
        }
        if (msg.quoteMid != null) {
            map.put(StringDecoder.decode(new byte[]{}), msg.quoteMid);
        }
        if (msg.text != null && !msg.text.isEmpty()) {
            map.put(StringDecoder.decode(new byte[]{}), msg.text);
        }
        return map;
    }

    /**
     * 构建消息参数，类型为 "1" 时附带语音时长
     * 对应 ApiUrls.VOICE_MESSAGE
     */
    public static HashMap<String, Object> buildVoiceMessageParams(Credential c, CRMessage msg, String quoteMid, String receiptid) {
        // Credential given by the caller, the VOICE_MESSAGE action, message ids, the type code
        // from getTypeCode, quoteMid, receiptid and fixed entries.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialOnlyParams(c));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.VOICE_MESSAGE);
        params.put(StringDecoder.decode(new byte[]{}), msg.cid);
        params.put(StringDecoder.decode(new byte[]{}), msg.mid);
        params.put(StringDecoder.decode(new byte[]{}), msg.getTypeCode());
        params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        params.put(StringDecoder.decode(new byte[]{}), quoteMid);
        params.put(StringDecoder.decode(new byte[]{}), receiptid);
        params.put(StringDecoder.decode(new byte[]{}), receiptid);
        params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // The branch tests the type field rather than getTypeCode, and msg.type must be non-null.
        // A voiceLength of 3200, for example, is sent as "3200".
        if (msg.type.equals("1")) {
            params.put(StringDecoder.decode(new byte[]{}), Long.toString(msg.voiceLength));
        }
        return params;
    }

    // ================================================================
    // 无凭证请求
    // ================================================================

    /**
     * 构建请求参数，num 可省略
     * 对应 ApiUrls.REQUEST
     */
    public static HashMap<String, Object> buildRequestParams(Context c, String appid, String num) {
        // Public request with no credential. num is checked only for null, so an empty string is
        // still sent.
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(defaultParams());
        map.put(StringDecoder.decode(new byte[]{}), ApiUrls.REQUEST);
        map.put(StringDecoder.decode(new byte[]{}), appid);
        if (num != null) {
            map.put(StringDecoder.decode(new byte[]{}), num);
        }
        map.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        return map;
    }

    // ================================================================
    // 批量请求
    // ================================================================

    /**
     * 构建批量参数
     * 对应 ApiUrls.BATCH
     */
    public static HashMap<String, Object> buildBatchParams(Context c, HashMap<String, Object> map, int quantity, int codeNumber, String[] uids, String cid) {
        // Layer order is credential, account, the caller's map, then fixed entries. The caller's
        // map can therefore override credential and account entries but not the action,
        // codeNumber, uids, quantity or cid. map must be non-null, since HashMap.putAll(null)
        // throws NullPointerException.
        HashMap<String, Object> map3 = new HashMap<>();
        map3.putAll(buildCredentialParams(c));
        map3.putAll(accountParams(c));
        map3.putAll(map);
        map3.put(StringDecoder.decode(new byte[]{}), ApiUrls.BATCH);
        map3.put(StringDecoder.decode(new byte[]{}), String.valueOf(codeNumber));
        // uids is sent as a JSON array only when non-empty; codeNumber and quantity are always
        // sent as decimal strings.
        if (uids != null && uids.length > 0) {
            JSONArray array = new JSONArray();
            LazyStream.ofArray(uids).forEach(array::put);
            map3.put(StringDecoder.decode(new byte[]{}), array.toString());
        }
        map3.put(StringDecoder.decode(new byte[]{}), String.valueOf(quantity));
        map3.put(StringDecoder.decode(new byte[]{}), cid);
        return map3;
    }

    // ================================================================
    // 通用三字段参数
    // ================================================================

    /**
     * 构建三字段参数（通用模式）
     * 对应 ApiUrls.THREE_PARAMS
     */
    public static HashMap<String, Object> buildThreeParams(Context context, String action, String gid, String appid) {
        // The action argument is stored as an ordinary value next to the fixed
        // ApiUrls.THREE_PARAMS action, not as the action itself.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.THREE_PARAMS);
        params.put(StringDecoder.decode(new byte[]{}), action);
        params.put(StringDecoder.decode(new byte[]{}), gid);
        params.put(StringDecoder.decode(new byte[]{}), appid);
        return params;
    }

    /**
     * 构建 App 三字段参数（通用模式）
     * 对应 ActionCodes.APP_ACTION
     */
    public static HashMap<String, Object> buildAppThreeParams(Context context, RBApp app, String action, String gid, String appid) {
        // The signed app params go in after the credential layer, so on any key they share, the
        // signed value wins. The action code, app id and the three caller values are put last.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.putAll(appSignedParams(context, app));
        params.put(StringDecoder.decode(new byte[]{}), ActionCodes.APP_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), action);
        params.put(StringDecoder.decode(new byte[]{}), gid);
        params.put(StringDecoder.decode(new byte[]{}), appid);
        return params;
    }

    /** 构建 App 四字段参数，对应 ActionCodes.APP_FOUR */
    public static HashMap<String, Object> buildAppFourParams(Context context, RBApp app, String first, String second, String third, String fourth) {
        // Same layering as buildAppThreeParams, carrying four caller values in argument order.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.putAll(appSignedParams(context, app));
        params.put(StringDecoder.decode(new byte[]{}), ActionCodes.APP_FOUR);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), first);
        params.put(StringDecoder.decode(new byte[]{}), second);
        params.put(StringDecoder.decode(new byte[]{}), third);
        params.put(StringDecoder.decode(new byte[]{}), fourth);
        return params;
    }

    /**
     * 构建 User 三字段参数（通用模式），不含动作码
     */
    public static HashMap<String, Object> buildUserThreeParams(Context context, String action, String p2, String p3) {
        // The three arguments are stored as given on top of the credential layer; the caller's
        // action value goes in like any other value.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), action);
        params.put(StringDecoder.decode(new byte[]{}), p2);
        params.put(StringDecoder.decode(new byte[]{}), p3);
        return params;
    }

    /**
     * 构建 User 参数（凭证参数 + 一个固定字段）
     */
    public static HashMap<String, Object> buildUserEmptyParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        return params;
    }

    /**
     * 构建 App 格式化参数（通用模式），value 按格式串格式化
     * 对应 ActionCodes.APP_ACTION
     */
    public static HashMap<String, Object> buildAppFormattedParams(Context context, RBApp app, String action, String p2, String p3, double value) {
        // Same layering as buildAppThreeParams, plus value rendered through a format pattern from
        // StringDecoder.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.putAll(appSignedParams(context, app));
        params.put(StringDecoder.decode(new byte[]{}), ActionCodes.APP_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), action);
        params.put(StringDecoder.decode(new byte[]{}), p2);
        params.put(StringDecoder.decode(new byte[]{}), p3);
        // This String.format overload uses the default locale, so the decimal separator in the
        // result can depend on the device locale.
        params.put(StringDecoder.decode(new byte[]{}), String.format(StringDecoder.decode(new byte[]{}), value));
        return params;
    }

    /**
     * 构建 OptionalText 参数（通用模式），type 与 remark 为空时省略
     * 对应 ApiUrls.OPTIONAL_TEXT
     */
    public static HashMap<String, Object> buildOptionalTextParams(Context context, String actionCode, String cid, String uuid, String type, String remark, boolean needCommentStatus) {
        // Credential layer, the ApiUrls.OPTIONAL_TEXT action, then actionCode, cid and uuid. type
        // and remark are added only when non-empty.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.OPTIONAL_TEXT);
        params.put(StringDecoder.decode(new byte[]{}), actionCode);
        params.put(StringDecoder.decode(new byte[]{}), cid);
        params.put(StringDecoder.decode(new byte[]{}), uuid);
        if (type != null && !type.isEmpty()) {
            params.put(StringDecoder.decode(new byte[]{}), type);
        }
        if (remark != null && !remark.isEmpty()) {
            params.put(StringDecoder.decode(new byte[]{}), remark);
        }
        // needCommentStatus decides which of two fixed entries is added; one of them is present in
        // either case.
        if (needCommentStatus) {
            params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        } else {
            params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        }
        return params;
    }

    /**
     * 构建凭证参数，第四个参数为空时省略（通用模式）
     * 对应 ApiUrls.OPTIONAL_THREE
     */
    public static HashMap<String, Object> buildOptionalThreeParams(Context context, String gid, String appid, String action, String p4) {
        // Credential layer, the action, gid, appid and action in order; p4 is added only when
        // non-empty.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.OPTIONAL_THREE);
        params.put(StringDecoder.decode(new byte[]{}), gid);
        params.put(StringDecoder.decode(new byte[]{}), appid);
        params.put(StringDecoder.decode(new byte[]{}), action);
        if (p4 != null && !p4.isEmpty()) {
            params.put(StringDecoder.decode(new byte[]{}), p4);
        }
        return params;
    }

    // ================================================================
    // App 签名参数
    // ================================================================

    /** 构建页面列表参数，list 非空时以 JSON 数组附加，对应 ActionCodes.PAGE_LIST */
    public static HashMap<String, Object> buildPageListParams(Context context, RBApp app, RBMobilePage page, ArrayList<String> list) {
        // The list is sent as a JSON array only when non-empty, then the map is merged with the
        // signed app params.
        HashMap<String, Object> map = new HashMap<>();
        map.put(StringDecoder.decode(new byte[]{}), ActionCodes.PAGE_LIST);
        map.put(StringDecoder.decode(new byte[]{}), app.appId);
        map.put(StringDecoder.decode(new byte[]{}), page.pId);
        if (list != null && !list.isEmpty()) {
            JSONArray array = new JSONArray();
            LazyStream.of(list).forEach(array::put);
            map.put(StringDecoder.decode(new byte[]{}), array.toString());
        }
        return mergeAppParams(context, app, map);
    }

    /** 构建 App 单字段参数，对应 ActionCodes.APP_SINGLE */
    public static HashMap<String, Object> buildAppSingleParams(Context context, RBApp app, String value) {
        // Merged through mergeAppParams, so the action code and value win over signed entries on
        // shared keys.
        HashMap<String, Object> map = new HashMap<>();
        map.put(StringDecoder.decode(new byte[]{}), ActionCodes.APP_SINGLE);
        map.put(StringDecoder.decode(new byte[]{}), value);
        return mergeAppParams(context, app, map);
    }

    /** 在页面参数上附加两个固定字段后合并 App 签名参数 */
    public static HashMap<String, Object> buildPageFlagParams(Context context, RBApp app, RBMobilePage page, String extra) {
        HashMap<String, Object> map = new HashMap<>();
        // Starts from the unsigned buildPageParams(Context, RBApp, RBMobilePage, String) overload,
        // then adds two fixed entries before signing.
        map.putAll(buildPageParams(context, app, page, extra));
        map.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        map.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        return mergeAppParams(context, app, map);
    }

    /** 合并 App 签名参数与 base，base 中的同名字段优先 */
    public static HashMap<String, Object> mergeAppParams(Context context, RBApp app, HashMap<String, Object> base) {
        // Neither input map is changed. Each call builds the signed params afresh, including a new
        // digest of the token.
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(appSignedParams(context, app));
        map.putAll(base);
        return map;
    }

    /** 构建仅凭证参数（不含签名） */
    /** 同 buildCredentialOnlyParams：给定凭证的参数（图片等请求用） */
    public static HashMap<String, Object> buildCredentialParams(Credential credential) {
        // Returns a fresh map with the same content as buildCredentialOnlyParams(credential).
        return buildCredentialOnlyParams(credential);
    }

    /**
     * Mirrors buildCredentialParams(Context) but uses the credential passed in instead of loading
     * one through App. c must be non-null, because its fields are read directly.
     */
    public static HashMap<String, Object> buildCredentialOnlyParams(Credential c) {
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(defaultParams());
        map.put(StringDecoder.decode(new byte[]{}), c.sub);
        map.put(StringDecoder.decode(new byte[]{}), c.token);
        map.put(StringDecoder.decode(new byte[]{}), c.email);
        return map;
    }

    /**
     * Base layer holding the client name and version from Defaults. Every builder that puts it
     * first lets later entries replace these two.
     */
    public static HashMap<String, Object> defaultParams() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(StringDecoder.decode(new byte[]{}), Defaults.CLIENT_NAME);
        hashMap.put(StringDecoder.decode(new byte[]{}), Defaults.CLIENT_VERSION);

        return hashMap;
    }

    /**
     * Returns an empty map unless all three hold: the environment is non-null, its id differs from
     * Defaults.DEFAULT_ENVIRONMENT_ID ignoring case, and a simulation account exists. The default
     * id in different letter case still counts as the default environment. Inside the branch, the
     * loaded credential must be non-null.
     */
    public static HashMap<String, Object> accountParams(Context context) {
        HashMap<String, Object> accountparams = new HashMap<>();

        Environment env = App.getInstance().getEnvironment();
        SimulationAccount simaccount = App.getInstance().getSimulationAccount();
        Credential credential = App.getInstance().loadCredential();

        // simulation account entries are only added outside the default environment
        if (env != null && !env.getId().equalsIgnoreCase(Defaults.DEFAULT_ENVIRONMENT_ID) && simaccount != null) {
            accountparams.put(StringDecoder.decode(new byte[]{}), credential.sub);
            accountparams.put(StringDecoder.decode(new byte[]{}), credential.getRbToken());
            accountparams.put(StringDecoder.decode(new byte[]{}), credential.email);
            accountparams.put(StringDecoder.decode(new byte[]{}), String.valueOf(PathType.getStatus(context, PathType.APP_VERSION)));
            accountparams.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            accountparams.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

            // Three keys are derived from the environment id: the id plus a suffix, and the id
            // plus "0" plus a suffix for the simulation uid and token. For an id "qa" these keys
            // begin with "qa" and "qa0".
            accountparams.put(env.getId() + StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            accountparams.put(env.getId() + "0" + StringDecoder.decode(new byte[]{}), simaccount.uid);
            accountparams.put(env.getId() + "0" + StringDecoder.decode(new byte[]{}), simaccount.token);
        }

        return accountparams;
    }

    /**
     * Builds the signed app layer from the loaded credential, using getRbToken rather than the
     * plain token. It adds the app version time lVerTimeS, fixed entries, the app version status
     * from PathType.getStatus and the app envId, then accountParams, then the signature. rbMobile
     * and the credential must both be non-null.
     */
    public static HashMap<String, Object> appSignedParams(Context context, RBApp rbMobile) {
        HashMap<String, Object> hashMap = new HashMap<>();
        Credential credential = App.getInstance().loadCredential();

        hashMap.put(StringDecoder.decode(new byte[]{}), credential.sub);
        hashMap.put(StringDecoder.decode(new byte[]{}), credential.getRbToken());
        hashMap.put(StringDecoder.decode(new byte[]{}), credential.email);
        hashMap.put(StringDecoder.decode(new byte[]{}), String.valueOf(rbMobile.lVerTimeS));
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        hashMap.put(StringDecoder.decode(new byte[]{}), String.valueOf(PathType.getStatus(context, PathType.APP_VERSION)));

        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        hashMap.put(StringDecoder.decode(new byte[]{}), rbMobile.envId);

        // accountParams goes in after the app entries, so in a non-default environment its values
        // replace app entries on shared keys.
        hashMap.putAll(accountParams(context));

        // the signature is the hex digest of the token followed by a fixed suffix
        try {
            // The token and a fixed suffix are concatenated, encoded with the platform default
            // charset through getBytes(), and digested with the algorithm named by StringDecoder.
            // The digest is then formatted by formatBytes.
            String plainToken = credential.getRbToken() + StringDecoder.decode(new byte[]{});
            byte[] hashBytes = MessageDigest.getInstance(StringDecoder.decode(new byte[]{})).digest(plainToken.getBytes());
            String signToken = formatBytes(hashBytes);
            hashMap.put(StringDecoder.decode(new byte[]{}), signToken);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Parameters for a page request with the given JSON entries added.
     *
     * @param context Application context.
     * @param app Application object.
     * @param mobilePage Target page.
     * @param changes Entries to add.
     * @return Map of params.
     */
    public static HashMap<String, Object> buildTaggedPageParams(Context context, RBApp app, RBMobilePage mobilePage, JSONObject changes) {
        // The action and ids are written first, so a key in changes that equals one of them
        // replaces it; changes must be non-null.
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_TAGGED_QUERY);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), mobilePage.pId);

        Iterator<String> iterator = changes.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            params.put(key, changes.optString(key));
        }

        return mergeAppParams(context, app, params);
    }

    /**
     * Account list request. start and end are always sent as decimal strings; unlike
     * buildTimedParams, a start of 0 is still sent. alist is sent as a JSON array only when
     * non-empty. mode and pin follow, then an entry chosen by editor, then total, for example 25
     * as "25".
     */
    public static HashMap<String, Object> listLongParams(Context context, String pin, ArrayList<String> alist, int total, String mode,
            boolean editor, long start, long end) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.ACCOUNT_LIST);
        result.put(StringDecoder.decode(new byte[]{}),
                String.valueOf(start));
        result.put(StringDecoder.decode(new byte[]{}),
                String.valueOf(end));
        if (alist != null && !alist.isEmpty()) {
            JSONArray tepArray = new JSONArray();
            // The cast gives the method reference an explicit Consumer<String> target type for the
            // overloaded JSONArray.put.
            LazyStream.of(alist).forEach((Consumer<String>) tepArray::put);
            result.put(StringDecoder.decode(new byte[]{}),
                    tepArray.toString());
        }
        result.put(StringDecoder.decode(new byte[]{}), mode);
        result.put(StringDecoder.decode(new byte[]{}), pin);
        String modeKey = StringDecoder.decode(new byte[]{});
        // A new 16-byte array is filled on each call with one of two fixed sequences, depending on
        // editor, and passed to StringDecoder.decode. editor therefore chooses between two fixed
        // values under modeKey.
        byte[] encoded = new byte[16];
        String modeValue;
        if (editor) {
            encoded[0] = -48;
            encoded[1] = 18;
            encoded[2] = -82;
            encoded[3] = -120;
            encoded[4] = 2;
            encoded[5] = -111;
            encoded[6] = -5;
            encoded[7] = -101;
            encoded[8] = -89;
            encoded[9] = -50;
            encoded[10] = -11;
            encoded[11] = 36;
            encoded[12] = 101;
            encoded[13] = -35;
            encoded[14] = -100;
            encoded[15] = -121;
            modeValue = StringDecoder.decode(encoded);
        } else {
            encoded[0] = -20;
            encoded[1] = -53;
            encoded[2] = 25;
            encoded[3] = -67;
            encoded[4] = -24;
            encoded[5] = 56;
            encoded[6] = -93;
            encoded[7] = -33;
            encoded[8] = -85;
            encoded[9] = 64;
            encoded[10] = -47;
            encoded[11] = -37;
            encoded[12] = 63;
            encoded[13] = -27;
            encoded[14] = 57;
            encoded[15] = 114;
            modeValue = StringDecoder.decode(encoded);
        }
        result.put(modeKey, modeValue);
        result.put(StringDecoder.decode(new byte[]{}),
                String.valueOf(total));
        return result;
    }

    /**
     * Credential and account layers, the ENVIRONMENT action code, and the environment id with
     * function and pageid. env must be non-null, because getId is called on it.
     */
    public static HashMap<String, Object> environmentParams(Context context, Environment env, String function, String pageid) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));
        hashMap.putAll(accountParams(context));
        hashMap.put(StringDecoder.decode(new byte[]{}), ActionCodes.ENVIRONMENT);
        hashMap.put(StringDecoder.decode(new byte[]{}), env.getId());
        hashMap.put(StringDecoder.decode(new byte[]{}), function);
        hashMap.put(StringDecoder.decode(new byte[]{}), pageid);
        return hashMap;
    }

    /**
     * Precedence is the reverse of mergeAppParams: the caller's params go in first and the signed
     * params overwrite them on shared keys. The app id is then put under two keys last.
     */
    public static HashMap<String, Object> appPayload(Context context, RBApp currentApp, HashMap<String, Object> params) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(params);
        result.putAll(appSignedParams(context, currentApp));
        result.put(StringDecoder.decode(new byte[]{}), currentApp.appId);
        result.put(StringDecoder.decode(new byte[]{}), currentApp.appId);
        return result;
    }

    /**
     * Creates the parameters for an action on a mobile page.
     *
     * @param context   The application context
     * @param app       The RBApp containing application details
     * @param page      The RBMobilePage containing page details
     * @param suffix    Text appended to the page ID
     * @param action    Text appended after the suffix
     * @param alters    Optional list sent as a JSON array
     * @return HashMap containing the complete parameter set for the request
     */
    public static HashMap<String, Object> pageParams(Context context, RBApp app, RBMobilePage page, String suffix, String action, ArrayList<String> alters) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(StringDecoder.decode(new byte[]{}), ActionCodes.PAGE);
        hashMap.put(StringDecoder.decode(new byte[]{}), app.appId);
        hashMap.put(StringDecoder.decode(new byte[]{}), page.pId);
        // Joins a fixed prefix, pId, suffix and action with no separator. For pId "p1", suffix
        // "_x" and action "save", the text after the prefix is "p1_xsave". A null suffix or action
        // is appended as the text "null".
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}) + page.pId + suffix + action);

        // The alters list is sent as a JSON array only when non-empty.
        if (alters != null && !alters.isEmpty()) {
            JSONArray alt = new JSONArray();
            LazyStream.of(alters).forEach((Consumer<String>) alt::put);
            hashMap.put(StringDecoder.decode(new byte[]{}), alt.toString());
        }

        return mergeAppParams(context, app, hashMap);
    }

    /**
     * Formats each byte with the same pattern and joins the results.
     *
     * @param bytes Bytes to format.
     * @return Formatted text.
     */
    public static String formatBytes(byte[] bytes) {
        // A Formatter with no destination writes into an internal StringBuilder, and each byte is
        // boxed and appended in order. A 20-byte digest, for example, yields 20 formatted pieces.
        // The formatter is closed once its text has been taken.
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format(StringDecoder.decode(new byte[]{}), b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    /** 构建推送登记参数：凭证 + 设备 token + 专属 App id（NotificationHelper 与资源同步共用） */
    public static HashMap<String, Object> buildCredentialParams(Context context, Credential credential, String token, String appId) {
        // Push registration: starts from buildCredentialOnlyParams with the given credential, then
        // adds the ApiUrls.ACTION_REGISTER action, the device token, the app id, the default
        // platform from Defaults and the device id from Clipboard.getDeviceId().
        HashMap<String, Object> map = buildCredentialOnlyParams(credential);
        map.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_REGISTER);
        map.put(StringDecoder.decode(new byte[]{}), token);
        map.put(StringDecoder.decode(new byte[]{}), appId);
        map.put(StringDecoder.decode(new byte[]{}), Defaults.DEFAULT_PLATFORM);
        map.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceId());
        return map;
    }

    /** 构建页面参数，附加一个字段（buildPageFlagParams 再合并 App 签名参数） */
    public static HashMap<String, Object> buildPageParams(Context context, RBApp app, RBMobilePage page, String extra) {
        // Puts the PAGE action code, app and page ids, and extra as given. The map is returned
        // unsigned, with neither defaultParams nor credential entries in it.
        HashMap<String, Object> map = new HashMap<>();
        map.put(StringDecoder.decode(new byte[]{}), ActionCodes.PAGE);
        map.put(StringDecoder.decode(new byte[]{}), app.appId);
        map.put(StringDecoder.decode(new byte[]{}), page.pId);
        map.put(StringDecoder.decode(new byte[]{}), extra);
        return map;
    }
}
