/*
 * Serializable id-and-name pair ordered by name, compared case-insensitively; a null name throws.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;

public class Subscriber implements Serializable, Comparable<Subscriber> {
	public String id;
	public String name;
	public Subscriber() {
		super();
	}
	@Override
	public int compareTo(Subscriber sub) {
		return name.compareToIgnoreCase(sub.name);
	}
}
