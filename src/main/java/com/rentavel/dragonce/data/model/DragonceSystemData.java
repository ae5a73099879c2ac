package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import unnamed.StringDecoder;

/**
 * One file of the system ("core") data: its name inside the data store, which set it belongs to,
 * its version ("let") and where to fetch it. Stored once fetched, so that only newer versions are
 * fetched again.
 */
@DatabaseTable
public class DragonceSystemData {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String which;

    @DatabaseField
    public long let;

    @DatabaseField
    public String url;

    @DatabaseField
    public int state;

    public DragonceSystemData() {
    }

    public DragonceSystemData(JSONObject json, String which) {
        this.name = json.optString(StringDecoder.decode(new byte[]{}));
        this.let = json.optLong(StringDecoder.decode(new byte[]{}));
        this.url = json.optString(StringDecoder.decode(new byte[]{}));
        this.which = which;
    }

    public void setState(int state) {
        this.state = state;
    }
}
