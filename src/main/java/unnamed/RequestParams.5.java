package unnamed;
import android.content.Context;
import android.os.Bundle;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.DTUploadAttachment;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.SimulationAccount;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestParams {

    public static HashMap<String, Object> defaultParams() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(StringDecoder.decode(new byte[]{}), Defaults.CLIENT_NAME);
        hashMap.put(StringDecoder.decode(new byte[]{}), Defaults.CLIENT_VERSION);

        return hashMap;
    }

    public static HashMap<String, Object> baseParams(Context context) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));

        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.BASE_ACTION);
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

        return hashMap;
    }

    public static HashMap<String, Object> textParams(Context context, String userInput) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));
        hashMap.put(StringDecoder.decode(new byte[]{}), userInput);
        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.TEXT_ACTION);

        return hashMap;
    }

    public static HashMap<String, Object> filterParams(Context context, HashSet<String> circularIds, HashSet<String> categories, int minimum, String targetRole, int categoryId, int page, Bundle bundle) {
        HashMap<String, Object> hashMap = new HashMap<>();

        hashMap.putAll(buildCredentialParams(context));

        hashMap.put(StringDecoder.decode(new byte[]{}), targetRole);
        hashMap.put(StringDecoder.decode(new byte[]{}), String.valueOf(minimum));


        try {
            JSONObject jo = new JSONObject();
            if (circularIds != null && !circularIds.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                LazyStream.of(circularIds).forEach((Callback<String>) jsonArray::put);
                jo.put(StringDecoder.decode(new byte[]{}), jsonArray);
            }

            if (categories != null && !categories.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                LazyStream.of(categories).forEach((Callback<String>) jsonArray::put);
                jo.put(StringDecoder.decode(new byte[]{}), jsonArray);
            }

            hashMap.put(StringDecoder.decode(new byte[]{}), jo.toString());
        } catch (Exception e) {
            e.printStackTrace();

            if (circularIds != null && !circularIds.isEmpty()) {
                hashMap.put(StringDecoder.decode(new byte[]{}), circularIds);
            }

            if (categories != null && !categories.isEmpty()) {
                hashMap.put(StringDecoder.decode(new byte[]{}), categories);
            }
        }

        hashMap.put(StringDecoder.decode(new byte[]{}), String.valueOf(categoryId));
        hashMap.put(StringDecoder.decode(new byte[]{}), String.valueOf(page));

        hashMap.put(StringDecoder.decode(new byte[]{}), bundle.getString(StringDecoder.decode(new byte[]{})));

        // the optional bundle entry is only sent when it is present and not empty
        String optionalValue = bundle.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        if (!optionalValue.isEmpty()) {
            hashMap.put(StringDecoder.decode(new byte[]{}), bundle.getString(StringDecoder.decode(new byte[]{})));
        }

        return hashMap;
    }

    public static HashMap<String, Object> listParams(Context context, ArrayList<String> list) {
        JSONArray jsonArray = new JSONArray();
        for (String s : list)
            jsonArray.put(s);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));

        hashMap.put(StringDecoder.decode(new byte[]{}), jsonArray.toString());
        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.LIST_ACTION);

        return hashMap;
    }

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

        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.JSON_ACTION);

        return hashMap;
    }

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
            accountparams.put(StringDecoder.decode(new byte[]{}), String.valueOf(Prefs.read(context, Prefs.APP_VERSION)));
            accountparams.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            accountparams.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

            accountparams.put(env.getId() + StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            accountparams.put(env.getId() + "0" + StringDecoder.decode(new byte[]{}), simaccount.uid);
            accountparams.put(env.getId() + "0" + StringDecoder.decode(new byte[]{}), simaccount.token);
        }

        return accountparams;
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
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}) + page.pId + suffix + action);

        if (alters != null && !alters.isEmpty()) {
            JSONArray alt = new JSONArray();
            LazyStream.of(alters).forEach((Callback<String>) alt::put);
            hashMap.put(StringDecoder.decode(new byte[]{}), alt.toString());
        }

        return mergeAppParams(context, app, hashMap);
    }

    public static HashMap<String, Object> appSignedParams(Context context, RBApp rbMobile) {
        HashMap<String, Object> hashMap = new HashMap<>();
        Credential credential = App.getInstance().loadCredential();

        hashMap.put(StringDecoder.decode(new byte[]{}), credential.sub);
        hashMap.put(StringDecoder.decode(new byte[]{}), credential.getRbToken());
        hashMap.put(StringDecoder.decode(new byte[]{}), credential.email);
        hashMap.put(StringDecoder.decode(new byte[]{}), String.valueOf(rbMobile.lVerTimeS));
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        hashMap.put(StringDecoder.decode(new byte[]{}), String.valueOf(Prefs.read(context, Prefs.APP_VERSION)));

        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        hashMap.put(StringDecoder.decode(new byte[]{}), rbMobile.envId);

        hashMap.putAll(accountParams(context));

        // the signature is the hex digest of the token followed by a fixed suffix
        try {
            String plainToken = credential.getRbToken() + StringDecoder.decode(new byte[]{});
            byte[] hashBytes = MessageDigest.getInstance(StringDecoder.decode(new byte[]{})).digest(plainToken.getBytes());
            String signToken = bytesToHex(hashBytes);
            hashMap.put(StringDecoder.decode(new byte[]{}), signToken);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashMap;
    }

    public static HashMap<String, Object> uploadParams(Context context, String attachmentId, String appId, String sessionId, String pId, String rId, DTUploadAttachment attachmentInfo) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));
        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.UPLOAD_ACTION);
        hashMap.put(StringDecoder.decode(new byte[]{}), attachmentId);
        hashMap.put(StringDecoder.decode(new byte[]{}), sessionId);
        hashMap.put(StringDecoder.decode(new byte[]{}), appId);
        hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.attachmentNo);
        hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.attachmentType);
        if (!attachmentInfo.attachmentType.equals("6")) {
            hashMap.put(StringDecoder.decode(new byte[]{}), Long.toString(attachmentInfo.size));
            hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.name);
            hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.contentType);
            hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.thumbnail);
        }

        if (pId != null && !pId.isEmpty()) {
            hashMap.put(StringDecoder.decode(new byte[]{}), pId);
        }

        if (rId != null && !rId.isEmpty()) {
            hashMap.put(StringDecoder.decode(new byte[]{}), rId);
        }

        if (attachmentInfo.streamUrl != null && !attachmentInfo.streamUrl.isEmpty()) {
            hashMap.put(StringDecoder.decode(new byte[]{}), attachmentInfo.streamUrl);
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
        HashMap<String, Object> hashMap = buildUserEmptyParams(context);

        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.CIRCULAR_ACTION);
        hashMap.put(StringDecoder.decode(new byte[]{}), circular.cirId);

        return hashMap;
    }

    public static HashMap<String, Object> stringParams(Context context, String functionName) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(buildCredentialParams(context));
        hashMap.put(StringDecoder.decode(new byte[]{}), ApiUrls.BASE_ACTION);
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        hashMap.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        hashMap.put(StringDecoder.decode(new byte[]{}), functionName);

        return hashMap;
    }


} // class RequestParams
