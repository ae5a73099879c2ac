/*
 * ORMLite row for an account scoped by uid, env and parentUid, which together must be unique. The
 * full constructor sets every column except id, which the database generates.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class SimulationAccount implements Serializable {
	@DatabaseField(uniqueCombo = true)
	public String uid;
	
	@DatabaseField(uniqueCombo = true)
	public String env;
	
	@DatabaseField(uniqueCombo = true)
	public String parentUid;
	
	@DatabaseField
	public String username;
	
	@DatabaseField
	public String token;
	
	@DatabaseField
	public int tz;
	
	@DatabaseField(generatedId=true)
	public int id;
	
	public SimulationAccount() {} // required by ormlite
	
	/**
	 * Equality uses exactly the three unique-combo columns and ignores username, token and tz. A
	 * null uid, env or parentUid on this object throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SimulationAccount))
			return false;
		SimulationAccount simulationAccount = (SimulationAccount) obj;
		if (!uid.equals(simulationAccount.uid))
			return false;
		if (!env.equals(simulationAccount.env))
			return false;
		if (!parentUid.equals(simulationAccount.parentUid))
			return false;
		return true;
	}

	public SimulationAccount(String uid, String env, String parentUid, String username, String token, int tz) {
		this();
		this.uid = uid;
		this.env = env;
		this.parentUid = parentUid;
		this.username = username;
		this.token = token;
		this.tz = tz;
	}
}
