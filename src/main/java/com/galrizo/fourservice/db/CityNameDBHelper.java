/*
 * Copies a bundled city database from the app's raw resources into its database directory on first
 * use, opens it lazily and looks up which top-level row a city name belongs under. getCityProVince
 * matches the name with LIKE and hands the cursor to getCityProvince, which reads the first row
 * and follows its sBelongCode to the parent row until it reaches a row whose belong code is 0. The
 * open handle is cached in a field until closeDatabase clears it. DB_PATH is static and is reset
 * by each constructor.
 */
package com.galrizo.fourservice.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrizo.fourservice.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityNameDBHelper {
	public static final String DB_NAME = "city_names"; // 保存的数据库文件名
	public static String DB_PATH; // 在手机里存放数据库的位置
	private SQLiteDatabase database;
	private final int BUFFER_SIZE = 400000;
	private Context mContext;

	public CityNameDBHelper(Context context) {
		this.mContext = context;
		// 获得context的数据库存放路径
		DB_PATH =context.getDatabasePath(DB_NAME).getAbsolutePath();
	}

	/**
	 * Opens on first call and reuses the cached handle afterwards, until closeDatabase sets it
	 * back to null.
	 */
	public SQLiteDatabase getDateBase() {
		if (database == null) {
			database = openDateBase(DB_PATH);
		}
		return database;
	}

	private SQLiteDatabase openDateBase(String filePath) {
		File file = new File(filePath);
		// The copy runs only when no file exists yet, so an existing file is opened as is. On
		// IOException the partial file is deleted before the IllegalStateException, so a truncated
		// copy is not opened on a later call.
		if (!file.exists()) {
			// 得到资源
			InputStream is = mContext.getResources().openRawResource(
					R.raw.city);
			// 用输出流写到数据库存放路径
			FileOutputStream fos;
			try {
				file.getParentFile().mkdirs();
				fos = new FileOutputStream(filePath);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
				throw new IllegalStateException(e);
			}
		}
		return SQLiteDatabase.openOrCreateDatabase(filePath, null);
	}

	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
	}

	private final String tableName = "tCity";
	private final String tCityId = "iCityId";
	private final String tScode = "sCode";
	private final String tSname = "sName";
	private final String tSBelongCode = "sBelongCode";

	/**
	 * A name X becomes the pattern "%X%", so any name containing X matches. Rows are sorted by
	 * name and only the first is used.
	 */
	public String getCityProVince(String cityName) {
		getDateBase();
		Cursor cursor = database.rawQuery(
				"SELECT * FROM " + tableName + " WHERE " + tSname + " LIKE ?"
						+ " ORDER BY " + tSname,
				new String[] { "%" + cityName + "%" });
		return getCityProvince(cursor);
	}

	// 根据cursor返回城市对应省份
	private String getCityProvince(Cursor cursor) {
		int i = 0;
		String province = null;
		// Only row 0 is read. An empty cursor is closed and null is returned.
		if (i < cursor.getCount()) {
			cursor.moveToPosition(i);
			CityBean city = new CityBean();
			city.cityId = cursor.getInt(cursor.getColumnIndex(tCityId));
			city.sCode = cursor.getInt(cursor.getColumnIndex(tScode));
			city.sName = cursor.getString(cursor.getColumnIndex(tSname));
			city.sBelongCode = cursor.getInt(cursor.getColumnIndex(tSBelongCode));
			cursor.close();
			// Belong code 0 marks a top-level row, whose name is the result. Otherwise the row
			// whose sCode equals sBelongCode is queried and the step repeats; for example,
			// sBelongCode 33 leads to the row with sCode 33.
			if (city.sBelongCode == 0) {
				return city.sName;
			} else {
				cursor = database.rawQuery(
						"SELECT * FROM " + tableName + " WHERE " + tScode
								+ " LIKE " + "\"" + city.sBelongCode + "\""
								+ " ORDER BY " + tSname, null);
				return getCityProvince(cursor);
			}
		}
		cursor.close();
		return province;
	}

	private class CityBean {
		int cityId;
		int sCode;
		String sName;
		int sBelongCode;
	}
}
