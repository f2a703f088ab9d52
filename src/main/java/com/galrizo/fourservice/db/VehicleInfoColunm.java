/*
 * Describes the VehicleInfo table to its DatabaseColumn base class: the table name, a content URI
 * under the provider authority, and a map from each column name to its SQL type clause. The _id
 * column is an autoincrement primary key, and json_path must not be null.
 */
package com.galrizo.fourservice.db;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 车辆信息存放数据库
 * 
 * 表结构<br>
 * _id integer 自增<br>
 * update_time timestamp<br>
 * json_path text not null<br>
 *
 */
public class VehicleInfoColunm extends DatabaseColumn{
	
	public static final String TABLE_NAME = "VehicleInfo";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.galrizo.app.provider/" + TABLE_NAME);
	
	public static final String JSON_PATH = "json_path";
	public static final String UPDATE_TIME = "update_time";
	
	/**
	 * A HashMap has no defined iteration order, so no column order can be assumed from this map.
	 */
	private static final Map<String, String> mColumnMap = new HashMap<String, String>();
	static {
		
		mColumnMap.put("_id", "integer primary key autoincrement");
		mColumnMap.put(UPDATE_TIME, "timestamp");
		mColumnMap.put(JSON_PATH, "text not null");
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getTableContent() {
		return CONTENT_URI;
	}

	@Override
	protected Map<String, String> getTableMap() {
		return mColumnMap;
	}

}
