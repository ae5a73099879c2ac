/*
 * Keeps values in a HashMap for lookup by key and keeps their order in a separate key list, and
 * each mutator updates both. Only the key list is an ORMLite field, and it is stored serialized.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * An ordered map object that lets delete and insertion to the ordered sequence. 
 */
/*
 * A map with a sequence of (String) keys.
 */
public abstract class SequenceMap<Obj> {
	public HashMap<String, Obj> map = new HashMap<>();

	@DatabaseField(dataType=DataType.SERIALIZABLE)
	public ArrayList<String> seq = new ArrayList<String>();
	
	public void mergeFrom(SequenceMap<Obj> orderedMap) {
		seq.addAll(orderedMap.getSequence());
		map.putAll(orderedMap.getMap());
	}
	
	public void append(Obj o, String k) {
		seq.add(k);
		map.put(k, o);
	}
	
	public void insertAt(Obj o, String k, int pos) {
		seq.add(pos,k);
		map.put(k, o);
	}
	
	public void clear2() {
		seq.clear();
		map.clear();
	}
	
	public Obj getByKey(String k) {
		return map.get(k);
	}
	
	/**
	 * Returns null past the end, or when the listed key has no value in the map; a negative idx
	 * throws IndexOutOfBoundsException.
	 */
	public Obj getByIndex(int idx) {
		if (idx > seq.size()-1)
			return null;
		return map.get(seq.get(idx));
	}
	
	public HashMap<String, Obj> getMap() {
		return map;
	}
	
	public ArrayList<String> getSequence() {
		return seq;
	}

	public int indexOfKey(String k) {
		return seq.indexOf(k);
	}
	
	public void removeKey(String k) {
		// Removes only the first occurrence of k from the list.
		seq.remove(k);
		map.remove(k);
	}
	
	/**
	 * pos is counted after the removal: on [a,b,c], replaceAt(x,2,"a") gives [b,c,a].
	 */
	public void replaceAt(Obj o, int pos, String k) {
		removeKey(k);
		insertAt(o, k, pos);
	}
	
	public void setMap(HashMap<String, Obj> map) {
		this.map = map;
	}
	
	public int size() {
		// Adding a duplicate key adds a second list entry while the map keeps a single value, so
		// size takes the smaller count: the list [a,b,a] with the map {a,b} gives 2.
		return Math.min(seq.size(), map.size());
	}

}
