package unnamed;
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

public class RequestParams {

    public static HashMap<String, Object> buildCountsAndList(Context context, String strMod, int iCursor, int iLimit, int iPageNo, String[] aIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_COUNTS_AND_LIST);
        params.put(StringDecoder.decode(new byte[]{}), strMod);
        params.put(StringDecoder.decode(new byte[]{}), String.valueOf(iCursor));
        params.put(StringDecoder.decode(new byte[]{}), String.valueOf(iLimit));
        params.put(StringDecoder.decode(new byte[]{}), String.valueOf(iPageNo));

        if (aIds != null && aIds.length > 0) {
            JSONArray jsonArray = new JSONArray();
            LazyStream.ofArray(aIds).forEach(jsonArray::put);
            params.put(StringDecoder.decode(new byte[]{}), jsonArray.toString());
        }
        return params;
    }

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
        params.put(StringDecoder.decode(new byte[]{}),
                StringDecoder.decode(isSet ?
                        new byte[]{-48, 18, -82, -120, 2, -111, -5, -101, -89, -50, -11, 36, 101, -35, -100, -121} :
                        new byte[]{-20, -53, 0x19, -67, -24, 0x38, -93, -33, -85, 0x40, -47, -37, 0x3f, -27, 0x39, 0x72}));
        return params;
    }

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

    public static HashMap<String, Object> buildCountParams(Context context, int pageNo) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_COUNT);
        params.put(StringDecoder.decode(new byte[]{}), Integer.toString(pageNo));
        return params;
    }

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

        String rbUrl = App.getInstance().getSelectedCloudUrl();
        JSONObject selectedCredentialJson;
        try {
            selectedCredentialJson = AppPreferences.getCredential(context, rbUrl, credentials.sub);
            params.put(AppPreferences.usernameField, selectedCredentialJson.optString(AppPreferences.usernameField));
            params.put(AppPreferences.passwordField, selectedCredentialJson.optString(AppPreferences.passwordField));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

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
        if (model != null && !model.isEmpty())
            params.put(StringDecoder.decode(new byte[]{}), model);
        if (payload != null && !payload.isEmpty() && !payload.equalsIgnoreCase("{}"))
            params.put(StringDecoder.decode(new byte[]{}), payload);
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceId());
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getDeviceModel());
        params.put(StringDecoder.decode(new byte[]{}), Clipboard.getAppVersion());
        return params;
    }

    public static HashMap<String, Object> buildCircularParams(Context context, Circular circular, String v) {
        HashMap<String, Object> params = buildUserEmptyParams(context);
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_CIRCULAR);
        params.put(StringDecoder.decode(new byte[]{}), circular.cirId);
        params.put(StringDecoder.decode(new byte[]{}), v);
        return params;
    }

    public static HashMap<String, Object> buildJsonParams(Context context, String str, String subkey, String k1v1) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(defaultParams());
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_DATA);
        params.put(StringDecoder.decode(new byte[]{}), str);
        params.put(StringDecoder.decode(new byte[]{}), subkey);
        params.put(StringDecoder.decode(new byte[]{}), k1v1);
        try {
            JSONObject json = new JSONObject();
            json.put(subkey, k1v1);
            params.put(StringDecoder.decode(new byte[]{}), json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to a flat key built around the subkey
            params.put(StringDecoder.decode(new byte[]{}) + subkey + StringDecoder.decode(new byte[]{}), k1v1);
        }
        return params;
    }

    public static HashMap<String, Object> buildCircularMergedParams(Context context, Circular circular, HashMap<String, Object> customParams) {
        HashMap<String, Object> params = buildUserEmptyParams(context);
        params.put(StringDecoder.decode(new byte[]{}), circular.cirId);
        params.putAll(customParams);
        return params;
    }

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

    public static HashMap<String, Object> buildCircularExtendedParams(Context context, Circular circular, String action, HashMap<String, Object> customParams) {
        HashMap<String, Object> params = buildUserEmptyParams(context);
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_CIRCULAR_EXTENDED);
        params.put(StringDecoder.decode(new byte[]{}), circular.cirId);
        params.put(StringDecoder.decode(new byte[]{}), action);
        params.putAll(customParams);
        return params;
    }

    public static HashMap<String, Object> buildTwoValueParams(Context context, String v1, String v2) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_TWO_VALUE);
        params.put(StringDecoder.decode(new byte[]{}), v1);
        params.put(StringDecoder.decode(new byte[]{}), v2);
        return params;
    }

    public static HashMap<String, Object> buildUserActionParams(Context context) {
        HashMap<String, Object> params = buildUserEmptyParams(context);
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.ACTION_USER);
        return params;
    }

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
}
