/*
 * Holds one subform parsed from a JSON object under a caller-supplied key: its label, optional
 * html, validation rules and optional table layout. The validation and table entries arrive as
 * JSON text. They are parsed a second time into RBFormValidationMeta and an RBTableMeta layout
 * only when that text holds real content.
 */
package com.rentavel.dragonce.data.model;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

/**
 * 子表单信息.
 */
public class RBSubform {

    /**
     * 子表单页面 key
     */
    public String key;

    /**
     * 子表单页面名称
     */
    public String label;

    /**
     * 子表单页面 html
     */
    public String html;

    /**
     * 子表单校验 json 字符串
     */
    public String validationJson;

    /**
     * 子表单校验
     */
    public RBFormValidationMeta validationMeta;

    /**
     * 子表单 table view
     */
    public RBTableMeta.RBTableLayout tableLayout;

    public RBSubform(String key, JSONObject jo) throws JSONException {
        this.key = key;
        if (!jo.isNull("html")) {
            this.html = jo.optString(StringDecoder.decode(new byte[]{}));
        }
        this.label = jo.optString(StringDecoder.decode(new byte[]{}));
        this.validationJson = jo.optString(StringDecoder.decode(new byte[]{}));
        // Text that is empty, the word null or an empty JSON array counts as absent and leaves
        // validationMeta null; any other text must be a JSON object, or the constructor throws
        // JSONException.
        if (this.validationJson != null && !this.validationJson.equals("null") && !this.validationJson.isEmpty() && !this.validationJson.equals("[]")) {
            this.validationMeta = new RBFormValidationMeta(new JSONObject(this.validationJson));
        }
        String tableJson = jo.optString(StringDecoder.decode(new byte[]{}));
        if (tableJson != null && !tableJson.equals("null") && !tableJson.isEmpty() && !tableJson.equals("[]")) {
            JSONObject tableJo = new JSONObject(tableJson);
            // When this integer field equals 5, the mode-five layout is tried first, and any
            // exception from it falls back to the general layout, so a malformed mode-five table
            // still gets a layout.
            if (tableJo.optInt("") == 5) {
                try {
                    this.tableLayout = new RBTableMeta.RBTableLayoutModeFive(tableJo);
                } catch (Exception e) {
                    this.tableLayout = new RBTableMeta.RBTableLayout(tableJo);
                }
            } else {
                this.tableLayout = new RBTableMeta.RBTableLayout(tableJo);
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public RBTableMeta.RBTableLayout getTableLayout() {
        return tableLayout;
    }

    public String getKey() {
        return key;
    }

    public RBFormValidationMeta getValidationMeta() {
        return validationMeta;
    }

    public String getValidationJson() {
        return validationJson;
    }
}
