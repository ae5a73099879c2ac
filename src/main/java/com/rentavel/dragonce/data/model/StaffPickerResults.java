/*
 * Serializable data holder with no logic; all four public fields stay null until a caller sets
 * them.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class StaffPickerResults implements Serializable {
	public ArrayList<String> orderedIds;
	public String query;
	public HashSet<String> pickedIds;
	public HashSet<String> unresolvedIds;
}
