/*
 * ORMLite row that maps an api and key pair to a stored filename, with key as the primary id.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ImageNameMap")
public class ImageNameMap {

	@DatabaseField(id = true, uniqueCombo = true)
	public String key;
	@DatabaseField(uniqueCombo = true)
	public String api;
	@DatabaseField
	public String filename;
	
	/**
	 * No-argument constructor that ORMLite uses to build rows.
	 */
	public ImageNameMap() {

	}

	public ImageNameMap(String api, String key, String filename) {
		this.api = api;
		this.key = key;
		this.filename = filename;
	}

}
