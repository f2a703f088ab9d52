/*
 * Builds a map marker whose image is the given icon with the item's title drawn beneath it, so the
 * label moves with the marker. The constructor passes the icon and title to getBitmapDrawable.
 * That method measures the title with a paint whose text size comes from a resource integer, makes
 * a bitmap wide enough for the wider of icon and text, draws the icon at the top and the text
 * below it, and installs the result as the item's marker. getOverlayHeight then reports that
 * combined height.
 */
package com.galrizo.fourservice.activity.subActivity.main.maplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.Log;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galrizo.fourservice.R;

public class CustomOverlayItem extends OverlayItem {

	public CustomOverlayItem(Context context, Drawable marker, GeoPoint point,
			String title, String snippet) {
		super(point, title, snippet);

		// A null marker skips composition, so this constructor sets no marker of its own.
		if (marker != null) {
			Bitmap titleBitMap = getBitmapDrawable(context, marker, title);

			if (titleBitMap != null) {
				BitmapDrawable titleCarIcon = new BitmapDrawable(
						(android.content.res.Resources) null, titleBitMap);
				setMarker(titleCarIcon);
			} else {
				Log.i("seg", "bitmap shi null");
			}
		}
	}

	public int getOverlayHeight() {
		Drawable drawableOverlay = this.getMarker();
		return drawableOverlay != null ? drawableOverlay
				.getIntrinsicHeight() : 0;
	}

	/**
	 * 根据Drawable 创建 bitmap
	 * 
	 * @param context
	 * @param drawable
	 * @param title
	 * @return
	 */
	public Bitmap getBitmapDrawable(Context context, Drawable drawable,
			String title) {
		Paint tmpPaint = new Paint();
		tmpPaint.setAntiAlias(true);
		tmpPaint.setTextSize(context.getResources().getInteger(
				R.integer.map_ico_txt_size));

		Bitmap bitmap = drawableToBitmap(drawable);

		// Example: a 40x50 icon with a title 60 px wide and 20 px tall gives a 60x68 bitmap, with
		// the icon drawn at x = 10 and the text at x = 0.
		float IcoWidth = bitmap.getWidth();
		float IcoHeight = bitmap.getHeight();
		float txtWidth = getTextWidth(tmpPaint, title);
		float txtHeight = getTextHeight(tmpPaint, title);

		Bitmap newBitmap = null;
		if (IcoWidth > txtWidth) {
			newBitmap = Bitmap.createBitmap((int) IcoWidth, (int) (IcoHeight
					+ txtHeight - 2), Bitmap.Config.ARGB_8888);
		} else {
			newBitmap = Bitmap.createBitmap((int) txtWidth, (int) (IcoHeight
					+ txtHeight - 2), Bitmap.Config.ARGB_8888);
		}
		// 根据bitmap创建画布
		Canvas textBitmapCanvas = new Canvas(newBitmap);

		tmpPaint.setStyle(Paint.Style.FILL);
		tmpPaint.setColor(Color.BLACK);

		// 把图片放在文字中间显示
		if (IcoWidth > txtWidth) {
			textBitmapCanvas.drawBitmap(bitmap, 0, 0, null);
		} else {
			textBitmapCanvas.drawBitmap(bitmap, (txtWidth / 2) - IcoWidth / 2,
					0, null);
		}

		// 把文字画在图片下方
		if (title != null && title.length() > 0) {
			Paint.FontMetrics fm = tmpPaint.getFontMetrics();
			float txtX = IcoWidth > txtWidth ? (IcoWidth - txtWidth) / 2 : 0;
			// The baseline is placed at the icon's bottom minus 2 plus the negated font ascent, so
			// the text's top overlaps the icon by 2 px, matching the 2 px trimmed from the bitmap
			// height.
			textBitmapCanvas.drawText(title, txtX, IcoHeight - 2 - fm.ascent,
					tmpPaint);
		}

		return newBitmap;

	}


	private float getTextHeight(Paint paint, String text) {
		float iRet = 0;
		if (text != null && text.length() > 0) {
			Paint.FontMetrics fm = paint.getFontMetrics();
			iRet = (float) Math.ceil(fm.descent - fm.ascent);
		}
		return iRet;
	}

	/**
	 * 获取文字的宽度
	 * 
	 * @param paint
	 * @param text
	 * @return
	 */
	public float getTextWidth(Paint paint, String text) {

		float iRet = 0;
		if (text != null && text.length() > 0) {
			TextPaint tp = new TextPaint(paint);
			iRet = tp.measureText(text);
		}

		return iRet;
	}

	// 将Drawable转化为Bitmap
	public Bitmap drawableToBitmap(Drawable drawable) {
		// Precondition: the drawable must be a BitmapDrawable, and any other kind throws
		// ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		return bitmap;
	}

}
