/*
 * Plain data holder with public id, year, name and position fields.
 */
package com.lorribex.adapter;

import java.io.Serializable;

public class sjToData {
	public String id;
	public Serializable year;
	public String name;
	public int pos;
}
