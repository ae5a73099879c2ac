/*
 * ORMLite row for a server message keyed by smId, which is supplied rather than generated. The
 * JSON constructor fills the type and four time pairs, reading each pair from one nested object as
 * its Sec and Usec integers; a pair whose key is absent stays 0. isCurrent and hasNotEnded compare
 * only the Sec parts with the current time in seconds.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import unnamed.DateFormatter;
import unnamed.StringDecoder;

@DatabaseTable(tableName="SystemMessage")
public class SystemMessage {
	@DatabaseField(id=true)
	public String smId;
	
	@DatabaseField
	public String type;
	
	@DatabaseField
	public int postTimeSec;
	
	@DatabaseField
	public int postTimeUsec;
	
	@DatabaseField
	public int startTimeSec;
	
	@DatabaseField
	public int startTimeUsec;
	
	@DatabaseField
	public int endTimeSec;
	
	@DatabaseField
	public int endTimeUsec;
	
	@DatabaseField
	public int expireTimeSec;
	
	@DatabaseField
	public int expireTimeUsec;
	
	static {
		// decoded at class load; the result is discarded
		StringDecoder.decode(new byte[]{});
	}
	
	public SystemMessage(JSONObject json) {
		if (!json.isNull("smid"))
			smId = json.optString(StringDecoder.decode(new byte[]{}));
		if (!json.isNull("type"))
			type = json.optString(StringDecoder.decode(new byte[]{}));
		if (!json.isNull("")) {
			JSONObject post = json.optJSONObject(StringDecoder.decode(new byte[]{}));
			postTimeSec = post.optInt(StringDecoder.decode(new byte[]{}));
			postTimeUsec = post.optInt(StringDecoder.decode(new byte[]{}));
		}
		if (!json.isNull("")) {
			JSONObject start = json.optJSONObject(StringDecoder.decode(new byte[]{}));
			startTimeSec = start.optInt(StringDecoder.decode(new byte[]{}));
			startTimeUsec = start.optInt(StringDecoder.decode(new byte[]{}));
		}
		if (!json.isNull("")) {
			JSONObject end = json.optJSONObject(StringDecoder.decode(new byte[]{}));
			endTimeSec = end.optInt(StringDecoder.decode(new byte[]{}));
			endTimeUsec = end.optInt(StringDecoder.decode(new byte[]{}));
		}
		if (!json.isNull("expire")) {
			JSONObject expire = json.optJSONObject(StringDecoder.decode(new byte[]{}));
			expireTimeSec = expire.optInt(StringDecoder.decode(new byte[]{}));
			expireTimeUsec = expire.optInt(StringDecoder.decode(new byte[]{}));
		}
	}
	
	/**
	 * Both bounds are inclusive: with start 100 and end 200, a current time of 200 counts as
	 * current and 201 does not.
	 */
	public boolean isCurrent() {
		int nowSec = DateFormatter.currentTimeSeconds();
		return startTimeSec <= nowSec && endTimeSec >= nowSec; 
	}
	
	/**
	 * Ignores the start time. An end time that was never set stays 0, so any positive current time
	 * gives false.
	 */
	public boolean hasNotEnded() {
		int nowSec = DateFormatter.currentTimeSeconds();
		return endTimeSec >= nowSec;
	}

	/**
	 * ORMLite needs this no-argument constructor to build the rows it reads.
	 */
	public SystemMessage() {
		super();
	}

}
