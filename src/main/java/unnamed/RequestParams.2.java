package unnamed;
import android.content.Context;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestParams {

    public static HashMap<String, Object> circularVersionParams(Context context, Circular circular) {
        HashMap<String, Object> result = buildUserEmptyParams(context);
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.CIRCULAR_VERSION);
        result.put(StringDecoder.decode(new byte[]{}),
                circular.cirId);
        result.put(StringDecoder.decode(new byte[]{}),
                String.valueOf(circular.cVerTimeS));
        return result;
    }

    public static HashMap<String, Object> fourStringParams(Context context, String action, String value, String key, String aux) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), action);
        result.put(StringDecoder.decode(new byte[]{}), value);
        result.put(StringDecoder.decode(new byte[]{}), key);
        result.put(StringDecoder.decode(new byte[]{}), aux);
        return result;
    }

    public static HashMap<String, Object> listCountParams(Context context, ArrayList<String> ids, int index, int size, int type) {
        HashMap<String, Object> result = buildUserEmptyParams(context);
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.LIST_COUNT);
        result.put(StringDecoder.decode(new byte[]{}),
                String.valueOf(size));
        result.put(StringDecoder.decode(new byte[]{}),
                String.valueOf(index));
        if (ids != null && !ids.isEmpty()) {
            JSONArray tepArray = new JSONArray();
            LazyStream.of(ids).forEach((ValueConsumer<String>) tepArray::put);
            result.put(StringDecoder.decode(new byte[]{}),
                    tepArray.toString());
        }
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
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.ID_SET);
        result.put(StringDecoder.decode(new byte[]{}), course);
        result.put(StringDecoder.decode(new byte[]{}), bookmarked);
        if (bookmarked.equals("0")) {
            result.put(StringDecoder.decode(new byte[]{}), message);
        } else if (bookmarked.equals("1") || bookmarked.equals("2") || bookmarked.equals("6") || bookmarked.equals("7")) {
            HashSet<String> idSet = new HashSet<>();
            if (page != null && !page.isEmpty()) {
                idSet.addAll(page);
            }
            if (appId != null && !appId.isEmpty()) {
                idSet.addAll(appId);
            }
            JSONArray topIds = new JSONArray();
            LazyStream.of(idSet).forEach((ValueConsumer<String>) topIds::put);
            result.put(StringDecoder.decode(new byte[]{}),
                    topIds.toString());
        }
        return result;
    }

    public static HashMap<String, Object> circularPayload(Context context, Circular circular, HashMap<String, Object> params) {
        HashMap<String, Object> result = buildUserEmptyParams(context);
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.CIRCULAR_PAYLOAD);
        result.put(StringDecoder.decode(new byte[]{}),
                circular.cirId);
        result.putAll(params);
        return result;
    }

    public static HashMap<String, Object> tripleParams(Context context, String action, String b1, String b2) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), action);
        result.put(StringDecoder.decode(new byte[]{}), b1);
        result.put(StringDecoder.decode(new byte[]{}), b2);
        return result;
    }

    public static HashMap<String, Object> appPayload(Context context, RBApp currentApp, HashMap<String, Object> params) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(params);
        result.putAll(appSignedParams(context, currentApp));
        result.put(StringDecoder.decode(new byte[]{}), currentApp.appId);
        result.put(StringDecoder.decode(new byte[]{}), currentApp.appId);
        return result;
    }

    public static HashMap<String, Object> keyValueParams(Context context, String action, String value) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.KEY_VALUE);
        result.put(StringDecoder.decode(new byte[]{}), action);
        result.put(StringDecoder.decode(new byte[]{}), value);
        return result;
    }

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
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.TIME_RANGE);
        result.put(StringDecoder.decode(new byte[]{}), type);
        result.put(StringDecoder.decode(new byte[]{}), value);
        if (extra != null && !extra.isEmpty()) {
            result.put(StringDecoder.decode(new byte[]{}), extra);
        }
        if (type.equals(ActionCodes.TIME_RANGE_MODE)) {
            if (enabled) {
                result.put(StringDecoder.decode(new byte[]{}),
                        StringDecoder.decode(new byte[]{}));
            } else {
                result.put(StringDecoder.decode(new byte[]{}),
                        StringDecoder.decode(new byte[]{}));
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
        } else {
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

    public static HashMap<String, Object> listTypedParams(Context context, String pin, String method, ArrayList<String> accounts) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), ActionCodes.TYPED_LIST);
        result.put(StringDecoder.decode(new byte[]{}), pin);
        result.put(StringDecoder.decode(new byte[]{}), method);
        if (accounts != null && !accounts.isEmpty()) {
            JSONArray tepArray = new JSONArray();
            LazyStream.of(accounts).forEach((ValueConsumer<String>) tepArray::put);
            result.put(StringDecoder.decode(new byte[]{}),
                    tepArray.toString());
        }
        return result;
    }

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
            LazyStream.of(alist).forEach((ValueConsumer<String>) tepArray::put);
            result.put(StringDecoder.decode(new byte[]{}),
                    tepArray.toString());
        }
        result.put(StringDecoder.decode(new byte[]{}), mode);
        result.put(StringDecoder.decode(new byte[]{}), pin);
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
                String.valueOf(total));
        return result;
    }

    public static HashMap<String, Object> pageParams(Context context, RBApp currentApp, RBMobilePage page, JSONObject params) {
        HashMap<String, Object> result = new HashMap<>();
        result.put(StringDecoder.decode(new byte[]{}), PageActions.PAGE_DATA);
        result.put(StringDecoder.decode(new byte[]{}), currentApp.appId);
        result.put(StringDecoder.decode(new byte[]{}),
                page.pId);
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            result.put(key, params.optString(key));
        }
        return mergeAppParams(context, currentApp, result);
    }

    public static HashMap<String, Object> threeStringParams(Context context, String action, String value, String image) {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(buildCredentialParams(context));
        result.put(StringDecoder.decode(new byte[]{}), action);
        result.put(StringDecoder.decode(new byte[]{}), value);
        result.put(StringDecoder.decode(new byte[]{}), image);
        return result;
    }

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
}
