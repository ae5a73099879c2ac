/*
 * Serializable group with an id and a name, filled from a JSON object; two groups are equal when
 * their ids match.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.StringDecoder;

public class Group implements Serializable {
	public String id;
	public String name;
	
	@Override
	public boolean equals(Object o) {
		return ((Group)o).id.equals(id);
	}
	
	public Group() {
		StringDecoder.decode(new byte[]{});
	}
	
	/**
	 * Missing JSON keys fall back to the given default strings instead of throwing.
	 */
	public Group(JSONObject obj) {
		StringDecoder.decode(new byte[]{});
		id = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
		name = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
		obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
	}
}
