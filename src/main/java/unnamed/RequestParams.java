/*
 * Builds the key/value maps that callers send as request parameters, with one static method for
 * each kind of request. Most methods start from a base map taken from RequestBuilder helpers such
 * as buildCredentialParams, defaultParams or buildUserEmptyParams. They then add an action value
 * and the request's own fields under keys produced by StringDecoder. Many of them finish by
 * passing the map to mergeAppParams with the owning RBApp. Each method builds a HashMap, so a
 * later put or putAll replaces an earlier entry under the same key, and the order of the merges
 * decides which value survives. Lists and sets are turned into JSON array strings before they are
 * stored.
 */
package unnamed;
import com.annimon.stream.function.Consumer;
import android.content.Context;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.rentavel.dragonce.data.model.RBMobilePage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import com.rentavel.dragonce.data.model.RBJoinTableDrillDown;
import com.rentavel.dragonce.data.model.RBTableMeta;
import java.util.Formatter;
import java.util.Map;
import android.os.Bundle;
import com.rentavel.dragonce.data.model.DTUploadAttachment;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.SimulationAccount;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class for constructing request parameter maps used throughout the application.
 * Each method assembles the parameters required for one request.
 */
public class RequestParams extends RequestBuilder {

    /**
     * Starts from a fresh map filled from buildCredentialParams, so the action and paging entries
     * added after it replace any credential entry under the same key. Cursor, limit and page
     * number are sent as decimal strings; for example iCursor 20 becomes "20" and iPageNo 1
     * becomes "1".
     */
    public static HashMap<String, Object> buildCountsAndList(Context context, String strMod, int iCursor, int iLimit, int iPageNo, String[] aIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_COUNTS_AND_LIST);
        params.put(StringDecoder.decode(new byte[]{}), strMod);
        params.put(StringDecoder.decode(new byte[]{}), String.valueOf(iCursor));
        params.put(StringDecoder.decode(new byte[]{}), String.valueOf(iLimit));
        params.put(StringDecoder.decode(new byte[]{}), String.valueOf(iPageNo));

        // The id list is optional: a null or zero-length array adds no entry at all, rather than
        // an empty JSON array. Otherwise each id is appended in array order, so {"a","b"} is
        // stored as the string ["a","b"].
        if (aIds != null && aIds.length > 0) {
            JSONArray jsonArray = new JSONArray();
            LazyStream.ofArray(aIds).forEach(jsonArray::put);
            params.put(StringDecoder.decode(new byte[]{}), jsonArray.toString());
        }
        return params;
    }

    /**
     * param1 and param2 are stored even when null, since HashMap accepts null values. param3 and
     * param4 are dropped when null or empty, so the request carries them only when the caller
     * supplied text.
     */
    public static HashMap<String, Object> buildOptionalParams(Context context, String token, String param1, String param2, String param3, String param4) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_OPTIONAL);
        params.put(StringDecoder.decode(new byte[]{}), token);
        params.put(StringDecoder.decode(new byte[]{}), param1);
        params.put(StringDecoder.decode(new byte[]{}), param2);
        if (param3 != null && !param3.isEmpty())
            params.put(StringDecoder.decode(new byte[]{}), param3);
        if (param4 != null && !param4.isEmpty())
            params.put(StringDecoder.decode(new byte[]{}), param4);
        return params;
    }

    /**
     * shallAddOrRemove picks the action constant and also decides whether targetAuthorId is sent;
     * on removal the author id is left out entirely. Booleans and ints go in as strings, so fetch
     * true gives "true" and reason 3 gives "3".
     */
    public static HashMap<String, Object> buildFlagParams(Context context, boolean shallAddOrRemove, String circularId, String targetAuthorId, int reason, boolean fetch, int pageNo, int limit, boolean isSet) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), shallAddOrRemove ? ApiUrls.ACTION_FLAG_ADD : ApiUrls.ACTION_FLAG_REMOVE);
        params.put(StringDecoder.decode(new byte[]{}), circularId);
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(reason));
        if (shallAddOrRemove)
            params.put(StringDecoder.decode(new byte[]{}), targetAuthorId);
        params.put(StringDecoder.decode(new byte[]{}), Boolean.toString(fetch));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(pageNo));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(limit));
        // isSet chooses between two fixed 16-byte tables passed to StringDecoder.
        // buildFlaggedParams and timeRangeParams use the same two tables, so a change to one copy
        // has to be repeated in the others to keep the requests consistent.
        params.put(StringDecoder.decode(new byte[]{}),
                StringDecoder.decode(isSet ?
                        new byte[]{-48, 18, -82, -120, 2, -111, -5, -101, -89, -50, -11, 36, 101, -35, -100, -121} :
                        new byte[]{-20, -53, 0x19, -67, -24, 0x38, -93, -33, -85, 0x40, -47, -37, 0x3f, -27, 0x39, 0x72}));
        return params;
    }

    /**
     * Merge order matters here. Entries from appSignedParams are laid over the credential entries,
     * and then the action, app id, circular id and the three free values are put last, so these
     * win over either base map if keys coincide. rbApp must be non-null because its appId is read
     * directly.
     */
    public static HashMap<String, Object> buildAppParams(Context context, RBApp rbApp, String circularId, String param1, String param2, String param3) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.putAll(appSignedParams(context, rbApp));
        params.put(StringDecoder.decode(new byte[]{}), ActionCodes.ACTION_APP);
        params.put(StringDecoder.decode(new byte[]{}), rbApp.appId);
        params.put(StringDecoder.decode(new byte[]{}), circularId);
        params.put(StringDecoder.decode(new byte[]{}), param1);
        params.put(StringDecoder.decode(new byte[]{}), param2);
        params.put(StringDecoder.decode(new byte[]{}), param3);
        return params;
    }

    /**
     * Minimal count request: credentials plus the action plus the page number as a decimal string,
     * so pageNo 2 becomes "2".
     */
    public static HashMap<String, Object> buildCountParams(Context context, int pageNo) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_COUNT);
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(pageNo));
        return params;
    }

    /**
     * Unlike most builders here, it does not merge buildCredentialParams. Sub, token and email
     * come straight from the passed Credential, which must be non-null. The notification mode is
     * read from a string resource through the App singleton rather than through the context
     * argument.
     */
    public static HashMap<String, Object> buildRegistrationParams(Context context, Credential credentials, String deviceToken, String appVersion) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_REGISTER);
        params.put(StringDecoder.decode(new byte[]{}), App.getInstance().getString(R.string.notification_mode));
        params.put(StringDecoder.decode(new byte[]{}), deviceToken);
        params.put(StringDecoder.decode(new byte[]{}), Defaults.DEFAULT_PLATFORM);
        params.put(StringDecoder.decode(new byte[]{}), credentials.sub);
        params.put(StringDecoder.decode(new byte[]{}), credentials.token);
        params.put(StringDecoder.decode(new byte[]{}), credentials.email);
        params.put(StringDecoder.decode(new byte[]{}), appVersion);
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceId());
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceModel());
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getAppVersion());

        // The stored credential is looked up by the cloud URL currently selected in App together
        // with the credential's sub, so the same user on another cloud gets a different stored
        // entry.
        String rbUrl = App.getInstance().getSelectedCloudUrl();
        JSONObject selectedCredentialJson;
        try {
            selectedCredentialJson = AppPreferences.getCredential(context, rbUrl, credentials.sub);
            // These two entries use the AppPreferences field names themselves as keys. optString
            // yields an empty string when the stored JSON lacks the field, so both keys are
            // present even when no value was saved.
            params.put(AppPreferences.usernameField, selectedCredentialJson.optString(AppPreferences.usernameField));
            params.put(AppPreferences.passwordField, selectedCredentialJson.optString(AppPreferences.passwordField));
        } catch (JSONException e) {
            // A JSONException while reading the stored credential is only logged. The map is still
            // returned, but without the username and password entries.
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Builds a paged request in which clicks is written last, even though it comes second in the
     * signature. extendCounter becomes "true" or "false", and mCursor and limit become decimal
     * strings, so mCursor 40 gives "40".
     */
    public static HashMap<String, Object> buildPageParams(Context context, String type, int clicks, boolean extendCounter, int mCursor, int limit) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_PAGE);
        params.put(StringDecoder.decode(new byte[]{}), type);
        params.put(StringDecoder.decode(new byte[]{}), Boolean.toString(extendCounter));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(mCursor));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(limit));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(clicks));
        return params;
    }

    /**
     * Starts from defaultParams instead of the credential map, so this request identifies the
     * device and the dedicated app rather than a signed-in user. The app id comes from the
     * dedicated_mobile_app_id string resource.
     */
    public static HashMap<String, Object> buildDedicatedAppParams(Context context, String cirId, String versionCode, String token, String model, String payload) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(defaultParams());
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_DEDICATED_APP);
        params.put(StringDecoder.decode(new byte[]{}), cirId);
        params.put(StringDecoder.decode(new byte[]{}), versionCode);
        params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        params.put(StringDecoder.decode(new byte[]{}), Defaults.DEFAULT_PLATFORM);
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceType());
        params.put(StringDecoder.decode(new byte[]{}), token);
        params.put(StringDecoder.decode(new byte[]{}), App.getInstance().getString(R.string.dedicated_mobile_app_id));
        params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // model is optional and is skipped when null or empty.
        if (model != null && !model.isEmpty())
            params.put(StringDecoder.decode(new byte[]{}), model);
        // payload is skipped when null, empty, or an empty JSON object written as "{}" in any
        // letter case, so a caller passing "{}" sends the same request as one passing null. Only
        // that exact text is matched, so "{ }" with a space is still sent.
        if (payload != null && !payload.isEmpty() && !payload.equalsIgnoreCase("{}"))
            params.put(StringDecoder.decode(new byte[]{}), payload);
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceId());
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceModel());
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getAppVersion());
        return params;
    }

    /**
     * Built on buildUserEmptyParams rather than the credential map. circular must be non-null
     * because its cirId is read directly, while v may be null and is then stored as a null value.
     */
    public static HashMap<String, Object> buildCircularParams(Context context, Circular circular, String v) {
        HashMap<String, Object> params = buildUserEmptyParams(context);
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_CIRCULAR);
        params.put(StringDecoder.decode(new byte[]{}), circular.cirId);
        params.put(StringDecoder.decode(new byte[]{}), v);
        return params;
    }

    /**
     * str, subkey and k1v1 are each stored flat, and the pair is sent a second time wrapped in a
     * one-entry JSON object. The base comes from defaultParams, not from the credential map.
     */
    public static HashMap<String, Object> buildJsonParams(Context context, String str, String subkey, String k1v1) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(defaultParams());
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_DATA);
        params.put(StringDecoder.decode(new byte[]{}), str);
        params.put(StringDecoder.decode(new byte[]{}), subkey);
        params.put(StringDecoder.decode(new byte[]{}), k1v1);
        try {
            JSONObject json = new JSONObject();
            // For subkey "color" and k1v1 "red" the JSON string is {"color":"red"}. JSONObject.put
            // rejects a null name, which sends control into the catch below and its flat-key
            // fallback.
            json.put(subkey, k1v1);
            params.put(StringDecoder.decode(new byte[]{}), json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to a flat key built around the subkey
            params.put(StringDecoder.decode(new byte[]{}) + subkey + StringDecoder.decode(new byte[]{}), k1v1);
        }
        return params;
    }

    /**
     * customParams is merged last, so any key it shares with the base map or with the circular id
     * entry replaces that value. Passing null for customParams makes putAll throw a
     * NullPointerException.
     */
    public static HashMap<String, Object> buildCircularMergedParams(Context context, Circular circular, HashMap<String, Object> customParams) {
        HashMap<String, Object> params = buildUserEmptyParams(context);
        params.put(StringDecoder.decode(new byte[]{}), circular.cirId);
        params.putAll(customParams);
        return params;
    }

    /**
     * Same shape as buildJsonParams but without the JSON wrapper. The pair is stored flat under a
     * key built by placing k1 between two decoded pieces; for k1 "size" the key is the prefix,
     * then "size", then the suffix, and it holds k1v1.
     */
    public static HashMap<String, Object> buildPairParams(Context context, String type, String k1, String k1v1) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(defaultParams());
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_DATA);
        params.put(StringDecoder.decode(new byte[]{}), type);
        params.put(StringDecoder.decode(new byte[]{}), k1);
        params.put(StringDecoder.decode(new byte[]{}), k1v1);
        params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        params.put(StringDecoder.decode(new byte[]{}) + k1 + StringDecoder.decode(new byte[]{}), k1v1);
        return params;
    }

    /**
     * Like buildCircularMergedParams, but it adds an action constant and the caller's action
     * string. customParams again goes in last and can overwrite any of those entries.
     */
    public static HashMap<String, Object> buildCircularExtendedParams(Context context, Circular circular, String action, HashMap<String, Object> customParams) {
        HashMap<String, Object> params = buildUserEmptyParams(context);
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_CIRCULAR_EXTENDED);
        params.put(StringDecoder.decode(new byte[]{}), circular.cirId);
        params.put(StringDecoder.decode(new byte[]{}), action);
        params.putAll(customParams);
        return params;
    }

    /**
     * Credentials, a fixed action and two caller values stored as given; null values are kept as
     * null entries.
     */
    public static HashMap<String, Object> buildTwoValueParams(Context context, String v1, String v2) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_TWO_VALUE);
        params.put(StringDecoder.decode(new byte[]{}), v1);
        params.put(StringDecoder.decode(new byte[]{}), v2);
        return params;
    }

    /**
     * Only an action on top of buildUserEmptyParams, with no other request data.
     */
    public static HashMap<String, Object> buildUserActionParams(Context context) {
        HashMap<String, Object> params = buildUserEmptyParams(context);
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_USER);
        return params;
    }

    /**
     * A reduced form of buildFlagParams: it uses the same isSet byte tables but sends only the
     * circular id, with no reason, author or paging values.
     */
    public static HashMap<String, Object> buildFlaggedParams(Context context, String circularId, boolean isSet) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_FLAGGED);
        params.put(StringDecoder.decode(new byte[]{}), circularId);
        params.put(StringDecoder.decode(new byte[]{}),
                StringDecoder.decode(isSet ?
                        new byte[]{-48, 18, -82, -120, 2, -111, -5, -101, -89, -50, -11, 36, 101, -35, -100, -121} :
                        new byte[]{-20, -53, 0x19, -67, -24, 0x38, -93, -33, -85, 0x40, -47, -37, 0x3f, -27, 0x39, 0x72}));
        return params;
    }



    /**
     * cVerTimeS is converted with String.valueOf, so a version time of 42 is sent as "42".
     * circular must be non-null because both of its fields are read directly.
     */
    public static HashMap<String, Object> circularVersionParams(Context context, Circular circular) {
        HashMap<String, Object> result = buildUserEmptyParams(context);
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.CIRCULAR_VERSION);
        result.put(StringDecoder.decode(new byte[]{}),
                circular.cirId);
        result.put(StringDecoder.decode(new byte[]{}),
                String.valueOf(circular.cVerTimeS));
        return result;
    }

    /**
     * The action is a caller-supplied value rather than a fixed constant, so this one builder
     * serves several request kinds that share the four-string layout. Null arguments are stored as
     * null values.
     */
    public static HashMap<String, Object> fourStringParams(Context context, String action, String value, String key, String aux) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), action);
        result.put(StringDecoder.decode(new byte[]{}), value);
        result.put(StringDecoder.decode(new byte[]{}), key);
        result.put(StringDecoder.decode(new byte[]{}), aux);
        return result;
    }

    /**
     * size is stored before index, both as decimal strings; index 0 and size 25 send "0" and "25".
     */
    public static HashMap<String, Object> listCountParams(Context context, ArrayList<String> ids, int index, int size, int type) {
        HashMap<String, Object> result = buildUserEmptyParams(context);
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.LIST_COUNT);
        result.put(StringDecoder.decode(new byte[]{}),
                String.valueOf(size));
        result.put(StringDecoder.decode(new byte[]{}),
                String.valueOf(index));
        // ids are sent only when present; a null list and an empty list both leave the key out.
        if (ids != null && !ids.isEmpty()) {
            JSONArray tepArray = new JSONArray();
            LazyStream.of(ids).forEach((Consumer<String>) tepArray::put);
            result.put(StringDecoder.decode(new byte[]{}),
                    tepArray.toString());
        }
        // type selects at most one extra entry: 1, 3 and 4 each add their own, and any other
        // value, including 0 or 2, adds nothing.
        if (type == 1) {
            result.put(StringDecoder.decode(new byte[]{}),
                    StringDecoder.decode(new byte[]{}));
        } else if (type == 3) {
            result.put(StringDecoder.decode(new byte[]{}),
                    StringDecoder.decode(new byte[]{}));
        } else if (type == 4) {
            result.put(StringDecoder.decode(new byte[]{}),
                    StringDecoder.decode(new byte[]{}));
        }
        return result;
    }

    public static HashMap<String, Object> idSetParams(Context context, String course, String bookmarked, String message, HashSet<String> page,
            HashSet<String> appId) {
        // bookmarked must be non-null because equals is called on it directly. It decides which
        // payload follows: "0" sends message, "1", "2", "6" and "7" send a merged id list, and any
        // other code sends neither.
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.ID_SET);
        result.put(StringDecoder.decode(new byte[]{}), course);
        result.put(StringDecoder.decode(new byte[]{}), bookmarked);
        if (bookmarked.equals("0")) {
            result.put(StringDecoder.decode(new byte[]{}), message);
        } else if (bookmarked.equals("1") || bookmarked.equals("2") || bookmarked.equals("6") || bookmarked.equals("7")) {
            // page and appId are merged into one HashSet, which drops duplicates: page {"a","b"}
            // and appId {"b","c"} give three ids. The JSON array follows the set's iteration
            // order, not insertion order. If both inputs are null or empty, the list is still sent
            // as [].
            HashSet<String> idSet = new HashSet<>();
            if (page != null && !page.isEmpty()) {
                idSet.addAll(page);
            }
            if (appId != null && !appId.isEmpty()) {
                idSet.addAll(appId);
            }
            JSONArray topIds = new JSONArray();
            LazyStream.of(idSet).forEach((Consumer<String>) topIds::put);
            result.put(StringDecoder.decode(new byte[]{}),
                    topIds.toString());
        }
        return result;
    }

    /**
     * params is merged last, so it can replace the action and circular id entries set just before
     * it.
     */
    public static HashMap<String, Object> circularPayload(Context context, Circular circular, HashMap<String, Object> params) {
        HashMap<String, Object> result = buildUserEmptyParams(context);
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.CIRCULAR_PAYLOAD);
        result.put(StringDecoder.decode(new byte[]{}),
                circular.cirId);
        result.putAll(params);
        return result;
    }

    /**
     * The action is supplied by the caller; b1 and b2 follow it with no checks, so null values are
     * stored as null.
     */
    public static HashMap<String, Object> tripleParams(Context context, String action, String b1, String b2) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), action);
        result.put(StringDecoder.decode(new byte[]{}), b1);
        result.put(StringDecoder.decode(new byte[]{}), b2);
        return result;
    }


    /**
     * Stores the fixed KEY_VALUE action and then the caller's action string under a separate key,
     * so the caller's value travels as data rather than selecting the request.
     */
    public static HashMap<String, Object> keyValueParams(Context context, String action, String value) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.KEY_VALUE);
        result.put(StringDecoder.decode(new byte[]{}), action);
        result.put(StringDecoder.decode(new byte[]{}), value);
        return result;
    }

    /**
     * aux, key and value are stored in the reverse of their parameter order. limit and offset are
     * optional strings and are added only when non-null and non-empty, so "0" is sent but "" is
     * not.
     */
    public static HashMap<String, Object> optionalParams(Context context, String action, String value, String key, String aux, String limit,
            String offset) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.OPTIONAL_FIELDS);
        result.put(StringDecoder.decode(new byte[]{}), action);
        result.put(StringDecoder.decode(new byte[]{}), aux);
        result.put(StringDecoder.decode(new byte[]{}), key);
        result.put(StringDecoder.decode(new byte[]{}), value);
        if (limit != null && !limit.isEmpty()) {
            result.put(StringDecoder.decode(new byte[]{}), limit);
        }
        if (offset != null && !offset.isEmpty()) {
            result.put(StringDecoder.decode(new byte[]{}), offset);
        }
        return result;
    }

    /**
     * Same layout as keyValueParams with the STRING_PAIR action; the caller's action and value are
     * stored as given.
     */
    public static HashMap<String, Object> pairParams(Context context, String action, String value) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.STRING_PAIR);
        result.put(StringDecoder.decode(new byte[]{}), action);
        result.put(StringDecoder.decode(new byte[]{}), value);
        return result;
    }

    public static HashMap<String, Object> timeRangeParams(Context context, String type, boolean enabled, boolean editor, int count, long start, long end,
            String value, String extra) {
        // type must be non-null because equals is called on it. extra is optional and added only
        // when non-empty, while value is always stored, even when null.
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.TIME_RANGE);
        result.put(StringDecoder.decode(new byte[]{}), type);
        result.put(StringDecoder.decode(new byte[]{}), value);
        if (extra != null && !extra.isEmpty()) {
            result.put(StringDecoder.decode(new byte[]{}), extra);
        }
        // For mode requests the enabled flag decides the rest. Enabled sends just one fixed entry,
        // and only the disabled branch adds the editor-dependent value and the count, start and
        // end range.
        if (type.equals(ActionCodes.TIME_RANGE_MODE)) {
            if (enabled) {
                result.put(StringDecoder.decode(new byte[]{}),
                        StringDecoder.decode(new byte[]{}));
            } else {
                result.put(StringDecoder.decode(new byte[]{}),
                        StringDecoder.decode(new byte[]{}));
                String modeKey = StringDecoder.decode(new byte[]{});
                // The 16-byte table is filled in place and then decoded. editor true uses the same
                // bytes as the isSet true branch of buildFlagParams, and editor false uses the
                // other table.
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
                // count, start and end become decimal strings, so start 5000 and end 9000 give
                // "5000" and "9000". Nothing here compares start with end.
                result.put(StringDecoder.decode(new byte[]{}),
                        String.valueOf(count));
                result.put(StringDecoder.decode(new byte[]{}),
                        String.valueOf(start));
                result.put(StringDecoder.decode(new byte[]{}),
                        String.valueOf(end));
            }
        } else {
            // For any type other than the mode constant, the enabled flag is ignored, and the
            // editor value and the range are sent unconditionally.
            String modeKey = StringDecoder.decode(new byte[]{});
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
                    String.valueOf(count));
            result.put(StringDecoder.decode(new byte[]{}),
                    String.valueOf(start));
            result.put(StringDecoder.decode(new byte[]{}),
                    String.valueOf(end));
        }
        return result;
    }

    /**
     * pin and method are stored as given; the accounts list becomes a JSON array string only when
     * it is non-null and non-empty.
     */
    public static HashMap<String, Object> listTypedParams(Context context, String pin, String method, ArrayList<String> accounts) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.TYPED_LIST);
        result.put(StringDecoder.decode(new byte[]{}), pin);
        result.put(StringDecoder.decode(new byte[]{}), method);
        if (accounts != null && !accounts.isEmpty()) {
            JSONArray tepArray = new JSONArray();
            LazyStream.of(accounts).forEach((Consumer<String>) tepArray::put);
            result.put(StringDecoder.decode(new byte[]{}),
                    tepArray.toString());
        }
        return result;
    }


    /**
     * This map has no credential base of its own; it relies on mergeAppParams at the end to add
     * the entries an app request needs.
     */
    public static HashMap<String, Object> pageParams(Context context, RBApp currentApp, RBMobilePage page, JSONObject params) {
        HashMap<String, Object> result = new HashMap<>();
        result.put(StringDecoder.decode(new byte[]{}), PageActions.PAGE_DATA);
        result.put(StringDecoder.decode(new byte[]{}), currentApp.appId);
        result.put(StringDecoder.decode(new byte[]{}),
                page.pId);
        // Every key of params is copied with optString, so nested JSON objects or arrays arrive as
        // their string form. A JSON key equal to one of the decoded keys above replaces that
        // entry.
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            result.put(key, params.optString(key));
        }
        // The result of mergeAppParams is returned rather than the local map, so whatever that
        // helper adds or replaces is final.
        return mergeAppParams(context, currentApp, result);
    }

    /**
     * Credentials plus three caller strings, with the caller's action selecting the request; nulls
     * are kept as null values.
     */
    public static HashMap<String, Object> threeStringParams(Context context, String action, String value, String image) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), action);
        result.put(StringDecoder.decode(new byte[]{}), value);
        result.put(StringDecoder.decode(new byte[]{}), image);
        return result;
    }

    /**
     * Starts from defaultParams and sends the subscriber id list from the
     * dedicated_mobile_app_subscriber_id_list string-array resource as a JSON array string, so a
     * resource with two items gives a two-element array. Resources are read through the passed
     * context, which must be non-null.
     */
    public static HashMap<String, Object> subscriberParams(Context context, String brandedTopId, String appId) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(defaultParams());
        result.put(StringDecoder.decode(new byte[]{}), brandedTopId);
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.SUBSCRIBER);
        result.put(StringDecoder.decode(new byte[]{}), appId);
        JSONArray subTypes = new JSONArray(Arrays.asList(context.getResources()
                .getStringArray(R.array.dedicated_mobile_app_subscriber_id_list)));
        result.put(StringDecoder.decode(new byte[]{}),
                subTypes.toString());
        return result;
    }



    /**
     * Builds params for a circular, with the given JSON entries added.
     *
     * @param context Application context.
     * @param circular Object representing the circular.
     * @param jsonObject Entries to add.
     * @return Map containing circular parameters.
     */
    public static HashMap<String, Object> buildCircularParams(Context context, Circular circular, JSONObject jsonObject) {
        // Action and circular id go in first, and the JSON entries are copied after them with
        // optString, so a JSON key that matches either decoded key replaces that entry.
        HashMap<String, Object> params = buildUserEmptyParams(context);
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_CIRCULAR_CHECK);
        params.put(StringDecoder.decode(new byte[]{}), circular.cirId);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            params.put(key, jsonObject.optString(key));
        }
        return params;
    }

    /**
     * Builds a basic parameter map including credential information.
     *
     * @param context Application context.
     * @return Map containing base request params.
     */
    public static HashMap<String, Object> buildBaseParams(Context context) {
        // Only credentials plus the app-map action, with no app or page identifiers.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_APP_MAP);
        return params;
    }

    /**
     * Builds query params for fetching or filtering data.
     *
     * @param context Application context.
     * @param app Application definition.
     * @param mobilePage Page definition.
     * @param queryIds Query identifiers.
     * @param queryOptions Query options.
     * @param offset Pagination offset.
     * @param limit Pagination limit.
     * @param currentId Identifier of currently selected item.
     * @param searchQuery Search terms.
     * @param searchRule Optional rule override.
     * @return Map of query params.
     */
    public static HashMap<String, Object> buildQueryParams(Context context, RBApp app, RBMobilePage mobilePage, String queryIds,
            SettingsItem.Rule.RuleConfig queryOptions, int offset, int limit, String currentId, String searchQuery, String searchRule) {
        // The request starts empty and gets no credential map here; mergeAppParams at the end
        // supplies the app-level entries.
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_DIR_YARD_QUERY);

        try {
            JSONObject object = new JSONObject();
            object.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            params.put(StringDecoder.decode(new byte[]{}), object.toString());
        } catch (Exception e) {
            // If the fixed one-entry JSON object cannot be built, the fallback stores a fixed
            // decoded string instead, so the request still carries a value for this part.
            e.printStackTrace();
            params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        }

        // offset and limit are sent as decimal strings, so offset 40 and limit 20 become "40" and
        // "20"; queryIds is stored as given.
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(offset));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(limit));
        params.put(StringDecoder.decode(new byte[]{}), queryIds);

        // The filter array is built from up to four independent parts in a fixed order: a pointer
        // to the current item, a flagged marker, a marker for disabled options, and the extra
        // config. With currentId set and only flagged true, the array holds three elements: the
        // pointer object, a plain string and a one-entry object.
        try {
            JSONArray array = new JSONArray();
            if (currentId != null && !currentId.isEmpty()) {
                JSONObject pointer = new JSONObject();
                // mobilePage and app must be non-null here because their ids are read. The pointer
                // names the current item by environment, app, page and the caller's currentId.
                pointer.put(StringDecoder.decode(new byte[]{}), mobilePage.envId);
                pointer.put(StringDecoder.decode(new byte[]{}), app.appId);
                pointer.put(StringDecoder.decode(new byte[]{}), mobilePage.pId);
                pointer.put(StringDecoder.decode(new byte[]{}), currentId);
                array.put(pointer);
            }
            // queryOptions must be non-null. Its flagged, enabled, extra, ruleFixed and
            // defaultRule fields each shape part of the request.
            if (queryOptions.flagged) {
                array.put(StringDecoder.decode(new byte[]{}));
                JSONObject flagEntry = new JSONObject();
                flagEntry.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                array.put(flagEntry);
            }
            if (!queryOptions.enabled) {
                JSONObject defaultEntry = new JSONObject();
                defaultEntry.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                array.put(defaultEntry);
            }
            if (queryOptions.extra != null) {
                JSONObject extraEntry = new JSONObject();
                // extra is sent through its toString form inside the object, not as nested JSON.
                extraEntry.put(StringDecoder.decode(new byte[]{}), queryOptions.extra.toString());
                array.put(extraEntry);
            }
            params.put(StringDecoder.decode(new byte[]{}), array.toString());
        } catch (JSONException e) {
            // On a JSONException the whole filter array is dropped, and the request goes on
            // without that entry.
            e.printStackTrace();
        }

        // The given rule wins unless the options fix their own rule
        if (!queryOptions.ruleFixed && searchRule != null) {
            params.put(StringDecoder.decode(new byte[]{}), searchRule);
        } else if (queryOptions.defaultRule != null) {
            // This branch runs when the options fix their rule or when searchRule is null; a null
            // defaultRule then leaves the rule entry out. For example, ruleFixed false, searchRule
            // null and a set defaultRule sends defaultRule.toString().
            params.put(StringDecoder.decode(new byte[]{}), queryOptions.defaultRule.toString());
        }

        // searchQuery is optional and is skipped when null or empty.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            params.put(StringDecoder.decode(new byte[]{}), searchQuery);
        }

        return mergeAppParams(context, app, params);
    }

    /**
     * Constructs parameters for a status check of the given type.
     *
     * @param context Application context.
     * @param statusType Type of status check.
     * @return Map containing status parameters.
     */
    public static HashMap<String, Object> buildStatusParams(Context context, String statusType) {
        // Entries are added straight into the map returned by buildCredentialParams rather than
        // into a fresh copy. Only the APP_VERSION and LOAD_STATUS types pick an action; any other
        // type, including null, gets no action entry but still sends its status.
        HashMap<String, Object> params = buildCredentialParams(context);
        if (PathType.APP_VERSION.equals(statusType)) {
            params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_APP_VERSION);
        } else if (PathType.LOAD_STATUS.equals(statusType)) {
            params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_LOAD_STATUS);
        }
        // The status comes from PathType.getStatus for this type and is sent in its String.valueOf
        // form.
        params.put(StringDecoder.decode(new byte[]{}), String.valueOf(PathType.getStatus(context, statusType)));
        return params;
    }

    /**
     * Parameters for a nested/linked item query.
     *
     * @param context Application context.
     * @param app Definition of application.
     * @param mobilePage Target mobile page.
     * @param indexMap Indexed lookup parameters.
     * @param linkId Relationship specifier.
     * @param linkTargetId Target object ID.
     * @return Map with linked params.
     */
    public static HashMap<String, Object> buildNestedParams(Context context, RBApp app, RBMobilePage mobilePage,
                                                         HashMap<String, Object> indexMap, String linkId, String linkTargetId) {
        // The map starts empty; app and mobilePage must be non-null because their ids are read
        // directly.
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_NESTED_LINK);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), mobilePage.pId);
        params.put(StringDecoder.decode(new byte[]{}), linkId);
        params.put(StringDecoder.decode(new byte[]{}), linkTargetId);

        // indexMap is optional. When it is present, each key is wrapped between two decoded
        // pieces, and each value is stored as its original object rather than converted to a
        // string.
        if (indexMap != null) {
            for (Map.Entry<String, Object> entry : indexMap.entrySet()) {
                String key = entry.getKey();
                String arraySuffix = StringDecoder.decode(new byte[]{});
                // Array keys keep their "[]" after the wrapped name
                if (key.endsWith("[]")) {
                    // For the key "tags[]" the suffix becomes "[]" and the key becomes "tags", so
                    // the wrapped key is the prefix, "tags", the infix, then "[]". A key "tags"
                    // without brackets keeps the default suffix.
                    arraySuffix = key.substring(key.length() - 2);
                    key = key.substring(0, key.length() - 2);
                }
                String fullKey = StringDecoder.decode(new byte[]{}) + key
                    + StringDecoder.decode(new byte[]{}) + arraySuffix;
                params.put(fullKey, entry.getValue());
            }
        }

        return mergeAppParams(context, app, params);
    }


    /**
     * Parameters for creating a directory by file.
     *
     * @param context Application context.
     * @param systemPreference First value, encoded with the separator.
     * @param targetDirectory Second value, encoded with the separator.
     * @param dirName Third value, encoded with the separator.
     * @param separator Value used to encode the others.
     * @return Map of params.
     */
    public static HashMap<String, Object> mkDirJustByFileParams(Context context, String systemPreference, String targetDirectory, String dirName, String separator) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        // Each of the three path values passes through StreamUtils.encode with the caller's
        // separator before it is stored, and a fixed decoded entry is added last.
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_IKCODE);
        params.put(StringDecoder.decode(new byte[]{}), StreamUtils.encode(systemPreference, separator));
        params.put(StringDecoder.decode(new byte[]{}), StreamUtils.encode(targetDirectory, separator));
        params.put(StringDecoder.decode(new byte[]{}), StreamUtils.encode(dirName, separator));
        params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        return params;
    }

    /**
     * Params for a simple SQL query validation.
     *
     * @param context Application context.
     * @param sql SQL string.
     * @return Map with SQL query params.
     */
    public static HashMap<String, Object> VerifySqlParams(Context context, String sql) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        // The SQL text is stored unchanged under its own key next to the validation action.
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_VALIDATE_SLQ);
        params.put(StringDecoder.decode(new byte[]{}), sql);
        return params;
    }

    /**
     * Builds parameters for a page of the given app.
     *
     * @param context Application context.
     * @param app Definition of the application.
     * @param mobilePage Target mobile page.
     * @param jsonObject Entries to add.
     * @return Formatted query parameter map.
     */
    public static HashMap<String, Object> buildAppPageParams(Context context, RBApp app, RBMobilePage mobilePage, JSONObject jsonObject) {
        // Like buildItemDetailParams but with the app-search action and the app id. The JSON
        // entries go in after the fixed ones and are copied as strings with optString.
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_APP_SEARCH);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), mobilePage.pId);

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            params.put(key, jsonObject.optString(key));
        }

        return mergeAppParams(context, app, params);
    }

    /**
     * Parameters for fetching an indexed record.
     *
     * @param context Application context.
     * @param tableName Table to be indexed.
     * @param indexCode Code to identify index.
     * @return Map with the request params.
     */
    public static HashMap<String, Object> buildIndexedParams(Context context, String tableName, int indexCode) {
        // indexCode is stored as a decimal string, so 7 becomes "7"; tableName is stored as given.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_INDEXED_QUERY);
        params.put(StringDecoder.decode(new byte[]{}), tableName);
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(indexCode));
        return params;
    }

    /**
     * Parameters for fetching details of an item.
     *
     * @param context Application context.
     * @param app Application owning the item.
     * @param mobilePage Target mobile page.
     * @param jsonObject Entries to add.
     * @return Map of item detail parameters.
     */
    public static HashMap<String, Object> buildItemDetailParams(Context context, RBApp app, RBMobilePage mobilePage, JSONObject jsonObject) {
        HashMap<String, Object> params = new HashMap<>();
        // Unlike the other page builders, this one does not store the app id itself; only the page
        // id is set, and the app-level entries are left to mergeAppParams.
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_ITEM_DETAILS);
        params.put(StringDecoder.decode(new byte[]{}), mobilePage.pId);

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            params.put(key, jsonObject.optString(key));
        }

        return mergeAppParams(context, app, params);
    }


    /**
     * Parameters for a drill-down into a joined table.
     *
     * @param context Application context.
     * @param app Application definition.
     * @param mobilePage Page definition.
     * @param drillDown Drill-down definition.
     * @param layout Table layout.
     * @param offset Pagination offset.
     * @param limit Pagination limit.
     * @return Map of params.
     */
    public static HashMap<String, Object> buildDrillDownParams(Context context, RBApp app, RBMobilePage mobilePage,
            RBJoinTableDrillDown drillDown, RBTableMeta.RBTableLayout layout, int offset, int limit) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_DRILL_DOWN);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), mobilePage.pId);
        // mpId must be non-null. replaceAll treats the first decoded string as a regular
        // expression and replaces every match with the second.
        params.put(StringDecoder.decode(new byte[]{}),
                mobilePage.mpId.replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(offset));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(limit));
        // wId and the layout type follow the paging values. The sort entry is added only when the
        // layout sorts descending, so an ascending sort is signalled by the entry's absence.
        params.put(StringDecoder.decode(new byte[]{}), mobilePage.wId);
        params.put(StringDecoder.decode(new byte[]{}), layout.getLayoutType());
        if (layout.isSortDesc()) {
            params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        }
        // Table name and source column come from the drill-down definition, which must be
        // non-null.
        params.put(StringDecoder.decode(new byte[]{}), drillDown.getTableName());
        params.put(StringDecoder.decode(new byte[]{}), drillDown.getSourceColumn());
        return mergeAppParams(context, app, params);
    }

    /**
     * Constructs parameters for a set of items.
     *
     * @param context Application context.
     * @param items Set of items to send.
     * @param type Type of operation.
     * @return Map of request params.
     */
    public static HashMap<String, Object> buildSetParams(Context context, HashSet<String> items, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_SET);
        // type is stored as a decimal string. The items set becomes a JSON array only when it is
        // non-null and non-empty, in the set's iteration order.
        params.put(StringDecoder.decode(new byte[]{}), String.valueOf(type));

        if (items != null && !items.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            LazyStream.of(items).forEach(jsonArray::put);
            params.put(StringDecoder.decode(new byte[]{}), jsonArray.toString());
        }

        return params;
    }

    /**
     * Parameters for a selection request.
     *
     * @param context Application context.
     * @param topLevel First value.
     * @param rangeLevel Second value.
     * @param numLevel When "0", one more entry is added.
     * @param dirName Third value.
     * @return Map of parameters.
     */
    public static HashMap<String, Object> takeSelectionParams(Context context, String topLevel, String rangeLevel, String numLevel, String dirName) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_TAKE_SELECTION);
        params.put(StringDecoder.decode(new byte[]{}), topLevel);
        params.put(StringDecoder.decode(new byte[]{}), rangeLevel);
        params.put(StringDecoder.decode(new byte[]{}), dirName);
        // numLevel must be non-null because equals is called on it. Only the exact string "0" adds
        // the extra entry, so " 0" or "00" do not.
        if (numLevel.equals("0")) {
            params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        }
        return params;
    }

    /**
     * Builds page parameters where JSON array values become lists.
     *
     * @param context Application context.
     * @param app Application definition.
     * @param mobilePage Page definition.
     * @param requestBody Entries to add.
     * @return Map of params.
     */
    public static HashMap<String, Object> buildListParams(Context context, RBApp app, RBMobilePage mobilePage, JSONObject requestBody) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_APP_SEARCH);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), mobilePage.pId);
        // Each JSON value is copied in key order. Plain values go through optString, and JSON
        // arrays become an ArrayList of strings rather than a single string.
        Iterator<String> iterator = requestBody.keys();
        while (iterator.hasNext()) {
            // The variable duplicate holds the current key and may be extended with the marker
            // before it is used.
            String duplicate = iterator.next();
            if (requestBody.opt(duplicate) instanceof JSONArray) {
                JSONArray jsonArray = requestBody.optJSONArray(duplicate);
                // Empty arrays are left out; arrays of several values get a marked key
                if (jsonArray.length() > 0) {
                    // Example: {"ids":["4","9"]} stores ["4","9"] under "ids" plus the decoded
                    // marker, while {"ids":["4"]} stores a one-item list under plain "ids" and
                    // {"ids":[]} adds nothing.
                    if (jsonArray.length() > 1) {
                        duplicate = duplicate + StringDecoder.decode(new byte[]{});
                    }
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayList.add(jsonArray.optString(i));
                    }
                    params.put(duplicate, arrayList);
                }
                // continue skips the optString copy below, so an array key never also receives a
                // string form.
                continue;
            }
            params.put(duplicate, requestBody.optString(duplicate));
        }
        return mergeAppParams(context, app, params);
    }

    /**
     * Builds page parameters where JSON array values are joined into one string.
     *
     * @param context Application context.
     * @param app Application definition.
     * @param mobilePage Page definition.
     * @param requestBody Entries to add.
     * @return Map of params.
     */
    public static HashMap<String, Object> buildJoinedListParams(Context context, RBApp app, RBMobilePage mobilePage, JSONObject requestBody) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_APP_SEARCH);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), mobilePage.pId);
        Iterator<String> iterator = requestBody.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (requestBody.opt(key) instanceof JSONArray) {
                JSONArray jsonArray = requestBody.optJSONArray(key);
                // joined starts from a decoded piece. Every element except the last is followed by
                // a decoded separator, and the last is appended alone, so ["a","b","c"] gives the
                // start, "a", separator, "b", separator, "c".
                String joined = StringDecoder.decode(new byte[]{});
                for (int i = 0; i < jsonArray.length() - 1; i++) {
                    joined = joined + jsonArray.optString(i)
                            + StringDecoder.decode(new byte[]{});
                }
                // For an empty array the loop does not run and optString(-1) returns an empty
                // string, so the key is still sent with only the starting piece, whereas
                // buildListParams drops empty arrays.
                params.put(key, joined + jsonArray.optString(jsonArray.length() - 1));
                continue;
            }
            params.put(key, requestBody.optString(key));
        }
        return mergeAppParams(context, app, params);
    }


    public static HashMap<String, Object> pageEventParams(Context context, RBApp app, RBMobilePage page, HashMap<String, Object> eventParamsMap, String eventBody, String id) {
        // Uses the same key wrapping as buildNestedParams. Each eventParamsMap key is placed
        // between two decoded pieces, a trailing "[]" is moved outside them, and values keep their
        // original objects.
        HashMap<String, Object> entityParams = new HashMap<>();
        entityParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.PAGE_EVENT);
        entityParams.put(StringDecoder.decode(new byte[] {}), app.appId);
        entityParams.put(StringDecoder.decode(new byte[] {}), page.pId);
        entityParams.put(StringDecoder.decode(new byte[] {}), eventBody);
        entityParams.put(StringDecoder.decode(new byte[] {}), id);
        if (eventParamsMap != null) {
            for (Map.Entry<String, Object> item : eventParamsMap.entrySet()) {
                String key = item.getKey();
                String suffix = StringDecoder.decode(new byte[] {});
                // Array keys keep their "[]" after the wrapped name
                if (key.endsWith("[]")) {
                    // For "list[]" the suffix becomes "[]" and the key becomes "list" before
                    // wrapping; a key without brackets keeps the default suffix.
                    suffix = key.substring(key.length() - 2);
                    key = key.substring(0, key.length() - 2);
                }
                key = StringDecoder.decode(new byte[] {}) + key + StringDecoder.decode(new byte[] {}) + suffix;
                entityParams.put(key, item.getValue());
            }
        }
        return mergeAppParams(context, app, entityParams);
    }

    public static HashMap<String, Object> pageJsonParams(Context context, RBApp app, RBMobilePage page, JSONObject jsonBody, long stepId, String formCode) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.PAGE_JSON);
        requestParams.put(StringDecoder.decode(new byte[] {}), app.appId);
        requestParams.put(StringDecoder.decode(new byte[] {}), page.pId);
        // stepId is sent as a decimal string, so 12 becomes "12"; formCode may be null and is then
        // stored as null.
        requestParams.put(StringDecoder.decode(new byte[] {}), Long.toString(stepId));
        requestParams.put(StringDecoder.decode(new byte[] {}), formCode);
        // The JSON entries are copied after the fixed ones with optString, so a matching key
        // replaces a fixed entry before mergeAppParams runs.
        Iterator<String> jsonKeys = jsonBody.keys();
        while (jsonKeys.hasNext()) {
            String key = jsonKeys.next();
            String value = jsonBody.optString(key);
            requestParams.put(key, value);
        }
        return mergeAppParams(context, app, requestParams);
    }

    public static HashMap<String, Object> listQueryParams(Context context, String stepId, String alias, int size, ArrayList<String> columns, int param) {
        // The alias, size, column list and param are packed into one JSON string under a single
        // key; columns must be non-null.
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.LIST_QUERY);
        bodyParams.put(StringDecoder.decode(new byte[] {}), stepId);
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put(StringDecoder.decode(new byte[] {}), alias);
            jsonParams.put(StringDecoder.decode(new byte[] {}), String.valueOf(size));
            JSONArray colsArray = new JSONArray();
            // Each column becomes an object holding a fixed decoded entry and the column name, so
            // columns ["name","age"] give a two-object array in list order.
            for (int i = 0; i < columns.size(); i++) {
                JSONObject colObj = new JSONObject();
                colObj.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
                colObj.put(StringDecoder.decode(new byte[] {}), columns.get(i));
                colsArray.put(colObj);
            }
            jsonParams.put(StringDecoder.decode(new byte[] {}), colsArray);
            jsonParams.put(StringDecoder.decode(new byte[] {}), String.valueOf(param));
            String jsonStr = jsonParams.toString();
            bodyParams.put(StringDecoder.decode(new byte[] {}), jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to flat indexed keys
            bodyParams.put(StringDecoder.decode(new byte[] {}), alias);
            bodyParams.put(StringDecoder.decode(new byte[] {}), String.valueOf(size));
            // The fallback writes each column as two flat keys built around its index i, so
            // columns 0 and 1 get distinct keys instead of array positions.
            for (int i = 0; i < columns.size(); i++) {
                bodyParams.put(StringDecoder.decode(new byte[] {}) + i + StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
                bodyParams.put(StringDecoder.decode(new byte[] {}) + i + StringDecoder.decode(new byte[] {}), columns.get(i));
            }
            bodyParams.put(StringDecoder.decode(new byte[] {}), String.valueOf(param));
        }
        return bodyParams;
    }

    /**
     * Action, app id, page id and the config string are completed by mergeAppParams; app and page
     * must be non-null.
     */
    public static HashMap<String, Object> pageConfigParams(Context context, RBApp app, RBMobilePage page, String config) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.PAGE_CONFIG);
        bodyParams.put(StringDecoder.decode(new byte[] {}), app.appId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), page.pId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), config);
        return mergeAppParams(context, app, bodyParams);
    }

    public static HashMap<String, Object> pageFormParams(Context context, RBApp app, RBMobilePage page, String options, SettingsItem.Rule.RuleConfig handler, String searchContent, String contentText, String types) {
        // Mirrors the filter and rule logic of buildQueryParams but has no paging or query ids;
        // options, the search content pointer and types take their place.
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.PAGE_FORM);
        bodyParams.put(StringDecoder.decode(new byte[] {}), options);
        try {
            JSONArray formsArr = new JSONArray();
            // A pointer object is added only when searchContent is non-empty; page and app supply
            // the environment, app and page ids.
            if (searchContent != null && !searchContent.isEmpty()) {
                JSONObject extForm = new JSONObject();
                extForm.put(StringDecoder.decode(new byte[] {}), page.envId);
                extForm.put(StringDecoder.decode(new byte[] {}), app.appId);
                extForm.put(StringDecoder.decode(new byte[] {}), page.pId);
                extForm.put(StringDecoder.decode(new byte[] {}), searchContent);
                formsArr.put(extForm);
            }
            // handler must be non-null. Its flags add the same marker entries, in the same order,
            // as queryOptions does in buildQueryParams.
            if (handler.flagged) {
                formsArr.put(StringDecoder.decode(new byte[] {}));
                JSONObject sysForm = new JSONObject();
                sysForm.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
                formsArr.put(sysForm);
            }
            if (!handler.enabled) {

                JSONObject query = new JSONObject();
                query.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
                formsArr.put(query);
            }
            if (handler.extra != null) {
                JSONObject schema = new JSONObject();
                schema.put(StringDecoder.decode(new byte[] {}), handler.extra.toString());
                formsArr.put(schema);
            }
            bodyParams.put(StringDecoder.decode(new byte[] {}), formsArr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // contentText is used unless the handler fixes its rule or contentText is null. In those
        // cases defaultRule is sent as a string if it is set; otherwise no rule entry is added.
        if (!handler.ruleFixed && contentText != null) {
            bodyParams.put(StringDecoder.decode(new byte[] {}), contentText);
        } else if (handler.defaultRule != null) {
            bodyParams.put(StringDecoder.decode(new byte[] {}), handler.defaultRule.toString());
        }
        // types is optional and is added only when non-null and non-empty.
        if (types != null && !types.isEmpty()) {
            bodyParams.put(StringDecoder.decode(new byte[] {}), types);
        }

        return mergeAppParams(context, app, bodyParams);
    }

    public static HashMap<String, Object> appOptionParams(Context context, RBApp app, String stringType, String deleteStr, String mId, String search, HashSet<String> arrOptionIds) {
        // Credentials come first, then the signed app entries, then the option fields, so the
        // option fields win on any shared key. stringType, deleteStr, mId and search are stored
        // even when null.
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.putAll(appSignedParams(context, app));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.APP_OPTIONS);
        bodyParams.put(StringDecoder.decode(new byte[] {}), app.appId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), stringType);
        bodyParams.put(StringDecoder.decode(new byte[] {}), deleteStr);
        bodyParams.put(StringDecoder.decode(new byte[] {}), mId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), search);
        // The option id set is sent as a JSON array only when it has at least one element.
        if (arrOptionIds != null && arrOptionIds.size() > 0) {
            JSONArray array = new JSONArray();
            LazyStream
                    .of(arrOptionIds)
                    .forEach((Consumer<String>) array::put);
            bodyParams.put(StringDecoder.decode(new byte[] {}), array.toString());
        }
        // Two fixed decoded entries close the map and are added whatever the inputs are.
        bodyParams.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
        bodyParams.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
        return bodyParams;
    }

    /**
     * Credentials plus a fixed action and a caller-named value; both strings are stored as given.
     */
    public static HashMap<String, Object> namedValueParams(Context context, String nameKey, String nameValue) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.NAMED_VALUE);
        bodyParams.put(StringDecoder.decode(new byte[] {}), nameKey);
        bodyParams.put(StringDecoder.decode(new byte[] {}), nameValue);
        return bodyParams;
    }

    /**
     * Every numeric argument becomes a decimal string, so page 3 and size 50 give "3" and "50".
     * currentTime is a long and is sent without any formatting.
     */
    public static HashMap<String, Object> accountPageParams(Context context, String tandAid, int accountStatus, int page, long currentTime, long size, String opName) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.ACCOUNT_PAGE);
        bodyParams.put(StringDecoder.decode(new byte[] {}), tandAid);
        bodyParams.put(StringDecoder.decode(new byte[] {}), String.valueOf(accountStatus));
        bodyParams.put(StringDecoder.decode(new byte[] {}), String.valueOf(page));
        bodyParams.put(StringDecoder.decode(new byte[] {}), String.valueOf(currentTime));
        bodyParams.put(StringDecoder.decode(new byte[] {}), String.valueOf(size));
        bodyParams.put(StringDecoder.decode(new byte[] {}), opName);
        return bodyParams;
    }

    /**
     * Needs no context and builds no base map. It holds only sub, token and email from the given
     * credential, which must be non-null.
     */
    public static HashMap<String, Object> credentialParams(Credential credential) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put(StringDecoder.decode(new byte[] {}), credential.sub);
        bodyParams.put(StringDecoder.decode(new byte[] {}), credential.token);
        bodyParams.put(StringDecoder.decode(new byte[] {}), credential.email);
        return bodyParams;
    }

    /**
     * Credentials plus the user action, with no other entries.
     */
    public static HashMap<String, Object> userActionParams(Context context) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.USER_ACTION);
        return bodyParams;
    }

    public static HashMap<String, Object> loginCodeParams(Context context, String loginCodingId, String loginPhone, String login2Code) {
        // Adds directly to the map returned by buildCredentialParams instead of copying it into a
        // new one, as buildStatusParams also does.
        HashMap<String, Object> bodyParams = buildCredentialParams(context);
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.LOGIN_CODE);
        bodyParams.put(StringDecoder.decode(new byte[] {}), loginCodingId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), loginPhone);
        bodyParams.put(StringDecoder.decode(new byte[] {}), login2Code);
        return bodyParams;
    }

    /**
     * The address is stored unchanged next to the mail-check action.
     */
    public static HashMap<String, Object> mailCheckParams(Context context, String rMail) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.MAIL_CHECK);
        bodyParams.put(StringDecoder.decode(new byte[] {}), rMail);
        return bodyParams;
    }

    public static HashMap<String, Object> userQueryParams(Context context) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.USER_QUERY);
        return bodyParams;
    }

    /**
     * Both wait values are stored as given after the wait-pool action.
     */
    public static HashMap<String, Object> waitPoolParams(Context context, String maxWaitId, String pool) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.WAIT_POOL);
        bodyParams.put(StringDecoder.decode(new byte[] {}), maxWaitId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), pool);
        return bodyParams;
    }

    public static HashMap<String, Object> pageArrayParams(Context context, RBApp app, RBMobilePage page, String formParamStr, String keyStr2, ArrayList<String> arr) {
        // The page and key strings go in once on their own and once concatenated as a decoded
        // prefix, the page id, formParamStr and keyStr2. For pId "p1", formParamStr "_" and
        // keyStr2 "k", the combined part after the prefix is "p1_k".
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.PAGE_ARRAY);
        bodyParams.put(StringDecoder.decode(new byte[] {}), app.appId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), page.pId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), keyStr2);
        bodyParams.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}) + page.pId + formParamStr + keyStr2);

        // arr is optional. A null or empty list leaves the array entry out; otherwise the items
        // are sent as a JSON array in list order.
        if (arr != null && !arr.isEmpty()) {
            JSONArray array = new JSONArray();
            LazyStream
                    .of(arr)
                    .forEach((Consumer<String>) array::put);
            bodyParams.put(StringDecoder.decode(new byte[] {}), array.toString());
        }
        return mergeAppParams(context, app, bodyParams);
    }

    public static HashMap<String, Object> appEnvParams(Context context, RBApp app) {
        // Layers buildCredentialParams, then accountParams, then the fixed action and app entries,
        // so the app and action entries win on shared keys. app must be non-null.
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.putAll(accountParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.APP_ENV);
        bodyParams.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
        bodyParams.put(StringDecoder.decode(new byte[] {}), app.appId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), app.envId);
        return bodyParams;
    }




    /**
     * Credentials plus the base action and two fixed decoded entries; stringParams builds the same
     * map and adds a function name.
     */
    public static HashMap<String, Object> baseParams(Context context) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));

        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.BASE_ACTION);
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

        return hashMap;
    }

    /**
     * The user input is stored unchanged next to the text action; a null input is stored as a null
     * value.
     */
    public static HashMap<String, Object> textParams(Context context, String userInput) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));
        hashMap.put(StringDecoder.decode(new byte[]{}), userInput);
        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.TEXT_ACTION);

        return hashMap;
    }

    public static HashMap<String, Object> filterParams(Context context, HashSet<String> circularIds, HashSet<String> categories, int minimum, String targetRole, int categoryId, int page, Bundle bundle) {
        // The sets, numbers and bundle values are gathered into one credential-based map. bundle
        // must be non-null because getString is called on it.
        HashMap<String, Object> hashMap = new HashMap<>();

        hashMap.putAll(buildCredentialParams(context));

        // targetRole is stored as given, and minimum is stored as a decimal string, so 2 becomes
        // "2".
        hashMap.put(StringDecoder.decode(new byte[]{}), targetRole);
        hashMap.put(StringDecoder.decode(new byte[]{}), String.valueOf(minimum));


        try {
            // Both sets are optional parts of one JSON object; when both are null or empty, the
            // object is still sent as {}.
            JSONObject jo = new JSONObject();
            if (circularIds != null && !circularIds.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                LazyStream.of(circularIds).forEach((Consumer<String>) jsonArray::put);
                jo.put(StringDecoder.decode(new byte[]{}), jsonArray);
            }

            if (categories != null && !categories.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                LazyStream.of(categories).forEach((Consumer<String>) jsonArray::put);
                jo.put(StringDecoder.decode(new byte[]{}), jsonArray);
            }

            hashMap.put(StringDecoder.decode(new byte[]{}), jo.toString());
        } catch (Exception e) {
            // On failure the raw HashSet objects themselves are stored instead of strings, so code
            // reading this map must accept values that are not strings.
            e.printStackTrace();

            if (circularIds != null && !circularIds.isEmpty()) {
                hashMap.put(StringDecoder.decode(new byte[]{}), circularIds);
            }

            if (categories != null && !categories.isEmpty()) {
                hashMap.put(StringDecoder.decode(new byte[]{}), categories);
            }
        }

        // categoryId and page become decimal strings, so 5 and 1 give "5" and "1".
        hashMap.put(StringDecoder.decode(new byte[]{}), String.valueOf(categoryId));
        hashMap.put(StringDecoder.decode(new byte[]{}), String.valueOf(page));

        // This bundle entry is copied even when the key is missing, in which case getString
        // returns null and a null value is stored.
        hashMap.put(StringDecoder.decode(new byte[]{}), bundle.getString(StringDecoder.decode(new byte[]{})));

        // the optional bundle entry is only sent when it is present and not empty
        String optionalValue = bundle.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // The two-argument getString returns the given default when the key is absent. The value
        // re-read inside uses the one-argument getString on the same bundle.
        if (!optionalValue.isEmpty()) {
            hashMap.put(StringDecoder.decode(new byte[]{}), bundle.getString(StringDecoder.decode(new byte[]{})));
        }

        return hashMap;
    }

    public static HashMap<String, Object> listParams(Context context, ArrayList<String> list) {
        // list must be non-null. Its elements go into the JSON array in list order, and an empty
        // list still sends [].
        JSONArray jsonArray = new JSONArray();
        for (String s : list)
            jsonArray.put(s);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));

        hashMap.put(StringDecoder.decode(new byte[]{}), jsonArray.toString());
        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.LIST_ACTION);

        return hashMap;
    }

    /**
     * Starts from defaultParams rather than credentials; s2 is stored as given.
     */
    public static HashMap<String, Object> idParams(Context context, String s2) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(defaultParams());
        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.ID_ACTION);
        hashMap.put(StringDecoder.decode(new byte[]{}), s2);

        return hashMap;
    }

    public static HashMap<String, Object> jsonParams(Context context, String fn, String body, String recipient) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));

        // fn, body and recipient are each optional. Null ones are left out of the JSON object, so
        // all three null still sends {}.
        try {
            JSONObject params = new JSONObject();
            if (fn != null) {
                params.put(StringDecoder.decode(new byte[]{}), fn);
            }

            if (body != null) {
                params.put(StringDecoder.decode(new byte[]{}), body);
            }

            if (recipient != null){
                params.put(StringDecoder.decode(new byte[]{}), recipient);
            }

            hashMap.put(StringDecoder.decode(new byte[]{}), params.toString());

        } catch (Exception e) {
            // If building the JSON fails, the non-null values are stored as flat entries instead.
            e.printStackTrace();
            if (fn != null) {
                hashMap.put(StringDecoder.decode(new byte[]{}), fn);
            }

            if (body != null) {
                hashMap.put(StringDecoder.decode(new byte[]{}), body);
            }

            if (recipient != null) {
                hashMap.put(StringDecoder.decode(new byte[]{}), recipient);
            }
        }

        // The action is added after either branch, so it is present whether or not the JSON was
        // built.
        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.JSON_ACTION);

        return hashMap;
    }





    public static HashMap<String, Object> uploadParams(Context context, String attachmentId, String appId, String sessionId, String pId, String rId, DTUploadAttachment attachmentInfo) {
        // attachmentInfo must be non-null, and so must its typeCode, because both are read before
        // any check.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));
        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.UPLOAD_ACTION);
        hashMap.put(StringDecoder.decode(new byte[]{}), attachmentId);
        hashMap.put(StringDecoder.decode(new byte[]{}), sessionId);
        hashMap.put(StringDecoder.decode(new byte[]{}), appId);
        hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.localId);
        hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.typeCode);
        // Type code "6" skips the size, file name, MIME type and display name, so that type sends
        // only the id, session, app, local id and type. Any other code sends all four, with size
        // as a decimal string, so 2048 gives "2048".
        if (!attachmentInfo.typeCode.equals("6")) {
            hashMap.put(StringDecoder.decode(new byte[]{}), Long.toString(attachmentInfo.size));
            hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.fileName);
            hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.mimeType);
            hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.displayName);
        }

        // The page id, record id and URI are optional and are added only when non-null and
        // non-empty.
        if (pId != null && !pId.isEmpty()) {
            hashMap.put(StringDecoder.decode(new byte[]{}), pId);
        }

        if (rId != null && !rId.isEmpty()) {
            hashMap.put(StringDecoder.decode(new byte[]{}), rId);
        }

        if (attachmentInfo.uri != null && !attachmentInfo.uri.isEmpty()) {
            hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.uri);
        }
        return hashMap;
    }

    /**
     * Creates the parameters for a request about a circular.
     *
     * @param context   The application context
     * @param circular  The Circular object containing notification details
     * @return HashMap containing the complete parameter set for the request
     */
    public static HashMap<String, Object> circularParams2(Context context, Circular circular) {
        // Built on buildUserEmptyParams with only the action and the circular's cirId; circular
        // must be non-null.
        HashMap<String, Object> hashMap = buildUserEmptyParams(context);

        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.CIRCULAR_ACTION);
        hashMap.put(StringDecoder.decode(new byte[]{}), circular.cirId);

        return hashMap;
    }

    public static HashMap<String, Object> stringParams(Context context, String functionName) {
        // Same entries as baseParams plus the function name under its own key.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));
        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.BASE_ACTION);
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        hashMap.put(StringDecoder.decode(new byte[]{}), functionName);

        return hashMap;
    }

    // Builders that the callers below use and that no piece held. The server tells requests to one
    // endpoint apart by their action value.

    public static HashMap<String, Object> buildLoginParams(Context context, String user, String password, String loginId, String twoFa, String credential) {
        // Starts from defaultParams, since no signed-in credential exists yet. It adds the client
        // type, the login action, the five login values and the device id, and null arguments are
        // stored as null values.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(defaultParams());
        params.put(StringDecoder.decode(new byte[]{}), Defaults.CLIENT_TYPE);
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.LOGIN);
        params.put(StringDecoder.decode(new byte[]{}), user);
        params.put(StringDecoder.decode(new byte[]{}), password);
        params.put(StringDecoder.decode(new byte[]{}), loginId);
        params.put(StringDecoder.decode(new byte[]{}), twoFa);
        params.put(StringDecoder.decode(new byte[]{}), credential);
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceId());
        return params;
    }

    /**
     * A shorter login map: client type, login action, email, app id and device id on top of
     * defaultParams.
     */
    public static HashMap<String, Object> buildAppIdLoginParams(Context context, String email, String appId) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(defaultParams());
        params.put(StringDecoder.decode(new byte[]{}), Defaults.CLIENT_TYPE);
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.LOGIN);
        params.put(StringDecoder.decode(new byte[]{}), email);
        params.put(StringDecoder.decode(new byte[]{}), appId);
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceId());
        return params;
    }

    /**
     * Email and sub id follow the reset action on the defaultParams base.
     */
    public static HashMap<String, Object> buildPasswordResetParams(Context context, String email, String subId) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(defaultParams());
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.PASSWORD_RESET_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), email);
        params.put(StringDecoder.decode(new byte[]{}), subId);
        return params;
    }

    /**
     * Same action and layout as forgotPassword; only the argument names differ.
     */
    public static HashMap<String, Object> buildForgotPasswordParams(Context context, String userName, String loginId) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(defaultParams());
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.FORGOT_PASSWORD_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), userName);
        params.put(StringDecoder.decode(new byte[]{}), loginId);
        return params;
    }

    public static HashMap<String, Object> forgotPassword(Context context, String email, String accountName) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(defaultParams());
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.FORGOT_PASSWORD_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), email);
        params.put(StringDecoder.decode(new byte[]{}), accountName);
        return params;
    }

    /**
     * Credentials plus the current-password action, with no caller values.
     */
    public static HashMap<String, Object> currentPassword(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.CURRENT_PASSWORD_ACTION);
        return params;
    }

    /**
     * Credentials plus the password-rules action, with no caller values.
     */
    public static HashMap<String, Object> passwordRules(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.PASSWORD_RULES_ACTION);
        return params;
    }

    /**
     * The new value, its two encrypted forms and the current value are stored unchanged after the
     * change action.
     */
    public static HashMap<String, Object> changePassword(Context context, String newPassword, String newEncrypted, String oldEncrypted, String current) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.CHANGE_PASSWORD_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), newPassword);
        params.put(StringDecoder.decode(new byte[]{}), newEncrypted);
        params.put(StringDecoder.decode(new byte[]{}), oldEncrypted);
        params.put(StringDecoder.decode(new byte[]{}), current);
        return params;
    }

    /**
     * Carries no action entry. The email, sub and token passed in are sent on top of defaultParams
     * together with the device id.
     */
    public static HashMap<String, Object> logoutParams(Context context, String email, String sub, String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(defaultParams());
        params.put(StringDecoder.decode(new byte[]{}), email);
        params.put(StringDecoder.decode(new byte[]{}), sub);
        params.put(StringDecoder.decode(new byte[]{}), token);
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceId());
        return params;
    }

    public static HashMap<String, Object> buildAppParams(Context context, RBApp rbApp, String groupId) {
        // Unlike the six-argument overload, appSignedParams is merged last here, so its entries
        // override the action, app id and group id if keys coincide.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ActionCodes.ACTION_APP);
        params.put(StringDecoder.decode(new byte[]{}), rbApp.appId);
        params.put(StringDecoder.decode(new byte[]{}), groupId);
        params.putAll(appSignedParams(context, rbApp));
        return params;
    }

    public static HashMap<String, Object> actionsToDoParams(Context context, RBApp app) {
        // The map holds the action, app id and environment id and is completed by mergeAppParams;
        // app must be non-null.
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTIONS_TO_DO_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), app.envId);
        return mergeAppParams(context, app, params);
    }

    public static HashMap<String, Object> mobilePageListParams(Context context, String envId, String appId) {
        // Credentials plus the page-list action and the two ids as given.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.MOBILE_PAGE_LIST_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), envId);
        params.put(StringDecoder.decode(new byte[]{}), appId);
        return params;
    }

    public static HashMap<String, Object> buildParamsWithS0(Context context, String envId, String appId) {
        // Same as mobilePageListParams but without an action entry.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), envId);
        params.put(StringDecoder.decode(new byte[]{}), appId);
        return params;
    }

    public static HashMap<String, Object> buildPageInfoParams(Context context, RBApp app, RBMobilePage page, HashMap<String, Object> values) {
        // page.wId is sent along with the page id. values is merged after them and must be
        // non-null, so its keys replace any fixed entry.
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), ActionCodes.PAGE_DATA);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), page.pId);
        params.put(StringDecoder.decode(new byte[]{}), page.wId);
        params.putAll(values);
        return mergeAppParams(context, app, params);
    }

    public static HashMap<String, Object> buildPageRequest(Context context, RBApp app, RBMobilePage page, HashMap<String, Object> dataSource, String query, String name) {
        // dataSource goes in last and can override query and name; it must be non-null.
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_APP_SEARCH);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), page.pId);
        params.put(StringDecoder.decode(new byte[]{}), query);
        params.put(StringDecoder.decode(new byte[]{}), name);
        params.putAll(dataSource);
        return mergeAppParams(context, app, params);
    }

    public static HashMap<String, Object> buildPageOptionsRequest(Context context, RBApp app, RBMobilePage page, String ids, SettingsItem.Rule.RuleConfig config, String sortField, String sortOrder, String searchRule) {
        HashMap<String, Object> params = new HashMap<>();
        // Delegates to buildQueryParams with offset and limit 0, and arguments map by position.
        // sortField fills the currentId slot, so a non-empty sortField adds the pointer object,
        // and sortOrder fills the searchQuery slot. The result is copied into a new map.
        params.putAll(buildQueryParams(context, app, page, ids, config, 0, 0, sortField, sortOrder, searchRule));
        return params;
    }

    public static HashMap<String, Object> buildSingleRequest(Context context, String cid) {
        // Credentials, the delete-chatroom action and the given id.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.DELETE_CHATROOM_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), cid);
        return params;
    }

    public static HashMap<String, Object> buildStringParams(Context context, String cid) {
        // Credentials, the staff-list action and the given id.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.STAFF_LIST_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), cid);
        return params;
    }

    public static HashMap<String, Object> buildPictureParams(Context context, String cid) {
        // Credentials plus one caller id, with no action entry.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), cid);
        return params;
    }

    public static HashMap<String, Object> buildParamsWithGAndStrings(Context context, String cid, String mid) {
        // Credentials plus two caller ids, with no action entry.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), cid);
        params.put(StringDecoder.decode(new byte[]{}), mid);
        return params;
    }

    public static HashMap<String, Object> buildSingleParam(Context context, String smId) {
        // Credentials plus one caller id, with no action entry.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), smId);
        return params;
    }

    public static HashMap<String, Object> buildSimpleParams(Context context, String groupId) {
        // Credentials, the group-members action and the group id as given.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.GROUP_MEMBERS_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), groupId);
        return params;
    }
}
