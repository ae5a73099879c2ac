package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.MimeUtils;
import unnamed.StringDecoder;

@DatabaseTable(tableName="Resource")
public class Resource implements Serializable {

	public static final String STRING_CONST_A = StringDecoder.decode(new byte[]{});
	public static final String STRING_CONST_B = StringDecoder.decode(new byte[]{});
	public static final String STRING_CONST_C = StringDecoder.decode(new byte[]{});

	@DatabaseField(uniqueCombo = true)
	public String rscId;
	
	@DatabaseField
	public int filesize;
	
	@DatabaseField
	public String filename;
	
	@DatabaseField(canBeNull=true)
	public String userDefinedName;
	
	@DatabaseField(canBeNull=true)
	public String mime;

	/**
	 * Maps an extension to a type code by exact, case-sensitive comparison, and the first match
	 * wins. Anything unmatched stays 0, so "PDF" yields 0 while "pdf" yields 5. A null ext throws
	 * NullPointerException.
	 */
	public static int typeForExtension(String ext) {
		int type = 0;
		if (ext.equals("pdf")) {
			type = 5;
		} else if (ext.equals("") || ext.equals("")) {
			type = 2;
		} else if (ext.equals("doc") || ext.equals("")) {
			type = 3;
		} else if (ext.equals("") || ext.equals("")) {
			type = 4;
		} else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("bmp")) {
			type = 1;
		}
		return type;
	}
	
	@DatabaseField
	public int type;
	
	@DatabaseField
	public int fileUploadTimeSec;

	@DatabaseField
	public int fileUploadTimeUsec;

	@DatabaseField(uniqueCombo = true)
	public String uid;

	@DatabaseField(uniqueCombo = true)
	public String subId;
	
	@DatabaseField
	public int position;
	
	@DatabaseField(canBeNull=true)
	public int downloadState;
	
	@DatabaseField(canBeNull=true)
	public String localFileUri;
	
	public String getLocalFileUri() {
		return localFileUri;
	}

	@DatabaseField(generatedId = true)
	public int id;

	public Resource() {}

	/**
	 * Leaves type unchanged when filename is null; otherwise it recomputes type, so call it only
	 * after filename is set.
	 */
	public final void updateType() {
		if (filename != null)
			type = typeForExtension(MimeUtils.getExtension(filename));
	}
	
	/**
	 * Assigns a field only when its key is present and not JSON null, so absent keys keep their
	 * earlier values. The upload time comes from one nested object, split into its Sec and Usec
	 * integers.
	 */
	public final void populateFromJson(JSONObject json) {
		if (!json.isNull(""))
			rscId = json.optString(StringDecoder.decode(new byte[]{}));
		if (!json.isNull("filesize"))
			filesize = json.optInt(StringDecoder.decode(new byte[]{}));
		if (!json.isNull("filename"))
			filename = json.optString(StringDecoder.decode(new byte[]{}));
		if (!json.isNull("userdefinedname"))
			userDefinedName = json.optString(StringDecoder.decode(new byte[]{}));
		if (!json.isNull("mime"))
			mime = json.optString(StringDecoder.decode(new byte[]{}));
		if (!json.isNull("let")) {
			fileUploadTimeSec  = json.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{}));
			fileUploadTimeUsec = json.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{}));
		}
	}
	
	public void resetDownloadState() {
		downloadState = 0;
		localFileUri = StringDecoder.decode(new byte[]{});
	}
	
	public Resource(JSONObject json, String uid, String subId, int seq) {
		super();
		this.uid = uid;
		this.subId = subId;
		this.position = seq;
		// Must run before updateType, which reads the filename that this call fills in.
		populateFromJson(json);
		updateType();
		downloadState = 0;
	}
}
