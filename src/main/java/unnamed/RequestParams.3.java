package unnamed;
import android.content.Context;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBJoinTableDrillDown;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBTableMeta;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for constructing request parameter maps used throughout the application.
 * Each method assembles the parameters required for one request.
 */
public class RequestParams {

    /**
     * Builds params for a circular, with the given JSON entries added.
     *
     * @param context Application context.
     * @param circular Object representing the circular.
     * @param jsonObject Entries to add.
     * @return Map containing circular parameters.
     */
    public static HashMap<String, Object> buildCircularParams(Context context, Circular circular, JSONObject jsonObject) {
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
            Rule.QueryRule.RuleConfig queryOptions, int offset, int limit, String currentId, String searchQuery, String searchRule) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_DIR_YARD_QUERY);

        try {
            JSONObject object = new JSONObject();
            object.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            params.put(StringDecoder.decode(new byte[]{}), object.toString());
        } catch (Exception e) {
            e.printStackTrace();
            params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        }

        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(offset));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(limit));
        params.put(StringDecoder.decode(new byte[]{}), queryIds);

        try {
            JSONArray array = new JSONArray();
            if (currentId != null && !currentId.isEmpty()) {
                JSONObject pointer = new JSONObject();
                pointer.put(StringDecoder.decode(new byte[]{}), mobilePage.envId);
                pointer.put(StringDecoder.decode(new byte[]{}), app.appId);
                pointer.put(StringDecoder.decode(new byte[]{}), mobilePage.pId);
                pointer.put(StringDecoder.decode(new byte[]{}), currentId);
                array.put(pointer);
            }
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
                extraEntry.put(StringDecoder.decode(new byte[]{}), queryOptions.extra.toString());
                array.put(extraEntry);
            }
            params.put(StringDecoder.decode(new byte[]{}), array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The given rule wins unless the options fix their own rule
        if (!queryOptions.ruleFixed && searchRule != null) {
            params.put(StringDecoder.decode(new byte[]{}), searchRule);
        } else if (queryOptions.defaultRule != null) {
            params.put(StringDecoder.decode(new byte[]{}), queryOptions.defaultRule.toString());
        }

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
        HashMap<String, Object> params = buildCredentialParams(context);
        if (PathType.APP_VERSION.equals(statusType)) {
            params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_APP_VERSION);
        } else if (PathType.LOAD_STATUS.equals(statusType)) {
            params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_LOAD_STATUS);
        }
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
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}), PageActions.ACTION_NESTED_LINK);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), mobilePage.pId);
        params.put(StringDecoder.decode(new byte[]{}), linkId);
        params.put(StringDecoder.decode(new byte[]{}), linkTargetId);

        if (indexMap != null) {
            for (Map.Entry<String, Object> entry : indexMap.entrySet()) {
                String key = entry.getKey();
                String arraySuffix = StringDecoder.decode(new byte[]{});
                // Array keys keep their "[]" after the wrapped name
                if (key.endsWith("[]")) {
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
     * Parameters for a page request with the given JSON entries added.
     *
     * @param context Application context.
     * @param app Application object.
     * @param mobilePage Target page.
     * @param changes Entries to add.
     * @return Map of params.
     */
    public static HashMap<String, Object> buildTaggedPageParams(Context context, RBApp app, RBMobilePage mobilePage, JSONObject changes) {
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
     * Formats each byte with the same pattern and joins the results.
     *
     * @param bytes Bytes to format.
     * @return Formatted text.
     */
    public static String formatBytes(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format(StringDecoder.decode(new byte[]{}), b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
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
        params.put(StringDecoder.decode(new byte[]{}),
                mobilePage.mpId.replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(offset));
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(limit));
        params.put(StringDecoder.decode(new byte[]{}), mobilePage.wId);
        params.put(StringDecoder.decode(new byte[]{}), layout.getLayoutId());
        if (layout.isMarked()) {
            params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        }
        params.put(StringDecoder.decode(new byte[]{}), drillDown.getJoinId());
        params.put(StringDecoder.decode(new byte[]{}), drillDown.getTargetId());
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
        Iterator<String> iterator = requestBody.keys();
        while (iterator.hasNext()) {
            String duplicate = iterator.next();
            if (requestBody.opt(duplicate) instanceof JSONArray) {
                JSONArray jsonArray = requestBody.optJSONArray(duplicate);
                // Empty arrays are left out; arrays of several values get a marked key
                if (jsonArray.length() > 0) {
                    if (jsonArray.length() > 1) {
                        duplicate = duplicate + StringDecoder.decode(new byte[]{});
                    }
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayList.add(jsonArray.optString(i));
                    }
                    params.put(duplicate, arrayList);
                }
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
                String joined = StringDecoder.decode(new byte[]{});
                for (int i = 0; i < jsonArray.length() - 1; i++) {
                    joined = joined + jsonArray.optString(i)
                            + StringDecoder.decode(new byte[]{});
                }
                params.put(key, joined + jsonArray.optString(jsonArray.length() - 1));
                continue;
            }
            params.put(key, requestBody.optString(key));
        }
        return mergeAppParams(context, app, params);
    }
}
