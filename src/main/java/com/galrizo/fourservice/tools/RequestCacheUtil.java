package com.galrizo.fourservice.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import com.galrizo.fourservice.appengine.Configs;
import com.galrizo.fourservice.appengine.Connect;
import com.galrizo.fourservice.appengine.sys.SysModel;

/**
 * Background requests with a reply cache: replies that are JSON objects and no refusal (a "flag"
 * that is there and not 0) are kept in a SQLite table under their cache key, and one younger than
 * Configs.Content_ListCacheTime minutes is given back instead of asking again when the caller
 * allows it.
 */
public class RequestCacheUtil {
	private static final String DB_NAME = "request_cache.db";

	public static String getRequestContentNew(Context context, String cacheKey, String sourceType,
			String contentType, boolean useCache, String url, String body) throws JSONException {
		if (useCache) {
			String cached = readCache(context, cacheKey,
					System.currentTimeMillis() - Configs.Content_ListCacheTime * 60000L);
			if (cached != null) {
				return cached;
			}
		}
		// The callers pass no session id: the one of the logged-in user is sent.
		String sessionId = SysModel.USERINFO == null ? null : SysModel.USERINFO.getSessionId();
		String result = Connect.getFromCipherConnectionSession(url, body, sessionId);
		if (result.startsWith("{") && new JSONObject(result).optInt("flag") == 0) {
			writeCache(context, cacheKey, sourceType, contentType, result);
		}
		return result;
	}

	/**
	 * Drops the cached replies of one address, so that its next request asks again after a change.
	 */
	public static synchronized void clear(Context context, String url) {
		SQLiteDatabase db = open(context);
		try {
			db.delete("cache", "cacheKey LIKE ?", new String[] { url + "%" });
		} finally {
			db.close();
		}
	}

	private static SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS cache (cacheKey TEXT PRIMARY KEY, sourceType TEXT,"
				+ " contentType TEXT, time INTEGER, content TEXT)");
		return db;
	}

	private static synchronized String readCache(Context context, String cacheKey, long since) {
		SQLiteDatabase db = open(context);
		try {
			Cursor cursor = db.rawQuery("SELECT content FROM cache WHERE cacheKey = ? AND time > ?",
					new String[] { cacheKey, String.valueOf(since) });
			String content = cursor.moveToFirst() ? cursor.getString(0) : null;
			cursor.close();
			return content;
		} finally {
			db.close();
		}
	}

	private static synchronized void writeCache(Context context, String cacheKey, String sourceType,
			String contentType, String content) {
		SQLiteDatabase db = open(context);
		try {
			ContentValues values = new ContentValues();
			values.put("cacheKey", cacheKey);
			values.put("sourceType", sourceType);
			values.put("contentType", contentType);
			values.put("time", System.currentTimeMillis());
			values.put("content", content);
			db.replace("cache", null, values);
		} finally {
			db.close();
		}
	}
}
