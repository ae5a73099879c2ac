package unnamed;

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

public class RequestBuilder {


    public static HashMap<String, Object> buildLoginParams(Context context, String first, String second) {
        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(defaultParams());
        params.put(StringDecoder.b(new byte[]{}), Defaults.CLIENT_TYPE);
        params.put(StringDecoder.b(new byte[]{}), Defaults.CLIENT_VERSION);
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.LOGIN);
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), second);
        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
        params.put(StringDecoder.b(new byte[]{}), Clipboard.getText());


        return params;
    }


    public static HashMap<String, Object> buildParamsWithThreeStrings(Context context, String first, String second, String third) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), second);
        params.put(StringDecoder.b(new byte[]{}), third);

        return params;
    }


    public static HashMap<String, Object> buildParamsWithThreeStringsSwapped(Context context, String first, String second, String third) {

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), third);
        params.put(StringDecoder.b(new byte[]{}), second);


        return params;

    }


    public static HashMap<String, Object> buildTableLayoutParamsWithExtras(Context context, RBApp app, RBMobilePage page, RBTableMeta.RBTableLayout layout, HashMap<String, Object> extraParams, int first, int second, HashMap<String, Object> moreParams, String value) {

        HashMap<String, Object> params = buildTableLayoutParams(context, app, page, layout, extraParams, first, second, false);

        if (moreParams != null)
            params.putAll(moreParams);

        params.put(StringDecoder.b(new byte[]{}), value);

        return params;
    }


    public static HashMap<String, Object> buildParamsWithFlagAndStrings(Context context, String first, String second) {


        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.FLAG_ACTION);
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), second);


        return params;
    }


    public static HashMap<String, Object> buildParamsByAction(Context context, String pathType) {


        HashMap<String, Object> params = buildCredentialParams(context);

        if (PathType.PRIMARY.equals(pathType))
            params.put(StringDecoder.b(new byte[]{}), ApiUrls.PRIMARY_PATH_ACTION);
        else if (PathType.SECONDARY.equals(pathType))
            params.put(StringDecoder.b(new byte[]{}), ApiUrls.SECONDARY_PATH_ACTION);

        return params;
    }


    public static HashMap<String, Object> buildParamsWithAlternateFlagAndStrings(Context context, String first, String second) {

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.ALTERNATE_FLAG_ACTION);
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), second);

        return params;

    }


    public static HashMap<String, Object> buildBaseParamsWithKey(Context context) {

        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(buildCredentialParams(context));

        params.put(StringDecoder.b(new byte[]{}), ApiUrls.BASE_KEY_ACTION);

        return params;
    }


    public static HashMap<String, Object> buildParamsWithVersionString(Context context, String value) {


        HashMap<String, Object> params = new HashMap<String, Object>();

        params.putAll(buildCredentialParams(context));
        params.putAll(accountParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.VERSION_ACTION);
        params.put(StringDecoder.b(new byte[]{}), value);


        return params;
    }


    public static HashMap<String, Object> buildTableLayoutParams(Context context, RBApp app, RBMobilePage page, RBTableMeta.RBTableLayout layout, HashMap<String, Object> extraParams, int first, int second, boolean flag) {


        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put(StringDecoder.b(new byte[]{}), ActionCodes.TABLE_LAYOUT);
        params.put(StringDecoder.b(new byte[]{}), app.appId);
        params.put(StringDecoder.b(new byte[]{}), page.pId);
        params.put(StringDecoder.b(new byte[]{}), Integer.toString(first));
        params.put(StringDecoder.b(new byte[]{}), Integer.toString(second));
        params.put(StringDecoder.b(new byte[]{}), page.wId);
        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));

        if (layout.hasEntries())
            params.put(StringDecoder.b(new byte[]{}), layout.getEntries().toString());
        else {
            try {
                JSONArray entries = new JSONArray();
                JSONObject entry = new JSONObject();
                entry.put(StringDecoder.b(new byte[]{}), layout.getEntryName());
                if (layout.isEntryFlagged())
                    entry.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
                entries.put(entry);
                params.put(StringDecoder.b(new byte[]{}), entries.toString());
            } catch (Exception e) {
                e.printStackTrace();

                // Fall back to plain parameters when the JSON cannot be built
                params.put(StringDecoder.b(new byte[]{}), layout.getEntryName());
                if (layout.isEntryFlagged())
                    params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));

            }

        }

        if (extraParams != null)
            params.putAll(extraParams);


        return mergeAppParams(context, app, params);
    }


    public static HashMap<String, Object> buildAccountParamsWithTwoStrings(Context context, String first, String second) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(buildCredentialParams(context));
        params.putAll(accountParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.ACCOUNT_PAIR_ACTION);
        params.put(StringDecoder.b(new byte[]{}), second);
        params.put(StringDecoder.b(new byte[]{}), first);
        return params;
    }


    public static HashMap<String, Object> buildDeviceParams(Context context) {

        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.DEVICE_INFO);
        params.put(StringDecoder.b(new byte[]{}), Build.MODEL + StringDecoder.b(new byte[]{}) + Clipboard.getSystemVersion());
        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
        return params;

    }

    public static HashMap<String, Object> buildTimedParams(Context context, String action, long start, long end, boolean enabled, int count, String extra) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), action);
        if (action.equals(ApiUrls.ACTION_WITH_EXTRA))
            params.put(StringDecoder.b(new byte[]{}), extra);
        if (start > 0) {
            params.put(StringDecoder.b(new byte[]{}), String.valueOf(start));
            params.put(StringDecoder.b(new byte[]{}), String.valueOf(end));
        }
        params.put(StringDecoder.b(new byte[]{}), String.valueOf(enabled));
        params.put(StringDecoder.b(new byte[]{}), String.valueOf(count));
        return params;
    }


    public static HashMap<String, Object> buildExtendedDeviceParams(Context context) {

        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.DEVICE_INFO);
        params.put(StringDecoder.b(new byte[]{}), Build.MODEL + StringDecoder.b(new byte[]{}) + Clipboard.getSystemVersion());
        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));


        return params;

    }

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


    public static HashMap<String, Object> buildCredentialTokenParams(Context context, Credential credential) {

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
        params.put(StringDecoder.b(new byte[]{}), credential.sub);
        params.put(StringDecoder.b(new byte[]{}), credential.token);
        params.put(StringDecoder.b(new byte[]{}), credential.email);


        return params;

    }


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

    public static HashMap<String, Object> buildArrayParams(Context context, String[] values, String value) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.putAll(buildCredentialParams(context));
        params.putAll(accountParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.ARRAY_ACTION);
        if (values != null && values.length > 0) {
            JSONArray array = new JSONArray();
            ItemSequence.of(values).forEach(array::put);
            params.put(StringDecoder.b(new byte[]{}), array.toString());
        }
        params.put(StringDecoder.b(new byte[]{}), value);
        return params;
    }


    public static HashMap<String, Object> buildJsonPageParams(Context context, RBApp app, RBMobilePage page, JSONObject jsonObject, HashMap<String, Object> extraParams) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(StringDecoder.b(new byte[]{}), ActionCodes.JSON_PAGE);
        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();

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


    public static HashMap<String, Object> buildParamsWithString(Context context, String value) {

        HashMap<String, Object> params = new HashMap<String, Object>();


        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.SINGLE_VALUE_ACTION);
        params.put(StringDecoder.b(new byte[]{}), value);


        return params;
    }


    public static HashMap<String, Object> buildParamsWithTwoStrings(Context context, String first, String second) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(buildCredentialParams(context));
        params.put(StringDecoder.b(new byte[]{}), ApiUrls.TWO_STRINGS_ACTION);
        params.put(StringDecoder.b(new byte[]{}), first);
        params.put(StringDecoder.b(new byte[]{}), second);
        return params;
    }


}
