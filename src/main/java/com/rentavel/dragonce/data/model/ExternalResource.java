package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import unnamed.StringDecoder;

/**
 * The company's documents as one outside address (instead of a list of files), per account: the
 * documents page then offers a button that opens it in the browser.
 */
@DatabaseTable
public class ExternalResource {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String uid;

    @DatabaseField
    public String sub;

    @DatabaseField
    public String url;

    @DatabaseField
    public String urlName;

    public ExternalResource() {
    }

    public ExternalResource(JSONObject json, Credential credential) {
        this.uid = credential.uid;
        this.sub = credential.sub;
        this.url = json.optString("resurl");
        this.urlName = json.optString(StringDecoder.decode(new byte[]{}), url);
    }

    public String getUrlName() {
        return urlName;
    }
}
