package unnamed;
import android.content.Context;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 请求参数构建器
 * <p>
 * 统一构建 API 请求的参数 Map，每个构建方法返回 HashMap<String, Object>。
 * </p>
 */
public class RequestBuilder {

    // ================================================================
    // 基础参数构建
    // ================================================================

    /** 构建凭证参数（默认参数 + 当前登录凭证） */
    public static HashMap<String, Object> buildCredentialParams(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        Credential credential = App.getInstance().getCredential();
        map.putAll(defaultParams());
        map.put(StringDecoder.decode(new byte[]{}), credential.sub);
        map.put(StringDecoder.decode(new byte[]{}), credential.token);
        map.put(StringDecoder.decode(new byte[]{}), credential.email);
        return map;
    }

    /** 构建无凭证的四字段参数，对应 ApiUrls.PUBLIC_FOUR */
    public static HashMap<String, Object> buildPublicFourParams(Context context, String first, String second, String third, String fourth) {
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
        HashMap<String, Object> map3 = new HashMap<>();
        map3.putAll(buildCredentialParams(c));
        map3.putAll(accountParams(c));
        map3.putAll(map);
        map3.put(StringDecoder.decode(new byte[]{}), ApiUrls.BATCH);
        map3.put(StringDecoder.decode(new byte[]{}), String.valueOf(codeNumber));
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
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.putAll(appSignedParams(context, app));
        params.put(StringDecoder.decode(new byte[]{}), ActionCodes.APP_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), app.appId);
        params.put(StringDecoder.decode(new byte[]{}), action);
        params.put(StringDecoder.decode(new byte[]{}), p2);
        params.put(StringDecoder.decode(new byte[]{}), p3);
        params.put(StringDecoder.decode(new byte[]{}), String.format(StringDecoder.decode(new byte[]{}), value));
        return params;
    }

    /**
     * 构建 OptionalText 参数（通用模式），type 与 remark 为空时省略
     * 对应 ApiUrls.OPTIONAL_TEXT
     */
    public static HashMap<String, Object> buildOptionalTextParams(Context context, String actionCode, String cid, String uuid, String type, String remark, boolean needCommentStatus) {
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
        HashMap<String, Object> map = new HashMap<>();
        map.put(StringDecoder.decode(new byte[]{}), ActionCodes.APP_SINGLE);
        map.put(StringDecoder.decode(new byte[]{}), value);
        return mergeAppParams(context, app, map);
    }

    /** 在页面参数上附加两个固定字段后合并 App 签名参数 */
    public static HashMap<String, Object> buildPageFlagParams(Context context, RBApp app, RBMobilePage page, String extra) {
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(buildPageParams(context, app, page, extra));
        map.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        map.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        return mergeAppParams(context, app, map);
    }

    /** 合并 App 签名参数与 base，base 中的同名字段优先 */
    public static HashMap<String, Object> mergeAppParams(Context context, RBApp app, HashMap<String, Object> base) {
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(appSignedParams(context, app));
        map.putAll(base);
        return map;
    }

    /** 构建仅凭证参数（不含签名） */
    public static HashMap<String, Object> buildCredentialOnlyParams(Credential c) {
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(defaultParams());
        map.put(StringDecoder.decode(new byte[]{}), c.sub);
        map.put(StringDecoder.decode(new byte[]{}), c.token);
        map.put(StringDecoder.decode(new byte[]{}), c.email);
        return map;
    }
}
