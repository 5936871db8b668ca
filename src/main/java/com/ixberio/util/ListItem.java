/*
 * A list row model for SimpleAdapter-style binding: the name, description, id and status live in
 * fields, and get maps the four KEY_ constants onto them instead of reading stored map entries.
 */
package com.ixberio.util;

import java.util.HashMap;

public class ListItem extends HashMap<String, String>{

	private static final long serialVersionUID = 12872473L;
	public static String KEY_NAME = "name";
	public static String KEY_DESCRIPTION = "description";
	public static String KEY_ID = "id";	
	public static String KEY_STATUS = "status";
	
	private final String id;
	private final String name;
	private final String description;
	private String status;

	/**
	 * Without an id the item gets id "0"; both shorter constructors start status as "empty".
	 */
	public  ListItem(String name, String description)
	{
		this.name = name;
		this.description = description;
		this.id = "0";
		this.status = "empty";
	}
	
	public  ListItem(String id, String name, String description)
	{
		this.name = name;
		this.description = description;
		this.id = id;
		this.status = "empty";
	}	
	
	public  ListItem(String id, String name, String description, String status)
	{
		this.name = name;
		this.description = description;
		this.id = id;
		this.status = status;
	}	
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getIdStr() {
		return id;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String pstatus) {
		status = pstatus;
	}	
	
	@Override
	public String get(Object k) {
		// A key that is not a String throws ClassCastException; any other string returns null,
		// even if it was put into the map.
		String key = (String) k;
		if (KEY_NAME.equals(key)) {
			return name;
		} else if (KEY_DESCRIPTION.equals(key)) {
			return description;
		} else if (KEY_ID.equals(key)) {
			return id;
		} else if (KEY_STATUS.equals(key)) {
			return status;
		}

		return null;

	}
	
}
