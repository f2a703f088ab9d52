package com.galrizo.fourservice.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.bean.GPSINFO;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: dates, numbers, units, checks, dialling, tips, sharing.
 */
public class CommonTool {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String[] LOADING_TEXTS = { "正在加载数据...", "数据加载中，请稍候...", "正在努力查询中..." };

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isMobileNum(String number) {
		return number != null && Pattern.matches("^1[3-9]\\d{9}$", number);
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss", the form convertStr2Date reads back.
	 */
	public static String convertDate2String(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" (text after it is ignored); null when the text does not parse.
	 */
	public static Date convertStr2Date(String text) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String convertDate2StringByHour(Date date) {
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm"; other text is returned unchanged.
	 */
	public static String convertDatemontdayString(String text) {
		Date date = text == null ? null : convertStr2Date(text);
		return date == null ? text : convertDate2StringByHour(date);
	}

	public static Date getYestoday(Date date) {
		return new Date(date.getTime() - 24 * 3600 * 1000L);
	}

	public static void doDialAction(Context context, String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * A centred toast with an icon above a text.
	 */
	public static void showTips(Context context, int drawableId, int stringId) {
		TextView tipView = new TextView(context);
		int padding = dip2px(context, 12);
		tipView.setPadding(padding, padding, padding, padding);
		tipView.setBackgroundColor(0xCC000000);
		tipView.setTextColor(Color.WHITE);
		tipView.setGravity(Gravity.CENTER);
		tipView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
		tipView.setText(stringId);
		Toast toast = new Toast(context);
		toast.setView(tipView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * JSON of the object's fields (not its derived getters), so that a plain ObjectMapper reads it
	 * back through the setters; indented when pretty is true. "" when it cannot be written.
	 */
	public static String toJson(Object object, boolean pretty) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setVisibility(JsonMethod.ALL, Visibility.NONE);
		mapper.setVisibility(JsonMethod.FIELD, Visibility.ANY);
		mapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, pretty);
		try {
			return mapper.writeValueAsString(object);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Rounded to two decimals for display.
	 */
	public static double formateDouble(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/**
	 * Rounded to one decimal (oil amounts and litres per 100 km).
	 */
	public static double getPresionNumber(double value) {
		return Math.round(value * 10) / 10.0;
	}

	/**
	 * One of the waiting texts, picked at random.
	 */
	public static String getRandomString() {
		return LOADING_TEXTS[new Random().nextInt(LOADING_TEXTS.length)];
	}

	/**
	 * The car icon turned to the heading of the position (degrees clockwise from north).
	 */
	public static BitmapDrawable getCarDirectionBitMap(Context context, GPSINFO gps) {
		Bitmap car = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nav_car);
		Matrix matrix = new Matrix();
		matrix.postRotate(gps == null ? 0 : gps.getDirection());
		Bitmap rotated = Bitmap.createBitmap(car, 0, 0, car.getWidth(), car.getHeight(), matrix, true);
		return new BitmapDrawable(context.getResources(), rotated);
	}

	/**
	 * The activity's window drawn into a bitmap; null when it cannot be drawn.
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		try {
			View view = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the bitmap as a JPEG file; false when there is none or it cannot be written.
	 */
	public static boolean savePic(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return saved;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Offers the text and the picture at imgPath to the apps that can send them.
	 */
	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = imgPath == null ? null : new File(imgPath);
		if (file != null && file.isFile()) {
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		Intent chooser = Intent.createChooser(intent, activityTitle);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
