/*
 * Loads network images for ImageViews. setThumbnailView tags the view and queues a download on a
 * small shared pool; download fetches and decodes the bitmap; deliver hands it to the main thread,
 * which sets it on the view only if the view still carries the same url and then calls back. No
 * cache is kept, so each call fetches again.
 */
package com.galrizo.fourservice.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载，主线程显示
 */
public class ImageUtil {

	/**
	 * 图片加载完成的回调，在主线程调用
	 */
	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	/**
	 * At most three downloads run at once; further requests wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 把url的图片显示到view上。view以url作tag，图片到达时仍是该tag才显示(列表行会复用)；
	 * 之后把图片和url交给callback(可为null)。
	 */
	public static void setThumbnailView(final String url, final ImageView view, Context context,
			final ImageCallback callback, boolean flag) {
		if (url == null || url.length() == 0) {
			return;
		}
		if (view != null) {
			// The tag marks which url the view wants last, so an older download finishing later
			// will not overwrite a newer image.
			view.setTag(url);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				// A failed download or an undecodable body gives null, and then neither the view
				// nor the callback hears anything.
				if (bitmap != null) {
					deliver(url, bitmap, view, callback);
				}
			}
		});
	}

	/** Shows the bitmap and calls back on the main thread. */
	private static void deliver(final String url, final Bitmap bitmap, final ImageView view,
			final ImageCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The tag is compared on the main thread, where views are changed, so a rebind
				// between download and delivery is seen.
				if (view != null && url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
				if (callback != null) {
					callback.loadImage(bitmap, url);
				}
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect waits up to 10 s and each read up to 20 s; a timeout ends in the catch below
			// as null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200, redirects included, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null when the bytes are not an image, which the caller
				// treats like a failed download.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closed in every case, including the early returns above.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
