/*
 * Parses image uploader settings from JSON text into an upload URL, the form field name, and two
 * flags for multiple files and automatic upload.
 */
package com.rentavel.dragonce.data.model;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class RBImageUploaderMeta {
    public String uploadUrl;
    public String fieldName;
    public boolean multiple;
    public boolean autoUpload;

    /**
     * Invalid JSON throws JSONException. Each flag is true only when its option text exactly
     * matches a fixed decoded string, compared case-sensitively. When the key is missing,
     * optString supplies a decoded default, which then goes through the same comparison.
     */
    public RBImageUploaderMeta(String data) throws JSONException {
        JSONObject meta = new JSONObject(data);
        meta.optString(StringDecoder.decode(new byte[]{}));
        uploadUrl = meta.optString(StringDecoder.decode(new byte[]{}));
        fieldName = meta.optString(StringDecoder.decode(new byte[]{}));
        multiple = meta.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));
        autoUpload = meta.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public boolean isAutoUpload() {
        return autoUpload;
    }
}
