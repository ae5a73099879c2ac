/*
 * Holds a person's profile in memory; it is not an ORMLite row. The JSON constructor fills it from
 * a server object, copyFrom later merges a newer instance with the same uid into an existing one,
 * and compareTo orders profiles by name and then by firstName. clone gives a shallow copy, so the
 * copy shares the createdAt Calendar with the original.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

import unnamed.StringDecoder;
import unnamed.TimeZoneData;

public class Staff implements Serializable, Comparable<Staff>, Cloneable {

	public String uid;
	
	public String email;
	
	public String name;
	
	public String firstName;
	
	public String avatarUrl;
	
	public String phone;
	
	public String extra;
	
	public String department;
	
	public String title;
	
	public String nickname;
	
	public boolean verified;
	
	public boolean active = false;
	
	public boolean deleted = false;
	
	public boolean hidden;
	
	public String locale;
	
	public Calendar createdAt;
	
	public String location;
	
	public String photo;
	
	public boolean guest;
	
	public String staffId;
	
	public Staff() {}
	
	
	
    @Override
	public Staff clone() throws CloneNotSupportedException {
		return (Staff) super.clone();
	}



	public Staff(String uid, String name, String firstName) {
		super();
		this.uid = uid;
		this.name = name;
		this.firstName = firstName;
	}
    
    /**
     * Keys read with optString and no presence check, such as uid, name and firstName, become
     * empty strings rather than null when they are missing. Fields behind a presence check stay
     * null or false.
     */
    public Staff(JSONObject json) {
		uid = json.optString(StringDecoder.decode(new byte[]{}));
		name = json.optString(StringDecoder.decode(new byte[]{}));
		if (json.has("")) {
			if (json.optString("").equals("1"))
				active = true;
			else
				active = false;
		} else
			active = false;
		if (json.has("deleted"))
			deleted = json.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{})); 
		if (json.has("")) {
			department = json.optString(StringDecoder.decode(new byte[]{}));
		}
		if (json.has("title")) {
			title = json.optString(StringDecoder.decode(new byte[]{}));
		}
		if (json.has("email")) {
			email = json.optString(StringDecoder.decode(new byte[]{}));
		}
		firstName = json.optString(StringDecoder.decode(new byte[]{}));
		if (json.has("")) {
			// Parses the value as an index into TimeZoneData.timeZoneEntries. A non-numeric value
			// or an out-of-range index is swallowed, and location stays null.
			try {
				int tzid = Integer.parseInt(json.optString(StringDecoder.decode(new byte[]{})));
				location = TimeZoneData.timeZoneEntries[tzid];
			} catch (Exception e) {
			}
		}
		if (json.has("") && !json.optString("").isEmpty())
			photo = json.optString(StringDecoder.decode(new byte[]{}));
		guest = json.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
		if (json.has("")) {
			avatarUrl = json.optString(StringDecoder.decode(new byte[]{}));
		}
		if (json.has("")) {
			verified = json.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
		}
		if (json.has("staffid")) {
			staffId = json.optString(StringDecoder.decode(new byte[]{}));
		}
		// When the key is present, this overwrites the unconditional guest assignment above.
		if (json.has("guest")) {
			guest = json.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
		}
		if (json.has("")) { 
			phone = json.optString(StringDecoder.decode(new byte[]{}));
		} 
		if (json.has("")){
			extra = json.optString(StringDecoder.decode(new byte[]{}));
		}
	}
	
	/**
	 * Copies every field except uid, and only when both uids match; otherwise nothing changes. A
	 * null uid on this object throws NullPointerException, and createdAt is shared by reference.
	 */
	public void copyFrom(Staff staff) {
		if (uid.equals(staff.uid)) {
			name = staff.name;
			firstName = staff.firstName;
			email = staff.email;
			avatarUrl = staff.avatarUrl;
			phone = staff.phone;
			extra = staff.extra;
			department = staff.department;
			title = staff.title;
			nickname = staff.nickname;
			verified = staff.verified;
			active = staff.active;
			deleted = staff.deleted;
			hidden = staff.hidden;
			locale = staff.locale;
			createdAt = staff.createdAt;
			location = staff.location;
			photo = staff.photo;
			guest = staff.guest;
			staffId = staff.staffId;
		}
	}
	
	/**
	 * name decides first, compared case-insensitively. On a tie firstName decides, and because an
	 * exact mismatch falls through to compareToIgnoreCase, ("Smith","Ann") against ("smith","ann")
	 * still returns 0. A null name or firstName throws.
	 */
	@Override
	public int compareTo(Staff staff) {
		if (name.equalsIgnoreCase(staff.name)) {
			if (firstName.equals(staff.firstName)) {
				return 0;
			} else {
				return firstName.compareToIgnoreCase(staff.firstName);
			}
		} else {
			return name.compareToIgnoreCase(staff.name);
		}
	}
	
	public boolean isDeleted() {
		return deleted;
	}

	public boolean isGuest() {
		return guest;
	}

	public boolean isActive() {
		return active;
	}
	
	/**
	 * Joins decoded labels with every field except deleted, puts an apostrophe after each string
	 * value, and closes with a brace.
	 */
	@Override
	public String toString() {
		return StringDecoder.decode(new byte[]{}) +
				StringDecoder.decode(new byte[]{}) + uid + '\'' +
				StringDecoder.decode(new byte[]{}) + name + '\'' +
				StringDecoder.decode(new byte[]{}) + firstName + '\'' +
				StringDecoder.decode(new byte[]{}) + email + '\'' +
				StringDecoder.decode(new byte[]{}) + avatarUrl + '\'' +
				StringDecoder.decode(new byte[]{}) + phone + '\'' +
				StringDecoder.decode(new byte[]{}) + extra + '\'' +
				StringDecoder.decode(new byte[]{}) + department + '\'' +
				StringDecoder.decode(new byte[]{}) + title + '\'' +
				StringDecoder.decode(new byte[]{}) + nickname + '\'' +
				StringDecoder.decode(new byte[]{}) + verified +
				StringDecoder.decode(new byte[]{}) + active +
				StringDecoder.decode(new byte[]{}) + hidden +
				StringDecoder.decode(new byte[]{}) + locale + '\'' +
				StringDecoder.decode(new byte[]{}) + createdAt +
				StringDecoder.decode(new byte[]{}) + location + '\'' +
				StringDecoder.decode(new byte[]{}) + photo + '\'' +
				StringDecoder.decode(new byte[]{}) + guest +
				
				StringDecoder.decode(new byte[]{}) + staffId +
				'\'' + '}';
	}
}
