package unnamed;
import android.content.Context;
import com.rentavel.dragonce.data.model.DTItem;
import com.rentavel.dragonce.data.model.DTUploadAttachment;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.ui.view.activity.DTCreateActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestBuilder {

    public static HashMap<String, Object> buildSessionParams(Context context, String type, String appId, String uuid){
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.putAll(accountParams(context));
        params.put(ql.b(new byte[]{}), ApiUrls.SESSION);
        params.put(ql.b(new byte[]{}), appId);
        params.put(ql.b(new byte[]{}), uuid);
        params.put(ql.b(new byte[]{}), type);
        return params;
    }

    public static HashMap<String, Object> buildArrayParams(Context context, RBApp app, JSONArray array){
        HashMap<String, Object> params = new HashMap<>();
        params.put(ql.b(new byte[]{}), ActionCodes.ARRAY);
        params.put(ql.b(new byte[]{}), array.toString());
        return mergeAppParams(context, app, params);
    }

    public static HashMap<String, Object> buildSelectionParams(Context context, HashSet<String> selectedPages, HashSet<String> otherSelectedPages, boolean whole, ArrayList<String> groups, boolean everyPage, String search) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(ql.b(new byte[]{}), ApiUrls.SELECTION);

        params.put(ql.b(new byte[]{}), whole ? ql.b(new byte[]{}) : ql.b(new byte[]{}));

        if(everyPage) {
            params.put(ql.b(new byte[]{}), ql.b(new byte[]{}));
        } else {
            if(selectedPages != null && selectedPages.size() == 1) {
                if (otherSelectedPages == null)
                    params.put(ql.b(new byte[]{}), ql.b(new byte[]{}));
                else if (otherSelectedPages.size() == 0)
                    params.put(ql.b(new byte[]{}), ql.b(new byte[]{}));
            }
        }

        if (search != null && !search.isEmpty()){
            params.put(ql.b(new byte[]{}), search);
        }

        // union of both page selections
        HashSet<String> pages = new HashSet<>();
        if(selectedPages != null) pages.addAll(selectedPages);
        if(otherSelectedPages != null) pages.addAll(otherSelectedPages);
        JSONArray selectionPages = new JSONArray();
        LazyStream.of(pages).forEach(selectionPages::put);
        params.put(ql.b(new byte[]{}), selectionPages.toString());
        return params;
    }

    public static HashMap<String, Object> buildIndexedParams(Context context, String indexStr, String appId, String search, int max){
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.putAll(accountParams(context));
        params.put(ql.b(new byte[]{}), ApiUrls.SESSION);
        params.put(ql.b(new byte[]{}), appId);
        params.put(ql.b(new byte[]{}), search);
        params.put(ql.b(new byte[]{}), indexStr);
        params.put(ql.b(new byte[]{}), String.valueOf(max));
        return  params;
    }

    public static HashMap<String, Object> buildAppArrayParams(Context context, RBApp app, JSONArray array){
        HashMap<String, Object> params = new HashMap<>();
        params.put(ql.b(new byte[]{}), ActionCodes.APP_ARRAY);
        params.put(ql.b(new byte[]{}), app.appId);
        params.put(ql.b(new byte[]{}), array.toString());
        return mergeAppParams(context, app, params);
    }

    public static HashMap<String, Object> buildUploadParams(Context context, String content, String appId, String mobile, String dId, String iId, ArrayList<String> pages, HashMap<String, DTUploadAttachment> attachments) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(ql.b(new byte[]{}), ApiUrls.UPLOAD);
        params.put(ql.b(new byte[]{}), content);
        params.put(ql.b(new byte[]{}), mobile);
        params.put(ql.b(new byte[]{}), appId);
        if(dId != null && !dId.isEmpty())params.put(ql.b(new byte[]{}), dId);
        if(iId != null && !iId.isEmpty())params.put(ql.b(new byte[]{}), iId);
        if (pages != null && !pages.isEmpty()) {
            JSONArray pageArray = new JSONArray();
            LazyStream.of(pages).forEach(pageArray::put);
            params.put(ql.b(new byte[]{}), pageArray.toString());
        }
        if (attachments != null) {
            try {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, DTUploadAttachment> entry: attachments.entrySet()) {
                    JSONObject attachment = new JSONObject();
                    attachment.put(ql.b(new byte[]{}), entry.getValue().fileKey);
                    attachment.put(ql.b(new byte[]{}), Long.toString(entry.getValue().fileSize));
                    attachment.put(ql.b(new byte[]{}), entry.getValue().fileData);
                    attachment.put(ql.b(new byte[]{}), entry.getValue().fileType);
                    attachment.put(ql.b(new byte[]{}), entry.getValue().fileLocation);
                    object.put(entry.getKey(), attachment);
                }
                params.put(ql.b(new byte[]{}), object.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to one flat key per attachment property
                for (Map.Entry<String, DTUploadAttachment> entry: attachments.entrySet()) {
                    params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), entry.getValue().fileKey);
                    params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), Long.toString(entry.getValue().fileSize));
                    params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), entry.getValue().fileData);
                    params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), entry.getValue().fileType);
                    params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), entry.getValue().fileLocation);
                }
            }
        }
        return params;
    }

    public static HashMap<String, Object> buildCountParams(Context context, int index, String appId, String ruleId) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(ql.b(new byte[]{}), ApiUrls.COUNT);
        params.put(ql.b(new byte[]{}), String.valueOf(index));
        if(appId != null && !appId.isEmpty()) params.put(ql.b(new byte[]{}), appId);
        if(ruleId != null && !ruleId.isEmpty()) params.put(ql.b(new byte[]{}), ruleId);
        return params;
    }

    public static HashMap<String, Object> buildPageParams(Context context, RBApp app, RBMobilePage page, JSONObject attrs, long duration){
        HashMap<String, Object> params = new HashMap<>();
        params.put(ql.b(new byte[]{}), ActionCodes.PAGE);
        params.put(ql.b(new byte[]{}), app.appId);
        params.put(ql.b(new byte[]{}), page.pId);
        params.put(ql.b(new byte[]{}), Long.toString(duration));
        Iterator<String> keys = attrs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, attrs.optString(key));
        }
        return mergeAppParams(context, app, params);
    }

    public static HashMap<String, Object> buildCreateItemParams(DTCreateActivity context, String sheetId, String activityId, String type
            , DTItem.AttachmentSequenceMap attachments, ArrayList<String> itemPages, boolean fake) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(buildCredentialParams(context));
        params.put(ql.b(new byte[]{}), ApiUrls.CREATE_ITEM);
        params.put(ql.b(new byte[]{}), sheetId);
        params.put(ql.b(new byte[]{}), type);
        if(activityId != null && !activityId.isEmpty())
            params.put(ql.b(new byte[]{}), activityId);
        if(attachments.getSequence() != null && !attachments.getSequence().isEmpty()){
            JSONArray sequence = new JSONArray();
            LazyStream.of(attachments.getSequence()).forEach(sequence::put);
            params.put(ql.b(new byte[]{}), sequence.toString());
        }
        if (attachments.getMap() != null) {
            try {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, DTItem.Attachment> entry: attachments.getMap().entrySet()) {
                    JSONObject attachment = new JSONObject();
                    attachment.put(ql.b(new byte[]{}), entry.getValue().kind);
                    if(entry.getValue().kind.equals("6")) {
                        attachment.put(ql.b(new byte[]{}), entry.getValue().extra);
                    }else {
                        attachment.put(ql.b(new byte[]{}), Long.toString(entry.getValue().fileSize));
                        attachment.put(ql.b(new byte[]{}), entry.getValue().reference);
                        attachment.put(ql.b(new byte[]{}), entry.getValue().fileData);
                        attachment.put(ql.b(new byte[]{}), entry.getValue().fileKey);
                    }
                    if (entry.getValue().description != null && !entry.getValue().description.isEmpty()) {
                        attachment.put(ql.b(new byte[]{}), entry.getValue().description);
                    }
                    object.put(entry.getKey(), attachment);

                }
                params.put(ql.b(new byte[]{}), object.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to one flat key per attachment property
                for (Map.Entry<String, DTItem.Attachment> entry: attachments.getMap().entrySet()) {
                    params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), entry.getValue().kind);
                    if(entry.getValue().kind.equals("6")) {
                        params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), entry.getValue().extra);
                    }else {
                        params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), Long.toString(entry.getValue().fileSize));
                        params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), entry.getValue().reference);
                        params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), entry.getValue().fileData);
                        params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), entry.getValue().fileKey);
                    }
                    if (entry.getValue().description != null && !entry.getValue().description.isEmpty()) {
                        params.put(ql.b(new byte[]{}) + entry.getKey() + ql.b(new byte[]{}), entry.getValue().description);
                    }
                }
            }
        }
        return params;
    }
}
