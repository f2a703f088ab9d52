// Stand-in data for the Baidu SDK stand-ins: a small place table (city centres with a landmark, the
// offline map package size of each city) read by the reverse geocoder, the location client and the
// offline map catalogue. Coordinates are on the one datum the stand-in map uses.
package standin.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Places {
	public static final class Place {
		public final int id;
		/** "" for a municipality, which stands alone in the offline catalogue. */
		public final String province;
		public final String city;
		public final String landmark;
		public final int latE6;
		public final int lonE6;
		/** Offline map package size in bytes. */
		public final int size;
		public final boolean hot;

		Place(int id, String province, String city, String landmark,
				int latE6, int lonE6, int sizeKb, boolean hot) {
			this.id = id;
			this.province = province;
			this.city = city;
			this.landmark = landmark;
			this.latE6 = latE6;
			this.lonE6 = lonE6;
			this.size = sizeKb * 1024;
			this.hot = hot;
		}
	}

	/** Offline catalogue ids of the provinces, in the order of PROVINCES. */
	public static final String[] PROVINCES = { "广东省", "江苏省", "浙江省",
			"广西壮族自治区", "四川省", "湖北省", "陕西省" };
	public static final int PROVINCE_ID_BASE = 100;

	/** The first row is the device's default position. */
	public static final Place[] CITIES = {
			new Place(1, "", "北京市", "天安门", 39915333, 116404333, 20070, true),
			new Place(2, "", "上海市", "人民广场", 31232000, 121475000, 17613, true),
			new Place(3, "", "天津市", "天津站", 39136000, 117210000, 10035, false),
			new Place(4, "", "重庆市", "解放碑", 29557000, 106577000, 14848, false),
			new Place(11, "广东省", "广州市", "天河体育中心", 23138000, 113325000, 15667, true),
			new Place(12, "广东省", "深圳市", "市民中心", 22543000, 114059000, 12390, true),
			new Place(13, "广东省", "东莞市", "东莞市政府", 23021000, 113752000, 7578, false),
			new Place(14, "广东省", "佛山市", "祖庙", 23030000, 113110000, 7066, false),
			new Place(21, "江苏省", "南京市", "新街口", 32041000, 118784000, 11469, true),
			new Place(22, "江苏省", "苏州市", "观前街", 31313000, 120628000, 9830, false),
			new Place(23, "江苏省", "无锡市", "三阳广场", 31576000, 120305000, 6451, false),
			new Place(31, "浙江省", "杭州市", "西湖", 30259000, 120150000, 13107, true),
			new Place(32, "浙江省", "宁波市", "天一广场", 29870000, 121556000, 8090, false),
			new Place(33, "浙江省", "温州市", "五马街", 28000000, 120660000, 5939, false),
			new Place(41, "广西壮族自治区", "南宁市", "朝阳广场", 22818000, 108320000, 6246, false),
			new Place(42, "广西壮族自治区", "柳州市", "五星街", 24326000, 109408000, 4300, false),
			new Place(43, "广西壮族自治区", "玉林市", "玉林站", 22630000, 110150000, 3584, false),
			new Place(44, "广西壮族自治区", "桂林市", "象鼻山", 25268000, 110295000, 4710, false),
			new Place(51, "四川省", "成都市", "天府广场", 30657000, 104066000, 13721, true),
			new Place(61, "湖北省", "武汉市", "江汉路", 30580000, 114290000, 12288, true),
			new Place(71, "陕西省", "西安市", "钟楼", 34260000, 108943000, 10752, true) };

	private Places() {
	}

	public static List<Place> inProvince(String province) {
		List<Place> list = new ArrayList<Place>();
		for (Place p : CITIES) {
			if (p.province.equals(province)) {
				list.add(p);
			}
		}
		return list;
	}

	/** Great-circle distance in kilometres. */
	public static double distanceKm(int lat1E6, int lon1E6, int lat2E6, int lon2E6) {
		double la1 = Math.toRadians(lat1E6 / 1E6), la2 = Math.toRadians(lat2E6 / 1E6);
		double dLa = la2 - la1, dLo = Math.toRadians((lon2E6 - lon1E6) / 1E6);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1)
				* Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public static Place nearest(int latE6, int lonE6) {
		Place best = null;
		double bestKm = Double.MAX_VALUE;
		for (Place p : CITIES) {
			double d = distanceKm(latE6, lonE6, p.latE6, p.lonE6);
			if (d < bestKm) {
				bestKm = d;
				best = p;
			}
		}
		return best;
	}
}
