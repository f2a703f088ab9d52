// Stand-in for the Baidu map SDK 2.x offline map manager over the catalogue of standin.sdk.Places
// (municipalities, provinces with their cities, hot cities). Downloads advance on the main thread,
// 1 MiB per 300 ms step, each step reported as onGetOfflineMapState(0, cityID); the records are kept
// in the app's preferences ("baidu_offline_map": id -> "ratio,status,version") as the SDK keeps its
// files. A finished package of an older catalogue version than VERSION can be updated.
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import standin.sdk.Places;

public class MKOfflineMap {
	private static final int STEP_BYTES = 1024 * 1024;
	private static final long STEP_MS = 300;
	private static final int VERSION = 2;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TreeMap<Integer, MKOLUpdateElement> records = new TreeMap<Integer, MKOLUpdateElement>();
	private SharedPreferences store;
	private MKOfflineMapListener listener;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			ArrayList<Integer> moved = new ArrayList<Integer>();
			for (MKOLUpdateElement e : records.values()) {
				if (e.status == 1) {
					int size = find(e.cityID).size;
					e.ratio = Math.min(100, e.ratio + Math.max(1, (int) (100L * STEP_BYTES / size)));
					e.status = e.ratio == 100 ? 4 : 1;
					moved.add(e.cityID);
				}
			}
			if (moved.isEmpty()) {
				return;
			}
			save();
			handler.postDelayed(this, STEP_MS);
			for (Integer id : moved) {
				if (listener != null) {
					listener.onGetOfflineMapState(0, id);
				}
			}
		}
	};

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		store = controller.mapView.getContext().getSharedPreferences("baidu_offline_map",
				Context.MODE_PRIVATE);
		records.clear();
		for (Map.Entry<String, ?> kv : store.getAll().entrySet()) {
			String[] v = String.valueOf(kv.getValue()).split(",");
			MKOLUpdateElement e = element(Integer.parseInt(kv.getKey()));
			e.ratio = Integer.parseInt(v[0]);
			e.status = Integer.parseInt(v[1]);
			e.update = e.status == 4 && v.length > 2 && Integer.parseInt(v[2]) < VERSION;
			records.put(e.cityID, e);
		}
		resume();
		return true;
	}

	private void save() {
		SharedPreferences.Editor edit = store.edit().clear();
		for (MKOLUpdateElement e : records.values()) {
			edit.putString(String.valueOf(e.cityID),
					e.ratio + "," + e.status + "," + (e.update ? VERSION - 1 : VERSION));
		}
		edit.apply();
	}

	private void resume() {
		handler.removeCallbacks(step);
		handler.postDelayed(step, STEP_MS);
	}

	/** Catalogue record of a city or province id, or null. */
	private static MKOLSearchRecord find(int id) {
		for (MKOLSearchRecord r : all()) {
			if (r.cityID == id) {
				return r;
			}
		}
		return null;
	}

	private static MKOLSearchRecord record(int id, String name, int size) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = id;
		r.cityName = name;
		r.size = size;
		return r;
	}

	private static ArrayList<MKOLSearchRecord> all() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (Places.Place p : Places.CITIES) {
			list.add(record(p.id, p.city, p.size));
		}
		list.addAll(provinces());
		return list;
	}

	private static ArrayList<MKOLSearchRecord> provinces() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (int i = 0; i < Places.PROVINCES.length; i++) {
			int size = 0;
			for (Places.Place p : Places.inProvince(Places.PROVINCES[i])) {
				size += p.size;
			}
			list.add(record(Places.PROVINCE_ID_BASE + i, Places.PROVINCES[i], size));
		}
		return list;
	}

	private static MKOLUpdateElement element(int id) {
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = id;
		e.cityName = find(id).cityName;
		return e;
	}

	private static MKOLUpdateElement copy(MKOLUpdateElement e) {
		MKOLUpdateElement c = element(e.cityID);
		c.ratio = e.ratio;
		c.status = e.status;
		c.update = e.update;
		return c;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (Places.Place p : Places.CITIES) {
			if (p.hot) {
				list.add(record(p.id, p.city, p.size));
			}
		}
		return list;
	}

	/** Municipalities, then provinces (a province downloads all its cities). */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (Places.Place p : Places.inProvince("")) {
			list.add(record(p.id, p.city, p.size));
		}
		list.addAll(provinces());
		return list;
	}

	/** Cities and provinces whose name contains the text. */
	public ArrayList<MKOLSearchRecord> searchCity(String text) {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord r : all()) {
			if (text != null && text.length() > 0 && r.cityName.contains(text)) {
				list.add(r);
			}
		}
		return list;
	}

	/** Copies of the download records, or null when there are none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		if (records.isEmpty()) {
			return null;
		}
		ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
		for (MKOLUpdateElement e : records.values()) {
			list.add(copy(e));
		}
		return list;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		MKOLUpdateElement e = records.get(cityID);
		return e == null ? null : copy(e);
	}

	/** Starts or resumes a download; false for an unknown id or a finished package. */
	public boolean start(int cityID) {
		if (find(cityID) == null) {
			return false;
		}
		MKOLUpdateElement e = records.get(cityID);
		if (e == null) {
			e = element(cityID);
			records.put(cityID, e);
		} else if (e.status == 4) {
			return false;
		}
		e.status = 1;
		save();
		resume();
		return true;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = records.get(cityID);
		if (e == null || e.status != 1) {
			return false;
		}
		e.status = 3;
		save();
		return true;
	}

	public boolean remove(int cityID) {
		if (records.remove(cityID) == null) {
			return false;
		}
		save();
		return true;
	}

	/**
	 * Imports packages copied to the SD card folder BaiduMapOffline as "<name>.dat" (city or
	 * province name) that are not finished yet; reports the count as type 6.
	 */
	public int scan() {
		int n = 0;
		File dir = new File(Environment.getExternalStorageDirectory(), "BaiduMapOffline");
		for (MKOLSearchRecord r : all()) {
			MKOLUpdateElement e = records.get(r.cityID);
			if (new File(dir, r.cityName + ".dat").isFile() && (e == null || e.status != 4)) {
				e = element(r.cityID);
				e.ratio = 100;
				e.status = 4;
				records.put(r.cityID, e);
				n++;
			}
		}
		if (n > 0) {
			save();
			if (listener != null) {
				listener.onGetOfflineMapState(6, n);
			}
		}
		return n;
	}

	/** Stops reporting; running downloads stay recorded as downloading until the next init. */
	public void destroy() {
		handler.removeCallbacks(step);
		listener = null;
	}
}
