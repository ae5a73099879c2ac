/*
 * Identifies a widget by app, page and widget id, read by position from a three-element JSON
 * array, and tests whether an RBMobilePage carries exactly those three ids.
 */
package com.rentavel.dragonce.data.model;

import org.json.JSONArray;
import org.json.JSONException;

public class RBCascadent {
    public String widgetId;
    public String appId;
    public String pageId;

    /**
     * The order is fixed at app, page, widget; getString throws JSONException when an entry is
     * missing.
     */
    public RBCascadent(JSONArray obj) throws JSONException {
        appId = obj.getString(0);
        pageId = obj.getString(1);
        widgetId = obj.getString(2);
    }

    public boolean matches(RBMobilePage page) {
        return page.appId.equals(appId) && page.pId.equals(pageId) && page.wId.equals(widgetId);
    }
}
