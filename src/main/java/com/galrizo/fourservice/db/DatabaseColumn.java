package com.galrizo.fourservice.db;

import android.net.Uri;

import java.util.Map;

/**
 * Description of one table: its name, its content URI and its columns with their SQL types.
 */
public abstract class DatabaseColumn {

	public abstract String getTableName();

	public abstract Uri getTableContent();

	protected abstract Map<String, String> getTableMap();
}
