package unnamed;
import android.content.Context;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    public static HashMap<String, Object> pageEventParams(Context context, RBApp app, RBMobilePage page, HashMap<String, Object> eventParamsMap, String eventBody, String id) {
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
        requestParams.put(StringDecoder.decode(new byte[] {}), Long.toString(stepId));
        requestParams.put(StringDecoder.decode(new byte[] {}), formCode);
        Iterator<String> jsonKeys = jsonBody.keys();
        while (jsonKeys.hasNext()) {
            String key = jsonKeys.next();
            String value = jsonBody.optString(key);
            requestParams.put(key, value);
        }
        return mergeAppParams(context, app, requestParams);
    }

    public static HashMap<String, Object> listQueryParams(Context context, String stepId, String alias, int size, ArrayList<String> columns, int param) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.LIST_QUERY);
        bodyParams.put(StringDecoder.decode(new byte[] {}), stepId);
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put(StringDecoder.decode(new byte[] {}), alias);
            jsonParams.put(StringDecoder.decode(new byte[] {}), String.valueOf(size));
            JSONArray colsArray = new JSONArray();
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
            for (int i = 0; i < columns.size(); i++) {
                bodyParams.put(StringDecoder.decode(new byte[] {}) + i + StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
                bodyParams.put(StringDecoder.decode(new byte[] {}) + i + StringDecoder.decode(new byte[] {}), columns.get(i));
            }
            bodyParams.put(StringDecoder.decode(new byte[] {}), String.valueOf(param));
        }
        return bodyParams;
    }

    public static HashMap<String, Object> pageConfigParams(Context context, RBApp app, RBMobilePage page, String config) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.PAGE_CONFIG);
        bodyParams.put(StringDecoder.decode(new byte[] {}), app.appId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), page.pId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), config);
        return mergeAppParams(context, app, bodyParams);
    }

    public static HashMap<String, Object> pageFormParams(Context context, RBApp app, RBMobilePage page, String options, RuleEngine.RuleHandler.RuleConfig handler, String searchContent, String contentText, String types) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.PAGE_FORM);
        bodyParams.put(StringDecoder.decode(new byte[] {}), options);
        try {
            JSONArray formsArr = new JSONArray();
            if (searchContent != null && !searchContent.isEmpty()) {
                JSONObject extForm = new JSONObject();
                extForm.put(StringDecoder.decode(new byte[] {}), page.envId);
                extForm.put(StringDecoder.decode(new byte[] {}), app.appId);
                extForm.put(StringDecoder.decode(new byte[] {}), page.pId);
                extForm.put(StringDecoder.decode(new byte[] {}), searchContent);
                formsArr.put(extForm);
            }
            if (handler.includeSystemForm) {
                formsArr.put(StringDecoder.decode(new byte[] {}));
                JSONObject sysForm = new JSONObject();
                sysForm.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
                formsArr.put(sysForm);
            }
            if (!handler.queryDisabled) {

                JSONObject query = new JSONObject();
                query.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
                formsArr.put(query);
            }
            if (handler.schema != null) {
                JSONObject schema = new JSONObject();
                schema.put(StringDecoder.decode(new byte[] {}), handler.schema.toString());
                formsArr.put(schema);
            }
            bodyParams.put(StringDecoder.decode(new byte[] {}), formsArr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!handler.contentLocked && contentText != null) {
            bodyParams.put(StringDecoder.decode(new byte[] {}), contentText);
        } else if (handler.defaultContent != null) {
            bodyParams.put(StringDecoder.decode(new byte[] {}), handler.defaultContent.toString());
        }
        if (types != null && !types.isEmpty()) {
            bodyParams.put(StringDecoder.decode(new byte[] {}), types);
        }

        return mergeAppParams(context, app, bodyParams);
    }

    public static HashMap<String, Object> appOptionParams(Context context, RBApp app, String stringType, String deleteStr, String mId, String search, HashSet<String> arrOptionIds) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.putAll(appSignedParams(context, app));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.APP_OPTIONS);
        bodyParams.put(StringDecoder.decode(new byte[] {}), app.appId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), stringType);
        bodyParams.put(StringDecoder.decode(new byte[] {}), deleteStr);
        bodyParams.put(StringDecoder.decode(new byte[] {}), mId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), search);
        if (arrOptionIds != null && arrOptionIds.size() > 0) {
            JSONArray array = new JSONArray();
            LazyStream
                    .of(arrOptionIds)
                    .forEach((ItemConsumer<String>) array::put);
            bodyParams.put(StringDecoder.decode(new byte[] {}), array.toString());
        }
        bodyParams.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
        bodyParams.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
        return bodyParams;
    }

    public static HashMap<String, Object> namedValueParams(Context context, String nameKey, String nameValue) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.NAMED_VALUE);
        bodyParams.put(StringDecoder.decode(new byte[] {}), nameKey);
        bodyParams.put(StringDecoder.decode(new byte[] {}), nameValue);
        return bodyParams;
    }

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

    public static HashMap<String, Object> credentialParams(Credential credential) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put(StringDecoder.decode(new byte[] {}), credential.sub);
        bodyParams.put(StringDecoder.decode(new byte[] {}), credential.token);
        bodyParams.put(StringDecoder.decode(new byte[] {}), credential.email);
        return bodyParams;
    }

    public static HashMap<String, Object> userActionParams(Context context) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.USER_ACTION);
        return bodyParams;
    }

    public static HashMap<String, Object> loginCodeParams(Context context, String loginCodingId, String loginPhone, String login2Code) {
        HashMap<String, Object> bodyParams = buildCredentialParams(context);
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.LOGIN_CODE);
        bodyParams.put(StringDecoder.decode(new byte[] {}), loginCodingId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), loginPhone);
        bodyParams.put(StringDecoder.decode(new byte[] {}), login2Code);
        return bodyParams;
    }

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

    public static HashMap<String, Object> waitPoolParams(Context context, String maxWaitId, String pool) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ApiUrls.WAIT_POOL);
        bodyParams.put(StringDecoder.decode(new byte[] {}), maxWaitId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), pool);
        return bodyParams;
    }

    public static HashMap<String, Object> pageArrayParams(Context context, RBApp app, RBMobilePage page, String formParamStr, String keyStr2, ArrayList<String> arr) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.PAGE_ARRAY);
        bodyParams.put(StringDecoder.decode(new byte[] {}), app.appId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), page.pId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), keyStr2);
        bodyParams.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}) + page.pId + formParamStr + keyStr2);

        if (arr != null && !arr.isEmpty()) {
            JSONArray array = new JSONArray();
            LazyStream
                    .of(arr)
                    .forEach((ItemConsumer<String>) array::put);
            bodyParams.put(StringDecoder.decode(new byte[] {}), array.toString());
        }
        return mergeAppParams(context, app, bodyParams);
    }

    public static HashMap<String, Object> appEnvParams(Context context, RBApp app) {
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.putAll(buildCredentialParams(context));
        bodyParams.putAll(accountParams(context));
        bodyParams.put(StringDecoder.decode(new byte[] {}), ActionCodes.APP_ENV);
        bodyParams.put(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
        bodyParams.put(StringDecoder.decode(new byte[] {}), app.appId);
        bodyParams.put(StringDecoder.decode(new byte[] {}), app.envId);
        return bodyParams;
    }
}
